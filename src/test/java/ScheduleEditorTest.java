/*
 * Drives the schedule editor (screen 8, Settings -> Raspisaniya). FIRE on a lesson row opens the
 * subject picker, the left soft key clears the slot, and the days wrap between Monday and
 * Saturday; with no subjects, FIRE leads to the error screen and back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScheduleEditorTest {
    private static final int FIRE = RunningApp.FIRE, DOWN = RunningApp.DOWN;
    private static final int LEFT = RunningApp.LEFT, RIGHT = RunningApp.RIGHT;

    @Test
    public void aSubjectIsPickedForASlotAndClearedAndTheDaysWrap() {
        RunningApp app = RunningApp.toMenu();
        app.addSubject("Fizika", "", "");
        app.addSubject("Kimyo", "", "");
        app.settings(1);
        assertEquals("Dushanba", app.line(0));
        // RIGHT moves to Tuesday, two DOWNs to lesson 2, and FIRE opens the picker, which lists
        // subjects in the order they were added.
        app.press(RIGHT, DOWN, DOWN, FIRE);
        assertEquals("Fani tanlash", app.title());
        assertEquals("Fizika", app.line(0));
        app.press(DOWN, FIRE);
        assertEquals(8, app.screen());
        assertEquals("Seshanba", app.line(0));
        assertEquals("2) Kimyo", app.line(3));
        // Picking the second subject stores 2 for this slot; clearing the slot stores 999.
        assertEquals(2, BaseCanvas.loadInt("c0SscheduleData9"));
        app.press(RunningApp.LEFT_SOFT);
        assertEquals("2) bo'sh", app.line(3));
        assertEquals(999, BaseCanvas.loadInt("c0SscheduleData9"));
        app.press(LEFT, LEFT);
        assertEquals("Shanba", app.line(0));
        app.press(RIGHT);
        assertEquals("Dushanba", app.line(0));
    }

    @Test
    public void withNoSubjectsFireShowsTheErrorAndComesBack() {
        RunningApp app = RunningApp.toMenu();
        app.settings(1);
        // The cursor is on row 3 when FIRE fails, and FIRE on the error screen returns to that
        // same row.
        app.press(DOWN, DOWN, FIRE);
        assertEquals(10, app.screen());
        assertEquals("Fanlar yo'q", app.line(6));
        app.press(FIRE);
        assertEquals(8, app.screen());
        assertEquals(3, app.field("selectedIndex"));
    }
}
