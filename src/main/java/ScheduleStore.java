/*
 * Works out the handset vendor once, while constructing, and from it picks the key codes of the
 * left and right soft keys, which getLeftKey and getRightKey return unchanged afterwards.
 * detectPlatform tries the microedition.platform property, then probes for vendor-specific classes
 * and soft-key names, and returns one of the vendor tag strings. detectLeftKey and detectRightKey
 * branch on that tag, and any failure in them falls back to -6 and -7. The static tag and key-code
 * fields are assigned in the constructor, so they are unset until the first instance exists.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;

public final class ScheduleStore {
    /**
     * Vendor tags; platform always holds one of them and is compared with equals.
     */
    private static String motorolaVendor;
    private static String nokiaVendor;
    private static String sonyEricssonVendor;
    private static String siemensVendor;
    private static String samsungVendor;
    private static String lgVendor;
    private static String unknownVendor;

    private String platform;

    /**
     * Candidate soft-key codes: the left and right pairs are fixed answers per vendor, and the
     * codes from leftSoftKeyCode on are the ones probed by key name.
     */
    private static int sonyEricssonLeftKey;
    private static int sonyEricssonRightKey;
    private static int samsungLeftKey;
    private static int samsungRightKey;
    private static int siemensLeftKey;
    private static int siemensRightKey;
    private static int defaultLeftKey;
    private static int defaultRightKey;
    private static int leftSoftKeyCode;
    private static int rightSoftKeyCode;
    private static int menuKeyCode;
    private static int altLeftKeyCode;
    private static int altRightKeyCode;

    /**
     * Marker looked for in key names; names are upper-cased before matching, so any case matches.
     */
    private String softKeyLabel;

    private Canvas canvas;

    private int leftKey;
    private int rightKey;

    /**
     * The order is required: canvas must be set before detectPlatform, whose key-name probes call
     * it, and platform must be set before the key detectors, which branch on it.
     */
    public ScheduleStore(Canvas canvas) {
        motorolaVendor = "motorola";
        nokiaVendor = "nokia";
        sonyEricssonVendor = "SE";
        siemensVendor = "siemens";
        samsungVendor = "samsung";
        lgVendor = "LG";
        unknownVendor = "NA";
        sonyEricssonLeftKey = -6;
        sonyEricssonRightKey = -7;
        samsungLeftKey = -6;
        samsungRightKey = -7;
        siemensLeftKey = -1;
        siemensRightKey = -4;
        defaultLeftKey = -6;
        defaultRightKey = -7;
        leftSoftKeyCode = -21;
        rightSoftKeyCode = -22;
        menuKeyCode = -20;
        altLeftKeyCode = 21;
        altRightKeyCode = 22;
        softKeyLabel = "SOFT";
        this.canvas = canvas;
        platform = detectPlatform();
        leftKey = detectLeftKey();
        rightKey = detectRightKey();
    }

    /**
     * Only on the nokiaVendor platform does it call DeviceControl.setLights(0, 100); elsewhere it
     * does nothing and still returns true. It returns false only when that call throws, for
     * example when the class is absent and a Throwable reaches the catch.
     */
    public final boolean flashLights() {
        try {
            if (platform.equals(nokiaVendor)) {
                DeviceControl.setLights(0, 100);
                return true;
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Checks run in a fixed order and the first hit wins. If the platform property is null,
     * indexOf throws and the catch moves on to the class probes. Each Class.forName throws when
     * its class is absent, which passes control to the next probe, and unknownVendor is returned
     * when every probe fails.
     */
    private String detectPlatform() {
        try {
            String sp = System.getProperty("microedition.platform");
            if (sp.indexOf("Nokia") != -1) {
                return nokiaVendor;
            }
            if (sp.indexOf("SonyEricsson") != -1) {
                return sonyEricssonVendor;
            }
        } catch (Throwable t) {}

        try {
            Class.forName("com.samsung.util.Vibration");
            return samsungVendor;
        } catch (Throwable t) {
            try {
                Class.forName("com.motorola.multimedia.Vibrator");
                return motorolaVendor;
            } catch (Throwable t2) {
                try {
                    Class.forName("com.motorola.graphics.j3d.Effect3D");
                    return motorolaVendor;
                } catch (Throwable t3) {
                    try {
                        Class.forName("com.motorola.multimedia.Lighting");
                        return motorolaVendor;
                    } catch (Throwable t4) {
                        try {
                            Class.forName("com.motorola.multimedia.FunLight");
                            return motorolaVendor;
                        } catch (Throwable t5) {
                            // Each further key code is only tried when the previous lookup failed
                            try {
                                // A name that lacks SOFT neither returns nor throws, so the later
                                // key codes are skipped and control moves on to the class probes
                                // below.
                                String leftKey = canvas.getKeyName(leftSoftKeyCode).toUpperCase();
                                if (leftKey.indexOf(softKeyLabel) >= 0) {
                                    return motorolaVendor;
                                }
                            } catch (Throwable t5b) {
                                try {
                                    String altKey = canvas.getKeyName(altLeftKeyCode).toUpperCase();
                                    if (altKey.indexOf(softKeyLabel) >= 0) {
                                        return motorolaVendor;
                                    }
                                } catch (Throwable t5c) {
                                    try {
                                        String menuKey = canvas.getKeyName(menuKeyCode).toUpperCase();
                                        if (menuKey.indexOf(softKeyLabel) >= 0) {
                                            return motorolaVendor;
                                        }
                                    } catch (Throwable t5d) {}
                                }
                            }
                            // Reached when no key-name probe matched; the remaining class probes
                            // run in order.
                            try {
                                Class.forName("com.siemens.mp.io.File");
                                return siemensVendor;
                            } catch (Throwable t6) {
                                try {
                                    Class.forName("mmpp.media.MediaPlayer");
                                    return lgVendor;
                                } catch (Throwable t7) {
                                    try {
                                        Class.forName("mmpp.phone.Phone");
                                        return lgVendor;
                                    } catch (Throwable t8) {
                                        try {
                                            Class.forName("mmpp.lang.MathFP");
                                            return lgVendor;
                                        } catch (Throwable t9) {
                                            try {
                                                Class.forName("mmpp.media.BackLight");
                                                return lgVendor;
                                            } catch (Throwable t10) {
                                                return unknownVendor;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On the motorolaVendor platform it reads three key names, keeping an empty string for any
     * code the canvas rejects, and prefers a name with SOFT and 1 over one with SOFT and LEFT,
     * checking leftSoftKeyCode, altLeftKeyCode and menuKeyCode in that order at each level. For
     * example, if -21 is named SOFT2 and -20 is named SOFT1, it returns -20. Platforms with a
     * fixed code return it directly.
     */
    private int detectLeftKey() {
        try {
            int key = 0;
            if (platform.equals(motorolaVendor)) {
                String lKey = "";
                String altKey = "";
                String menuKey = "";

                try {
                    lKey = canvas.getKeyName(leftSoftKeyCode).toUpperCase();
                } catch (IllegalArgumentException e1) {}
                try {
                    altKey = canvas.getKeyName(altLeftKeyCode).toUpperCase();
                } catch (IllegalArgumentException e2) {}
                try {
                    menuKey = canvas.getKeyName(menuKeyCode).toUpperCase();
                } catch (IllegalArgumentException e3) {}

                if (lKey.indexOf(softKeyLabel) >= 0 && lKey.indexOf("1") >= 0) {
                    return leftSoftKeyCode;
                } else if (altKey.indexOf(softKeyLabel) >= 0 && altKey.indexOf("1") >= 0) {
                    return altLeftKeyCode;
                } else if (menuKey.indexOf(softKeyLabel) >= 0 && menuKey.indexOf("1") >= 0) {
                    return menuKeyCode;
                } else if (lKey.indexOf(softKeyLabel) >= 0 && lKey.indexOf("LEFT") >= 0) {
                    return leftSoftKeyCode;
                } else if (altKey.indexOf(softKeyLabel) >= 0 && altKey.indexOf("LEFT") >= 0) {
                    return altLeftKeyCode;
                } else if (menuKey.indexOf(softKeyLabel) >= 0 && menuKey.indexOf("LEFT") >= 0) {
                    return menuKeyCode;
                }
            } else if (platform.equals(nokiaVendor)) {
                return defaultLeftKey;
            } else if (platform.equals(samsungVendor)) {
                return samsungLeftKey;
            } else if (platform.equals(siemensVendor)) {
                // Returns siemensLeftKey only when its name contains SOFT with 1 or LEFT;
                // otherwise it falls through to defaultLeftKey.
                String tkey = canvas.getKeyName(siemensLeftKey).toUpperCase();
                if (tkey.indexOf(softKeyLabel) >= 0) {
                    if (tkey.indexOf("1") >= 0) {
                        return siemensLeftKey;
                    } else if (tkey.indexOf("LEFT") >= 0) {
                        return siemensLeftKey;
                    }
                }
            } else if (platform.equals(sonyEricssonVendor)) {
                return sonyEricssonLeftKey;
            } else if (platform.equals(unknownVendor)) {
                // Scans codes -125 to 125 and keeps the first whose name contains SOFT together
                // with 1 or LEFT. When va reaches 0 it is bumped to 1, so 0 is never queried. A
                // code the canvas rejects makes getKeyName throw, which reaches the outer catch
                // and ends the scan with defaultLeftKey.
                int va;
                for (va = -125; va <= 125; va++) {
                    if (va == 0) {
                        va++;
                    }
                    String tkey = canvas.getKeyName(va).toUpperCase();
                    if (tkey.indexOf(softKeyLabel) >= 0) {
                        if (tkey.indexOf("1") >= 0) {
                            key = va;
                            break;
                        } else if (tkey.indexOf("LEFT") >= 0) {
                            key = va;
                            break;
                        }
                    }
                }
            }
            // key is set only by the scan; an unmatched scan and an unmatched motorolaVendor or
            // siemensVendor branch all end here with defaultLeftKey.
            if (key != 0) {
                return key;
            }
            return defaultLeftKey;
        } catch (Throwable t) {
            return defaultLeftKey;
        }
    }

    /**
     * Returns the code chosen in the constructor; it is never recomputed.
     */
    public final int getLeftKey() {
        return leftKey;
    }

    /**
     * Works like detectLeftKey for the right soft key. On motorolaVendor it reads the names of
     * altLeftKeyCode, rightSoftKeyCode and altRightKeyCode, then tests them for SOFT with 2
     * before SOFT with RIGHT; each branch returns the code written in it.
     */
    private int detectRightKey() {
        try {
            int key = 0;
            if (platform.equals(motorolaVendor)) {
                String altKey = "";
                String rKey = "";
                String altKey2 = "";

                try {
                    altKey = canvas.getKeyName(altLeftKeyCode).toUpperCase();
                } catch (IllegalArgumentException e1) {}
                try {
                    rKey = canvas.getKeyName(rightSoftKeyCode).toUpperCase();
                } catch (IllegalArgumentException e2) {}
                try {
                    altKey2 = canvas.getKeyName(altRightKeyCode).toUpperCase();
                } catch (IllegalArgumentException e3) {}

                if (rKey.indexOf(softKeyLabel) >= 0 && rKey.indexOf("2") >= 0) {
                    return rightSoftKeyCode;
                } else if (altKey.indexOf(softKeyLabel) >= 0 && altKey.indexOf("2") >= 0) {
                    return rightSoftKeyCode;
                } else if (altKey2.indexOf(softKeyLabel) >= 0 && altKey2.indexOf("2") >= 0) {
                    return altRightKeyCode;
                } else if (rKey.indexOf(softKeyLabel) >= 0 && rKey.indexOf("RIGHT") >= 0) {
                    return leftSoftKeyCode;
                } else if (altKey.indexOf(softKeyLabel) >= 0 && altKey.indexOf("RIGHT") >= 0) {
                    return altRightKeyCode;
                } else if (altKey2.indexOf(softKeyLabel) >= 0 && altKey2.indexOf("RIGHT") >= 0) {
                    return rightSoftKeyCode;
                }
            } else if (platform.equals(nokiaVendor)) {
                return defaultRightKey;
            } else if (platform.equals(samsungVendor)) {
                return samsungRightKey;
            } else if (platform.equals(siemensVendor)) {
                // Returns siemensRightKey only when its name contains SOFT with 4 or RIGHT;
                // otherwise defaultRightKey.
                String tkey = canvas.getKeyName(siemensRightKey).toUpperCase();
                if (tkey.indexOf(softKeyLabel) >= 0) {
                    if (tkey.indexOf("4") >= 0) {
                        return siemensRightKey;
                    } else if (tkey.indexOf("RIGHT") >= 0) {
                        return siemensRightKey;
                    }
                }
            } else if (platform.equals(sonyEricssonVendor)) {
                return sonyEricssonRightKey;
            } else if (platform.equals(unknownVendor)) {
                // Same scan as detectLeftKey, but a name matches when it contains SOFT with 2, 4
                // or RIGHT, tested in that order, and the first matching code from -125 upward
                // wins.
                int va;
                for (va = -125; va <= 125; va++) {
                    if (va == 0) {
                        va++;
                    }
                    String tkey = canvas.getKeyName(va).toUpperCase();
                    if (tkey.indexOf(softKeyLabel) >= 0) {
                        if (tkey.indexOf("2") >= 0) {
                            key = va;
                            break;
                        } else if (tkey.indexOf("4") >= 0) {
                            key = va;
                            break;
                        } else if (tkey.indexOf("RIGHT") >= 0) {
                            key = va;
                            break;
                        }
                    }
                }
            }
            // key is set only by the unknownVendor scan; every unmatched path ends with
            // defaultRightKey.
            if (key != 0) {
                return key;
            }
            return defaultRightKey;
        } catch (Throwable t) {
            return defaultRightKey;
        }
    }

    /**
     * Returns the code chosen in the constructor; it is never recomputed.
     */
    public final int getRightKey() {
        return rightKey;
    }
}
