/*
 * Exercises the subject list reached through settings(0): adding, editing, cancelling, deleting
 * and paging subjects. Row 0 is "Yangi fan", so subject n sits on row n. Checks go both through
 * the shown lines and through values saved under string keys, with field 0 holding the name.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubjectsTest {
    private static final int FIRE = RunningApp.FIRE, UP = RunningApp.UP, DOWN = RunningApp.DOWN;
    private static final int LEFT_SOFT = RunningApp.LEFT_SOFT, RIGHT_SOFT = RunningApp.RIGHT_SOFT;

    @Test
    public void aNewSubjectTakesTheFirstFreeSlotAndAnExistingOneIsEdited() {
        RunningApp app = RunningApp.toMenu();
        app.addSubject("Fizika", "12", "Karimov");
        app.addSubject("Kimyo", "", "");
        assertEquals("Fizika", BaseCanvas.loadString("c0S1scheduleStuff0"));
        assertEquals("12", BaseCanvas.loadString("c0S1scheduleStuff1"));
        assertEquals("Karimov", BaseCanvas.loadString("c0S1scheduleStuff2"));
        assertEquals("Kimyo", BaseCanvas.loadString("c0S2scheduleStuff0"));

        app.settings(0);
        assertEquals("Yangi fan", app.line(0));
        // Two DOWNs pass Fizika on row 1 to reach Kimyo on row 2.
        app.press(DOWN, DOWN, FIRE);
        assertEquals("Fani o'zgartirish", app.title());
        // Kimyo was added with empty second and third fields, so row 6 shows the placeholder.
        assertEquals("(yozilmagan)", app.line(6));
        app.press(FIRE);
        assertEquals("Kimyo", app.textBox().getString());
        app.enter("Kimyo 2");
        app.press(LEFT_SOFT);
        // LEFT_SOFT saves the edit and returns to list screen 7, and the new name is also saved.
        assertEquals(7, app.screen());
        assertEquals("Kimyo 2", app.line(2));
        assertEquals("Kimyo 2", BaseCanvas.loadString("c0S2scheduleStuff0"));
    }

    @Test
    public void rightSoftKeyCancelsAndRestores() {
        RunningApp app = RunningApp.toMenu();
        app.addSubject("Fizika", "12", "");
        app.settings(0);
        app.press(DOWN, FIRE, FIRE);
        app.enter("Tarix");
        app.press(DOWN, FIRE);
        app.enter("40");
        assertEquals("Tarix", app.line(4));
        // RIGHT_SOFT drops both edits: the list still shows Fizika and, when reopened, its saved
        // field 1 is still "12".
        app.press(RIGHT_SOFT);
        assertEquals(7, app.screen());
        assertEquals("Fizika", app.line(1));
        app.press(FIRE);
        assertEquals("12", app.line(6));
        assertEquals("12", BaseCanvas.loadString("c0S1scheduleStuff1"));
    }

    @Test
    public void deletingTakesTheSubjectOutOfEverySlot() {
        RunningApp app = RunningApp.toMenu();
        app.addSubject("Fizika", "", "");
        app.addSubject("Kimyo", "", "");
        app.assign(0, 1, 1);
        app.assign(0, 2, 2);
        app.assign(3, 5, 1);
        app.settings(0);
        // Three DOWNs after opening Fizika reach the delete row.
        app.press(DOWN, FIRE, DOWN, DOWN, DOWN);
        assertEquals("Fani o'chirish", app.line(9));
        app.press(FIRE);
        assertEquals(7, app.screen());
        assertEquals("", app.line(1));
        assertEquals("", BaseCanvas.loadString("c0S1scheduleStuff0"));
        // Back to the menu, then its second entry shows the emptied slot and the slot still
        // holding Kimyo.
        app.press(RIGHT_SOFT, DOWN, FIRE);
        assertEquals("1) bo'sh", app.line(2));
        assertEquals("2) Kimyo", app.line(3));
        assertEquals(999, BaseCanvas.loadInt("c0SscheduleData28"));
        // After deletion every slot holds either the 999 marker or Kimyo's index 2.
        for (int slot : (int[]) app.field("slotSubjectIndex")) {
            assertEquals(true, slot == 999 || slot == 2);
        }
    }

    @Test
    public void theListPagesOnPastTenSubjects() {
        RunningApp app = RunningApp.toMenu();
        app.settings(0);
        // Each FIRE, FIRE from row 0 starts a new subject, so eleven subjects are added.
        for (int i = 1; i <= 11; i++) {
            app.press(FIRE, FIRE);
            app.enter("Fan " + i);
            app.press(LEFT_SOFT);
        }
        for (int i = 0; i < 9; i++) {
            app.press(DOWN);
        }
        assertEquals("Fan 9", app.line(9));
        // Stepping past row 9 shows the next page at offset 10, where "Fan 10" and "Fan 11" are
        // rows 0 and 1.
        app.press(DOWN);
        assertEquals(10, app.field("pageOffset"));
        assertEquals("Fan 10", app.line(0));
        assertEquals("Fan 11", app.line(1));
        // UP from the top of page two goes back to offset 0 and selects row 9.
        app.press(UP);
        assertEquals(0, app.field("pageOffset"));
        assertEquals(9, app.field("selectedIndex"));
    }
}
