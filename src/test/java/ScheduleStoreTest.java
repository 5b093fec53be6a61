/*
 * Checks how ScheduleStore picks a platform and soft key codes for the phone. Each test builds a
 * new ScheduleStore through detect, in a class loader that makes chosen vendor classes present as
 * empty classes, and gives it a Canvas whose getKeyName answers from a table. The private platform
 * field and the public key getters are then read by reflection. The microedition.platform
 * property, when set, is checked ahead of the class probes, and key names decide the keys where a
 * test supplies them.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScheduleStoreTest {
    /**
     * Class names the store probes for; the loader in detect makes only the listed ones loadable.
     */
    private static final String SAMSUNG = "com.samsung.util.Vibration";
    private static final String MOTOROLA = "com.motorola.multimedia.Lighting";
    private static final String SIEMENS = "com.siemens.mp.io.File";
    private static final String LG = "mmpp.phone.Phone";
    private static final String NOKIA_LIGHTS = "com.nokia.mid.ui.DeviceControl";

    /**
     * The ScheduleStore built by the last detect call; its class comes from that call's own
     * loader, so it is reached only through reflection.
     */
    private Object store;

    @BeforeClass
    public static void startHost() {
        RunningApp.start();
    }

    @After
    public void clearPlatform() {
        System.clearProperty("microedition.platform");
    }

    /** A phone's canvas: the named codes have these names, others get a plain name or are refused. */
    private static Canvas phone(boolean refuseOthers, Object... codesAndNames) {
        Map<Integer, String> names = new HashMap<>();
        for (int i = 0; i < codesAndNames.length; i += 2) {
            names.put((Integer) codesAndNames[i], (String) codesAndNames[i + 1]);
        }
        return new Canvas() {
            protected void paint(Graphics g) {}

            public String getKeyName(int code) {
                if (!names.containsKey(code) && refuseOthers) {
                    throw new IllegalArgumentException("no key " + code);
                }
                return names.containsKey(code) ? names.get(code) : "KEY" + code;
            }
        };
    }

    /**
     * Builds a ScheduleStore in a loader that holds the listed vendor classes, as empty classes, and
     * hides the Nokia lights class unless it is listed.
     */
    private void detect(Canvas canvas, String... vendorClasses) throws Exception {
        List<String> present = Arrays.asList(vendorClasses);
        // Overrides parent-first loading so that ScheduleStore itself is defined here and its
        // probes for vendor classes go through this loader, while Canvas and every other class
        // come from the parent and match the Canvas passed in.
        ClassLoader phone = new ClassLoader(getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Holds the per-name loading lock and returns a class already defined here, since
                // defining the same name twice in one loader throws LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    // The lights class is refused even where the parent could load it, so only
                    // listing it makes it present.
                    if (name.equals(NOKIA_LIGHTS) && !present.contains(name)) {
                        throw new ClassNotFoundException(name);
                    }
                    if (name.equals("ScheduleStore") || present.contains(name) && !name.equals(NOKIA_LIGHTS)) {
                        try {
                            byte[] code = name.equals("ScheduleStore") ? classFile(name) : emptyClass(name);
                            return defineClass(name, code, 0, code.length);
                        } catch (IOException e) {
                            throw new ClassNotFoundException(name, e);
                        }
                    }
                    return super.loadClass(name, resolve);
                }
            }
        };
        // Each call uses a new loader and defines ScheduleStore again, so every detection runs on
        // its own class.
        store = phone.loadClass("ScheduleStore").getConstructor(Canvas.class).newInstance(canvas);
    }

    private static byte[] classFile(String name) throws IOException {
        // Reads the compiled ScheduleStore from the test class path; read returns -1 at the end of
        // the stream, which ends the loop.
        try (InputStream in = ScheduleStoreTest.class.getResourceAsStream("/" + name + ".class")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The class file of a public class with no members. */
    private static byte[] emptyClass(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0xCAFEBABE);
        out.writeShort(0);
        out.writeShort(45);
        out.writeShort(5);
        out.writeByte(1);
        // Class files write type names with slashes, so the dotted name is converted.
        out.writeUTF(name.replace('.', '/'));
        out.writeByte(7);
        out.writeShort(1);
        out.writeByte(1);
        out.writeUTF("java/lang/Object");
        out.writeByte(7);
        out.writeShort(3);
        out.writeShort(0x21);
        out.writeShort(2);
        out.writeShort(4);
        out.writeLong(0);
        return bytes.toByteArray();
    }

    /**
     * Invokes a public no-argument method such as getLeftKey; an int result comes back boxed and
     * is compared with the boxed expected value.
     */
    private Object call(String method) throws Exception {
        return store.getClass().getMethod(method).invoke(store);
    }

    private String platform() throws Exception {
        // The field is private, so it is made accessible before it is read.
        Field field = store.getClass().getDeclaredField("platform");
        field.setAccessible(true);
        return (String) field.get(store);
    }

    private void assertDetected(String platform, int left, int right) throws Exception {
        assertEquals(platform, platform());
        assertEquals(left, call("getLeftKey"));
        assertEquals(right, call("getRightKey"));
    }

    @Test
    public void thePlatformPropertyComesBeforeTheClassProbes() throws Exception {
        System.setProperty("microedition.platform", "Nokia6300/07.21");
        // Another vendor class is listed, yet the platform comes from the property value.
        detect(phone(false), SAMSUNG, NOKIA_LIGHTS);
        assertDetected("nokia", -6, -7);
        // flashLights is true only while the lights class is listed; the next detect drops that
        // class and gets false under the same property.
        assertEquals(true, call("flashLights"));
        detect(phone(false), SAMSUNG);
        assertEquals(false, call("flashLights"));

        System.setProperty("microedition.platform", "SonyEricssonK750i/R1AA");
        // The second property value also wins over the listed class, and this platform reports
        // flashLights true without the lights class.
        detect(phone(false), MOTOROLA);
        assertDetected("SE", -6, -7);
        assertEquals(true, call("flashLights"));
    }

    @Test
    public void classProbesRunInOrder() throws Exception {
        // Each call drops the class that won the call before, so the next class in probe order
        // wins and earlier probes shadow later ones.
        detect(phone(false), SAMSUNG, MOTOROLA, SIEMENS);
        assertDetected("samsung", -6, -7);
        detect(phone(false), MOTOROLA, SIEMENS);
        assertEquals("motorola", platform());
        detect(phone(false), SIEMENS, LG);
        assertEquals("siemens", platform());
        detect(phone(false), LG);
        assertDetected("LG", -6, -7);
    }

    @Test
    public void softKeyNamesMakeAMotorolaAndChooseItsKeys() throws Exception {
        // With no vendor class listed, key names containing soft in any case give the platform of
        // the second class probe; Soft1 on -20 becomes the left key and soft2 on -22 the right,
        // although -21 is also named with a 2.
        detect(phone(true, -21, "SOFT2", -20, "Soft1", -22, "soft2"));
        assertDetected("motorola", -20, -22);
        // A LEFT name also marks the left key, and a positive code, 22 here, can become the right
        // key.
        detect(phone(true, -21, "SOFT LEFT", 22, "SOFT2"));
        assertDetected("motorola", -21, 22);
    }

    @Test
    public void siemensKeysNeedSoftInTheirNames() throws Exception {
        // With the third probe's class present, codes named with soft become the keys; plain Up
        // and Right names leave the keys at -6 and -7.
        detect(phone(false, -1, "Soft1", -4, "SOFT RIGHT"), SIEMENS);
        assertDetected("siemens", -1, -4);
        detect(phone(false, -1, "Up", -4, "Right"), SIEMENS);
        assertDetected("siemens", -6, -7);
    }

    @Test
    public void anUnknownPhoneIsScannedForItsSoftKeys() throws Exception {
        // With no class and no property, the scan takes -30 as the left key and 40 as the right,
        // does not take -12 although it is named SOFT1, and the platform stays NA.
        detect(phone(false, -30, "Left SOFT", -12, "SOFT1", 40, "SOFT 4"));
        assertDetected("NA", -30, 40);
    }

    @Test
    public void refusedKeyNamesFallBackToMinusSixAndSeven() throws Exception {
        // When every name lookup throws, the keys fall back to -6 and -7, both with no probe match
        // and after the third probe matches.
        detect(phone(true));
        assertDetected("NA", -6, -7);
        detect(phone(true), SIEMENS);
        assertDetected("siemens", -6, -7);
    }
}
