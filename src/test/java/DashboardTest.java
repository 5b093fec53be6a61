/*
 * Drives the dashboard (screen 13) by key presses. It shows the current and next lesson with their
 * minutes, opens a lesson's detail (screen 14), refuses a used slot that has no start time, and
 * shows statistics. Subjects, slots and times are first set up through the Settings screens with
 * the RunningApp helpers.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Assume;
import org.junit.Test;

public class DashboardTest {
    private static final int FIRE = RunningApp.FIRE, DOWN = RunningApp.DOWN;

    /**
     * Minutes since midnight on the machine's clock, on the same scale as the lesson times the
     * test types.
     */
    private static int minuteOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /**
     * Formats minutes since midnight as HH:MM with leading zeros; 545, for example, is hour 9 and
     * minute 5, giving "09:05".
     */
    private static String time(int minuteOfDay) {
        int hour = minuteOfDay / 60, minute = minuteOfDay % 60;
        return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
    }

    @Test
    public void showsTheCurrentAndNextLessonAndOpensTheirDetail() throws Exception {
        int start = minuteOfDay();
        // Lesson 2 starts five minutes after now, so near midnight its time would pass 23:59 and
        // fall outside the day.
        Assume.assumeTrue("the next lesson must fall on the same day", start < 23 * 60 + 50);
        Assume.assumeTrue("Sunday has no lessons", Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        RunningApp app = RunningApp.toMenu();
        app.addSubject("Fizika", "", "");
        app.addSubject("Kimyo", "", "");
        app.assign(0, 1, 1);
        app.assign(0, 2, 2);
        app.setTime(1, time(start));
        app.setTime(2, time(start + 5));
        // Today is taken as Monday, so that lesson 1 is the first slot of the week
        Field weekday = ScheduleCanvas.class.getDeclaredField("currentWeekday");
        weekday.setAccessible(true);
        // Sets the canvas to weekday 0, so the lessons assigned to day 0 count as today's whatever
        // the real date is.
        weekday.setInt(app.canvas, 0);
        app.open(3);
        assertEquals(13, app.screen());
        // Polls instead of asserting once, because the clock can turn a minute between the setup
        // and the frame; with the default 45-minute length and lesson 1 started just now, row 2
        // reads 45 and row 6 reads 5.
        RunningApp.waitFor("the minutes left", () -> ("" + (start + 45 - minuteOfDay())).equals(app.line(2))
            && ("" + (start + 5 - minuteOfDay())).equals(app.line(6)));
        assertEquals("1) Fizika", app.line(1));
        assertEquals("2) Kimyo", app.line(5));

        app.press(FIRE);
        assertEquals(14, app.screen());
        assertEquals("Fizika", app.line(2));
        assertEquals(time(start), app.line(4));
        // FIRE on the detail screen opens the note editor, and the note is stored under the same
        // key the day schedule uses for lesson 1 of day 0.
        app.press(FIRE);
        app.enter("Laboratoriya");
        assertEquals("Laboratoriya", BaseCanvas.loadString("c0S1scheduleStuff3"));
        // Goes back to the dashboard, moves down to the next lesson and opens its detail.
        app.press(RunningApp.RIGHT_SOFT, DOWN, FIRE);
        assertEquals(14, app.screen());
        assertEquals("Kimyo", app.line(2));
    }

    @Test
    public void aUsedSlotWithoutTimeIsRefusedAndLeadsToTheTimeEditor() {
        RunningApp app = RunningApp.toMenu();
        app.addSubject("Fizika", "", "");
        // The weekday is left as the real one, so the refusal does not depend on the slot falling
        // on today.
        app.assign(4, 2, 1);
        app.open(3);
        assertEquals(10, app.screen());
        assertEquals("Vaqt to'ldirilmagan", app.line(6));
        // FIRE on this error screen leads to the time editor (screen 9), not back to the menu.
        app.press(FIRE);
        assertEquals(9, app.screen());
        assertEquals(2, app.field("selectedIndex"));
    }

    @Test
    public void statisticsCountSubjectsSlotsAndLessonTime() {
        RunningApp app = RunningApp.toMenu();
        app.addSubject("Fizika", "", "");
        app.addSubject("Kimyo", "", "");
        app.assign(0, 2, 1);
        app.assign(1, 2, 2);
        app.assign(2, 2, 1);
        app.setTime(2, "08:00");
        app.open(3);
        // Two DOWNs and FIRE open the statistics screen; three slots are used by two subjects
        // here.
        app.press(DOWN, DOWN, FIRE);
        assertEquals("Statistika", app.title());
        assertEquals("2 Fan(lar)", app.line(1));
        assertEquals("3", app.line(3));
        assertEquals("215", app.line(5));
    }
}
