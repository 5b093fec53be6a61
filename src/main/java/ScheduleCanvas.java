/*
 * Runs a 240 by 320 full-screen lesson-schedule interface as a frame loop. run() repeatedly calls
 * updateScreen, which reads the key held in keyCode and gameAction, acts on it for the current
 * screenId and rebuilds titleText, lines and the soft-key labels; paintScreen then draws those
 * shared fields. Schedule data lives in parallel arrays (lessonTimes, subjects, slotSubjectIndex,
 * scheduleNames), loaded and written back through the inherited loadString, loadInt, saveString
 * and saveInt calls under keys built from scheduleIndex. Screen changes go through beginSlideLeft
 * or beginSlideRight, which snapshot the screen being left into bufferImage, and then setScreen,
 * which prepares the cursor for the destination; that order matters because the snapshot is what
 * slides out. Text entry happens in a separate TextBox, and commandAction writes its result back
 * and returns to the canvas.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

// ============================================================================
// ScheduleCanvas - main screen of the lesson schedule MIDlet
// ============================================================================
// Menu, schedule views, editors, help and about screens, drawn with a
// slide animation between screens.
// ============================================================================
public final class ScheduleCanvas extends BaseCanvas implements Runnable, CommandListener {

    // === IO and rendering state ===
    private Midlet midlet = null;
    /**
     * Fetched once here from the inherited getGraphics. The constructor fetches it again after
     * switching to full-screen mode, and run() paints through it before each flushGraphics.
     */
    private Graphics graphics = this.getGraphics();
    /**
     * The frame loop in run() keeps going only while this field still refers to the thread running
     * it. Setting it to null in hideNotify, or replacing it in startThread, ends the old loop at
     * its next check.
     */
    private Thread thread = null;
    /**
     * Supplies the two soft-key codes and is created before they are read.
     */
    private ScheduleStore store = null;
    /**
     * Key code compared with keyCode for the OK soft key. Screens act on it together with FIRE, or
     * separately where FIRE and OK do different things, as in the schedule and time editors.
     */
    private int keyOkCode = 0;
    /**
     * Key code compared with keyCode for the back soft key. Every screen except the splash, the
     * menu and the error screen uses it to go one level up.
     */
    private int keyBackCode = 0;
    /**
     * Set by setScreen and after a TextBox closes. run() skips painting for any pass that leaves
     * it true, so a new screen is not drawn before an update pass has filled its lines.
     * updateScreen clears it at the start of each pass.
     */
    private boolean repaintNeeded = false;
    /**
     * Read from the MIDlet-Version application property and shown on help page one and in the
     * debug overlay.
     */
    private String appVersion = "";

    // === Scratch counters ===
    private int scratchIndex = 0;
    /**
     * scratchIndex and innerIndex are fields shared by nearly every method rather than locals.
     * Helpers such as findSubject, updateLines, resetLineScroll and lessonTimesComplete overwrite
     * them, so calling one inside a loop that counts with the same field would move that loop's
     * position.
     */
    private int innerIndex = 0;

    // === Input state ===
    private int keyCode = 0;
    /**
     * Game action of the last key press from getGameAction, for example UP, DOWN, LEFT, RIGHT or
     * FIRE. clearKeys resets it to 0 together with keyCode.
     */
    private int gameAction = 0;
    /**
     * 0 when no key is pending, 1 right after keyPressed, and 2 once run() has let one update pass
     * see the key. The pass after that clears the key, so a single press normally acts once.
     */
    private int keyState = 0;

    // === Mode flags ===
    // Subject list opened to pick a subject for a schedule slot
    private boolean editMode = false;
    // Widths of the scrolled detail lines must be measured again
    private boolean widthsDirty = false;

    // === Scrolling text state ===
    // Several lines get horizontally scrolled when they overflow 240px.
    private boolean titleScrollRight = false;
    /**
     * Direction flags for the two scrolled detail lines: true means the x position is growing,
     * false that it is shrinking. titleScrollRight drives row 2 and this flag drives row 8.
     */
    private boolean bodyScrollRight = false;
    /**
     * x positions given to drawText for detail rows 2 (subject name) and 8 (teacher). For a row
     * wider than 240 pixels the position moves between 240 - width/2 and width/2.
     */
    private int line2X = 0;
    private int line8X = 0;
    /**
     * Widths measured in titleFont when widthsDirty is set. A width of 240 or less keeps the row
     * at x 120 with no scrolling.
     */
    private int line2Width = 0;
    private int line8Width = 0;
    // General-purpose slots for per-line auto-scroll on the schedule screen
    private boolean[] lineScrollActive = new boolean[10];
    /**
     * Per-row x position and measured width for the day view. Rows over 240 pixels wide move 2
     * pixels a pass between 240 - width/2 and width/2, and lineScrollActive gives the direction.
     */
    private int[] lineX = new int[10];
    private int[] lineWidth = new int[10];
    /**
     * Set by resetLineScroll so the next updateLines places every row at its starting x from
     * freshly measured widths; updateLines then clears it.
     */
    private boolean scrollReset = false;

    // === Screen navigation ===
    // Current screen id (see paintScreen for the list)
    private int screenId = 0;
    /**
     * Help page 0 to 10, shown to the user as 1 to 11.
     */
    private int helpPage = 0;
    // Default cursor for the main menu is index 2.
    private int selectedIndex = 2;

    // === Images ===
    private Image bufferImage = null;

    // === Slide animation ===
    private int slideOffset = 2000;
    /**
     * slideOffset starts at 2000, outside the -120 to 360 window in which slides run, so no slide
     * plays until beginSlideLeft or beginSlideRight sets it to 120. slideLeft decides whether it
     * then falls by 40 or rises by 40 per pass.
     */
    private boolean slideLeft = false;

    // === UI assets ===
    private Image splashImage = null;
    /**
     * All loads share one try block, so an asset stays null if its own resource fails or if an
     * earlier one does.
     */
    private Image splashLoadingImage = null;
    private Image workspaceImage = null;
    private Image iconsImage = null;
    private Image selectorImage = null;

    // === Soft key labels ===
    private String leftSoftLabel = "";
    /**
     * Soft-key captions drawn by drawFooter. updateScreen rebuilds them every pass after
     * clearFooter has emptied them.
     */
    private String rightSoftLabel = "";

    // === Menu lines (10 items) ===
    private int[] lineY = new int[10];
    /**
     * Title drawn at y 25 over the workspace frame on every screen except the splash.
     */
    private String titleText = "";
    /**
     * Ten text rows drawn at the matching lineY positions. Each screen's update pass rebuilds
     * them, and cursor movement skips rows that hold empty strings, so a row's text also decides
     * whether it can be selected.
     */
    private String[] lines = new String[10];

    // Weekday display names
    private String[] dayNames = {
        "Dushanba", "Seshanba", "Chorshanba",
        "Payshanba", "Juma", "Shanba"
    };

    // === Day/week selection ===
    private int dayIndex = 0;
    /**
     * Day shown in the schedule editor (screen 8). It is kept apart from dayIndex so that editing
     * does not move the day view; resetSelection sets it to 0 when the editor opens from settings.
     */
    private int editorDayIndex = 0;
    /**
     * Today as 0 to 5, taken from the Date string in loadSchedules; it is -1 only before that
     * runs. Sunday, and Saturday when skipSaturday is on, map to 0.
     */
    private int currentWeekday = -1;

    // === Data storage ===
    // Start times of the 8 lessons (HH:MM)
    private String[] lessonTimes = new String[8];
    // 48 subjects: [name, room, teacher, notes]
    private String[][] subjects = new String[48][4];
    // Weekly grid (6 days x 8 slots = 48), subject index per slot.
    // 999 = empty sentinel.
    private int[] slotSubjectIndex = new int[48];
    // Names of the 10 schedules
    private String[] scheduleNames = new String[10];
    // Index in slotSubjectIndex[] for the currently selected lesson
    private int subjectSlot = 0;
    // Flag: no lessons on the selected day
    private boolean noLessons = false;
    /**
     * Selected schedule, 0 to 9. Every storage key for times, grid, subjects and the Saturday flag
     * includes it, so changing it switches to a separate set of data.
     */
    private int scheduleIndex = 0;

    // === Modal input UI ===
    private TextBox textBox = null;
    /**
     * All TextBoxes share these commands, and commandAction tells them apart by identity. The
     * clear command is added only to the notes editors.
     */
    private Command backCommand = null;
    private Command okCommand = null;
    private Command clearCommand = null;
    /**
     * Last text accepted from a TextBox. For lesson times it is padded and normalized before it is
     * stored.
     */
    private String textInput = "";

    // === Error screen ===
    private String errorMessage = "";
    /**
     * Time at which setScreen entered the error screen, used for the screen's 3500 ms
     * auto-dismiss.
     */
    private long errorTime = 0;
    /**
     * Screen that was current when setScreen moved to the error screen; it decides where dismissal
     * goes back to.
     */
    private int errorReturnScreen = 0;

    // === Scroll pagination ===
    private int pageOffset = 0;

    // === Subject edit ===
    private int editSubjectIndex = 0;
    /**
     * Schedule-editor row (2 to 9) that the subject picker is filling. setScreen restores it as
     * the cursor when returning to the editor.
     */
    private int pendingSlot = 0;
    // Editor backup so Cancel can revert in-place changes
    private String[] subjectBackup = new String[3];
    /**
     * List row from which the subject editor was opened. Together with pageOffset 0, the value 0
     * marks a new subject, and setScreen restores it as the list cursor on return.
     */
    private int savedSlot = 0;
    /**
     * Set when a new subject cannot be saved because no empty entry remains. It makes the error
     * screen return to the subject list.
     */
    private boolean subjectsFullError = false;

    // === Hidden features ===
    // Debug overlay, shown by long-pressing * once unlocked on the about screen.
    private boolean debugMode = false;
    // Set by pressing 7 five times on the about screen
    private boolean debugUnlocked = false;
    /**
     * Counts presses of 7 on the about screen; the fifth press, with the count at 4, sets
     * debugUnlocked. This class never resets it.
     */
    private int secretTaps = 0;
    /**
     * Incremented on every setScreen call.
     */
    private int updateCount = 0;
    // Set when the selected schedule changed and must be reloaded
    private boolean scheduleChanged = false;

    // === Misc flags ===
    private boolean skipSaturday = false;
    /**
     * When true, the debug overlay also draws the slide snapshot held in bufferImage. Keys 9 and 7
     * switch it while the overlay is shown.
     */
    private boolean showDebugImage = false;
    // Mutex flag preventing re-entrant rendering
    private boolean rendering = false;

    // Cursor to restore after an invalid time entry
    private int savedTimeSlot = 0;
    // Menu item chosen, opened after the menu labels are updated
    private boolean pendingSelect = false;

    // === Lesson timing ===
    // Lesson length in minutes (for calculating end-time)
    private int lessonMinutes = 0;

    // === Current and next lesson on the dashboard (-1 when none) ===
    private int currentSlot = 0;
    /**
     * Grid indices (day * 8 + slot) that the dashboard finds for the lesson under way and for the
     * next one today, or -1 when there is none. Screen 14 and commandAction read them.
     */
    private int nextSlot = 0;

    // === Splash handling ===
    public boolean hasSplash = false;

    // === Constructor ===
    // Initializes graphics, layout, assets, and loads all saved state.
    public ScheduleCanvas(Midlet midlet) {
        this.midlet = midlet;
        this.appVersion = midlet.getAppProperty("MIDlet-Version");
        // Full-screen mode is switched on before getGraphics is called again below, so the drawing
        // target is taken after the switch.
        this.setFullScreenMode(true);
        this.graphics = this.getGraphics();
        this.store = new ScheduleStore(this);
        // The OK and back key codes come from the store, which must therefore be created first.
        this.keyOkCode = this.store.getLeftKey();
        this.keyBackCode = this.store.getRightKey();
        this.store.flashLights();
        // Images must exist before the first paint. initLayout fills lineY and the TextBox
        // commands, and loadSchedules then reads the saved names, selected schedule, weekday,
        // lesson times and lesson length.
        this.loadImages();
        this.initLayout();
        this.loadSchedules();
    }

    // === Private methods ===
    private void loadImages() {
        // The 240 by 320 back buffer is created first, so the slide snapshot has a target even if
        // a resource below fails. Any exception stops the remaining loads.
        try {
            bufferImage = Image.createImage(240, 320);
            splashLoadingImage = Image.createImage(this.getClass().getResourceAsStream("/SplashLoading.png"));
            splashImage = Image.createImage(this.getClass().getResourceAsStream("/Splash.png"));
            workspaceImage = Image.createImage(this.getClass().getResourceAsStream("/WorkSpace.png"));
            iconsImage = Image.createImage(this.getClass().getResourceAsStream("/Icons.png"));
            selectorImage = Image.createImage(this.getClass().getResourceAsStream("/Selector.png"));
        } catch (Exception ex) {
            // images that failed to load stay null
        }
    }

    /**
     * Empties the text rows, fixes the ten row positions and creates the three TextBox commands.
     * run() calls it again, together with loadSchedules, when the schedule changes.
     */
    private void initLayout() {
        this.clearLines();
        // Vertical positions for the 10 text lines, 20px apart.
        ScheduleCanvas self = this;
        // Rows sit 20 pixels apart from y 70 to y 250, below the title at y 25.
        self.lineY[0] = 70;
        self.lineY[1] = 90;
        self.lineY[2] = 110;
        self.lineY[3] = 130;
        self.lineY[4] = 150;
        self.lineY[5] = 170;
        self.lineY[6] = 190;
        self.lineY[7] = 210;
        self.lineY[8] = 230;
        self.lineY[9] = 250;
        // Commands for pop-up TextBoxes
        self.backCommand = new Command("Ortga", Command.BACK, 1);
        // The commands are created once and reused by every TextBox, which lets commandAction
        // compare them by reference.
        self.okCommand = new Command("OK", Command.SCREEN, 0);
        self.clearCommand = new Command("Xamasini tozalash", Command.SCREEN, 2);
    }

    /**
     * Loads names, the selected schedule, the Saturday flag, today's weekday, lesson start times
     * and lesson length. Subjects and the weekly grid are loaded by reloadSubjects instead.
     */
    private void loadSchedules() {
        ScheduleCanvas self = this;
        // Default schedule names
        self.scratchIndex = 0;
        // Defaults are numbered from 1, so schedule index 0 gets the name ending in 1 and index 9
        // the one ending in 10.
        while (self.scratchIndex < self.scheduleNames.length) {
            self.scheduleNames[self.scratchIndex] = "Raspisaniya " + (self.scratchIndex + 1);
            self.scratchIndex++;
        }
        // Load user-renamed names
        self.scratchIndex = 0;
        while (self.scratchIndex < self.scheduleNames.length) {
            // An empty stored name keeps the default.
            if (!"".equals(self.loadString("schedules" + self.scratchIndex))) {
                self.scheduleNames[self.scratchIndex] = self.loadString("schedules" + self.scratchIndex);
            }
            self.scratchIndex++;
        }
        // Currently selected schedule
        self.scheduleIndex = self.loadInt("currSchedule");
        // Saturday toggle
        self.skipSaturday = false;
        // The Saturday flag is stored per schedule, under the schedule number followed by
        // satNotLearning. Any non-zero value means Saturday is off.
        if (self.loadInt("" + self.scheduleIndex + "satNotLearning") == 0) {
            self.skipSaturday = false;
        } else {
            self.skipSaturday = true;
        }
        // Set today's weekday from date
        String dateStr = new Date().toString();
        // Date.toString begins with the English three-letter weekday, so the first three
        // characters identify the day.
        String dayOfWeek = dateStr.substring(0, 3);
        if ("Mon".equals(dayOfWeek)) { self.currentWeekday = 0; }
        if ("Tue".equals(dayOfWeek)) { self.currentWeekday = 1; }
        if ("Wed".equals(dayOfWeek)) { self.currentWeekday = 2; }
        if ("Thu".equals(dayOfWeek)) { self.currentWeekday = 3; }
        if ("Fri".equals(dayOfWeek)) { self.currentWeekday = 4; }
        // With Saturday off, both Saturday and Sunday open on Monday; otherwise Saturday is day 5.
        if (!self.skipSaturday) {
            if ("Sat".equals(dayOfWeek)) { self.currentWeekday = 5; }
        } else {
            // When Saturday is off, Saturday -> Monday (wrap-around)
            if ("Sat".equals(dayOfWeek)) { self.currentWeekday = 0; }
        }
        if ("Sun".equals(dayOfWeek)) { self.currentWeekday = 0; }
        // The day view starts on today.
        self.dayIndex = self.currentWeekday;
        // Load lesson times for the current schedule
        self.loadSubjectSlots();
        // Lesson duration
        if (self.loadInt("stuffLength") != 0) {
            self.lessonMinutes = self.loadInt("stuffLength");
        } else {
            self.lessonMinutes = 45;
        }
    }

    /**
     * Sets all ten rows to empty strings, because drawing, width measurement and the equals checks
     * all read every row.
     */
    private void clearLines() {
        this.scratchIndex = 0;
        while (this.scratchIndex < this.lines.length) {
            this.lines[this.scratchIndex] = "";
            this.scratchIndex++;
        }
    }

    /**
     * Resets the title, the rows and both soft labels. Each screen's update pass calls it before
     * writing its own text, so nothing from the previous screen or pass is left behind.
     */
    private void clearFooter() {
        this.titleText = "";
        this.clearLines();
        this.leftSoftLabel = "";
        this.rightSoftLabel = "";
    }

    /**
     * Linear search of subjects by name (column 0). It looks for a non-empty entry when
     * wantNonEmpty is true and an empty one otherwise, going forward to the end or backward from
     * fromIndex. Backward searches stop before index 0, so they never return entry 0. Example:
     * with names only at 3 and 7, a forward non-empty search from 4 gives 7 and a backward one
     * from 6 gives 3. It counts with scratchIndex.
     */
    private int findSubject(int fromIndex, boolean forward, boolean wantNonEmpty) {
        // Searches subjects[] from fromIndex for an empty or non-empty
        // entry. Returns -1 if not found.
        int result = fromIndex;
        boolean found = false;
        if (wantNonEmpty) {
            if (forward) {
                // Find next non-empty slot
                this.scratchIndex = fromIndex;
                while (this.scratchIndex < this.subjects.length) {
                    if (!"".equals(this.subjects[this.scratchIndex][0])) {
                        result = this.scratchIndex;
                        found = true;
                        break;
                    }
                    this.scratchIndex++;
                }
            } else {
                // Find previous non-empty slot
                this.scratchIndex = fromIndex;
                while (this.scratchIndex > 0) {
                    if (!"".equals(this.subjects[this.scratchIndex][0])) {
                        result = this.scratchIndex;
                        found = true;
                        break;
                    }
                    this.scratchIndex--;
                }
            }
        } else {
            if (forward) {
                // Find next empty slot
                this.scratchIndex = fromIndex;
                while (this.scratchIndex < this.subjects.length) {
                    if ("".equals(this.subjects[this.scratchIndex][0])) {
                        result = this.scratchIndex;
                        found = true;
                        break;
                    }
                    this.scratchIndex++;
                }
            } else {
                // Find previous empty slot
                this.scratchIndex = fromIndex;
                while (this.scratchIndex > 0) {
                    if ("".equals(this.subjects[this.scratchIndex][0])) {
                        result = this.scratchIndex;
                        found = true;
                        break;
                    }
                    this.scratchIndex--;
                }
            }
        }
        // result starts as fromIndex but is returned only when a match was found.
        if (!found) {
            result = -1;
        }
        return result;
    }

    /**
     * Rebuilds slotSubjectIndex from storage. Every slot first becomes 999, then takes the stored
     * value unless that value is 999 or 0, so a stored 0 never points a slot at the placeholder
     * entry 0.
     */
    private void setupSlotIndexes() {
        this.scratchIndex = 0;
        while (this.scratchIndex < this.slotSubjectIndex.length) {
            this.slotSubjectIndex[this.scratchIndex] = 999;
            this.scratchIndex++;
        }
        this.scratchIndex = 0;
        while (this.scratchIndex < this.slotSubjectIndex.length) {
            // Key format is c, schedule index, S, scheduleData, grid index; for example
            // c2SscheduleData19 is schedule 2, Wednesday, lesson 4.
            if (this.loadInt("c" + this.scheduleIndex + "S" + "scheduleData" + this.scratchIndex) != 999
                    & this.loadInt("c" + this.scheduleIndex + "S" + "scheduleData" + this.scratchIndex) != 0) {
                this.slotSubjectIndex[this.scratchIndex] = this.loadInt("c" + this.scheduleIndex + "S" + "scheduleData" + this.scratchIndex);
            }
            this.scratchIndex++;
        }
    }

    /**
     * Loads the eight lesson start times of the current schedule from keys made of c, schedule
     * index, S, scheduleTime and slot.
     */
    private void loadSubjectSlots() {
        this.scratchIndex = 0;
        while (this.scratchIndex < 8) {
            this.lessonTimes[this.scratchIndex] = "";
            this.lessonTimes[this.scratchIndex] = this.loadString("c" + this.scheduleIndex + "S" + "scheduleTime" + this.scratchIndex);
            this.scratchIndex++;
        }
    }

    // =========================================================================
    //  paintScreen() - Main rendering method
    // =========================================================================
    // Renders the current screen based on screenId state.
    // Screen IDs:
    //   0=Splash, 1=MainMenu, 2=DaySchedule, 3=Settings, 4=Help, 5=About,
    //   6=LessonDetail, 7=SubjectList, 8=ScheduleEditor, 9=TimeEditor,
    //   10=Error, 11=SubjectEditor, 12=ScheduleSettings, 13=ClockDashboard,
    //   14=LessonDetail (from dashboard), 15=Statistics
    // =========================================================================
    private void paintScreen(Graphics g) {
        // Clears first because every frame redraws the whole screen from the shared fields.
        this.clearScreen(g);

        // Slide: translate from off-screen when transitioning
        if (!this.rendering) {
            // While a slide runs, the snapshot in bufferImage is drawn at x slideOffset and the
            // new screen is shifted to follow it. Sliding left, offset 120 puts the new screen 240
            // pixels to the right, and each 40-pixel step brings it closer until the offset
            // reaches -120. Sliding right, it starts 240 pixels to the left and arrives as the
            // offset reaches 360. While the snapshot itself is being rendered this block is
            // skipped, so the snapshot is unshifted.
            if (this.slideOffset > -120 & this.slideOffset < 360) {
                // Subtracting getTranslateX first undoes the shift left by the previous frame,
                // because Graphics.translate accumulates on the shared Graphics.
                g.translate(-g.getTranslateX(), 0);
                this.drawImage(g, bufferImage, this.slideOffset, 160);
                if (this.slideLeft) {
                    g.translate(120 + this.slideOffset - g.getTranslateX(), 0);
                } else {
                    g.translate(-360 + this.slideOffset - g.getTranslateX(), 0);
                }
            } else {
                g.translate(-g.getTranslateX(), 0);
            }
        }

        // Workspace frame overlay for all non-splash screens.
        if (this.screenId == 1 | this.screenId == 2 | this.screenId == 3
                | this.screenId == 4 | this.screenId == 5 | this.screenId == 6
                | this.screenId == 14 | this.screenId == 7 | this.screenId == 8
                | this.screenId == 9 | this.screenId == 10 | this.screenId == 11
                | this.screenId == 12 | this.screenId == 13 | this.screenId == 15) {
            // Frame image and title for every screen except the splash (0); the condition names
            // each screen id explicitly.
            this.drawImage(g, workspaceImage, 120, 160);
            this.applyStyle(g, 0x34359f, titleFont);
            this.drawText(g, this.titleText, 120, 25);
        }

        // === Per-screen rendering ===
        switch (this.screenId) {

        // ---- Screen 0: Splash ----
        // First show loading image, then show real splash overlay.
        case 0:
            // Until the public hasSplash flag is true, the loading image shows and the splash
            // ignores FIRE.
            if (this.hasSplash) {
                this.drawImage(g, splashImage, 120, 160);
            } else {
                this.drawImage(g, splashLoadingImage, 120, 160);
            }
            break;

        // ---- Screen 1: Main Menu ----
        // Row 1 (y=153): Schedule(2), Dashboard(3), Settings(4)
        // Row 2 (y=250): Help(5), About(6), Exit(7)
        case 1:
            // The icons form a 3 by 2 grid. selectedIndex 2 to 7 maps to the selector positions
            // below, top row first, left to right.
            this.drawImage(g, iconsImage, 120, 160);
            // Selection highlight
            switch (this.selectedIndex) {
            case 2:
                this.drawImage(g, selectorImage, 45, 153);
                break;
            case 3:
                this.drawImage(g, selectorImage, 120, 153);
                break;
            case 4:
                this.drawImage(g, selectorImage, 195, 153);
                break;
            case 5:
                this.drawImage(g, selectorImage, 45, 250);
                break;
            case 6:
                this.drawImage(g, selectorImage, 120, 250);
                break;
            case 7:
                this.drawImage(g, selectorImage, 195, 250);
                break;
            default:
                break;
            }
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 2: Schedule View (Day Tabs) ----
        case 2:
            // An empty day is drawn in red from row 1 at the fixed x 120. The selected row,
            // normally the day name on row 0, is drawn below in the title font.
            if (this.noLessons) {
                ScheduleCanvas self = this;
                self.applyStyle(g, 0xff0000, smallFont);
                self.scratchIndex = 1;
                while (self.scratchIndex < self.lines.length) {
                    if (self.scratchIndex != self.selectedIndex) {
                        self.drawText(g, self.lines[self.scratchIndex], 120, self.lineY[self.scratchIndex]);
                    }
                    self.scratchIndex++;
                }
            } else {
                // Rows use their scrolled x from lineX rather than the fixed 120.
                this.applyStyle(g, 0x34359f, smallFont);
                this.scratchIndex = 0;
                while (this.scratchIndex < this.lines.length) {
                    if (this.scratchIndex != this.selectedIndex) {
                        this.drawText(g, this.lines[this.scratchIndex], this.lineX[this.scratchIndex], this.lineY[this.scratchIndex]);
                    }
                    this.scratchIndex++;
                }
            }
            this.applyStyle(g, 0x34359f, titleFont);
            // The selected row is drawn last in the larger title font, and updateLines measures it
            // with that font for the same reason.
            this.drawText(g, this.lines[this.selectedIndex], this.lineX[this.selectedIndex], this.lineY[this.selectedIndex]);
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawHighlight(g, this.selectedIndex, this.lines, this.lineY);
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawSideArrows(g, this.lineY[0]);
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 3: Settings ----
        case 3:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                if (this.scratchIndex != this.selectedIndex) {
                    this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                }
                this.scratchIndex++;
            }
            this.applyStyle(g, 0x34359f, titleFont);
            this.drawText(g, this.lines[this.selectedIndex], 120, this.lineY[this.selectedIndex]);
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawHighlight(g, this.selectedIndex, this.lines, this.lineY);
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 4: Help (pages 1-11) ----
        case 4:
        {
            ScheduleCanvas self = this;
            self.applyStyle(g, 0x34359f, titleFont);
            self.drawText(g, "Saxifa " + (self.helpPage + 1), 120, 50);
            self.applyStyle(g, 0x34359f, smallFont);
            self.scratchIndex = 0;
            while (self.scratchIndex < self.lines.length) {
                self.drawText(g, self.lines[self.scratchIndex], 120, self.lineY[self.scratchIndex]);
                self.scratchIndex++;
            }
            // Page arrows
            if (self.helpPage > 0) {
                self.drawLeftArrow(g, 50);
            }
            // There are eleven pages, 0 to 10: the left arrow shows after the first page and the
            // right arrow before the last.
            if (self.helpPage < 10) {
                self.drawRightArrow(g, 50);
            }
            // Draw box around page title
            String pageText = "Saxifa " + (self.helpPage + 1);
            // Box around the page title. textX is 120 minus half the title width, so the box width
            // 240 - 2*textX + 2*boxMargin equals the title width plus boxMargin on each side.
            // Example: a 60-pixel title gives textX 90 and width 60 + 2*boxMargin.
            self.textX = 120 - self.titleFont.stringWidth(pageText) / 2;
            g.drawRect(self.textX - self.boxMargin, 50 - self.lineHeight, 240 - (self.textX << 1) + (self.boxMargin << 1), self.lineHeight + self.boxPadding);
            self.drawFooter(g, self.leftSoftLabel, self.rightSoftLabel);
            break;
        }

        // ---- Screen 5: About ----
        case 5:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                this.scratchIndex++;
            }
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 6: Lesson Detail ----
        case 6:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                // Rows 2, 4, 6 and 8 hold values. Filled values use the title font, while the
                // (yozilmagan) text shown for an empty field stays in the small font.
                if (this.scratchIndex == 2 | this.scratchIndex == 4
                        | this.scratchIndex == 6 | this.scratchIndex == 8) {
                    if (!"(yozilmagan)".equals(this.lines[this.scratchIndex])) {
                        // Filled value lines in the selected font
                        this.applyStyle(g, 0x34359f, titleFont);
                    } else {
                        this.applyStyle(g, 0x34359f, smallFont);
                    }
                } else {
                    this.applyStyle(g, 0x34359f, smallFont);
                }
                // Row 9 also uses the title font.
                if (this.scratchIndex == 9) {
                    this.applyStyle(g, 0x34359f, titleFont);
                }
                // Apply auto-scroll offsets for long-name fields
                if (this.scratchIndex == 2) {
                    // Only the subject name (row 2) and the teacher (row 8) scroll, using line2X
                    // and line8X from the update pass.
                    this.drawText(g, this.lines[this.scratchIndex], this.line2X, this.lineY[this.scratchIndex]);
                } else if (this.scratchIndex == 8) {
                    this.drawText(g, this.lines[this.scratchIndex], this.line8X, this.lineY[this.scratchIndex]);
                } else {
                    this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                }
                this.scratchIndex++;
            }
            this.applyStyle(g, 0x34359f, smallFont);
            // Row 9 is passed to drawHighlight regardless of selectedIndex. This screen keeps
            // selectedIndex from the day view and uses it to pick the lesson time.
            this.drawHighlight(g, 9, this.lines, this.lineY);
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 7: Subject List (paginate-on-10) ----
        case 7:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                if (this.scratchIndex != this.selectedIndex) {
                    this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                }
                this.scratchIndex++;
            }
            // Highlight selected row with titleFont
            this.applyStyle(g, 0x34359f, titleFont);
            this.drawText(g, this.lines[this.selectedIndex], 120, this.lineY[this.selectedIndex]);
            // Reset font and draw selection arrows
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawHighlight(g, this.selectedIndex, this.lines, this.lineY);
            // Pagination arrows (up -- when not at top)
            if (this.selectedIndex != 0 || this.pageOffset != 0) {
                // The up arrow needs a non-empty subject at or before the current absolute
                // position, pageOffset + selectedIndex, as found by the backward search.
                if (!this.editMode & this.findSubject(this.pageOffset + this.selectedIndex, false, true) != -1) {
                    this.drawTopArrow(g);
                }
                if (this.editMode & this.findSubject(this.pageOffset + this.selectedIndex, false, true) != -1) {
                    this.drawTopArrow(g);
                }
            }
            // Pagination arrows (down -- when there are more subjects)
            if (!this.editMode & this.findSubject(this.pageOffset + this.selectedIndex + 1, true, true) != -1) {
                this.drawBottomArrow(g);
            }
            if (this.editMode & this.findSubject(this.pageOffset + this.selectedIndex + 2, true, true) != -1) {
                this.drawBottomArrow(g);
            }
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 8: Schedule Editor (6 days x 8 slots) ----
        case 8:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                if (this.scratchIndex != this.selectedIndex) {
                    this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                }
                this.scratchIndex++;
            }
            this.applyStyle(g, 0x34359f, titleFont);
            this.drawText(g, this.lines[this.selectedIndex], 120, this.lineY[this.selectedIndex]);
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawHighlight(g, this.selectedIndex, this.lines, this.lineY);
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawSideArrows(g, this.lineY[0]);
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 9: Time Editor ----
        case 9:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                if (this.scratchIndex != this.selectedIndex) {
                    this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                }
                this.scratchIndex++;
            }
            this.applyStyle(g, 0x34359f, titleFont);
            this.drawText(g, this.lines[this.selectedIndex], 120, this.lineY[this.selectedIndex]);
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawHighlight(g, this.selectedIndex, this.lines, this.lineY);
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 10: Error Modal ----
        case 10:
            this.applyStyle(g, 0xff0000, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                this.scratchIndex++;
            }
            break;

        // ---- Screen 11: Subject Editor (from Screen 7) ----
        case 11:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                if (this.scratchIndex != this.selectedIndex) {
                    this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                }
                this.scratchIndex++;
            }
            this.applyStyle(g, 0x34359f, titleFont);
            this.drawText(g, this.lines[this.selectedIndex], 120, this.lineY[this.selectedIndex]);
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawHighlight(g, this.selectedIndex, this.lines, this.lineY);
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 12: Schedule Settings ----
        case 12:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                if (this.scratchIndex != this.selectedIndex) {
                    this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                }
                this.scratchIndex++;
            }
            this.applyStyle(g, 0x34359f, titleFont);
            this.drawText(g, this.lines[this.selectedIndex], 120, this.lineY[this.selectedIndex]);
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawHighlight(g, this.selectedIndex, this.lines, this.lineY);
            this.applyStyle(g, 0x34359f, smallFont);
            // Schedule selection arrows
            if (this.scheduleIndex > 0) {
                // The arrows on row 1 show whether schedules remain on each side of 0 to 9. The
                // row 5 arrows follow the 20 to 150 minute limits used by the update pass.
                this.drawLeftArrow(g, this.lineY[1]);
            }
            if (this.scheduleIndex < 9) {
                this.drawRightArrow(g, this.lineY[1]);
            }
            this.drawSideArrows(g, this.lineY[3]);
            // Lesson length arrows
            if (this.lessonMinutes > 20) {
                this.drawLeftArrow(g, this.lineY[5]);
            }
            if (this.lessonMinutes < 150) {
                this.drawRightArrow(g, this.lineY[5]);
            }
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 13: Clock Dashboard ----
        case 13:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                if (this.scratchIndex != this.selectedIndex) {
                    this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                }
                this.scratchIndex++;
            }
            this.applyStyle(g, 0x34359f, titleFont);
            this.drawText(g, this.lines[this.selectedIndex], 120, this.lineY[this.selectedIndex]);
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawHighlight(g, this.selectedIndex, this.lines, this.lineY);
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 14: Lesson Detail (from Screen 13) ----
        // Same layout as screen 6.
        case 14:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                if (this.scratchIndex == 2 | this.scratchIndex == 4
                        | this.scratchIndex == 6 | this.scratchIndex == 8) {
                    if (!"(yozilmagan)".equals(this.lines[this.scratchIndex])) {
                        this.applyStyle(g, 0x34359f, titleFont);
                    } else {
                        this.applyStyle(g, 0x34359f, smallFont);
                    }
                } else {
                    this.applyStyle(g, 0x34359f, smallFont);
                }
                if (this.scratchIndex == 9) {
                    this.applyStyle(g, 0x34359f, titleFont);
                }
                if (this.scratchIndex == 2) {
                    this.drawText(g, this.lines[this.scratchIndex], this.line2X, this.lineY[this.scratchIndex]);
                } else if (this.scratchIndex == 8) {
                    this.drawText(g, this.lines[this.scratchIndex], this.line8X, this.lineY[this.scratchIndex]);
                } else {
                    this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                }
                this.scratchIndex++;
            }
            this.applyStyle(g, 0x34359f, smallFont);
            this.drawHighlight(g, 9, this.lines, this.lineY);
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        // ---- Screen 15: Stats ----
        case 15:
            this.applyStyle(g, 0x34359f, smallFont);
            this.scratchIndex = 0;
            while (this.scratchIndex < this.lines.length) {
                this.drawText(g, this.lines[this.scratchIndex], 120, this.lineY[this.scratchIndex]);
                this.scratchIndex++;
            }
            this.drawFooter(g, this.leftSoftLabel, this.rightSoftLabel);
            break;

        default:
            break;
        }

        // Debug overlay -- last, always topmost
        if (this.debugMode) {
            // Clears again so the overlay replaces the screen instead of sitting on top of it.
            this.clearScreen(g);
            this.applyStyle(g, 0xffffff, titleFont);
            this.drawText(g, "DEBUG", 120, 25);
            this.applyStyle(g, 0xff0000, smallFont);
            this.drawText(g, "Version: " + this.appVersion, 120, this.lineY[0]);
            this.applyStyle(g, 0xffffff, smallFont);
            // Raw state dump: screen id, cursor, page offset, error return screen, the first
            // non-empty subject after entry 0, the last TextBox text, the empty-day flag, today's
            // index, the forward and backward subject searches, and the slide offset with its
            // direction.
            this.drawText(g, "gM=" + this.screenId + ", mS=" + this.selectedIndex + " stOffs" + this.pageOffset, 120, this.lineY[1]);
            this.drawText(g, "clearKeys()", 120, this.lineY[2]);
            this.drawText(g, "Stuff=" + this.subjects.length + ", eGM " + this.errorReturnScreen + " " + this.findSubject(1, true, true), 120, this.lineY[3]);
            this.drawText(g, "textboxString " + this.textInput, 120, this.lineY[4]);
            this.drawText(g, "sNoElm " + this.noLessons + ", currDay " + this.currentWeekday, 120, this.lineY[5]);
            this.drawText(g, "down" + this.findSubject(this.pageOffset + this.selectedIndex + 2, true, true) + "up" + this.findSubject(this.pageOffset + this.selectedIndex, false, true), 120, this.lineY[6]);
            this.drawText(g, this.slideOffset + "" + this.slideLeft, 120, this.lineY[7]);

            String dateStr = new Date().toString();
            // The Date.toString text is split at index 19, right after the seconds, so it fits on
            // two rows.
            this.drawText(g, "" + dateStr.substring(0, 19), 120, this.lineY[8]);
            this.drawText(g, "" + dateStr.substring(19), 120, this.lineY[9]);
            if (this.showDebugImage) {
                this.drawImage(g, bufferImage, 120, 160);
            }
        }
    }

    // =========================================================================
    //  updateScreen() - Input handling + state machine
    // =========================================================================
    // Dispatches per-screen logic based on screenId.
    // Handles arrow-key navigation, selection, and screen transitions.
    // =========================================================================
    private void updateScreen() {
        // Cleared here so that only a setScreen call made during this pass makes run() skip the
        // paint.
        this.repaintNeeded = false;
        if (!this.debugMode) {

            // Slide animations in progress
            if (this.slideOffset > -120 & this.slideOffset < 360) {
                if (this.slideLeft) {
                    this.slideOffset = this.slideOffset - 40;
                } else {
                    this.slideOffset = this.slideOffset + 40;
                }
            }

            // === Universal cursor movement (screens 2,3,8,9,7,11,12,13) ===
            if (this.screenId == 2 | this.screenId == 3 | this.screenId == 8
                    | this.screenId == 9 | this.screenId == 7 | this.screenId == 11
                    | this.screenId == 12 | this.screenId == 13) {

                // UP and DOWN are ignored while noLessons is set, because the rows of an empty day
                // are not lessons.
                if (this.gameAction == UP & !this.noLessons) {
                    // UP key
                    if (this.screenId == 7 & !this.editMode & this.pageOffset > 0
                            & (this.selectedIndex != 0 && this.findSubject(this.pageOffset + this.selectedIndex - 1, false, true) > this.pageOffset - 1 ? false : true)) {
                        // Subject list, normal mode, on a later page: when the cursor is on row 0
                        // or the previous non-empty subject lies before this page, the cursor
                        // jumps to that subject with row = index % 10 and page start = index -
                        // row. The condition X && Y ? false : true reads as not (X and Y).
                        // Example: page 10, row 0, previous subject at 7 gives row 7 on page 0.
                        int prevSlot = this.findSubject(this.pageOffset + this.selectedIndex - 1, false, true);
                        this.selectedIndex = prevSlot % 10;
                        this.pageOffset = prevSlot - this.selectedIndex;
                    } else if (this.screenId == 7 & this.editMode & this.pageOffset > 0
                            & (this.selectedIndex == 0 || this.findSubject(this.pageOffset + this.selectedIndex, false, true) <= this.pageOffset)) {
                        // Pick mode shows subject pageOffset + row + 1 on each row, so found
                        // subject p sits at row (p - 1) % 10 of the previous page. Example: page
                        // 10, row 0 showing subject 11, previous subject 8 gives row 7 on page 0,
                        // which shows 0 + 7 + 1 = 8.
                        this.selectedIndex = (this.findSubject(this.pageOffset + this.selectedIndex, false, true) - 1) % 10;
                        this.pageOffset = this.pageOffset - 10;
                    } else if (this.selectedIndex > 0) {
                        // Skip blank lines upward
                        this.scratchIndex = this.selectedIndex - 1;
                        // Walks up past empty rows, stopping at row 0. The cursor moves only if
                        // the row reached is non-empty, so with nothing above it stays where it
                        // is.
                        while ("".equals(this.lines[this.scratchIndex]) & this.scratchIndex > 0) {
                            this.scratchIndex = this.scratchIndex - 1;
                        }
                        if (!"".equals(this.lines[this.scratchIndex])) {
                            // Screens 11, 12 and 13 mix label rows with selectable value rows, so
                            // the row found is mapped onto a value row instead of being taken
                            // directly.
                            if (this.screenId != 11 & this.screenId != 12 & this.screenId != 13) {
                                this.selectedIndex = this.scratchIndex;
                            } else {
                                if (this.screenId == 11) {
                                    // Subject editor: rows 4, 6, 8 and 9 are selectable, and
                                    // reaching label row 7 or 5 moves to the value row above it, 6
                                    // or 4. From row 4 the row reached is label 3, so the cursor
                                    // stays put.
                                    if (this.scratchIndex == 4 | this.scratchIndex == 6
                                            | this.scratchIndex == 8 | this.scratchIndex == 9) {
                                        this.selectedIndex = this.scratchIndex;
                                    }
                                    if (this.scratchIndex == 7) { this.selectedIndex = 6; }
                                    if (this.scratchIndex == 5) { this.selectedIndex = 4; }
                                }
                                if (this.screenId == 12) {
                                    // Schedule settings: rows 1, 3 and 5 hold values, and label
                                    // row 2 leads to 1. From row 5 the empty row 4 is skipped and
                                    // row 3 is reached directly.
                                    if (this.scratchIndex == 1 | this.scratchIndex == 3
                                            | this.scratchIndex == 5) {
                                        this.selectedIndex = this.scratchIndex;
                                    }
                                    if (this.scratchIndex == 2) { this.selectedIndex = 1; }
                                    if (this.scratchIndex == 4) { this.selectedIndex = 3; }
                                }
                                if (this.screenId == 13) {
                                    // Dashboard: only rows 1, 5 and 8 are used, so UP steps from 8
                                    // to 5 to 1 based on the current row, provided the walk found
                                    // some non-empty row above.
                                    if (this.selectedIndex == 5) {
                                        this.selectedIndex = 1;
                                    } else if (this.selectedIndex == 8) {
                                        this.selectedIndex = 5;
                                    }
                                }
                            }
                        }
                    }
                }
                // DOWN key
                if (this.gameAction == DOWN & !this.noLessons) {
                    // Subject list, normal mode: at row 9, or when the next non-empty subject lies
                    // beyond this page, the cursor jumps to it with row = index % 10 and page =
                    // index - row, but only if such a subject exists. Example: page 0, row 4, next
                    // subject 12 gives row 2 on page 10.
                    if (this.screenId == 7 & !this.editMode
                            & (this.selectedIndex != 9 && this.findSubject(this.pageOffset + this.selectedIndex + 1, true, true) < this.pageOffset + 10 ? false : true)) {
                        if (this.findSubject(this.pageOffset + this.selectedIndex + 1, true, true) != -1) {
                            int nextSlot = this.findSubject(this.pageOffset + this.selectedIndex + 1, true, true);
                            this.selectedIndex = nextSlot % 10;
                            this.pageOffset = nextSlot - this.selectedIndex;
                        }
                    } else if (this.screenId == 7 & this.editMode
                            & (this.selectedIndex == 9 || this.findSubject(this.pageOffset + this.selectedIndex + 2, true, true) >= this.pageOffset + 11)) {
                        // Pick mode: the search starts at pageOffset + row + 2, the subject after
                        // the one on the cursor row. A hit past this page moves to the next page
                        // at row (n - 1) % 10. Example: page 0, row 3 showing subject 4, next
                        // subject 15 gives row 4 on page 10, which shows 15.
                        if (this.findSubject(this.pageOffset + this.selectedIndex + 2, true, true) != -1) {
                            this.selectedIndex = (this.findSubject(this.pageOffset + this.selectedIndex + 2, true, true) - 1) % 10;
                            this.pageOffset = this.pageOffset + 10;
                        }
                    } else if (this.selectedIndex < 9) {
                        this.scratchIndex = this.selectedIndex + 1;
                        // Walks down past empty rows up to row 9 and moves only onto a non-empty
                        // row, so the cursor never lands on an empty row at the bottom.
                        while ("".equals(this.lines[this.scratchIndex]) & this.scratchIndex < 9) {
                            this.scratchIndex = this.scratchIndex + 1;
                        }
                        if (!"".equals(this.lines[this.scratchIndex])) {
                            if (this.screenId != 11 & this.screenId != 12 & this.screenId != 13) {
                                this.selectedIndex = this.scratchIndex;
                            } else {
                                if (this.screenId == 11) {
                                    // Label rows 5 and 7 lead down to value rows 6 and 8. Row 9,
                                    // the delete entry, can be reached only when it has text,
                                    // which is the case for existing subjects.
                                    if (this.scratchIndex == 4 | this.scratchIndex == 6
                                            | this.scratchIndex == 8 | this.scratchIndex == 9) {
                                        this.selectedIndex = this.scratchIndex;
                                    }
                                    if (this.scratchIndex == 7) { this.selectedIndex = 8; }
                                    if (this.scratchIndex == 5) { this.selectedIndex = 6; }
                                }
                                if (this.screenId == 12) {
                                    // Label row 2 leads to 3. From row 3 the empty row 4 is
                                    // skipped and row 5, the lesson length, is reached.
                                    if (this.scratchIndex == 1 | this.scratchIndex == 3
                                            | this.scratchIndex == 5) {
                                        this.selectedIndex = this.scratchIndex;
                                    }
                                    if (this.scratchIndex == 2) { this.selectedIndex = 3; }
                                    if (this.scratchIndex == 4) { this.selectedIndex = 5; }
                                }
                                if (this.screenId == 13) {
                                    // On the dashboard DOWN steps from 1 to 5 to 8.
                                    if (this.selectedIndex == 1) {
                                        this.selectedIndex = 5;
                                    } else if (this.selectedIndex == 5) {
                                        this.selectedIndex = 8;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // === Per-screen state machine ===
            switch (this.screenId) {

            // ---- Screen 0: Splash ----
            case 0:
                // FIRE leaves the splash only once hasSplash is set.
                if (this.gameAction == FIRE & this.hasSplash) {
                    this.beginSlideLeft();
                    this.setScreen(1);
                }
                break;

            // ---- Screen 1: Main Menu ----
            // Arrows move the cursor over the icon grid, select opens the item
            case 1:
                // Handle selection (OK key or fire)
                if (this.keyCode == this.keyOkCode | this.gameAction == FIRE) {
                    // Items 2 to 4 only set pendingSelect and are opened at the end of this case,
                    // after the title has been updated. Help, about and exit act at once.
                    switch (this.selectedIndex) {
                    case 2:
                        this.pendingSelect = true;
                        break;
                    case 3:
                        this.pendingSelect = true;
                        break;
                    case 4:
                        this.pendingSelect = true;
                        break;
                    case 5:
                        // beginSlideLeft clears keyCode and gameAction, so the arrow handling
                        // below sees no key in this pass.
                        this.beginSlideLeft();
                        this.setScreen(4);
                        break;
                    case 6:
                        this.beginSlideLeft();
                        this.setScreen(5);
                        break;
                    case 7:
                        this.exitApp();
                        break;
                    default:
                        break;
                    }
                }
                // The menu rebuilds its labels every pass; only the left soft key has a caption.
                this.clearFooter();
                this.leftSoftLabel = "Tanlash";
                this.rightSoftLabel = "";
                // UP and DOWN move between the two rows of the grid and do nothing at an edge.
                // LEFT and RIGHT run through 2 to 7 in order and wrap between 7 and 2.
                if (this.gameAction == UP) {
                    switch (this.selectedIndex) {
                    case 5:
                        this.selectedIndex = 2;
                        break;
                    case 6:
                        this.selectedIndex = 3;
                        break;
                    case 7:
                        this.selectedIndex = 4;
                        break;
                    default:
                        break;
                    }
                }
                if (this.gameAction == DOWN) {
                    switch (this.selectedIndex) {
                    case 2:
                        this.selectedIndex = 5;
                        break;
                    case 3:
                        this.selectedIndex = 6;
                        break;
                    case 4:
                        this.selectedIndex = 7;
                        break;
                    default:
                        break;
                    }
                }
                if (this.gameAction == RIGHT) {
                    switch (this.selectedIndex) {
                    case 2:
                        this.selectedIndex = 3;
                        break;
                    case 3:
                        this.selectedIndex = 4;
                        break;
                    case 4:
                        this.selectedIndex = 5;
                        break;
                    case 5:
                        this.selectedIndex = 6;
                        break;
                    case 6:
                        this.selectedIndex = 7;
                        break;
                    case 7:
                        this.selectedIndex = 2;
                        break;
                    default:
                        break;
                    }
                }
                if (this.gameAction == LEFT) {
                    switch (this.selectedIndex) {
                    case 2:
                        this.selectedIndex = 7;
                        break;
                    case 3:
                        this.selectedIndex = 2;
                        break;
                    case 4:
                        this.selectedIndex = 3;
                        break;
                    case 5:
                        this.selectedIndex = 4;
                        break;
                    case 6:
                        this.selectedIndex = 5;
                        break;
                    case 7:
                        this.selectedIndex = 6;
                        break;
                    default:
                        break;
                    }
                }
                // The title names the item under the cursor; item 3 has an empty title.
                switch (this.selectedIndex) {
                case 2:
                    this.titleText = "Dars jadvali";
                    break;
                case 3:
                    this.titleText = "";
                    break;
                case 4:
                    this.titleText = "O'rnatish";
                    break;
                case 5:
                    this.titleText = "Yordam";
                    break;
                case 6:
                    this.titleText = "Dastur haqida";
                    break;
                case 7:
                    this.titleText = "Chiqish";
                    break;
                default:
                    break;
                }
                // Handle pending selection
                if (this.pendingSelect) {
                    // Cleared first so the item opens only once.
                    this.pendingSelect = false;
                    this.beginSlideLeft();
                    switch (this.selectedIndex) {
                    case 2:
                        this.setScreen(2);
                        break;
                    case 3:
                        // The dashboard needs a start time for every lesson slot that holds a
                        // subject on any day, unless debug is unlocked. Otherwise the error screen
                        // opens, and dismissing it leads to the time editor.
                        if (!this.lessonTimesComplete() && !this.debugUnlocked) {
                            this.errorMessage = "Vaqt to'ldirilmagan";
                            this.setScreen(10);
                        } else {
                            this.setScreen(13);
                        }
                        break;
                    case 4:
                        this.setScreen(3);
                        break;
                    default:
                        break;
                    }
                    // resetSelection runs for the new screenId. For the error screen it leaves
                    // selectedIndex at 3, which the error screen later uses to send the user on to
                    // the time editor.
                    this.resetSelection();
                    return;
                }
                break;

            // ---- Screen 2: Schedule View (Day Tabs) ----
            // LEFT = prev day, SEL = open lesson, RIGHT = next day
            case 2:
                this.clearFooter();
                // LEFT and RIGHT change the day only after the snapshot of the old day is taken,
                // then reset the cursor to the day name and restart row scrolling. The range is 0
                // to 4 with Saturday off and 0 to 5 otherwise, wrapping at both ends.
                if (this.gameAction == LEFT) {
                    // LEFT arrow: go to previous day
                    this.beginSlideRight();
                    this.selectedIndex = 0;
                    if (this.dayIndex > 0) {
                        this.dayIndex--;
                    } else if (this.skipSaturday) {
                        this.dayIndex = 4;  // Wrap: Monday -> Friday (skip Sat)
                    } else {
                        this.dayIndex = 5;  // Wrap: Monday -> Saturday
                    }
                    this.resetLineScroll();
                }
                if (this.gameAction == RIGHT) {
                    // RIGHT arrow: go to next day
                    this.beginSlideLeft();
                    this.selectedIndex = 0;
                    // & binds tighter than ||, so this reads as (day < 5 and Saturday on) or (day
                    // < 4 and Saturday off).
                    if (this.dayIndex < 5 & !this.skipSaturday || this.dayIndex < 4 & this.skipSaturday) {
                        this.dayIndex++;
                    } else {
                        this.dayIndex = 0;  // Wrap: last day -> Monday
                    }
                    this.resetLineScroll();
                }
                if (this.gameAction == FIRE | this.keyCode == this.keyOkCode) {
                    // Row 0 is the day name, so only lesson rows open the detail view. widthsDirty
                    // makes that view measure its long rows on its first pass.
                    if (this.selectedIndex != 0) {
                        this.beginSlideLeft();
                        this.widthsDirty = true;
                        this.setScreen(6);
                    }
                }
                // Index of the selected lesson in the weekly grid
                if (this.dayIndex == 0) {
                    // Rows 2 to 9 are lessons 1 to 8, so the grid index is day * 8 + row - 2; for
                    // example Wednesday (2) at row 5 gives 19. Both branches give the same value,
                    // since day 0 shifted is 0.
                    this.subjectSlot = this.selectedIndex - 2;
                } else {
                    this.subjectSlot = (this.dayIndex << 3) + this.selectedIndex - 2;
                }
                // Labels and lesson lines for the selected day
                ScheduleCanvas s2 = this;
                if (s2.selectedIndex != 0) { s2.leftSoftLabel = "Batafsil"; }
                s2.rightSoftLabel = "Ortga";
                s2.titleText = "Raspisaniya";
                // Row 0 holds the day name and row 1 stays empty as a spacer.
                s2.lines[0] = "" + s2.dayNames[s2.dayIndex];
                s2.lines[1] = "";
                // Build the 8 lesson lines: "N) Subject"
                s2.scratchIndex = 0;
                while (s2.scratchIndex < 8) {
                    // A slot counts only if it is not 999 and its subject still has a name. Other
                    // lesson rows keep the empty string set by clearFooter.
                    if (s2.slotSubjectIndex[(s2.dayIndex << 3) + s2.scratchIndex] != 999
                            && !"".equals(s2.subjects[s2.slotSubjectIndex[(s2.dayIndex << 3) + s2.scratchIndex]][0])) {
                        s2.lines[s2.scratchIndex + 2] = s2.scratchIndex + 1 + ") "
                                + s2.subjects[s2.slotSubjectIndex[(s2.dayIndex << 3) + s2.scratchIndex]][0];
                    }
                    s2.scratchIndex++;
                }
                // Check if day is empty
                if ("".equals(s2.lines[2]) & s2.lines[3].equals("") & "".equals(s2.lines[4])
                        & "".equals(s2.lines[5]) & "".equals(s2.lines[6])
                        & "".equals(s2.lines[7]) & "".equals(s2.lines[8])
                        & "".equals(s2.lines[9])) {
                    // With all eight lesson rows empty the day is flagged noLessons. That turns
                    // off UP and DOWN and makes paintScreen draw rows 1 to 9 in red at the fixed
                    // x.
                    s2.noLessons = true;
                    s2.lines[3] = "Matiryal yo'q. \u0412\u044b \u043c\u043e\u0436\u0435\u0442";
                    s2.lines[4] = "";
                    s2.lines[5] = "";
                    s2.lines[6] = "";
                    s2.lines[7] = "";
                } else {
                    s2.noLessons = false;
                }
                // Widths are measured only after the rows are final, because the scrolling below
                // needs this pass's text.
                s2.updateLines(s2.lines);
                // Auto-scroll long lines back and forth
                s2.scratchIndex = 0;
                // Each row wider than 240 pixels moves 2 pixels per pass between x = 240 - width/2
                // and x = width/2, reversing at each end. Example: a width of 300 moves between 90
                // and 150, taking 30 passes each way.
                while (s2.scratchIndex < 10) {
                    if (s2.lineWidth[s2.scratchIndex] > 240) {
                        if (s2.lineScrollActive[s2.scratchIndex]) {
                            if (s2.lineX[s2.scratchIndex] < s2.lineWidth[s2.scratchIndex] / 2) {
                                s2.lineX[s2.scratchIndex] = s2.lineX[s2.scratchIndex] + 2;
                            } else {
                                s2.lineScrollActive[s2.scratchIndex] = false;
                            }
                        } else {
                            if (s2.lineX[s2.scratchIndex] > 240 - s2.lineWidth[s2.scratchIndex] / 2) {
                                s2.lineX[s2.scratchIndex] = s2.lineX[s2.scratchIndex] - 2;
                            } else {
                                s2.lineScrollActive[s2.scratchIndex] = true;
                            }
                        }
                    }
                    s2.scratchIndex++;
                }
                // The back key is handled after the rows are built. It returns to the menu with
                // the cursor on the schedule icon.
                if (s2.keyCode == s2.keyBackCode) {
                    s2.beginSlideRight();
                    s2.setScreen(1);
                    s2.noLessons = false;
                    s2.selectedIndex = 2;
                    return;
                }
                break;

            // ---- Screen 3: Settings ----
            case 3:
                // Back returns to the menu with the cursor on the settings icon.
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    this.setScreen(1);
                    this.selectedIndex = 4;  // Cursor back on the settings icon
                }
                // SEL opens sub-screen based on cursor position
                if (this.gameAction == FIRE | this.keyCode == this.keyOkCode) {
                    // Rows 3 to 6 open the subject list, the schedule editor, the time editor and
                    // schedule settings. setScreen puts the cursor back on the same row when the
                    // sub-screen returns here.
                    if (this.selectedIndex == 3) {
                        // "Fan" -- open subject list
                        this.beginSlideLeft();
                        this.setScreen(7);
                    }
                    if (this.selectedIndex == 4) {
                        // "Raspisaniya" -- open schedule editor
                        this.beginSlideLeft();
                        this.setScreen(8);
                    }
                    if (this.selectedIndex == 5) {
                        // "Vaqt" -- open time editor
                        this.beginSlideLeft();
                        this.setScreen(9);
                    }
                    if (this.selectedIndex == 6) {
                        // "Sozlamalar" -- open schedule settings
                        this.beginSlideLeft();
                        this.setScreen(12);
                    }
                }
                this.clearFooter();
                this.leftSoftLabel = "Tanlash";
                this.rightSoftLabel = "Ortga";
                this.titleText = "O'rnatish";
                this.lines[3] = "Fan";
                this.lines[4] = "Raspisaniya";
                this.lines[5] = "Vaqt";
                this.lines[6] = "Sozlamalar";
                break;

            // ---- Screen 4: Help (pages 1-11) ----
            case 4:
                // Back also resets to page 0, so help reopens at the first page.
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    this.setScreen(1);
                    this.helpPage = 0;
                }
                // LEFT = prev page, RIGHT = next page
                if (this.gameAction == LEFT & this.helpPage > 0) {
                    // The snapshot of the current page is taken before helpPage changes, so the
                    // old page slides out. The limits 0 and 10 match the arrows drawn in
                    // paintScreen.
                    this.beginSlideRight();
                    this.helpPage--;
                }
                if (this.gameAction == RIGHT & this.helpPage < 10) {
                    this.beginSlideLeft();
                    this.helpPage++;
                }
                this.clearFooter();
                this.leftSoftLabel = "";
                this.rightSoftLabel = "Ortga";
                this.titleText = "Yordam";
                // Help page content
                switch (this.helpPage) {
                case 0:
                    this.lines[0] = "Dars jadvali";
                    // Page 0 shows the version read in the constructor.
                    this.lines[1] = "v." + this.appVersion;
                    this.lines[2] = "Dastur juda ";
                    this.lines[3] = "";
                    this.lines[4] = "Mumkun Vaqtlarni, ";
                    this.lines[5] = "o'qtuvchilar va ";
                    this.lines[6] = "Kabinetlarni ";
                    this.lines[7] = "Joylash.";
                    this.lines[8] = "";
                    this.lines[9] = "";
                    break;
                case 1:
                    this.lines[0] = "Raspisaniyani boshqarish:";
                    this.lines[1] = "Kunlarni ko'rish -";
                    this.lines[2] = "o'nga / chapga.";
                    this.lines[3] = "Tanlash band -";
                    this.lines[4] = "Knopka tepag / pastga.";
                    this.lines[5] = "Batafsil -";
                    this.lines[6] = "5, ok ";
                    this.lines[7] = "";
                    this.lines[8] = "";
                    this.lines[9] = "Schedule.example";
                    break;
                case 2:
                    this.lines[0] = "Fanlar:";
                    this.lines[1] = "";
                    this.lines[2] = "";
                    this.lines[3] = "";
                    this.lines[4] = "";
                    this.lines[5] = "";
                    this.lines[6] = "";
                    this.lines[7] = "";
                    this.lines[8] = "";
                    this.lines[9] = "";
                    break;
                case 3:
                    this.lines[0] = "";
                    this.lines[1] = "";
                    this.lines[2] = "";
                    this.lines[3] = "";
                    this.lines[4] = "";
                    this.lines[5] = "";
                    this.lines[6] = "";
                    this.lines[7] = "";
                    this.lines[8] = "";
                    this.lines[9] = "";
                    break;
                case 4:
                    this.lines[0] = "O'rnatish qo'ng'iroq vaqtini:";
                    this.lines[1] = "";
                    this.lines[2] = "";
                    this.lines[3] = "";
                    this.lines[4] = "";
                    this.lines[5] = "";
                    this.lines[6] = "";
                    this.lines[7] = "";
                    this.lines[8] = "";
                    this.lines[9] = "";
                    break;
                case 5:
                    this.lines[0] = "";
                    this.lines[1] = "";
                    this.lines[2] = "";
                    this.lines[3] = "";
                    this.lines[4] = "";
                    this.lines[5] = "";
                    this.lines[6] = "";
                    this.lines[7] = "";
                    this.lines[8] = "";
                    this.lines[9] = "";
                    break;
                case 6:
                    this.lines[0] = "";
                    this.lines[1] = "Dastur juda odiy";
                    this.lines[2] = "";
                    this.lines[3] = "";
                    this.lines[4] = "";
                    this.lines[5] = "";
                    this.lines[6] = "";
                    this.lines[7] = "";
                    this.lines[8] = "";
                    this.lines[9] = "";
                    break;
                case 7:
                    this.lines[0] = "";
                    this.lines[1] = "";
                    this.lines[2] = "";
                    this.lines[3] = "";
                    this.lines[4] = "";
                    this.lines[5] = "";
                    this.lines[6] = "";
                    this.lines[7] = "";
                    this.lines[8] = "";
                    this.lines[9] = "";
                    break;
                case 8:
                    this.lines[0] = "";
                    this.lines[1] = "";
                    this.lines[2] = "";
                    this.lines[3] = "";
                    this.lines[4] = "";
                    this.lines[5] = "";
                    this.lines[6] = "";
                    this.lines[7] = "";
                    this.lines[8] = "";
                    this.lines[9] = "";
                    break;
                case 9:
                    this.lines[0] = "Statistika:";
                    this.lines[1] = "";
                    this.lines[2] = "";
                    this.lines[3] = "";
                    this.lines[4] = "Statistika generatsiya";
                    this.lines[5] = "";
                    this.lines[6] = "";
                    this.lines[7] = "";
                    this.lines[8] = "";
                    this.lines[9] = "";
                    break;
                case 10:
                    this.lines[0] = "";
                    this.lines[1] = "";
                    this.lines[2] = "";
                    this.lines[3] = "";
                    this.lines[4] = "";
                    this.lines[5] = "";
                    this.lines[6] = "";
                    this.lines[7] = "";
                    this.lines[8] = "";
                    this.lines[9] = "";
                    break;
                default:
                    break;
                }
                break;

            // ---- Screen 5: About ----
            // OK opens the website, back returns to the menu
            case 5:
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    this.setScreen(1);
                }
                // OK or FIRE passes the site address to openUrl, which exits the app when the
                // request returns true.
                if (this.keyCode == this.keyOkCode | this.gameAction == FIRE) {
                    this.openUrl("http://schedule.example");
                }
                // Hidden sequence: pressing 7 five times unlocks debug mode
                if (this.keyCode == KEY_NUM7) {
                    // Five presses of 7 unlock the debug features: the count reaches 4 on the
                    // fourth press and the fifth press sets debugUnlocked. Later presses leave it
                    // set.
                    if (this.secretTaps < 4) {
                        this.secretTaps = this.secretTaps + 1;
                    } else {
                        this.debugUnlocked = true;
                    }
                }
                this.clearFooter();
                this.leftSoftLabel = "Schedule.example";
                this.rightSoftLabel = "Ortga";
                this.titleText = "Dastur haqida";
                this.lines[0] = "Tuzuvchi:";
                this.lines[1] = "Example Developer";
                this.lines[2] = "ICQ 000-000-000";
                this.lines[3] = "";
                this.lines[4] = "";
                this.lines[5] = "Tarjimon:";
                this.lines[6] = "Example Translator";
                this.lines[7] = "Tel: +000000000000";
                this.lines[8] = "";
                // Row 9 confirms that the long-press debug keys are active.
                if (this.debugUnlocked) {
                    this.lines[9] = "DEBUG MODE ENABLED";
                }
                break;

            // ---- Screen 6: Lesson Detail ----
            // OK / select opens the notes editor for the lesson
            case 6:
                // Back returns to the day view, which still has the cursor on the lesson row.
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    this.setScreen(2);
                }
                // The notes field (index 3) is edited in a 1000-character TextBox with a clear
                // command. commandAction stores the result while screenId is still 6.
                if (this.keyCode == this.keyOkCode | this.gameAction == FIRE) {
                    // Open a TextBox for editing the notes field
                    this.textBox = new TextBox("",
                        this.subjects[this.slotSubjectIndex[this.subjectSlot]][3], 1000, 0);
                    this.textBox.addCommand(this.backCommand);
                    this.textBox.addCommand(this.okCommand);
                    this.textBox.addCommand(this.clearCommand);
                    this.textBox.setCommandListener(this);
                    Display.getDisplay(this.midlet).setCurrent(this.textBox);
                }
                this.clearFooter();
                this.leftSoftLabel = "Tanlash";
                this.rightSoftLabel = "Ortga";
                this.titleText = "";
                this.lines[0] = "";
                this.lines[1] = "Fan:";
                // The subject comes from slotSubjectIndex[subjectSlot], set by the day view. The
                // lesson time uses selectedIndex - 2 because the cursor still holds the day-view
                // row.
                this.lines[2] = this.subjects[this.slotSubjectIndex[this.subjectSlot]][0];
                this.lines[3] = "Время занятия:";
                if (!"".equals(this.lessonTimes[this.selectedIndex - 2])) {
                    this.lines[4] = this.lessonTimes[this.selectedIndex - 2];
                } else {
                    this.lines[4] = "(yozilmagan)";
                }
                this.lines[5] = "Xona:";
                if (!"".equals(this.subjects[this.slotSubjectIndex[this.subjectSlot]][1])) {
                    this.lines[6] = this.subjects[this.slotSubjectIndex[this.subjectSlot]][1];
                } else {
                    this.lines[6] = "(yozilmagan)";
                }
                this.lines[7] = "O'qtuvchi:";
                if (!"".equals(this.subjects[this.slotSubjectIndex[this.subjectSlot]][2])) {
                    this.lines[8] = this.subjects[this.slotSubjectIndex[this.subjectSlot]][2];
                } else {
                    this.lines[8] = "(yozilmagan)";
                }
                this.lines[9] = "";

                // Auto-scroll long subject name and teacher name fields
                if (this.widthsDirty) {
                    this.line2Width = titleFont.stringWidth(this.lines[2]);
                    this.line8Width = titleFont.stringWidth(this.lines[8]);
                    if (this.line2Width <= 240) {
                        this.line2X = 120;
                    } else {
                        this.line2X = this.line2Width / 2;
                    }
                    if (this.line8Width <= 240) {
                        this.line8X = 120;
                    } else {
                        this.line8X = this.line8Width / 2;
                    }
                    this.widthsDirty = false;
                } else {
                    if (this.line2Width > 240) {
                        if (this.titleScrollRight) {
                            if (this.line2X < this.line2Width / 2) {
                                this.line2X = this.line2X + 2;
                            } else {
                                this.titleScrollRight = false;
                            }
                        } else {
                            if (this.line2X > 240 - this.line2Width / 2) {
                                this.line2X = this.line2X - 2;
                            } else {
                                this.titleScrollRight = true;
                            }
                        }
                    }
                    if (this.line8Width > 240) {
                        if (this.bodyScrollRight) {
                            if (this.line8X < this.line8Width / 2) {
                                this.line8X = this.line8X + 2;
                            } else {
                                this.bodyScrollRight = false;
                            }
                        } else {
                            if (this.line8X > 240 - this.line8Width / 2) {
                                this.line8X = this.line8X - 2;
                            } else {
                                this.bodyScrollRight = true;
                            }
                        }
                    }
                }
                break;

            // ---- Screen 7: Subject List ----
            // Select opens the subject editor, or assigns the subject in pick mode
            case 7:
                // Back goes to settings in normal mode, or to the schedule editor in pick mode,
                // where setScreen also ends pick mode.
                if (this.keyCode == this.keyBackCode) {
                    if (!this.editMode) {
                        this.beginSlideRight();
                        this.setScreen(3);
                    } else {
                        this.beginSlideRight();
                        this.setScreen(8);
                    }
                }
                if (this.gameAction == FIRE | this.keyCode == this.keyOkCode) {
                    // Normal mode opens the editor for subject pageOffset + row. It keeps a copy
                    // of name, room and teacher so that back can undo edits made through
                    // TextBoxes.
                    if (!this.editMode) {
                        this.beginSlideLeft();
                        this.savedSlot = this.selectedIndex;
                        this.editSubjectIndex = this.pageOffset + this.selectedIndex;
                        this.subjectBackup[0] = this.subjects[this.editSubjectIndex][0];
                        this.subjectBackup[1] = this.subjects[this.editSubjectIndex][1];
                        this.subjectBackup[2] = this.subjects[this.editSubjectIndex][2];
                        this.setScreen(11);
                    } else {
                        this.beginSlideLeft();
                        // Pick mode writes subject pageOffset + row + 1 into the slot for the
                        // editor's day and row, and stores it at once. Example: Tuesday (1),
                        // editor row 4, page 10 row 2 gives grid index 10 and subject 13.
                        this.slotSubjectIndex[(this.editorDayIndex << 3) + this.pendingSlot - 2] = this.pageOffset + this.selectedIndex + 1;
                        this.saveInt(this.pageOffset + this.selectedIndex + 1, "c" + this.scheduleIndex + "S" + "scheduleData" + ((this.editorDayIndex << 3) + this.pendingSlot - 2));
                        this.setScreen(8);
                    }
                }
                this.clearFooter();
                if (!this.editMode) {
                    // Row 0 of page 0 is the new-subject entry, so the left key gets the label for
                    // creating instead of changing.
                    if (this.selectedIndex == 0 & this.pageOffset == 0) {
                        this.leftSoftLabel = "Tuzish";
                    } else {
                        this.leftSoftLabel = "O'zgartirish";
                    }
                    this.rightSoftLabel = "Ortga";
                    this.titleText = "Fan";
                } else {
                    this.leftSoftLabel = "Tanlash";
                    this.rightSoftLabel = "Ortga";
                    this.titleText = "Fani tanlash";
                }
                // Populate 10 visible subject rows from paginated list.
                if (!this.editMode) {
                    this.scratchIndex = 0;
                    while (this.scratchIndex < 10) {
                        // Rows past the end of the 48 subjects stay empty, which also stops the
                        // cursor there.
                        if (this.pageOffset + this.scratchIndex < this.subjects.length) {
                            this.lines[this.scratchIndex] = this.subjects[this.pageOffset + this.scratchIndex][0];
                        }
                        this.scratchIndex++;
                    }
                } else {
                    // In pick mode the "new subject" entry at index 0 is skipped
                    this.scratchIndex = 0;
                    while (this.scratchIndex < 10) {
                        // Shifted by one so that entry 0 is not offered in pick mode.
                        if (this.pageOffset + this.scratchIndex + 1 < this.subjects.length) {
                            this.lines[this.scratchIndex] = this.subjects[this.pageOffset + this.scratchIndex + 1][0];
                        }
                        this.scratchIndex++;
                    }
                }
                break;

            // ---- Screen 8: Schedule Editor (6 days x 8 slots) ----
            // LEFT = prev day, SEL = assign subject to slot, RIGHT = next day
            // OK = clear slot
            case 8:
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    this.setScreen(3);
                }
                // Day changes use the same wrap rules as the day view but move editorDayIndex.
                if (this.gameAction == LEFT) {
                    // LEFT: move to previous day
                    this.beginSlideRight();
                    this.selectedIndex = 0;
                    if (this.editorDayIndex > 0) {
                        this.editorDayIndex--;
                    } else if (this.skipSaturday) {
                        this.editorDayIndex = 4;  // Wrap: Monday -> Friday
                    } else {
                        this.editorDayIndex = 5;  // Wrap: Monday -> Saturday
                    }
                }
                if (this.gameAction == RIGHT) {
                    // RIGHT: move to next day
                    this.beginSlideLeft();
                    this.selectedIndex = 0;
                    if (this.editorDayIndex < 5 & !this.skipSaturday || this.editorDayIndex < 4 & this.skipSaturday) {
                        this.editorDayIndex++;
                    } else {
                        this.editorDayIndex = 0;  // Wrap: last day -> Monday
                    }
                }
                // FIRE on a lesson row opens the picker only if at least one named subject exists
                // after entry 0. Otherwise it shows an error that returns to this screen.
                if (this.gameAction == FIRE & this.selectedIndex != 0) {
                    // SEL on a slot: open subject picker
                    if (this.findSubject(1, true, true) != -1) {
                        this.beginSlideLeft();
                        this.pendingSlot = this.selectedIndex;
                        this.setScreen(7);
                    } else {
                        this.beginSlideLeft();
                        this.errorMessage = "Fanlar yo'q";
                        this.setScreen(10);
                    }
                }
                // The OK soft key clears the slot to 999, both in memory and in storage.
                if (this.keyCode == this.keyOkCode & this.selectedIndex != 0) {
                    // OK on a slot: clear the assignment
                    this.slotSubjectIndex[(this.editorDayIndex << 3) + this.selectedIndex - 2] = 999;
                    this.saveInt(999, "c" + this.scheduleIndex + "S" + "scheduleData" + ((this.editorDayIndex << 3) + this.selectedIndex - 2));
                }
                this.clearFooter();
                if (this.selectedIndex == 0) {
                    this.leftSoftLabel = "";
                } else {
                    this.leftSoftLabel = "O'chirish";
                }
                this.rightSoftLabel = "Ortga";
                this.titleText = "Sozlash";
                // Render 8 slot lines
                this.lines[0] = "" + this.dayNames[this.editorDayIndex];
                this.lines[1] = "";
                this.scratchIndex = 2;
                while (this.scratchIndex < 10) {
                    // A slot that is 999, or that points to a subject whose name is now empty, is
                    // listed as empty. Rows 2 to 9 show lesson numbers 1 to 8.
                    if (this.slotSubjectIndex[(this.editorDayIndex << 3) + this.scratchIndex - 2] != 999) {
                        if (!"".equals(this.subjects[this.slotSubjectIndex[(this.editorDayIndex << 3) + this.scratchIndex - 2]][0])) {
                            this.lines[this.scratchIndex] = this.scratchIndex - 1 + ") " + this.subjects[this.slotSubjectIndex[(this.editorDayIndex << 3) + this.scratchIndex - 2]][0];
                        } else {
                            this.lines[this.scratchIndex] = this.scratchIndex - 1 + ") bo'sh";
                        }
                    } else {
                        this.lines[this.scratchIndex] = this.scratchIndex - 1 + ") bo'sh";
                    }
                    this.scratchIndex++;
                }
                break;

            // ---- Screen 9: Time Editor ----
            // SEL on a slot: open TextBox to type lesson time
            case 9:
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    this.setScreen(3);
                }
                if (this.gameAction == FIRE) {
                    // Time entry is limited to 5 characters, and commandAction validates and pads
                    // it. selectedIndex - 2 is the slot, because rows 2 to 9 hold slots 0 to 7.
                    this.textBox = new TextBox("Vaqt HH:MM", this.lessonTimes[this.selectedIndex - 2], 5, 0);
                    this.textBox.addCommand(this.backCommand);
                    this.textBox.addCommand(this.okCommand);
                    this.textBox.setCommandListener(this);
                    Display.getDisplay(this.midlet).setCurrent(this.textBox);
                }
                // The OK soft key clears the slot's time in memory and in storage.
                if (this.keyCode == this.keyOkCode) {
                    // OK: clear the lesson time
                    this.lessonTimes[this.selectedIndex - 2] = "";
                    this.saveString("", "c" + this.scheduleIndex + "S" + "scheduleTime" + (this.selectedIndex - 2));
                }
                this.clearFooter();
                this.leftSoftLabel = "O'chirish";
                this.rightSoftLabel = "Ortga";
                this.titleText = "Chiqish vaqti";
                this.scratchIndex = 0;
                // Row r + 2 shows slot r as lesson r + 1.
                while (this.scratchIndex < 8) {
                    if (!"".equals(this.lessonTimes[this.scratchIndex])) {
                        this.lines[this.scratchIndex + 2] = this.scratchIndex + 2 - 1 + ") " + this.lessonTimes[this.scratchIndex];
                    } else {
                        this.lines[this.scratchIndex + 2] = this.scratchIndex + 2 - 1 + ") bo'sh";
                    }
                    this.scratchIndex++;
                }
                break;

            // ---- Screen 10: Error Modal ----
            // Auto-dismiss after 3.5s, or OK/select dismisses immediately
            case 10:
                this.clearFooter();
                this.leftSoftLabel = "";
                this.rightSoftLabel = "";
                this.titleText = "Xato";
                this.lines[3] = "Xato!";
                this.lines[5] = "Sabap:";
                this.lines[6] = "" + this.errorMessage;
                if (this.errorReturnScreen == 9) {
                    this.lines[7] = "";
                    this.lines[8] = "";
                }
                if (this.errorReturnScreen == 11 & this.subjectsFullError) {
                    this.lines[7] = "";
                    this.lines[8] = "";
                }
                if (this.errorReturnScreen == 8) {
                    this.lines[7] = "";
                    this.lines[8] = "";
                }
                if (this.errorReturnScreen == 1 & this.selectedIndex == 3) {
                    this.lines[7] = "";
                    this.lines[8] = "";
                }
                // Stays on the error screen until 3500 ms have passed since errorTime or OK or
                // FIRE is pressed. && binds tighter than ||, so the rendering test stands alone:
                // during the snapshot taken by beginSlideRight, the nested update pass must not
                // dismiss the screen a second time.
                if (System.currentTimeMillis() <= this.errorTime + 3500L && this.keyCode != this.keyOkCode && this.gameAction != FIRE || this.rendering) {
                    // waiting for dismiss
                } else {
                    // Dismiss error, navigate back
                    if (this.errorReturnScreen == 11 & this.subjectsFullError) {
                        // A failed new-subject save returns to the list and clears the flag.
                        this.beginSlideRight();
                        this.setScreen(7);
                        this.subjectsFullError = false;
                        return;
                    }
                    // Returns to the room row of the subject editor. setScreen keeps the cursor
                    // when coming from the error screen, and it is set to 6 here as well.
                    if (this.errorReturnScreen == 11 & this.selectedIndex == 6) {
                        this.beginSlideRight();
                        this.setScreen(11);
                        this.selectedIndex = 6;
                        return;
                    }
                    // A rejected lesson time returns to the time editor on the row being edited,
                    // which commandAction saved in savedTimeSlot.
                    if (this.errorReturnScreen == 9) {
                        this.beginSlideRight();
                        this.setScreen(9);
                        this.selectedIndex = this.savedTimeSlot;
                        return;
                    }
                    // When the dashboard was blocked from the menu, the user goes to the time
                    // editor at its first row so the missing times can be entered.
                    if (this.errorReturnScreen == 1 & this.selectedIndex == 3) {
                        this.beginSlideRight();
                        this.setScreen(9);
                        this.selectedIndex = 2;
                        return;
                    }
                    // Return to the screen that raised the error
                    this.beginSlideRight();
                    // Any other error returns to the screen that raised it.
                    this.setScreen(this.errorReturnScreen);
                    return;
                }
                break;

            // ---- Screen 11: Subject Editor ----
            // SEL on row 4: name TextBox
            // SEL on row 6: room TextBox
            // SEL on row 8: teacher TextBox
            // SEL on row 9: delete subject (only shown for existing subjects)
            case 11:
                // Back restores name, room and teacher from the backup taken when the editor
                // opened. TextBox edits change subjects directly, so without this they would stay
                // in memory. Notes are not part of the backup.
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    // Restore backup so Cancel reverts changes
                    this.scratchIndex = 0;
                    while (this.scratchIndex < 3) {
                        this.subjects[this.editSubjectIndex][this.scratchIndex] = this.subjectBackup[this.scratchIndex];
                        this.scratchIndex++;
                    }
                    this.setScreen(7);
                }
                if (this.gameAction == FIRE) {
                    boolean show = false;
                    switch (this.selectedIndex) {
                    case 4:
                        // Edit subject name
                        if (this.savedSlot == 0 & this.pageOffset == 0) {
                            // A new subject starts with an empty name box instead of the
                            // placeholder text. Names are limited to 50 characters, rooms to 15
                            // and teachers to 100.
                            this.textBox = new TextBox("Fan ", "", 50, 0);
                        } else {
                            this.textBox = new TextBox("Fan ", this.subjects[this.editSubjectIndex][0], 50, 0);
                        }
                        show = true;
                        break;
                    case 6:
                        // Edit room/auditorium
                        this.textBox = new TextBox("\u0410\u0443\u0434\u0438\u0442\u043e\u0440\u0438\u044f",
                            this.subjects[this.editSubjectIndex][1], 15, 0);
                        show = true;
                        break;
                    case 8:
                        // Edit teacher name
                        this.textBox = new TextBox("O'qtuvchi",
                            this.subjects[this.editSubjectIndex][2], 100, 0);
                        show = true;
                        break;
                    // Deleting clears all four fields in memory and storage. It also sets every
                    // grid slot that pointed at this subject back to 999, so no slot refers to the
                    // deleted entry.
                    case 9:
                        // Delete subject: clear fields for this slot
                        this.beginSlideLeft();
                        this.scratchIndex = 0;
                        while (this.scratchIndex < 4) {
                            this.subjects[this.editSubjectIndex][this.scratchIndex] = "";
                            this.scratchIndex++;
                        }
                        // Clear persisted data
                        this.scratchIndex = 0;
                        while (this.scratchIndex < 4) {
                            this.saveString("",
                                "c" + this.scheduleIndex + "S" + this.editSubjectIndex
                                + "scheduleStuff" + this.scratchIndex);
                            this.scratchIndex++;
                        }
                        // Remove from all schedule slots
                        this.scratchIndex = 0;
                        while (this.scratchIndex < this.slotSubjectIndex.length) {
                            if (this.slotSubjectIndex[this.scratchIndex] == this.editSubjectIndex) {
                                this.slotSubjectIndex[this.scratchIndex] = 999;
                                this.saveInt(999, "c" + this.scheduleIndex + "S" + "scheduleData" + this.scratchIndex);
                            }
                            this.scratchIndex++;
                        }
                        // setScreen restores the saved row, and resetSelection then puts the list
                        // back at page 0 row 0.
                        this.setScreen(7);
                        this.resetSelection();
                        break;
                    default:
                        break;
                    }
                    // Only the three text rows open a TextBox, and that box gets no clear command.
                    if (show) {
                        this.textBox.addCommand(this.backCommand);
                        this.textBox.addCommand(this.okCommand);
                        this.textBox.setCommandListener(this);
                        Display.getDisplay(this.midlet).setCurrent(this.textBox);
                    }
                }
                // The OK soft key saves. A new subject is built in entry 0 and copied to the first
                // empty entry that findSubject finds from 0. Entry 0 is then reset to its
                // placeholder for the next new subject.
                if (this.keyCode == this.keyOkCode) {
                    // Save
                    if (this.savedSlot == 0 & this.pageOffset == 0) {
                        // New subject - find empty slot
                        this.innerIndex = this.findSubject(0, true, false);
                        // Name, room and teacher are copied and stored under the new entry's
                        // index; notes are not copied.
                        if (this.innerIndex != -1) {
                            this.beginSlideLeft();
                            this.scratchIndex = 0;
                            while (this.scratchIndex < 3) {
                                this.subjects[this.innerIndex][this.scratchIndex] = this.subjects[this.editSubjectIndex][this.scratchIndex];
                                this.scratchIndex++;
                            }
                            this.scratchIndex = 0;
                            while (this.scratchIndex < 3) {
                                this.saveString(this.subjects[this.innerIndex][this.scratchIndex],
                                    "c" + this.scheduleIndex + "S" + this.innerIndex + "scheduleStuff" + this.scratchIndex);
                                this.scratchIndex++;
                            }
                            this.subjects[this.editSubjectIndex][0] = "Yangi fan";
                            this.subjects[this.editSubjectIndex][1] = "";
                            this.subjects[this.editSubjectIndex][2] = "";
                            this.setScreen(7);
                        } else {
                            // No empty slot - error
                            this.beginSlideLeft();
                            // With all 48 entries in use, the placeholder is restored and the
                            // error screen opens with subjectsFullError set, so that it returns to
                            // the list.
                            this.errorMessage = "";
                            this.subjectsFullError = true;
                            this.subjects[this.editSubjectIndex][0] = "Yangi fan";
                            this.subjects[this.editSubjectIndex][1] = "";
                            this.subjects[this.editSubjectIndex][2] = "";
                            this.setScreen(10);
                        }
                    } else {
                        // Existing subject - overwrite
                        this.beginSlideLeft();
                        // An existing subject is stored under its own index. Three fields are
                        // written, and the notes keep their own key.
                        this.scratchIndex = 0;
                        while (this.scratchIndex < 3) {
                            this.saveString(this.subjects[this.editSubjectIndex][this.scratchIndex],
                                "c" + this.scheduleIndex + "S" + this.editSubjectIndex
                                + "scheduleStuff" + this.scratchIndex);
                            this.scratchIndex++;
                        }
                        this.setScreen(7);
                    }
                }
                this.clearFooter();
                this.leftSoftLabel = "Tayor";
                this.rightSoftLabel = "Bekor";
                // A new subject gets no title and no delete row.
                if (this.savedSlot == 0 & this.pageOffset == 0) {
                    this.titleText = "";
                } else {
                    this.titleText = "Fani o'zgartirish";
                }
                this.lines[3] = "Fan:";
                this.lines[4] = this.subjects[this.editSubjectIndex][0];
                this.lines[5] = "Xona:";
                if (!"".equals(this.subjects[this.editSubjectIndex][1])) {
                    this.lines[6] = this.subjects[this.editSubjectIndex][1];
                } else {
                    this.lines[6] = "(yozilmagan)";
                }
                this.lines[7] = "O'qtuvchi:";
                if (!"".equals(this.subjects[this.editSubjectIndex][2])) {
                    this.lines[8] = this.subjects[this.editSubjectIndex][2];
                } else {
                    this.lines[8] = "(yozilmagan)";
                }
                if (this.savedSlot == 0 & this.pageOffset == 0) {
                    // new subject: nothing to delete
                } else {
                    this.lines[9] = "Fani o'chirish";
                }
                break;

            // ---- Screen 12: Schedule Settings ----
            case 12:
                this.clearFooter();
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    this.setScreen(3);
                }
                // Only row 1 reacts to OK or FIRE, opening a 15-character rename box for the
                // current schedule.
                if (this.keyCode == this.keyOkCode | this.gameAction == FIRE) {
                    switch (this.selectedIndex) {
                    case 1:
                        // Rename schedule via TextBox
                        this.textBox = new TextBox("Переименование",
                            "" + this.scheduleNames[this.scheduleIndex], 15, 0);
                        this.textBox.addCommand(this.backCommand);
                        this.textBox.addCommand(this.okCommand);
                        this.textBox.setCommandListener(this);
                        Display.getDisplay(this.midlet).setCurrent(this.textBox);
                        break;
                    default:
                        break;
                    }
                }
                if (this.gameAction == LEFT) {
                    // LEFT: previous schedule / toggle Saturday / shorter lesson
                    if (this.selectedIndex == 1 & this.scheduleIndex > 0) {
                        // Changing the schedule only sets scheduleChanged and shows a wait text.
                        // run() saves the choice and reloads everything for the new schedule later
                        // in the same loop pass, after painting.
                        this.scheduleIndex--;
                        this.lines[1] = "Kuting..";
                        this.scheduleChanged = true;
                    }
                    if (this.selectedIndex == 3) {
                        // LEFT and RIGHT both toggle Saturday on row 3 and store the result under
                        // the current schedule's key, 1 for off and 0 for on.
                        this.skipSaturday = !this.skipSaturday;
                        if (this.skipSaturday) {
                            this.saveInt(1, "" + this.scheduleIndex + "satNotLearning");
                        } else {
                            this.saveInt(0, "" + this.scheduleIndex + "satNotLearning");
                        }
                    }
                    if (this.selectedIndex == 5 & this.lessonMinutes > 20) {
                        // Lesson length moves in 5-minute steps within 20 to 150 and is stored
                        // under a single key shared by all schedules.
                        this.lessonMinutes = this.lessonMinutes - 5;
                        this.saveInt(this.lessonMinutes, "stuffLength");
                    }
                }
                if (this.gameAction == RIGHT) {
                    // RIGHT: next schedule / toggle Saturday / longer lesson
                    if (this.selectedIndex == 1 & this.scheduleIndex < this.scheduleNames.length - 1) {
                        this.scheduleIndex++;
                        this.lines[1] = "Kuting..";
                        this.scheduleChanged = true;
                    }
                    if (this.selectedIndex == 3) {
                        this.skipSaturday = !this.skipSaturday;
                        if (this.skipSaturday) {
                            this.saveInt(1, "" + this.scheduleIndex + "satNotLearning");
                        } else {
                            this.saveInt(0, "" + this.scheduleIndex + "satNotLearning");
                        }
                    }
                    if (this.selectedIndex == 5 & this.lessonMinutes < 150) {
                        this.lessonMinutes = this.lessonMinutes + 5;
                        this.saveInt(this.lessonMinutes, "stuffLength");
                    }
                }
                if (this.selectedIndex == 1) {
                    this.leftSoftLabel = "\u041f\u0435\u0440\u0435\u0438\u043c\u0435\u043d.";
                }
                this.rightSoftLabel = "Ortga";
                this.titleText = "";
                this.lines[0] = "Raspisaniya tanlash:";
                // While a change is pending, row 1 keeps the wait text until run() has reloaded.
                if (!this.scheduleChanged) {
                    this.lines[1] = "" + this.scheduleNames[this.scheduleIndex];
                } else {
                    this.lines[1] = "Kuting..";
                }
                this.lines[2] = "Shanba - \u0443\u0447\u0435\u0431\u043d\u044b\u0439 \u0434\u0435\u043d\u044c:";
                if (this.skipSaturday) {
                    this.lines[3] = "Yo'q";
                } else {
                    this.lines[3] = "Ha";
                }
                this.lines[4] = "";
                // Row 5 shows the lesson length in minutes.
                this.lines[5] = this.lessonMinutes + "";
                break;

            // ---- Screen 13: Clock Dashboard ----
            // Shows current and next lesson + stats
            case 13:
            {
                this.clearFooter();
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    this.setScreen(1);
                    this.selectedIndex = 3;
                }
                // Hour and minute come from fixed positions in Date.toString, whose time part
                // starts at index 11 as HH:mm:ss.
                String dateStr2 = new Date().toString();
                int hour = Integer.parseInt(dateStr2.substring(11, 13));
                int minute = Integer.parseInt(dateStr2.substring(14, 16));
                // Sunday, and Saturday when it is off, show Monday elsewhere but have no lessons now
                boolean dayOff = dateStr2.startsWith("Sun") || this.skipSaturday && dateStr2.startsWith("Sat");
                // Both are reset and recomputed from the clock on every pass. dayOff skips both
                // searches, so a day off shows neither lesson.
                this.currentSlot = -1;
                this.nextSlot = -1;
                int currLesson = 0;
                int nLesson = 0;
                int timeUntilEnd = 0;
                int timeUntilNext = 0;
                // Find the lesson in progress now
                this.scratchIndex = 0;
                // Finds the first slot whose start time is set, that has a named subject today,
                // and where start <= now < start + lessonMinutes. Example: now 14:07 is 847
                // minutes; a 13:30 lesson of 45 minutes runs from 810 to before 855, so it is
                // current with 855 - 847 = 8 minutes left.
                while (this.scratchIndex < 8 && !dayOff) {
                    if (!"".equals(this.lessonTimes[this.scratchIndex])) {
                        // Times are stored as HH:MM, so the hours are characters 0-1 and the
                        // minutes 3-4.
                        int lParseHour = Integer.parseInt(this.lessonTimes[this.scratchIndex].substring(0, 2));
                        int lParseMin = Integer.parseInt(this.lessonTimes[this.scratchIndex].substring(3, 5));
                        if (hour * 60 + minute >= lParseHour * 60 + lParseMin
                                && lParseHour * 60 + lParseMin + this.lessonMinutes > hour * 60 + minute
                                && this.slotSubjectIndex[(this.currentWeekday << 3) + this.scratchIndex] != 999
                                && !"".equals(this.subjects[this.slotSubjectIndex[(this.currentWeekday << 3) + this.scratchIndex]][0])) {
                            timeUntilEnd = lParseHour * 60 + lParseMin + this.lessonMinutes - (hour * 60 + minute);
                            this.currentSlot = (this.currentWeekday << 3) + this.scratchIndex;
                            currLesson = this.scratchIndex;
                            break;
                        }
                    }
                    this.scratchIndex++;
                }
                // Find the next lesson later today
                this.scratchIndex = 0;
                // Finds the first named lesson today that starts after now. In the example above,
                // a 14:30 lesson (870) would be next, 23 minutes away.
                while (this.scratchIndex < 8 && !dayOff) {
                    if (!"".equals(this.lessonTimes[this.scratchIndex])) {
                        int lParseHour2 = Integer.parseInt(this.lessonTimes[this.scratchIndex].substring(0, 2));
                        int lParseMin2 = Integer.parseInt(this.lessonTimes[this.scratchIndex].substring(3, 5));
                        if (hour * 60 + minute < lParseHour2 * 60 + lParseMin2
                                && this.slotSubjectIndex[(this.currentWeekday << 3) + this.scratchIndex] != 999
                                && !"".equals(this.subjects[this.slotSubjectIndex[(this.currentWeekday << 3) + this.scratchIndex]][0])) {
                            timeUntilNext = lParseHour2 * 60 + lParseMin2 - (hour * 60 + minute);
                            this.nextSlot = (this.currentWeekday << 3) + this.scratchIndex;
                            nLesson = this.scratchIndex;
                            break;
                        }
                    }
                    this.scratchIndex++;
                }
                // The left soft key gets a caption only on a row that has something to open.
                switch (this.selectedIndex) {
                case 1:
                    if (this.currentSlot != -1) {
                        this.leftSoftLabel = "Batafsil";
                    }
                    break;
                case 5:
                    if (this.nextSlot != -1) {
                        this.leftSoftLabel = "Batafsil";
                    }
                    break;
                case 8:
                    this.leftSoftLabel = "Tanlash";
                    break;
                default:
                    break;
                }
                this.rightSoftLabel = "Ortga";
                this.titleText = "";
                this.lines[0] = "";
                if (this.currentSlot != -1) {
                    this.lines[1] = currLesson + 1 + ") " + this.subjects[this.slotSubjectIndex[this.currentSlot]][0];
                    // Row 2 shows the minutes until the current lesson ends.
                    this.lines[2] = "" + timeUntilEnd + "";
                } else {
                    this.lines[1] = "";
                }
                this.lines[4] = "";
                if (this.nextSlot != -1) {
                    this.lines[5] = nLesson + 1 + ") " + this.subjects[this.slotSubjectIndex[this.nextSlot]][0];
                    // Under an hour only the minutes are shown; otherwise the hours, a unit label
                    // and the remaining minutes. For example, 90 minutes shows 1, the label and
                    // 30.
                    if (timeUntilNext / 60 == 0) {
                        this.lines[6] = "" + timeUntilNext + "";
                    } else {
                        this.lines[6] = "" + timeUntilNext / 60 + " \u0447. " + timeUntilNext % 60 + "";
                    }
                } else {
                    this.lines[5] = "";
                }
                this.lines[8] = "Statistika";
                // Opening a lesson keeps the cursor at 1 or 5, which tells screen 14 whether to
                // show the current or the next lesson.
                if (this.keyCode == this.keyOkCode | this.gameAction == FIRE) {
                    switch (this.selectedIndex) {
                    case 1:
                        if (this.currentSlot != -1) {
                            this.beginSlideLeft();
                            this.widthsDirty = true;
                            this.setScreen(14);
                        }
                        break;
                    case 5:
                        if (this.nextSlot != -1) {
                            this.beginSlideLeft();
                            this.widthsDirty = true;
                            this.setScreen(14);
                        }
                        break;
                    case 8:
                        this.beginSlideLeft();
                        this.setScreen(15);
                        break;
                    default:
                        break;
                    }
                }
                break;
            }

            // ---- Screen 14: Lesson Detail (from dashboard) ----
            case 14:
                // Back returns to the dashboard, which keeps its cursor because setScreen does not
                // reset it when coming from 14 or 15.
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    this.setScreen(13);
                }
                // The notes box edits the subject of the current or next lesson, chosen by the
                // dashboard cursor, and commandAction saves it by the same rule.
                if (this.keyCode == this.keyOkCode | this.gameAction == FIRE) {
                    if (this.selectedIndex == 1) {
                        this.textBox = new TextBox("", this.subjects[this.slotSubjectIndex[this.currentSlot]][3], 1000, 0);
                    } else {
                        this.textBox = new TextBox("", this.subjects[this.slotSubjectIndex[this.nextSlot]][3], 1000, 0);
                    }
                    this.textBox.addCommand(this.backCommand);
                    this.textBox.addCommand(this.okCommand);
                    this.textBox.addCommand(this.clearCommand);
                    this.textBox.setCommandListener(this);
                    Display.getDisplay(this.midlet).setCurrent(this.textBox);
                }
                this.clearFooter();
                this.leftSoftLabel = "Tanlash";
                this.rightSoftLabel = "Ortga";
                this.titleText = "";
                this.lines[0] = "";
                this.lines[1] = "Fan:";
                this.lines[3] = "Время занятия:";
                this.lines[5] = "Xona:";
                this.lines[7] = "O'qtuvchi:";
                if (this.selectedIndex == 1) {
                    this.lines[2] = this.subjects[this.slotSubjectIndex[this.currentSlot]][0];
                    // currentSlot % 8 turns the grid index back into a lesson slot; for example,
                    // index 19 gives slot 3.
                    if (!"".equals(this.lessonTimes[this.currentSlot % 8])) {
                        this.lines[4] = this.lessonTimes[this.currentSlot % 8];
                    } else {
                        this.lines[4] = "(yozilmagan)";
                    }
                    if (!"".equals(this.subjects[this.slotSubjectIndex[this.currentSlot]][1])) {
                        this.lines[6] = this.subjects[this.slotSubjectIndex[this.currentSlot]][1];
                    } else {
                        this.lines[6] = "(yozilmagan)";
                    }
                    if (!"".equals(this.subjects[this.slotSubjectIndex[this.currentSlot]][2])) {
                        this.lines[8] = this.subjects[this.slotSubjectIndex[this.currentSlot]][2];
                    } else {
                        this.lines[8] = "(yozilmagan)";
                    }
                } else if (this.selectedIndex == 5) {
                    this.lines[2] = this.subjects[this.slotSubjectIndex[this.nextSlot]][0];
                    if (!"".equals(this.lessonTimes[this.nextSlot % 8])) {
                        this.lines[4] = this.lessonTimes[this.nextSlot % 8];
                    } else {
                        this.lines[4] = "(yozilmagan)";
                    }
                    if (!"".equals(this.subjects[this.slotSubjectIndex[this.nextSlot]][1])) {
                        this.lines[6] = this.subjects[this.slotSubjectIndex[this.nextSlot]][1];
                    } else {
                        this.lines[6] = "(yozilmagan)";
                    }
                    if (!"".equals(this.subjects[this.slotSubjectIndex[this.nextSlot]][2])) {
                        this.lines[8] = this.subjects[this.slotSubjectIndex[this.nextSlot]][2];
                    } else {
                        this.lines[8] = "(yozilmagan)";
                    }
                }
                this.lines[9] = "";

                // Auto-scroll long subject name and teacher name fields
                if (this.widthsDirty) {
                    this.line2Width = titleFont.stringWidth(this.lines[2]);
                    this.line8Width = titleFont.stringWidth(this.lines[8]);
                    if (this.line2Width <= 240) {
                        this.line2X = 120;
                    } else {
                        this.line2X = this.line2Width / 2;
                    }
                    if (this.line8Width <= 240) {
                        this.line8X = 120;
                    } else {
                        this.line8X = this.line8Width / 2;
                    }
                    this.widthsDirty = false;
                } else {
                    if (this.line2Width > 240) {
                        if (this.titleScrollRight) {
                            if (this.line2X < this.line2Width / 2) {
                                this.line2X = this.line2X + 2;
                            } else {
                                this.titleScrollRight = false;
                            }
                        } else {
                            if (this.line2X > 240 - this.line2Width / 2) {
                                this.line2X = this.line2X - 2;
                            } else {
                                this.titleScrollRight = true;
                            }
                        }
                    }
                    if (this.line8Width > 240) {
                        if (this.bodyScrollRight) {
                            if (this.line8X < this.line8Width / 2) {
                                this.line8X = this.line8X + 2;
                            } else {
                                this.bodyScrollRight = false;
                            }
                        } else {
                            if (this.line8X > 240 - this.line8Width / 2) {
                                this.line8X = this.line8X - 2;
                            } else {
                                this.bodyScrollRight = true;
                            }
                        }
                    }
                }
                break;

            // ---- Screen 15: Stats ----
            case 15:
            {
                if (this.keyCode == this.keyBackCode) {
                    this.beginSlideRight();
                    this.setScreen(13);
                }
                this.clearFooter();
                this.leftSoftLabel = "";
                this.rightSoftLabel = "Ortga";
                this.titleText = "Statistika";
                this.lines[0] = "Bazadagi fan:";
                // Count non-empty subjects
                this.innerIndex = 0;
                // Counting starts at 1 so that entry 0 is not counted.
                this.scratchIndex = 1;
                while (this.scratchIndex < this.subjects.length) {
                    if (!"".equals(this.subjects[this.scratchIndex][0])) {
                        this.innerIndex++;
                    }
                    this.scratchIndex++;
                }
                this.lines[1] = this.innerIndex + " Fan(lar)";
                this.lines[2] = "";
                // Count used schedule slots
                this.innerIndex = 0;
                this.scratchIndex = 0;
                // Used slots are all slots that are not 999, across all six days, whether or not
                // their subject still has a name.
                while (this.scratchIndex < this.slotSubjectIndex.length) {
                    if (this.slotSubjectIndex[this.scratchIndex] != 999) {
                        this.innerIndex++;
                    }
                    this.scratchIndex++;
                }
                this.lines[3] = this.innerIndex + "";
                this.lines[4] = "";
                // Total teaching time is used slots times lesson length. Below one hour only the
                // minutes are shown, otherwise the hours followed directly by the minutes.
                // Example: one slot of 45 minutes shows 45.
                int totalMinUsed = this.innerIndex * this.lessonMinutes;
                if (totalMinUsed / 60 == 0) {
                    this.lines[5] = totalMinUsed % 60 + "";
                } else {
                    this.lines[5] = totalMinUsed / 60 + "" + totalMinUsed % 60 + "";
                }
                break;
            }

            default:
                break;
            }

        } else {
            // Debug mode: toggle image overlay
            if (this.keyCode == KEY_NUM9) {
                // While the overlay is on, no screen logic runs; only 9 and 7 act, showing or
                // hiding the snapshot image.
                this.showDebugImage = true;
            }
            if (this.keyCode == KEY_NUM7) {
                this.showDebugImage = false;
            }
        }
    }

    // --- Helper Methods ---

    // Shared helpers used by the state machine.

    // False if a lesson is assigned to a slot that has no start time.
    private boolean lessonTimesComplete() {
        // For each of the 8 slots with no start time, checks that slot on all six days, and any
        // assigned subject there makes the result false. Example: slot 3 has no time but Thursday
        // slot 3 (index 27) holds a subject, so the result is false.
        boolean complete = true;
        this.scratchIndex = 0;
        while (this.scratchIndex < 8) {
            if ("".equals(this.lessonTimes[this.scratchIndex])) {
                this.innerIndex = 0;
                while (this.innerIndex < 6) {
                    if (this.slotSubjectIndex[(this.innerIndex << 3) + this.scratchIndex] != 999) {
                        complete = false;
                    }
                    this.innerIndex = this.innerIndex + 1;
                }
            }
            this.scratchIndex++;
        }
        return complete;
    }

    /**
     * Reloads the subject table and grid for the current schedule. Every field is cleared, entry 0
     * gets the placeholder name, each entry with a non-empty stored name loads all four fields,
     * the editor backup is emptied, and setupSlotIndexes rebuilds the grid.
     */
    public final void reloadSubjects() {
        ScheduleCanvas self = this;
        // Clear all subjects
        self.scratchIndex = 0;
        while (self.scratchIndex < self.subjects.length) {
            self.innerIndex = 0;
            while (self.innerIndex < 4) {
                self.subjects[self.scratchIndex][self.innerIndex] = "";
                self.innerIndex++;
            }
            self.scratchIndex++;
        }
        self.subjects[0][0] = "Yangi fan";
        self.scratchIndex = 0;
        while (self.scratchIndex < self.subjects.length) {
            // An entry is loaded only when its stored name is non-empty, so a room, teacher or
            // notes stored without a name are ignored.
            if (!"".equals(self.loadString("c" + self.scheduleIndex + "S" + self.scratchIndex + "scheduleStuff0"))) {
                self.innerIndex = 0;
                while (self.innerIndex < 4) {
                    self.subjects[self.scratchIndex][self.innerIndex] = self.loadString("c" + self.scheduleIndex + "S" + self.scratchIndex + "scheduleStuff" + self.innerIndex);
                    self.innerIndex++;
                }
            }
            self.scratchIndex++;
        }
        self.scratchIndex = 0;
        while (self.scratchIndex < 3) {
            self.subjectBackup[self.scratchIndex] = "";
            self.scratchIndex++;
        }
        self.setupSlotIndexes();
    }

    /**
     * Takes the snapshot of the screen now shown, then starts a slide in which the old screen
     * moves left and the new one enters from the right. Callers change the screen, day or page
     * after this call, so the snapshot shows the old state.
     */
    private void beginSlideLeft() {
        this.renderFrame();
        this.slideLeft = true;
        this.slideOffset = 120;
    }

    /**
     * Same as beginSlideLeft but in the other direction, used for going back and for earlier days
     * or pages.
     */
    private void beginSlideRight() {
        this.renderFrame();
        this.slideLeft = false;
        this.slideOffset = 120;
    }

    // Renders the current screen into the back buffer for the slide animation.
    private void renderFrame() {
        // Guarded by rendering so that the nested update pass cannot start another snapshot. Keys
        // are cleared first, so the nested updateScreen only rebuilds the current screen's text
        // without acting on input. The keys also stay cleared for the rest of the caller's pass.
        if (!this.rendering) {
            this.clearKeys();
            this.rendering = true;
            // Painting into the back buffer while rendering is set makes paintScreen skip the
            // slide translation.
            Graphics g = this.bufferImage.getGraphics();
            this.updateScreen();
            this.paintScreen(g);
            this.rendering = false;
        }
    }

    /**
     * Stops every row's scroll, sets each row to x 120 and sets scrollReset, so the next
     * updateLines gives each row its starting x from its new width.
     */
    private void resetLineScroll() {
        ScheduleCanvas self = this;
        self.scratchIndex = 0;
        while (self.scratchIndex < 10) {
            self.lineScrollActive[self.scratchIndex] = false;
            self.lineX[self.scratchIndex] = 120;
            self.scratchIndex++;
        }
        self.scrollReset = true;
    }

    /**
     * Measures each row: the selected one in titleFont because it is drawn larger, the others in
     * smallFont. After a reset, rows narrower than 240 sit at 120 and wider ones start at width/2.
     */
    private void updateLines(String[] lines) {
        ScheduleCanvas self = this;
        self.scratchIndex = 0;
        while (self.scratchIndex < 10) {
            if (self.scratchIndex == self.selectedIndex) {
                self.lineWidth[self.scratchIndex] = titleFont.stringWidth(lines[self.scratchIndex]);
            } else {
                self.lineWidth[self.scratchIndex] = smallFont.stringWidth(lines[self.scratchIndex]);
            }
            if (self.scrollReset) {
                if (self.lineWidth[self.scratchIndex] < 240) {
                    self.lineX[self.scratchIndex] = 120;
                } else {
                    self.lineX[self.scratchIndex] = self.lineWidth[self.scratchIndex] / 2;
                }
            }
            self.scratchIndex++;
        }
        self.scrollReset = false;
    }

    /**
     * Forgets the pending key so that later checks in this pass or the next one do not act on it.
     */
    private void clearKeys() {
        this.keyCode = 0;
        this.gameAction = 0;
    }

    // --- Screen Transition ---

    // setScreen() -- handles screen ID transitions with state setup.
    // Each transition configures cursor state and pagination so the
    // destination screen starts in a valid initial state.
    public final void setScreen(int toScreen) {
        // fromScreen is read before screenId changes, because most of the setup below depends on
        // which screen is being left.
        int fromScreen = this.screenId;
        // Leaving the day view drops its empty-day flag so that UP and DOWN work on the next
        // screen.
        if (fromScreen == 2) {
            this.noLessons = false;
        }
        // Entering the day view restarts row scrolling.
        if (toScreen == 2) {
            this.resetLineScroll();
        }
        // Returning to settings puts the cursor on the row that opened the screen being left: from
        // 7 row 3, from 8 row 4, from 9 row 5 and from 12 row 6.
        if (toScreen == 3) {
            switch (this.screenId) {
            case 7:
                this.selectedIndex = 3;
                break;
            case 8:
                this.selectedIndex = 4;
                break;
            case 9:
                this.selectedIndex = 5;
                break;
            case 12:
                this.selectedIndex = 6;
                break;
            default:
                break;
            }
        }
        this.screenId = toScreen;
        // The time editor starts at row 2, except when coming back from an error, where the error
        // screen restores the row itself.
        if (toScreen == 9 & fromScreen != 10) {
            this.selectedIndex = 2;
        }
        // The subject list starts at page 0 row 0, unless it is returning from the subject editor,
        // which gets its saved row back and keeps pageOffset.
        if (toScreen == 7) {
            if (fromScreen != 11) {
                this.resetSelection();
            } else {
                this.selectedIndex = this.savedSlot;
            }
            // Coming from the schedule editor turns on pick mode. If entry 1 is empty the cursor
            // jumps to the first named subject; pick-mode row r shows subject r + 1 on its page,
            // so subject 5 gives 4, which is row 4 on page 0.
            if (fromScreen == 8) {
                this.editMode = true;
                if ("".equals(this.subjects[1][0])) {
                    // First subject slot empty: jump to the first existing subject
                    int noSubj = this.findSubject(1, true, true) - 1;
                    this.selectedIndex = noSubj % 10;
                    this.pageOffset = noSubj - this.selectedIndex;
                }
            }
        }
        // From settings the schedule editor starts at Monday, row 0. Coming back from the picker,
        // it returns to the row being filled and leaves pick mode.
        if (toScreen == 8 & fromScreen == 3) {
            this.resetSelection();
        }
        if (toScreen == 8 & fromScreen == 7) {
            this.selectedIndex = this.pendingSlot;
            this.editMode = false;
        }
        // The error screen records where to return to and when it opened, for its timeout.
        if (toScreen == 10) {
            this.errorReturnScreen = fromScreen;
            this.errorTime = System.currentTimeMillis();
        }
        // The subject editor starts at the name row, except when returning from an error.
        if (toScreen == 11 & fromScreen != 10) {
            this.resetSelection();
        }
        if (toScreen == 12) {
            this.resetSelection();
        }
        // The dashboard keeps its cursor when returning from the detail or statistics screen.
        if (toScreen == 13 & fromScreen != 14 & fromScreen != 15) {
            this.resetSelection();
        }
        // Texts are cleared and repaintNeeded is set, so run() does not draw the new screen before
        // an update pass has filled it.
        this.clearFooter();
        this.repaintNeeded = true;
        this.updateCount++;
    }

    /**
     * Default cursor for each screen, read after screenId has changed; screens not listed keep
     * selectedIndex. The subject list also returns to page 0 and the schedule editor to Monday.
     */
    private void resetSelection() {
        switch (this.screenId) {
        case 1:
            this.selectedIndex = 2;
            break;
        case 2:
            this.selectedIndex = 0;
            break;
        case 3:
            this.selectedIndex = 3;
            break;
        case 7:
            this.selectedIndex = 0;
            this.pageOffset = 0;
            break;
        case 8:
            this.selectedIndex = 0;
            this.editorDayIndex = 0;
            break;
        case 9:
            this.selectedIndex = 2;
            break;
        case 11:
            this.selectedIndex = 4;
            break;
        case 12:
            this.selectedIndex = 1;
            break;
        case 13:
            this.selectedIndex = 1;
            break;
        default:
            break;
        }
    }

    // --- Event Handlers ---

    public final void keyPressed(int k) {
        // Stores the key and its game action for the next update pass. keyState 1 tells run() that
        // a fresh key is waiting.
        int ga = this.getGameAction(k);
        this.keyCode = k;
        this.gameAction = ga;
        this.keyState = 1;
    }

    // Long-press keys, active once debug mode is unlocked:
    //   # (35) = fill mock data
    //   * (42) = show debug overlay
    //   0 (48) = hide debug overlay
    public final void keyRepeated(int k) {
        // Repeated keys act only after debugUnlocked has been set on the about screen; other keys
        // are ignored here.
        switch (k) {
        case KEY_POUND:
            // # = generate mock/test data with random values
            if (this.debugUnlocked) {
                // Replaces the in-memory data with random test data. There are no save calls here,
                // so storage is unchanged until an editor saves, and the next reload from storage
                // brings the stored data back.
                ScheduleCanvas self = this;

                // Subject names for mock data
                String[] names = {
                    "Yangi fan", "Rus tili", "Алгебра", "Fizika",
                    "Geografiya", "Geometriya", "Черчение", "Английский язык",
                    "Французкий язык", "Nemis tili", "Технология",
                    "ОБЖ", "Infarmatika", "Kimyo"
                };
                // Teacher first names
                String[] tN = {"Мария", "Наталья", "Марина", "Людмила"};
                // Teacher patronymics
                String[] tP = {"", "Олеговна", "Антоновна", "Александровна"};

                // Clear name, room and teacher of every subject
                self.scratchIndex = 0;
                // Name, room and teacher are cleared; notes are kept.
                while (self.scratchIndex < self.subjects.length) {
                    self.innerIndex = 0;
                    while (self.innerIndex < 3) {
                        self.subjects[self.scratchIndex][self.innerIndex] = "";
                        self.innerIndex++;
                    }
                    self.scratchIndex++;
                }
                self.subjects[0][0] = "Yangi fan";

                // Fill subjects
                self.scratchIndex = 1;
                // Entries 1 to 13 get the listed names. Each one gets a room number from 0 to 499
                // with even odds and a teacher with even odds.
                while (self.scratchIndex < names.length) {
                    self.subjects[self.scratchIndex][0] = names[self.scratchIndex];
                    // Randomly assign room numbers
                    if (self.random.nextInt(2) != 0) {
                        self.subjects[self.scratchIndex][1] = "" + self.random.nextInt(500);
                    }
                    // Randomly assign teachers
                    if (self.random.nextInt(2) != 0) {
                        self.subjects[self.scratchIndex][2] = tN[self.random.nextInt(tN.length)] + " " + tP[self.random.nextInt(tP.length)];
                    }
                    self.scratchIndex++;
                }

                // Fill lesson times
                self.scratchIndex = 0;
                // About half the slots get a random time, zero-padded to HH:MM so that the
                // dashboard can parse it.
                while (self.scratchIndex < self.lessonTimes.length) {
                    self.lessonTimes[self.scratchIndex] = "";
                    // Randomly set some times
                    if (self.random.nextInt(2) != 0) {
                        int mockHour = self.random.nextInt(24);
                        int mockMin = self.random.nextInt(60);
                        String sHr = (mockHour < 10) ? ("0" + mockHour) : ("" + mockHour);
                        String sMn = (mockMin < 10) ? ("0" + mockMin) : ("" + mockMin);
                        self.lessonTimes[self.scratchIndex] = sHr + ":" + sMn;
                    }
                    self.scratchIndex++;
                }

                // Fill schedule slots
                self.scratchIndex = 0;
                // Each slot gets a subject from 1 to 13 with two-in-three odds and is otherwise
                // 999, so only filled entries are referenced.
                while (self.scratchIndex < self.slotSubjectIndex.length) {
                    self.slotSubjectIndex[self.scratchIndex] = 999;
                    if (self.random.nextInt(3) != 0) {
                        self.slotSubjectIndex[self.scratchIndex] = self.random.nextInt(13) + 1;
                    }
                    self.scratchIndex++;
                }

                // Clear pending keys
                self.clearKeys();
            }
            return;
        // * shows the debug overlay and 0 hides it; while shown, the overlay replaces all screen
        // drawing and input handling.
        case KEY_STAR:
            // * = show debug overlay
            if (this.debugUnlocked) {
                this.debugMode = true;
            }
            return;
        case KEY_NUM0:
            // 0 = hide debug overlay
            if (this.debugUnlocked) {
                this.debugMode = false;
            }
            return;
        default:
            return;
        }
    }

    // --- Navigation Helpers ---

    private void openUrl(String url) {
        // A failed request is ignored; when the request returns true, the app exits.
        boolean ok = false;
        try {
            ok = this.midlet.platformRequest(url);
        } catch (Exception ex) {
            // the request failed; stay in the application
        }
        if (ok) {
            this.midlet.exitApp();
        }
    }

    private void exitApp() {
        this.midlet.exitApp();
    }

    // --- Thread Lifecycle ---

    // showNotify/hideNotify -- MIDP lifecycle hooks.
    public final void showNotify() {
        // Starts a new frame thread whenever the canvas is shown. hideNotify clears the thread
        // field, which ends the running loop at its next check.
        this.startThread();
    }

    public final void hideNotify() {
        this.thread = null;
    }

    /**
     * Replacing the thread field also retires any previous loop, because each loop compares itself
     * with this field.
     */
    public final synchronized void startThread() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void run() {
        try {
            Thread currentThread = Thread.currentThread();
            while (currentThread == this.thread) {
                long startTime = System.currentTimeMillis();
                // A fresh key (1) is kept for this pass and marked as seen (2), and it is cleared
                // on the following pass. A press is therefore handled by one pass, unless
                // keyPressed arrives after this check within the same pass.
                if (this.keyState == 1) {
                    this.keyState++;
                } else if (this.keyState == 2) {
                    this.clearKeys();
                    this.keyState = 0;
                }
                // Input and state are updated before painting, and a pass that changed screen
                // skips the paint.
                this.updateScreen();
                if (!this.repaintNeeded) {
                    this.paintScreen(this.graphics);
                    this.flushGraphics();
                }
                // Reload everything after the selected schedule changed
                if (this.scheduleChanged) {
                    // A schedule switch or rename is applied here, outside the update pass. The
                    // choice is stored, then layout, names, weekday, times, lesson length,
                    // subjects and grid are reloaded and any pending key is dropped.
                    ScheduleCanvas self = this;
                    self.saveInt(self.scheduleIndex, "currSchedule");
                    self.initLayout();
                    self.loadSchedules();
                    self.reloadSubjects();
                    self.clearKeys();
                    self.scheduleChanged = false;
                }
                // Frame rate control
                long elapsed = System.currentTimeMillis() - startTime;
                // Waits out the rest of a frame of 1000 / fps milliseconds; for example, with fps
                // 20 a 15 ms pass waits 35 ms. wait needs the object's monitor, hence the
                // synchronized block.
                if (elapsed < 1000 / fps) {
                    synchronized (this) {
                        this.wait(1000 / fps - elapsed);
                    }
                }
            }
        } catch (Exception ex) {
            // the loop ends on any error
        }
    }

    // =========================================================================
    //  MIDP CommandListener -- Handles TextBox OK/Back/Clear buttons
    // =========================================================================
    // Save targets based on screenId:
    //  - Screen 9: lesson time (validated HH:MM)
    //  - Screen 11: subject fields (name/room/teacher)
    //  - Screen 12: schedule name
    //  - Screen 6: notes
    //  - Screen 14: notes (dashboard lesson)
    // =========================================================================
    public final void commandAction(Command cmd, Displayable displayable) {
        // Only commands from the current TextBox are handled. Back returns to the canvas without
        // storing anything.
        if (displayable == this.textBox) {
            if (cmd == this.backCommand) {
                // Cancel: return to canvas without saving
                Display.getDisplay(this.midlet).setCurrent(this);
            }
            // OK stores the text according to the screen that opened the box, since screenId does
            // not change while the box is shown.
            if (cmd == this.okCommand) {
                // OK: save the entered text into the appropriate field
                this.textInput = this.textBox.getString();
                ScheduleCanvas self = this;
                // Validate time format for screen 9
                boolean timeInvalid = false;
                boolean outOfRange = false;
                if (self.screenId == 9) {
                    // An empty entry stores nothing and leaves the old time in place.
                    if (self.textInput.length() > 0) {
                        // Pad a missing leading zero (e.g. "8:30" -> "08:30")
                        if (self.textInput.length() < 5) {
                            // A short entry gets one leading zero, so 8:30 becomes 08:30. Entries
                            // that are still shorter fail the length check below.
                            self.textInput = 0 + self.textInput;
                        }
                        // Anything other than exactly five characters after padding is rejected.
                        if (self.textInput.length() != 5) {
                            // Must be exactly HH:MM (5 chars)
                            self.errorMessage = "";
                            self.setScreen(10);
                            timeInvalid = true;
                        } else if (self.textInput.charAt(2) != ':'
                                & self.textInput.charAt(2) != '.'
                                & self.textInput.charAt(2) != ' ') {
                            // Separator at position 2 must be ':', '.' or ' '
                            if (!"".equals(self.textInput)) {
                                self.errorMessage = "";
                                self.setScreen(10);
                                timeInvalid = true;
                            }
                        } else if (self.textInput.indexOf('-') != -1) {
                            // A minus sign is rejected before parsing because Integer.parseInt
                            // accepts a leading minus, so -1:30 would parse to hour -1 and pass
                            // the range check.
                            self.errorMessage = "";
                            self.setScreen(10);
                            timeInvalid = true;
                        } else {
                            try {
                                if (!"".equals(self.textInput)) {
                                    // Hours must be 0 to 23 and minutes 0 to 59. Non-digits raise
                                    // NumberFormatException, which also leads to the error screen.
                                    int pHour = Integer.parseInt(self.textInput.substring(0, 2));
                                    int pMin = Integer.parseInt(self.textInput.substring(3, 5));
                                    if (pHour > 23 || pMin > 59) {
                                        outOfRange = true;
                                    }
                                }
                            } catch (NumberFormatException ex) {
                                self.errorMessage = "Xato \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435";
                                self.setScreen(10);
                                timeInvalid = true;
                            }
                        }
                        if (outOfRange) {
                            self.errorMessage = "";
                            self.setScreen(10);
                            timeInvalid = true;
                        }
                        if (!timeInvalid) {
                            // Normalize to HH:MM format
                            self.textInput = self.textInput.substring(0, 2) + ":" + self.textInput.substring(3, 5);
                            self.saveString(self.textInput,
                                "c" + self.scheduleIndex + "S" + "scheduleTime" + (self.selectedIndex - 2));
                            self.lessonTimes[self.selectedIndex - 2] = self.textInput;
                        } else {
                            // The row is kept so that the error screen can return to it.
                            self.savedTimeSlot = self.selectedIndex;
                        }
                    }
                } else if (self.screenId == 11) {
                    // Subject field save
                    switch (self.selectedIndex) {
                    // Subject fields change only in memory here. The subject editor's OK soft key
                    // stores them, and its back key restores the backup.
                    case 4:
                        self.subjects[self.editSubjectIndex][0] = self.textInput;
                        break;
                    case 6:
                        self.subjects[self.editSubjectIndex][1] = self.textInput;
                        break;
                    case 8:
                        self.subjects[self.editSubjectIndex][2] = self.textInput;
                        break;
                    default:
                        break;
                    }
                } else if (self.screenId == 12) {
                    // Renaming schedule
                    switch (self.selectedIndex) {
                    case 1:
                        // The new name is stored, and scheduleChanged makes run() reload the
                        // names; scheduleNames itself is not written here.
                        self.saveString(self.textInput, "schedules" + self.scheduleIndex);
                        self.scheduleChanged = true;
                        break;
                    default:
                        break;
                    }
                } else if (self.screenId == 6) {
                    // Notes for day view
                    self.saveString(self.textInput,
                        "c" + self.scheduleIndex + "S" + self.slotSubjectIndex[self.subjectSlot] + "scheduleStuff" + 3);
                    // Notes are stored under the subject's own key (field 3), so every slot that
                    // uses that subject shares them.
                    self.subjects[self.slotSubjectIndex[self.subjectSlot]][3] = self.textInput;
                } else if (self.screenId == 14) {
                    // Notes from clock dashboard
                    switch (self.selectedIndex) {
                    // The dashboard cursor decides whether the current or the next lesson's
                    // subject receives the notes.
                    case 1:
                        self.saveString(self.textInput,
                            "c" + self.scheduleIndex + "S" + self.slotSubjectIndex[self.currentSlot] + "scheduleStuff" + 3);
                        self.subjects[self.slotSubjectIndex[self.currentSlot]][3] = self.textInput;
                        break;
                    case 5:
                        self.saveString(self.textInput,
                            "c" + self.scheduleIndex + "S" + self.slotSubjectIndex[self.nextSlot] + "scheduleStuff" + 3);
                        self.subjects[self.slotSubjectIndex[self.nextSlot]][3] = self.textInput;
                        break;
                    default:
                        break;
                    }
                }
                // Return to canvas; the key that opened the TextBox is not seen again
                self.clearKeys();
                // An update pass runs right away so the canvas has current text, for example the
                // error screen, when it is shown again.
                self.updateScreen();
                self.repaintNeeded = true;
                Display.getDisplay(self.midlet).setCurrent(self);
            }
            if (cmd == this.clearCommand) {
                // The clear command empties the box without closing it.
                this.textBox.setString("");
            }
        }
    }
}
