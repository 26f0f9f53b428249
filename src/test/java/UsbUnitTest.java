import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jpos.JposException;
import jpos.Keylock;
import jpos.POSKeyboard;

import org.junit.Test;

/** The shared USB keyboard unit (Usbkbdll, FindUSB) as the services reach it. */
public class UsbUnitTest {

    @Test(timeout = 30000)
    public void openExchangesCommandReportsAndCloseReturns() throws Exception {
        StandInDevice unit = Rig.usb("1900:2000", "E54D=FA/01", "*=FA");
        Keylock lock = new Keylock();
        lock.open("Keylock");
        lock.claim(1000);
        lock.setDeviceEnabled(true);
        // ISO-8859-1 maps each received byte to one character, so byte sequences can be searched
        // as text.
        String got = new String(unit.received(), "ISO-8859-1");
        assertTrue(got.contains("\u00e5E") && got.contains("\u00e5M"));
        lock.close();
        unit.close();
    }

    @Test(timeout = 30000)
    public void openWithNoDeviceGivesTheServiceError() throws Exception {
        System.clearProperty("peltanex.usb");
        try {
            new POSKeyboard().open("POSKeyboard");
            fail("opened with no device attached");
        } catch (JposException e) {
            assertEquals("Can't Find USB Device", e.getMessage());
        }
    }
}
