import static org.junit.Assert.assertEquals;

import jpos.POSKeyboard;
import jpos.events.DataEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: key presses on the USB keyboard unit through jpos.POSKeyboard, keys mapped by keydata.txt. */
public class POSKeyboardTest {
    static final Rig rig = new Rig();
    static StandInDevice unit;
    static POSKeyboard kbd;

    @BeforeClass
    public static void openClaimEnable() throws Exception {
        unit = Rig.usb("1900:2000", "*=FA");
        kbd = rig.listen(new POSKeyboard());
        kbd.open("POSKeyboard");
        kbd.claim(1000);
        kbd.setDeviceEnabled(true);
    }

    @AfterClass
    public static void close() throws Exception {
        kbd.close();
        unit.close();
    }

    @Test
    public void keyPressGivesItsKeyData() throws Exception {
        kbd.setDataEventEnabled(true);
        // The control must map this report to key data 2.
        unit.send("0108");
        rig.next(DataEvent.class);
        assertEquals(2, kbd.getPOSKeyData());
    }

    @Test
    public void closeEndsTheServiceThreads() throws Exception {
        kbd.close();
        assertEquals(0, Rig.alive("EventThread") + Rig.alive("Pollusbthread"));
        kbd.open("POSKeyboard");
        kbd.claim(1000);
        kbd.setDeviceEnabled(true);
    }

    @Test
    public void keysHeldWhileDisabledComeInOrder() throws Exception {
        kbd.setDataEventEnabled(false);
        unit.send("0110");
        unit.send("0118");
        // Nothing is delivered while data events are off, so a fixed wait lets both reports arrive
        // and be held.
        Thread.sleep(2000);
        assertEquals(2, kbd.getDataCount());
        kbd.setDataEventEnabled(true);
        rig.next(DataEvent.class);
        assertEquals(3, kbd.getPOSKeyData());
        // Delivering a DataEvent turns data events off again, so each held key needs its own
        // enable; the keys must come in the order sent.
        kbd.setDataEventEnabled(true);
        rig.next(DataEvent.class);
        assertEquals(4, kbd.getPOSKeyData());
    }
}
