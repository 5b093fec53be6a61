/*
 * Drives the app through the RunningApp harness: FIRE leaves splash screen 0 for the main menu,
 * and a pause followed by startApp keeps the same canvas as manager, with its screen and shown day
 * line unchanged.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void fireTakesTheSplashToTheMainMenu() {
        RunningApp app = RunningApp.start();
        assertEquals(0, app.screen());
        app.press(RunningApp.FIRE);
        assertEquals(1, app.screen());
        assertEquals("Dars jadvali", app.title());
        assertEquals("Tanlash", app.leftLabel());
    }

    @Test
    public void aResumeKeepsTheScreenAndItsLoop() {
        RunningApp app = RunningApp.toMenu();
        app.open(2);
        app.press(RunningApp.RIGHT);
        String day = app.line(0);
        int screen = app.screen();
        app.midlet.pauseApp();
        app.midlet.startApp();
        assertEquals(app.canvas, app.midlet.manager);
        assertEquals(screen, app.screen());
        assertEquals(day, app.line(0));
        // Input still works after the resume: the right soft key leads back to screen 1.
        app.press(RunningApp.RIGHT_SOFT);
        assertEquals(1, app.screen());
    }
}
