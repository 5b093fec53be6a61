/*
 * Checks the static record helpers of BaseCanvas: a name never saved reads as 0 or as the empty
 * string, and each save replaces the value kept under its name.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BaseCanvasTest {
    /**
     * Counts the records of a store that must already exist; passing false to openRecordStore
     * makes the open fail instead of creating an empty store.
     */
    private static int records(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        int count = store.getNumRecords();
        store.closeRecordStore();
        return count;
    }

    @Test
    public void recordHelpersKeepOneValueAStore() throws Exception {
        // Starting gives a new host with empty in-memory record stores, so no name has been saved
        // yet.
        RunningApp.start();
        assertEquals(0, BaseCanvas.loadInt("never saved"));
        assertEquals("", BaseCanvas.loadString("never saved"));
        BaseCanvas.saveInt(7, "number");
        BaseCanvas.saveInt(-300, "number");
        assertEquals(-300, BaseCanvas.loadInt("number"));
        // Two saves under one name still leave a single record, so a save overwrites rather than
        // appends.
        assertEquals(1, records("number"));
        BaseCanvas.saveString("Chorshanba", "text");
        BaseCanvas.saveString("Shanba - учебный", "text");
        assertEquals("Shanba - учебный", BaseCanvas.loadString("text"));
        assertEquals(1, records("text"));
    }
}
