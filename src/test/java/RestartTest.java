/*
 * Checks that a subject, a slot, a lesson time, the lesson length, the chosen schedule and its
 * name survive restart, which starts the MIDlet again on the same record stores.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RestartTest {
    private static final int FIRE = RunningApp.FIRE, DOWN = RunningApp.DOWN, RIGHT = RunningApp.RIGHT;

    @Test
    public void savedDataIsThereAfterARestart() {
        RunningApp before = RunningApp.toMenu();
        before.addSubject("Fizika", "12", "Karimov");
        before.assign(0, 1, 1);
        before.setTime(1, "08:30");
        before.settings(3);
        // RIGHT on the lesson length raises it by one step of 5, from the default 45 to 50.
        before.press(DOWN, DOWN, RIGHT);
        assertEquals("50", before.line(5));

        RunningApp app = before.restart();
        // FIRE takes the new start past its splash to the menu.
        app.press(FIRE);
        app.openMonday();
        app.press(DOWN, FIRE);
        assertEquals("Fizika", app.line(2));
        assertEquals("08:30", app.line(4));
        assertEquals("12", app.line(6));
        assertEquals("Karimov", app.line(8));
        assertEquals(50, app.field("lessonMinutes"));

        app.press(RunningApp.RIGHT_SOFT, RunningApp.RIGHT_SOFT);
        app.settings(3);
        app.press(RIGHT);
        // The switch to the second schedule shows only after a reload, so the test waits before
        // renaming it.
        RunningApp.waitFor("the reload", () -> "Raspisaniya 2".equals(app.line(1)));
        app.press(RunningApp.LEFT_SOFT);
        app.enter("Bahor");

        RunningApp again = app.restart();
        again.press(FIRE);
        again.settings(3);
        // After the restart the second schedule is still the current one and shows its new name.
        assertEquals("Bahor", again.line(1));
    }
}
