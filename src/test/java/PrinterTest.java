import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.DirectIOEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 2: the receipt printer through jpos.POSPrinter, StandInDevice as the ESC/POS printer. */
public class PrinterTest {
    /**
     * Starts the JavaPOS escape sequences that printNormal reads from its text.
     */
    static final String ESC = "\u001b";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Rig rig = new Rig();
    StandInDevice printer;
    POSPrinter ptr;

    @Before
    public void openClaimEnable() throws Exception {
        printer = Rig.serial("COM1", "1004=12", "1D2848=37224646464600", "1D4904=04");
        ptr = rig.listen(new POSPrinter());
        ptr.open("POSPrinter");
        ptr.claim(1000);
        ptr.setDeviceEnabled(true);
    }

    @After
    public void close() throws Exception {
        // A test may leave the control closed, for example when open fails in
        // xonXoffFlowControlOpens, so only a control that is still open gets closed here.
        if (ptr.getState() != JposConst.JPOS_S_CLOSED)
            ptr.close();
        printer.close();
    }

    /** What the printer received since the last call, with the status handshake taken off. */
    byte[] printed() throws Exception {
        // Gives the service's writes time to reach the device; clearing afterwards makes the next
        // call return only newer bytes.
        Thread.sleep(300);
        byte[] all = printer.received();
        printer.clearReceived();
        return all;
    }

    /** Skips status updates until this one comes; fails when none comes within 5 s. */
    void awaitStatus(int wanted) throws Exception {
        // Each next call waits up to 5 s and fails the test when nothing comes, so the empty loop
        // either finds the wanted status or fails.
        while (rig.next(StatusUpdateEvent.class).getStatus() != wanted)
            ;
    }

    static boolean contains(byte[] data, String hex) {
        return count(data, hex) > 0;
    }

