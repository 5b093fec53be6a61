/*
 * Checks the main menu grid: the arrows move the cursor over six items, wrapping on LEFT and
 * RIGHT; FIRE opens an item and the right soft key returns; the last item ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    private static final int FIRE = RunningApp.FIRE, UP = RunningApp.UP, DOWN = RunningApp.DOWN;
    private static final int LEFT = RunningApp.LEFT, RIGHT = RunningApp.RIGHT;

    @Test
    public void arrowsMoveOverTheGridWithWrapAndFireOpensTheItem() {
        RunningApp app = RunningApp.toMenu();
        // Titles in cursor order from the first item; the second item has no title, and titles[i %
        // 6] wraps the sixth RIGHT back to the start.
        String[] titles = {"Dars jadvali", "", "O'rnatish", "Yordam", "Dastur haqida", "Chiqish"};
        for (int i = 1; i <= 6; i++) {
            app.press(RIGHT);
            assertEquals(titles[i % 6], app.title());
        }
        app.press(LEFT);
        assertEquals("Chiqish", app.title());
        // UP from the last item lands on the third, and a second UP stays there, so the items form
        // two rows of three with no vertical wrap.
        app.press(UP);
        assertEquals("O'rnatish", app.title());
        app.press(UP);
        assertEquals("O'rnatish", app.title());
        app.press(LEFT, DOWN);
        assertEquals("Dastur haqida", app.title());
        app.press(DOWN);
        assertEquals("Dastur haqida", app.title());
        app.press(FIRE);
        assertEquals(5, app.screen());
        app.press(RunningApp.RIGHT_SOFT);
        assertEquals(1, app.screen());
    }

    @Test
    public void chiqishEndsTheMidlet() {
        RunningApp app = RunningApp.toMenu();
        app.press(LEFT);
        assertEquals("Chiqish", app.title());
        // Calls keyPressed directly instead of press, because press would wait on a frame loop
        // that stops along with the MIDlet.
        app.canvas.keyPressed(FIRE);
        RunningApp.waitFor("the exit", () -> app.midlet.manager == null
            && org.microemu.MIDletBridge.getMIDletContext(app.midlet) == null);
    }
}
