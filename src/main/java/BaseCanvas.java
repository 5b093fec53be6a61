/*
 * Provides a GameCanvas base laid out for a fixed 240 by 320 screen: drawing helpers for a footer
 * with the current time, a box around a centred label, paired side markers and up and down arrows,
 * plus static helpers that keep one int or one string in record 1 of a named record store. The
 * constructor sets the fonts and geometry once and the drawing methods only read them, except
 * drawHighlight, which also writes textX.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class BaseCanvas extends GameCanvas {
    public String message;
    public int fps;

    public boolean running;

    /**
     * Left x of the label last boxed by drawHighlight; overwritten on every call.
     */
    public int textX;
    public int boxMargin;
    public int lineHeight;
    public int boxPadding;

    /**
     * Marker geometry: x values are measured from the left edge and mirrored as 240 minus x for
     * the right marker; y values are offsets subtracted from the row's baseline.
     */
    private int hatchOuterX;
    private int hatchInnerX;
    private int tickTopY;
    private int tickBottomY;
    private int tickGap;

    /**
     * Arrow geometry: absolute y of each arrow's base line, the tip's distance from the base, and
     * half the base width, all centred on x 120.
     */
    private int arrowTopY;
    private int arrowBottomY;
    private int arrowHeight;
    private int arrowHalfWidth;

    public final Font smallFont;
    public final Font boldFont;
    public final Font mediumFont;

    private int backgroundColor;
    private Font currentFont;
    public Font titleFont;

    public Random random;

    public BaseCanvas() {
        super(false);
        message = "";
        fps = 30;
        running = false;
        textX = 0;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        random = new Random();
        // The same colour is written as a literal in clearScreen, and drawFooter draws its text in
        // this colour.
        backgroundColor = 0x34359f;
        currentFont = smallFont;
        titleFont = boldFont;
        boxMargin = 3;
        lineHeight = 13;
        boxPadding = 4;
        hatchOuterX = 40;
        hatchInnerX = 50;
        tickTopY = 8;
        tickBottomY = 5;
        tickGap = 2;
        arrowTopY = 50;
        arrowBottomY = 260;
        arrowHeight = 10;
        arrowHalfWidth = 5;
    }

    public static void applyStyle(Graphics g, int color, Font font) {
        g.setColor(color);
        g.setFont(font);
    }

    /**
     * Draws both labels and the time on the baseline at y 316. Date.toString gives the day name,
     * month and day before hh:mm:ss, so characters 11 to 15 are the hh:mm part, such as 14:07,
     * centred at x 120.
     */
    public final void drawFooter(Graphics g, String leftText, String rightText) {
        g.setColor(backgroundColor);
        g.setFont(currentFont);
        g.drawString(leftText, 3, 316, Graphics.BASELINE | Graphics.LEFT);
        g.drawString(rightText, 237, 316, Graphics.BASELINE | Graphics.RIGHT);
        String time = new Date().toString();
        drawText(g, time.substring(11, 16), 120, 316);
    }

    /**
     * Centres the box on x 120 from titleFont widths, so the label must be drawn in titleFont to
     * fit. For a label 60 wide, textX is 90, the box starts at 87 and is 240 - 180 + 6 = 66 wide,
     * and it runs from 13 above the baseline to 4 below. index must be valid in both arrays.
     */
    public final void drawHighlight(Graphics g, int index, String[] labels, int[] ys) {
        textX = 120 - titleFont.stringWidth(labels[index]) / 2;
        g.drawRect(textX - boxMargin, ys[index] - lineHeight,
            240 - (textX << 1) + (boxMargin << 1), lineHeight + boxPadding);
    }

    public final void drawSideArrows(Graphics g, int y) {
        drawLeftArrow(g, y);
        drawRightArrow(g, y);
    }

    /**
     * Draws a triangle with its vertical side at x 50, from 8 to 2 above y, and its tip at x 40, 5
     * above y, so it points left.
     */
    public final void drawLeftArrow(Graphics g, int y) {
        g.drawLine(hatchInnerX, y - tickTopY, hatchInnerX, y - tickGap);
        g.drawLine(hatchOuterX, y - tickBottomY, hatchInnerX, y - tickTopY);
        g.drawLine(hatchOuterX, y - tickBottomY, hatchInnerX, y - tickGap);
    }

    /**
     * Mirror of drawLeftArrow: vertical side at x 190 and tip at x 200, pointing right.
     */
    public final void drawRightArrow(Graphics g, int y) {
        g.drawLine(240 - hatchInnerX, y - tickTopY, 240 - hatchInnerX, y - tickGap);
        g.drawLine(240 - hatchOuterX, y - tickBottomY, 240 - hatchInnerX, y - tickTopY);
        g.drawLine(240 - hatchOuterX, y - tickBottomY, 240 - hatchInnerX, y - tickGap);
    }

    /**
     * Triangle with its base from x 115 to 125 at y 50 and its tip at y 40, pointing up.
     */
    public final void drawTopArrow(Graphics g) {
        g.drawLine(120 - arrowHalfWidth, arrowTopY, 120 + arrowHalfWidth, arrowTopY);
        g.drawLine(120 - arrowHalfWidth, arrowTopY, 120, arrowTopY - arrowHeight);
        g.drawLine(120 + arrowHalfWidth, arrowTopY, 120, arrowTopY - arrowHeight);
    }

    /**
     * Same shape based at y 260 with its tip at y 270, pointing down.
     */
    public final void drawBottomArrow(Graphics g) {
        g.drawLine(120 - arrowHalfWidth, arrowBottomY, 120 + arrowHalfWidth, arrowBottomY);
        g.drawLine(120 - arrowHalfWidth, arrowBottomY, 120, arrowBottomY + arrowHeight);
        g.drawLine(120 + arrowHalfWidth, arrowBottomY, 120, arrowBottomY + arrowHeight);
    }

    public static void drawImage(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, Graphics.VCENTER | Graphics.HCENTER);
    }

    public static void drawText(Graphics g, String text, int x, int y) {
        g.drawString(text, x, y, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * Fills the whole 240 by 320 area with the background colour given as a literal, not read from
     * backgroundColor.
     */
    public static void clearScreen(Graphics g) {
        g.setColor(0x34359f);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Writes the value as four big-endian bytes. The first save adds record 1, since record IDs in
     * a new store start at 1, and later saves overwrite it, so a store keeps one value. Any
     * exception ends the method without being reported.
     */
    public static void saveInt(int value, String recordStoreName) {
        try {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(output);
            dataOut.writeInt(value);
            byte[] data = output.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            dataOut.close();
            output.close();
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
    }

    /**
     * Opens without creating, so a store never saved throws and 0 is returned; a stored 0 and a
     * missing store look the same. The record must come from saveInt, since readInt takes its
     * first four bytes as they are.
     */
    public static int loadInt(String recordStoreName) {
        int value = 0;
        try {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, false);
            byte[] data = store.getRecord(1);
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(input);
            value = dataIn.readInt();
            dataIn.close();
            input.close();
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
        return value;
    }

    /**
     * writeUTF stores a two-byte length and then modified UTF-8, so a null value or one encoding
     * to more than 65535 bytes throws and nothing is saved.
     */
    public static void saveString(String value, String recordStoreName) {
        try {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(output);
            dataOut.writeUTF(value);
            byte[] data = output.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            dataOut.close();
            output.close();
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
    }

    /**
     * Returns an empty string when the store is missing or unreadable, so an empty saved string
     * cannot be told apart from none.
     */
    public static String loadString(String recordStoreName) {
        String value = "";
        try {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, false);
            byte[] data = store.getRecord(1);
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(input);
            value = dataIn.readUTF();
            dataIn.close();
            input.close();
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
        return value;
    }
}