    static int count(byte[] data, String hex) {
        int n = 0;
        // The search resumes one byte after each match, so overlapping matches count: part 1B1B in
        // 1B1B1B is found at 0 and 1, giving 2.
        for (int i = indexOf(data, StandInDevice.hex(hex), 0); i >= 0; i = indexOf(data, StandInDevice.hex(hex), i + 1))
            n++;
        return n;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        // Tries each start that leaves room for the whole part and moves to the next start at the
        // first differing byte; -1 means no match.
        outer: for (int i = from; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    @Test
    public void enableDoesTheStatusHandshake() throws Exception {
        byte[] got = printed();
        // Later searches start at the reset, so the status queries must come after it and the
        // automatic status command after the last query.
        int reset = indexOf(got, StandInDevice.hex("1B40"), 0);
        int last = indexOf(got, StandInDevice.hex("100404"), reset);
        assertTrue(reset >= 0 && indexOf(got, StandInDevice.hex("100401"), reset) > reset && last > reset);
        assertTrue("automatic status back", indexOf(got, StandInDevice.hex("1D61"), last) > last);
        assertEquals(StatusUpdateEvent.class, rig.next(StatusUpdateEvent.class).getClass());
    }

    @Test
    public void printNormalTurnsEscapeSequencesIntoCommands() throws Exception {
        printed();
        ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Bold" + ESC + "|2C" + "Wide" + ESC + "|cA"
                + "Mid" + ESC + "|N" + "Plain\n" + ESC + "|fP");
        byte[] got = printed();
        assertTrue(contains(got, "1B4501") && contains(got, "1D2110") && contains(got, "426F6C64"));
        assertTrue(contains(got, "1B6131") && contains(got, "4D6964") && contains(got, "506C61696E0A"));
        // Each of these must not appear anywhere in the output.
        assertFalse("underline left on by a reset", contains(got, "1B2D01"));
        assertFalse("empty buffer sent", contains(got, "0000000000000000"));
        // Counted across both cut commands, so the one cut asked for at the end of the text must
        // produce exactly one of them.
        assertEquals("one cut", 1, count(got, "1B69") + count(got, "1B6D"));
    }

    @Test
    public void cutPaperCuts() throws Exception {
        printed();
        ptr.cutPaper(100);
        assertTrue(contains(printed(), "1B69"));
    }

    @Test
    public void printBarCodeSendsTheSymbol() throws Exception {
        printed();
        ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT, "123456789012", POSPrinterConst.PTR_BCS_EAN13, 80, 2,
                POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
        byte[] got = printed();
        assertTrue(contains(got, "1D6B") && contains(got, "313233343536373839303132"));
        // Passes 300 as the alignment where a constant went before, so it is used as a left margin
        // in dots.
        ptr.printBarCode(POSPrinterConst.PTR_S_RECEIPT, "123456789012", POSPrinterConst.PTR_BCS_EAN13, 80, 2, 300,
                POSPrinterConst.PTR_BC_TEXT_BELOW);
        // 300 is 0x012C, sent low byte first as 2C 01 after the margin command.
        assertTrue("left margin 300 = 2C 01", contains(printed(), "1D4C2C01"));
    }

    File image(String name, String format, int rgb) throws Exception {
        // Fills all 16 by 8 pixels with one colour, so rgb 0 gives an all-black image and 0xffffff
        // an all-white one.
        BufferedImage img = new BufferedImage(16, 8, format.equals("bmp") ? BufferedImage.TYPE_BYTE_BINARY
                : BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 8; y++)
                img.setRGB(x, y, rgb);
        File f = new File(folder.getRoot(), name);
        // ImageIO.write returns false when it has no writer for the format.
        assertTrue(ImageIO.write(img, format, f));
        return f;
    }

    @Test
    public void printBitmapDownloadsEachFileAsDots() throws Exception {
        // The file is deleted first so a copy left from an earlier run cannot fail the check
        // below.
        File dump = new File("c:\\testaaa3.txt");
        dump.delete();
        printed();
        ptr.printBitmap(POSPrinterConst.PTR_S_RECEIPT, image("black.bmp", "bmp", 0).getPath(),
                POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT);
        byte[] got = printed();
        // The 16 FF bytes are the 128 black dots of the 16 by 8 image at one bit per dot.
        assertTrue(contains(got, "1D2A0201" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF") && contains(got, "1D2F00"));
        assertFalse("debug dump written", dump.exists());
        ptr.printBitmap(POSPrinterConst.PTR_S_RECEIPT, image("white.bmp", "bmp", 0xffffff).getPath(),
                POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT);
        // All-zero dots prove the white file was printed rather than the black one again.
        assertTrue("the second file printed", contains(printed(), "1D2A0201" + "00000000000000000000000000000000"));
        for (String f : new String[] { "gif", "jpg" }) {
            // ImageIO names the jpg format "jpeg"; the file keeps the .jpg name.
            ptr.printBitmap(POSPrinterConst.PTR_S_RECEIPT, image("black." + f, f.equals("jpg") ? "jpeg" : f, 0).getPath(),
                    POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT);
            assertTrue(f, contains(printed(), "1D2A0201" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
        }
    }

    @Test
    public void bitmapSlotsPrintTheirCurrentFile() throws Exception {
        ptr.setBitmap(1, POSPrinterConst.PTR_S_RECEIPT, image("black.bmp", "bmp", 0).getPath(),
                POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT);
        printed();
        // The escape sequence prints the bitmap stored in slot 1.
        ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|1LD");
        assertTrue(contains(printed(), "1D2A0201" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
        ptr.setBitmap(1, POSPrinterConst.PTR_S_RECEIPT, image("white.bmp", "bmp", 0xffffff).getPath(),
                POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT);
        ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|1B");
        // After slot 1 is set to the white file, printing the slot must use that file, not the
        // earlier one.
        assertTrue("the slot's new file", contains(printed(), "1D2A0201" + "00000000000000000000000000000000"));
    }

    /**
     * The timeout fails the test if a failed print leaves the control waiting.
     */
    @Test(timeout = 20000)
    public void aFailedPrintLeavesThePrinterUsable() throws Exception {
        try {
            ptr.printBitmap(POSPrinterConst.PTR_S_RECEIPT, new File(folder.getRoot(), "none.bmp").getPath(),
                    POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT);
            fail("printed a missing file");
        } catch (JposException e) {
        }
        printed();
        ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "After\n");
        // A plain print after the failure must still reach the printer.
        assertTrue(contains(printed(), "41667465720A"));
    }

    @Test
    public void asyncPrintEndsInOutputComplete() throws Exception {
        ptr.setAsyncMode(true);
        ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Async\n");
        // The output ID of the async request must match the one in its OutputCompleteEvent.
        int id = ptr.getOutputID();
        assertEquals(id, rig.next(OutputCompleteEvent.class).getOutputID());
        assertTrue(contains(printed(), "4173796E630A"));
    }

    @Test
    public void transactionPrintsAtTheEnd() throws Exception {
        ptr.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_TRANSACTION);
        ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Held\n");
        // While the transaction is open, the text is held rather than sent.
        assertFalse(contains(printed(), "48656C640A"));
        ptr.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_NORMAL);
        byte[] got = printed();
        // Ending the transaction sends the held text along with a further command, and an
        // OutputCompleteEvent follows.
        assertTrue(contains(got, "48656C640A") && contains(got, "1D28480600303046464646"));
        rig.next(OutputCompleteEvent.class);
    }

    @Test
    public void transactionEndWithNoAnswerTimesOut() throws Exception {
        close();
        // The new device has only the first reply rule, so it never answers the command sent when
        // the transaction ends, and ending must fail with a timeout.
        printer = Rig.serial("COM1", "1004=12");
        ptr.open("POSPrinter");
        ptr.claim(1000);
        ptr.setDeviceEnabled(true);
        ptr.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_TRANSACTION);
        ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Held\n");
        try {
            ptr.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_NORMAL);
            fail("no answer, yet it ended");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
        }
    }

    @Test
    public void nearEndStillPrints() throws Exception {
        rig.events.clear();
        // Raw status bytes from the device; the control must report receipt paper near its end,
        // and printing must still go on.
        printer.send("10000300");
        awaitStatus(POSPrinterConst.PTR_SUE_REC_NEAREMPTY);
        printed();
        ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Near\n");
        assertTrue(contains(printed(), "4E6561720A"));
    }

    @Test
    public void fiftySixColumnsKeepTheirFontThroughNormal() throws Exception {
        printed();
        ptr.setRecLineChars(56);
        // Setting 56 characters per line sends a font command, and the following normal escape
        // must not switch the font back.
        assertTrue(contains(printed(), "1B2101"));
        ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|N" + "x\n");
        assertFalse(contains(printed(), "1B2100"));
    }

    @Test
    public void aWriteToAGonePrinterFails() throws Exception {
        printer.close();
        // Gives the control time to see the device gone before writing.
        Thread.sleep(300);
        try {
            // Either print may be the one that fails; the test fails only when both succeed.
            ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Lost" + ESC + "|N" + "\n");
            ptr.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC" + "Lost" + ESC + "|N" + "\n");
            fail("printed to a printer that is gone");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_FAILURE, e.getErrorCode());
        }
    }

    @Test
    public void statusPacketsGiveStatusUpdates() throws Exception {
        rig.events.clear();
        // The first byte is not part of a frame; the control must skip it and still report the
        // cover open from the frame after it.
        printer.send("108830000000");
        assertEquals("a frame after a bad byte", POSPrinterConst.PTR_SUE_COVER_OPEN,
                rig.next(StatusUpdateEvent.class).getStatus());
        printer.send("10000C00");
        awaitStatus(POSPrinterConst.PTR_SUE_REC_EMPTY);
        // The empty status must also show in the control's property.
        assertTrue(ptr.getRecEmpty());
    }

    @Test
    public void directIOReadsTheIdAndSendsCommands() throws Exception {
        ptr.directIO(4, new int[1], new StringBuffer());
        DirectIOEvent e = rig.next(DirectIOEvent.class);
        assertEquals(4, e.getEventNumber());
        assertEquals(4, e.getData());
        printed();
        // 30 is 0x1E, the byte the test looks for in the output.
        ptr.directIO(30, new int[1], null);
        assertTrue(contains(printed(), "1E"));
    }

    @Test
    public void checkHealthPrintsItsPage() throws Exception {
        printed();
        ptr.checkHealth(JposConst.JPOS_CH_EXTERNAL);
        byte[] got = printed();
        // The health page must carry its text and a 0C byte.
        assertTrue(contains(got, "436865636B4865616C74682045787465726E616C") && contains(got, "0C"));
    }

    @Test
    public void mapModeSetsTheNewUnits() throws Exception {
        ptr.setMapMode(POSPrinterConst.PTR_MM_METRIC);
        // The line height must be reported in metric units after the change.
        assertEquals(339, ptr.getRecLineHeight());
    }

    @Test
    public void xonXoffFlowControlOpens() throws Exception {
        ptr.close();
        JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry("POSPrinter");
        // The registry entry is set back in the finally block, so later opens use no flow control
        // even if this open throws.
        entry.modifyPropertyValue("flowControl", "Xon/Xoff");
        try {
            ptr.open("POSPrinter");
        } finally {
            entry.modifyPropertyValue("flowControl", "None");
        }
    }
}
