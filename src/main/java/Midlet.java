/*
 * Starts the app by showing a new ScheduleCanvas and starting its thread before loading subjects
 * and choosing screen 0 (a resume after pauseApp keeps that canvas); exitApp drops the canvas
 * reference and ends the MIDlet through destroyApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
    public ScheduleCanvas manager = null;
    public Display display = null;

    public void startApp() {
        if (manager != null) {
            // Resumed after pauseApp: the canvas, its thread and its state stay
            return;
        }
        display = Display.getDisplay(this);
        manager = new ScheduleCanvas(this);
        display.setCurrent(manager);
        manager.startThread();
        manager.reloadSubjects();
        manager.hasSplash = true;
        manager.setScreen(0);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void exitApp() {
        manager = null;
        destroyApp(true);
    }
}
