/*
 * Test helper: starts Midlet in MicroEmulator's Headless host, as the phone would, and drives its
 * canvas by key presses and its TextBoxes by their own commands. Every wait polls the frame loop
 * with a time-out. Each start makes a new host with new, empty record stores (--rms memory).
 */
import java.lang.reflect.Field;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class RunningApp {
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public final Midlet midlet;
    public final ScheduleCanvas canvas;

    private RunningApp(Midlet midlet) {
        this.midlet = midlet;
        this.canvas = midlet.manager;
    }

    /** Starts the MIDlet and waits on its splash. */
    public static RunningApp start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "Midlet"});
        Midlet midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        waitFor("the canvas", () -> midlet.manager != null && midlet.manager.hasSplash);
        RunningApp app = new RunningApp(midlet);
        app.settle();
        return app;
    }

    /** Starts the MIDlet and takes the splash to the main menu. */
    public static RunningApp toMenu() {
        RunningApp app = start();
        app.press(FIRE);
        return app;
    }

    /** Starts the MIDlet again on the same record stores, as a phone does after an exit. */
    public RunningApp restart() {
        canvas.hideNotify();
        midlet.manager = null;
        midlet.startApp();
        waitFor("the new canvas", () -> midlet.manager != canvas && midlet.manager.hasSplash);
        RunningApp app = new RunningApp(midlet);
        app.settle();
        return app;
    }

    /** Presses the keys one by one, each handled by the frame loop before the next. */
    public void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            settle();
        }
    }

    /** Presses a digit, * or # key, given as its character. */
    public void press(char key) {
        press((int) key);
    }

    /** Holds a key down long enough for a repeat. */
    public void hold(char key) {
        canvas.keyRepeated(key);
        settle();
    }

    /** On the main menu, moves the cursor to the item (2 to 7) and opens it. */
    public void open(int item) {
        while ((Integer) field("selectedIndex") != item) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Today's day in the app's week: Monday 0 to Saturday 5, and Sunday shown as Monday. */
    public static int today() {
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return weekday == Calendar.SUNDAY ? 0 : weekday - Calendar.MONDAY;
    }

    /** From the main menu, opens the day schedule and goes to Monday. */
    public void openMonday() {
        open(2);
        while (!"Dushanba".equals(line(0))) {
            press(RIGHT);
        }
    }

    /** From the main menu, opens the Settings entry (0 Fan, 1 Raspisaniya, 2 Vaqt, 3 Sozlamalar). */
    public void settings(int entry) {
        open(4);
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the main menu, adds a subject through Settings -> Fan; empty fields are skipped. */
    public void addSubject(String name, String room, String teacher) {
        settings(0);
        press(FIRE, FIRE);
        enter(name);
        for (String value : new String[] {room, teacher}) {
            press(DOWN);
            if (!"".equals(value)) {
                press(FIRE);
                enter(value);
            }
        }
        press(LEFT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
    }

    /** From the main menu, puts the n-th subject of the picker into a lesson (1 to 8) of a day. */
    public void assign(int day, int lesson, int subject) {
        settings(1);
        for (int i = 0; i < day; i++) {
            press(RIGHT);
        }
        for (int i = 0; i < lesson; i++) {
            press(DOWN);
        }
        press(FIRE);
        for (int i = 1; i < subject; i++) {
            press(DOWN);
        }
        press(FIRE, RIGHT_SOFT, RIGHT_SOFT);
    }

    /** From the main menu, types the start time of a lesson (1 to 8) in Settings -> Vaqt. */
    public void setTime(int lesson, String time) {
        settings(2);
        for (int i = 1; i < lesson; i++) {
            press(DOWN);
        }
        press(FIRE);
        enter(time);
        press(RIGHT_SOFT, RIGHT_SOFT);
    }

    /**
     * Waits until the loop has seen and cleared the last key and has finished a frame, or has put
     * a TextBox on the display.
     */
    public void settle() {
        waitFor("the frame loop", () -> current() instanceof TextBox || (Integer) field("keyState") == 0
            && (Integer) field("keyCode") == 0 && (Integer) field("gameAction") == 0 && loopWaiting());
    }

    private boolean loopWaiting() {
        Thread loop = (Thread) field("thread");
        if (loop == null || Display.getDisplay(midlet).getCurrent() != canvas) {
            return false;
        }
        StackTraceElement[] stack = loop.getStackTrace();
        int frame = 0;
        while (frame < stack.length && "java.lang.Object".equals(stack[frame].getClassName())) {
            frame++;
        }
        return frame > 0 && frame < stack.length && "ScheduleCanvas".equals(stack[frame].getClassName());
    }

    /** The TextBox the canvas has put on the display. */
    public TextBox textBox() {
        waitFor("a TextBox", () -> Display.getDisplay(midlet).getCurrent() instanceof TextBox);
        return (TextBox) Display.getDisplay(midlet).getCurrent();
    }

    /** Chooses a TextBox command (okCommand, backCommand, clearCommand) and waits for the canvas. */
    public void command(String name) {
        TextBox box = textBox();
        canvas.commandAction((Command) field(name), box);
        if (!"clearCommand".equals(name)) {
            waitFor("the canvas back", () -> current() == canvas);
            settle();
        }
    }

    /** Types text into the TextBox on the display and chooses OK. */
    public void enter(String text) {
        textBox().setString(text);
        command("okCommand");
    }

    public Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    public int screen() {
        return (Integer) field("screenId");
    }

    public String title() {
        return (String) field("titleText");
    }

    public String line(int index) {
        return ((String[]) field("lines"))[index];
    }

    public String leftLabel() {
        return (String) field("leftSoftLabel");
    }

    /** A private field of the canvas, read as the tests need it. */
    public Object field(String name) {
        try {
            Class<?> type = canvas.getClass();
            while (true) {
                try {
                    Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(canvas);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
