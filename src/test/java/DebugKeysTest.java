/*
 * Checks the hidden debug keys. A long '*' does nothing until '7' is pressed five times on the
 * About screen; after that, a long '#' fills the subjects and every slot, and a long '*' or '0'
 * turns debugMode on or off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

public class DebugKeysTest {
    @Test
    public void onceUnlockedLongKeysFillDataAndToggleTheOverlay() {
        RunningApp app = RunningApp.toMenu();
        app.addSubject("Fizika", "", "");
        app.assign(0, 1, 1);
        app.hold('*');
        assertEquals(false, app.field("debugMode"));
        app.open(6);
        for (int i = 0; i < 5; i++) {
            app.press('7');
        }
        app.press(RunningApp.RIGHT_SOFT);
        app.open(3);
        assertEquals(13, app.screen());
        app.press(RunningApp.RIGHT_SOFT);

        app.hold('#');
        String[][] subjects = (String[][]) app.field("subjects");
        assertEquals("Rus tili", subjects[1][0]);
        assertEquals("Kimyo", subjects[13][0]);
        assertEquals("", subjects[14][0]);
        // Cloned before sorting so the canvas's own array keeps its order; after the sort, the
        // smallest entry not being 999 (the empty-slot value) shows that every slot received a
        // subject.
        int[] slots = ((int[]) app.field("slotSubjectIndex")).clone();
        Arrays.sort(slots);
        assertNotEquals(999, slots[0]);
        app.hold('*');
        assertEquals(true, app.field("debugMode"));
        app.hold('0');
        assertEquals(false, app.field("debugMode"));
    }
}
