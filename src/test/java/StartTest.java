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
}
