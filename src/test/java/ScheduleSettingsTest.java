/*
 * Checks the schedule settings screen (12): the current schedule, the lesson length, Saturday off
 * for each schedule and the schedule's name, and that each change is written to the record stores.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScheduleSettingsTest {
    private static final int FIRE = RunningApp.FIRE, DOWN = RunningApp.DOWN;
    private static final int LEFT = RunningApp.LEFT, RIGHT = RunningApp.RIGHT;

    /** Main menu -> Settings -> its fourth entry, by key presses only. */
    private static RunningApp openScheduleSettings() {
        RunningApp app = RunningApp.toMenu();
        // From the first menu item, two RIGHTs reach the Settings item, and three DOWNs reach its
        // fourth entry, shown on row 6.
        app.press(RIGHT, RIGHT, FIRE, DOWN, DOWN, DOWN);
        assertEquals("Sozlamalar", app.line(6));
        app.press(FIRE);
        assertEquals(12, app.screen());
        return app;
    }

    @Test
    public void switchingToTheSecondScheduleIsKeptAndShown() {
        RunningApp app = openScheduleSettings();
        assertEquals("Raspisaniya 1", app.line(1));
        app.press(RIGHT);
        // The new name appears only after a reload, so the row is polled instead of read once; the
        // stored choice counts from 0, so the second schedule is 1.
        RunningApp.waitFor("the reload", () -> "Raspisaniya 2".equals(app.line(1)));
        assertEquals(1, BaseCanvas.loadInt("currSchedule"));
    }

    @Test
    public void lessonLengthStopsAt20And150() {
        RunningApp app = openScheduleSettings();
        app.press(DOWN, DOWN);
        assertEquals("45", app.line(5));
        // Lengths move in steps of 5: five LEFTs take 45 down to 20, and the sixth is ignored.
        for (int i = 0; i < 6; i++) {
            app.press(LEFT);
        }
        assertEquals("20", app.line(5));
        assertEquals(20, BaseCanvas.loadInt("stuffLength"));
        // From 20, 26 RIGHTs reach 150 and the 27th is ignored; each step is saved as soon as it
        // is made.
        for (int i = 0; i < 27; i++) {
            app.press(RIGHT);
        }
        assertEquals("150", app.line(5));
        assertEquals(150, BaseCanvas.loadInt("stuffLength"));
    }

    @Test
    public void saturdayOffIsSavedPerScheduleAndDaysWrapFromFridayToMonday() {
        RunningApp app = openScheduleSettings();
        app.press(RIGHT);
        RunningApp.waitFor("the reload", () -> "Raspisaniya 2".equals(app.line(1)));
        app.press(DOWN);
        assertEquals("Ha", app.line(3));
        app.press(LEFT);
        assertEquals("Yo'q", app.line(3));
        // The flag is kept under one key per schedule: the second schedule stores 1 while the
        // first keeps 0.
        assertEquals(1, BaseCanvas.loadInt("1satNotLearning"));
        assertEquals(0, BaseCanvas.loadInt("0satNotLearning"));

        // Two right soft presses return to the menu, still on Settings; two LEFTs reach the day
        // schedule item, and FIRE opens screen 2.
        app.press(RunningApp.RIGHT_SOFT, RunningApp.RIGHT_SOFT, LEFT, LEFT, FIRE);
        assertEquals(2, app.screen());
        while (!"Juma".equals(app.line(0))) {
            app.press(RIGHT);
        }
        // With Saturday off, RIGHT from Friday goes straight to Monday, and LEFT from Monday goes
        // back to Friday.
        app.press(RIGHT);
        assertEquals("Dushanba", app.line(0));
        app.press(LEFT);
        assertEquals("Juma", app.line(0));
    }

    @Test
    public void aRenameIsSavedAndShown() {
        RunningApp app = openScheduleSettings();
        app.press(RunningApp.LEFT_SOFT);
        // The rename box opens holding the current name.
        assertEquals("Raspisaniya 1", app.textBox().getString());
        app.enter("Kuzgi");
        RunningApp.waitFor("the reload", () -> "Kuzgi".equals(app.line(1)));
        assertEquals("Kuzgi", BaseCanvas.loadString("schedules0"));
        assertEquals(12, app.screen());
    }
}
