/*
 * Checks the Help pages and the About screen. Help turns pages with LEFT and RIGHT and stops at
 * page 0 and at page 10; About passes its site to the host through platformRequest and counts
 * presses of '7' toward the debug unlock.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class HelpAndAboutTest {
    private static final int LEFT = RunningApp.LEFT, RIGHT = RunningApp.RIGHT;

    @Test
    public void helpHasElevenPagesAndStopsAtBothEnds() {
        RunningApp app = RunningApp.toMenu();
        app.open(5);
        assertEquals("Yordam", app.title());
        assertEquals("Dars jadvali", app.line(0));
        app.press(LEFT);
        assertEquals(0, app.field("helpPage"));
        // Nine RIGHTs from page 0 reach page 9, the statistics page.
        for (int i = 0; i < 9; i++) {
            app.press(RIGHT);
        }
        assertEquals("Statistika:", app.line(0));
        // Three more RIGHTs run past the last page, so the page stops at 10 and the help has
        // eleven pages.
        app.press(RIGHT, RIGHT, RIGHT);
        assertEquals(10, app.field("helpPage"));
        app.press(LEFT);
        assertEquals(9, app.field("helpPage"));
    }

    @Test
    public void aboutHandsTheSiteToTheHostAndSevenFiveTimesUnlocksDebug() {
        RunningApp app = RunningApp.toMenu();
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        List<Object> requests = new ArrayList<>();
        // Wraps the emulator in a proxy that records each platformRequest argument and hands every
        // call on to the real host, so the app still gets the host's answers.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                if ("platformRequest".equals(method.getName())) {
                    requests.add(args[0]);
                }
                return method.invoke(host, args);
            }));
        app.open(6);
        assertEquals("Dastur haqida", app.title());
        assertEquals("Tuzuvchi:", app.line(0));
        assertEquals("Tarjimon:", app.line(5));
        app.press(RunningApp.FIRE);
        assertEquals("[http://schedule.example]", requests.toString());
        // Four presses leave the message row empty; only the fifth shows the unlock message.
        for (int i = 0; i < 4; i++) {
            app.press('7');
        }
        assertEquals("", app.line(9));
        app.press('7');
        assertEquals("DEBUG MODE ENABLED", app.line(9));
    }
}
