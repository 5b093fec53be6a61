/*
 * Stand-in for Nokia's device API, which only Nokia phones supply and no package registry serves.
 * It holds the one member the app calls, so the project compiles and runs in MicroEmulator; on a
 * Nokia phone the phone's own class does the work. Here there are no lights to set.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {}
}
