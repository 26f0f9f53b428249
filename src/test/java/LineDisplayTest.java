import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jpos.LineDisplay;
import jpos.LineDisplayConst;
import jpos.config.JposEntry;
import jpos.events.DirectIOEvent;
import jpos.loader.JposServiceLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 4: the customer display through jpos.LineDisplay, StandInDevice as a CD7220. */
public class LineDisplayTest {
    final Rig rig = new Rig();
    StandInDevice display;
    LineDisplay disp;

    @Before
    public void openClaimEnable() throws Exception {
        display = Rig.serial("COM3", "1B53=43443732323020563120323031323334/0D");
        disp = rig.listen(new LineDisplay());
        disp.open("LineDisplay");
        disp.claim(1000);
        disp.setDeviceEnabled(true);
        disp.clearText();
        shown();
    }

    @After
    public void close() throws Exception {
        disp.setDeviceEnabled(false);
        disp.release();
        disp.close();
        display.close();
    }

    /** What the display received since the last call, as text. */
    String shown() throws Exception {
        Thread.sleep(200);
        String s = new String(display.received(), "ISO-8859-1");
        display.clearReceived();
        return s;
    }

    @Test
    public void textGoesToTheCursorAndToAPosition() throws Exception {
        disp.displayText("Hello", LineDisplayConst.DISP_DT_NORMAL);
        assertTrue(shown().contains("Hello"));
        disp.displayTextAt(1, 2, "World", LineDisplayConst.DISP_DT_NORMAL);
        String s = shown();
        assertTrue(s.contains("\u001bl\u0001\u0002") && s.contains("  World"));
        disp.clearText();
        assertTrue(shown().contains("\u001bl\u0001\u0002                    "));
    }

    @Test
    public void windowsAreCreatedSwitchedAndDestroyed() throws Exception {
        disp.createWindow(0, 0, 1, 10, 1, 10);
        assertEquals(1, disp.getCurrentWindow());
        disp.displayText("Win", LineDisplayConst.DISP_DT_NORMAL);
        disp.setCurrentWindow(0);
        assertEquals(0, disp.getCurrentWindow());
        disp.refreshWindow(0);
        disp.setCurrentWindow(1);
        disp.destroyWindow();
        assertEquals(0, disp.getCurrentWindow());
    }

    @Test
    public void eachWindowKeepsItsOwnTextAndReadsItAtTheCursor() throws Exception {
        int[] c = new int[1];
        disp.displayText("Zero", LineDisplayConst.DISP_DT_NORMAL);
        disp.createWindow(1, 10, 1, 10, 1, 10);
        disp.displayText("Win", LineDisplayConst.DISP_DT_NORMAL);
        disp.setCursorColumn(0);
        disp.readCharacterAtCursor(c);
        assertEquals('W', c[0]);
        disp.setCurrentWindow(0);
        disp.setCursorColumn(0);
        disp.readCharacterAtCursor(c);
        assertEquals('Z', c[0]);
    }

    @Test
    public void claimWhileClaimedWaitsAndKeepsTheClaim() throws Exception {
        disp.claim(100);
        assertTrue(disp.getClaimed());
    }

    @Test
    public void scrollUpMovesTheBottomRowUp() throws Exception {
        disp.displayTextAt(1, 0, "Bottom", LineDisplayConst.DISP_DT_NORMAL);
        shown();
        disp.scrollText(LineDisplayConst.DISP_ST_UP, 1);
        String s = shown();
        assertTrue(s.indexOf("Bottom") >= 0 && s.indexOf("Bottom") < s.indexOf("\u001bl\u0001\u0002"));
    }

    @Test
    public void cursorTypeAndPositionAreSent() throws Exception {
        disp.setCursorType(LineDisplayConst.DISP_CT_UNDERLINE);
        disp.setCursorRow(1);
        disp.setCursorColumn(3);
        String s = shown();
        assertTrue(s.contains("\u001b_\u0001") && s.contains("\u001bl\u0004\u0002"));
        assertEquals(1, disp.getCursorRow());
    }

    @Test
    public void blinkRateBrightnessAndCharacterSetAreSentAndKept() throws Exception {
        disp.setBlinkRate(500);
        disp.setDeviceBrightness(100);
        disp.setCharacterSet(858);
        assertEquals("\u001bH\u0004\u001b*\u0004\u001bcP", shown());
        assertEquals(500, disp.getBlinkRate());
        assertEquals(100, disp.getDeviceBrightness());
        assertEquals(858, disp.getCharacterSet());
    }

    @Test
    public void directIOReadsTheDisplayId() throws Exception {
        disp.directIO(0, new int[1], null);
        DirectIOEvent e = rig.next(DirectIOEvent.class);
        assertEquals(16, e.getData());
        assertTrue(e.getObject().toString().startsWith("CD7220 V1 201234"));
    }

    @Test
    public void readIdWithNoReplyStopsPollingAtClose() throws Exception {
        close();
        display = Rig.serial("COM3");
        disp.open("LineDisplay");
        disp.claim(1000);
        disp.setDeviceEnabled(true);
        disp.directIO(0, new int[1], null);
        disp.directIO(0, new int[1], null);
        close();
        Thread.sleep(300);
        assertEquals("read-id timers left polling", 0, Rig.alive("Timer-\\d+"));
        openClaimEnable();
    }

    @Test
    public void hardwareFlowControlOpens() throws Exception {
        close();
        display = Rig.serial("COM3");
        JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry("LineDisplay");
        entry.modifyPropertyValue("flowControl", "Hardware");
        try {
            disp.open("LineDisplay");
        } finally {
            entry.modifyPropertyValue("flowControl", "None");
        }
        disp.claim(1000);
        disp.setDeviceEnabled(true);
    }
}
