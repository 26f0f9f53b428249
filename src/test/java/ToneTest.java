import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jpos.JposConst;
import jpos.ToneIndicator;
import jpos.events.OutputCompleteEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: the beeper of the USB keyboard unit through jpos.ToneIndicator. */
public class ToneTest {
    static final Rig rig = new Rig();
    static StandInDevice unit;
    static ToneIndicator tone;

    @BeforeClass
    public static void openClaimEnable() throws Exception {
        unit = Rig.usb("1900:2000", "*=FA");
        tone = rig.listen(new ToneIndicator());
        tone.open("ToneIndicator");
        tone.claim(1000);
        tone.setDeviceEnabled(true);
    }

    @AfterClass
    public static void close() throws Exception {
        tone.close();
        unit.close();
    }

    /**
     * Reading also clears, so a call before an action drops older reports and the next call counts
     * only new ones.
     */
    int toneReports() {
        byte[] got = unit.received();
        unit.clearReceived();
        int n = 0;
        // Steps through whole reports; a shorter block left at the end is skipped.
        for (int i = 0; i + StandInDevice.REPORT <= got.length; i += StandInDevice.REPORT)
            if ((got[i] & 0xff) == 0xE5 && got[i + 1] == 0x47)
                n++;
        return n;
    }

    @Test
    public void soundSendsTheToneReports() throws Exception {
        toneReports();
        tone.setAsyncMode(false);
        tone.sound(2, 100);
        Thread.sleep(300);
        // Two cycles should give at least two tone reports.
        assertTrue(toneReports() >= 2);
    }

    @Test
    public void asyncSoundEndsInOutputComplete() throws Exception {
        tone.setAsyncMode(true);
        tone.sound(1, 0);
        int id = rig.next(OutputCompleteEvent.class).getOutputID();
        assertEquals(tone.getOutputID(), id);
        tone.setAsyncMode(false);
        Thread.sleep(300); // the player ends its job just after the event
    }

    @Test
    public void soundImmediatePlaysOneCycle() throws Exception {
        toneReports();
        tone.soundImmediate();
        // Waits up to 3 s for the first tone report.
        assertTrue(unit.waitFor(StandInDevice.hex("E547"), 3000));
    }

    @Test
    public void foreverRepeatsUntilClearOutput() throws Exception {
        tone.setAsyncMode(true);
        toneReports();
        // JPOS_FOREVER repeats until cleared; 1.5 s of repeating must give more than four reports.
        tone.sound(JposConst.JPOS_FOREVER, 0);
        Thread.sleep(1500);
        tone.clearOutput();
        assertTrue(toneReports() > 4);
        tone.setAsyncMode(false);
        Thread.sleep(300);
    }

    @Test
    public void clearOutputDropsQueuedSounds() throws Exception {
        tone.setAsyncMode(true);
        // Fifty cycles 200 ms apart would run about 10 s; clearing right away must stop them.
        tone.sound(50, 200);
        tone.clearOutput();
        Thread.sleep(1500);
        // Drops reports sent before the clear took effect, so the second count sees only later
        // ones, which must be zero.
        toneReports();
        Thread.sleep(1500);
        assertEquals(0, toneReports());
        tone.setAsyncMode(false);
    }
}
