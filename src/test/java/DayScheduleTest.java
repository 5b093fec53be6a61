/*
 * Drives the day schedule by key presses: it opens on today, steps from Monday to Saturday with
 * wrap, marks a day with no lessons, and opens a lesson's detail (screen 6), whose note is edited
 * through a TextBox.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DayScheduleTest {
    private static final int FIRE = RunningApp.FIRE, DOWN = RunningApp.DOWN;
    private static final int LEFT = RunningApp.LEFT, RIGHT = RunningApp.RIGHT;
    /**
     * Day titles in the app's week order, indexed the same way as RunningApp.today, with Monday at
     * 0.
     */
    private static final String[] DAYS = {"Dushanba", "Seshanba", "Chorshanba", "Payshanba", "Juma", "Shanba"};

    @Test
    public void opensOnTodayShowsTheLessonsAndWrapsTheDays() {
        RunningApp app = RunningApp.toMenu();
        app.addSubject("Fizika", "", "");
        app.assign(0, 3, 1);
        app.open(2);
        assertEquals(DAYS[RunningApp.today()], app.line(0));
        app.press(RunningApp.RIGHT_SOFT);
        app.openMonday();
        assertEquals("3) Fizika", app.line(4));
        // Lesson 3 sits on row 4, and the row of the unassigned lesson 1 stays blank.
        assertEquals("", app.line(2));
        app.press(RIGHT);
        assertEquals("Seshanba", app.line(0));
        // Tuesday has no lessons, so the screen shows a message and sets noLessons.
        assertTrue(app.line(3).startsWith("Matiryal yo'q."));
        assertEquals(true, app.field("noLessons"));
        // Two LEFTs go from Tuesday to Monday and then wrap to Saturday; Sunday is never shown.
        app.press(LEFT, LEFT);
        assertEquals("Shanba", app.line(0));
        app.press(RIGHT);
        assertEquals("Dushanba", app.line(0));
    }

    @Test
    public void aLessonShowsItsDetailAndKeepsItsNotes() {
        RunningApp app = RunningApp.toMenu();
        app.addSubject("Fizika", "", "Karimov");
        app.assign(0, 1, 1);
        app.setTime(1, "08:30");
        app.openMonday();
        // Moving onto the lesson turns the left soft label into the detail command.
        app.press(DOWN);
        assertEquals("Batafsil", app.leftLabel());
        app.press(FIRE);
        assertEquals(6, app.screen());
        assertEquals("Fizika", app.line(2));
        assertEquals("08:30", app.line(4));
        // No note has been saved yet, so the placeholder appears; row 8 shows the teacher given to
        // addSubject.
        assertEquals("(yozilmagan)", app.line(6));
        assertEquals("Karimov", app.line(8));

        app.press(FIRE);
        assertEquals("", app.textBox().getString());
        app.enter("Uy vazifasi");
        assertEquals("Uy vazifasi", BaseCanvas.loadString("c0S1scheduleStuff3"));
        assertEquals(6, app.screen());
        app.press(FIRE);
        assertEquals("Uy vazifasi", app.textBox().getString());
        // clearCommand only empties the box, and backCommand then leaves the saved note unchanged,
        // as the later loads show.
        app.command("clearCommand");
        assertEquals("", app.textBox().getString());
        app.command("backCommand");
        assertEquals("Uy vazifasi", BaseCanvas.loadString("c0S1scheduleStuff3"));
        app.press(FIRE);
        assertEquals("Uy vazifasi", app.textBox().getString());
    }
}
