/*
 * Checks the time editor under Settings -> Vaqt (screen 9): how typed start times are normalised,
 * and which are rejected through the error screen (10) with nothing stored for them.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LessonTimeTest {
    private static final int FIRE = RunningApp.FIRE, DOWN = RunningApp.DOWN;

    /** Main menu -> Settings -> Vaqt. */
    private static RunningApp openTimes() {
        RunningApp app = RunningApp.toMenu();
        app.settings(2);
        assertEquals(9, app.screen());
        return app;
    }

    @Test
    public void aWrongTimeShowsTheErrorScreenAndComesBackToTheSameRow() {
        RunningApp app = openTimes();
        // Two DOWNs put the cursor on the third lesson, row 4.
        app.press(DOWN, DOWN, FIRE);
        app.enter("25:00");
        assertEquals(10, app.screen());
        assertEquals("Xato", app.title());
        assertEquals("Xato!", app.line(3));
        // The rejected time leaves the third lesson's key empty.
        assertEquals("", BaseCanvas.loadString("c0SscheduleTime2"));
        app.press(FIRE);
        assertEquals(9, app.screen());
        assertEquals(4, app.field("selectedIndex"));
        assertEquals("3) bo'sh", app.line(4));
    }

    /** Enters text for the first lesson and returns what is saved, leaving the time editor shown. */
    private static String save(RunningApp app, String text) {
        app.press(FIRE);
        app.enter(text);
        // A rejected entry leaves the error screen up; FIRE dismisses it, so the helper also works
        // for the rejected cases.
        if (app.screen() == 10) {
            app.press(FIRE);
        }
        assertEquals(9, app.screen());
        return BaseCanvas.loadString("c0SscheduleTime0");
    }

    @Test
    public void timeRules() {
        RunningApp app = openTimes();
        // A one-digit hour is padded, so 8:30 is stored as 08:30.
        assertEquals("08:30", save(app, "8:30"));
        assertEquals("1) 08:30", app.line(2));
        // A dot or a space is accepted as the separator and saved as a colon.
        assertEquals("08:30", save(app, "08.30"));
        assertEquals("09:45", save(app, "09 45"));
        // An empty entry keeps the time stored before.
        assertEquals("09:45", save(app, ""));
        // A non-number, a time with no separator and a negative hour are all refused, and the
        // earlier time stays stored.
        for (String wrong : new String[] {"ab:cd", "830", "-1:00"}) {
            app.press(FIRE);
            app.enter(wrong);
            assertEquals(wrong, 10, app.screen());
            app.press(FIRE);
            assertEquals("09:45", BaseCanvas.loadString("c0SscheduleTime0"));
        }
    }
}
