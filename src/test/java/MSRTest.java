import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import jpos.MSR;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: card swipes on the USB keyboard unit's reader through jpos.MSR. */
public class MSRTest {
    static final Rig rig = new Rig();
    static StandInDevice unit;
    static MSR msr;

    /** One swipe as the unit reports it: type 03, each track between its F1..F4 markers, 03 at the end. */
    static void swipe(String track1, String track2) throws Exception {
        // For track 1 "AB" the hex starts 03F1 4142 F1F2; the fixed tail leaves tracks 3 and 4
        // empty, since nothing sits between F3F3 and F4F4.
        StringBuilder hex = new StringBuilder("03F1");
        for (byte b : track1.getBytes("US-ASCII"))
            hex.append(String.format("%02X", b));
        hex.append("F1F2");
        for (byte b : track2.getBytes("US-ASCII"))
            hex.append(String.format("%02X", b));
        hex.append("F2F3F3F4F403");
        // Sends the hex in pieces of at most 128 digits, which is 64 bytes; Math.min keeps the
        // last, shorter piece inside the string.
        for (int i = 0; i < hex.length(); i += 128)
            unit.send(hex.substring(i, Math.min(hex.length(), i + 128)));
    }

    static void goodSwipe() throws Exception {
        swipe("%B4111111111111111^DOE/JOHN A ^2512101000000000?", ";4111111111111111=2512101000000?");
    }

    @BeforeClass
    public static void openClaimEnable() throws Exception {
        unit = Rig.usb("076C:0204", "*=FA");
        msr = rig.listen(new MSR());
        msr.open("MSR");
        msr.claim(1000);
    }

    @Before
    public void enable() throws Exception {
        msr.setDeviceEnabled(true);
        msr.setAutoDisable(false);
        msr.setDataEventEnabled(true);
        rig.events.clear();
    }

    @AfterClass
    public static void close() throws Exception {
        msr.close();
        unit.close();
    }

    @Test
    public void swipeGivesTracksAndParsedFields() throws Exception {
        goodSwipe();
        rig.next(DataEvent.class);
        assertEquals("B4111111111111111^DOE/JOHN A ^2512101000000000", new String(msr.getTrack1Data()));
        assertEquals("4111111111111111=2512101000000", new String(msr.getTrack2Data()));
        assertEquals("4111111111111111", msr.getAccountNumber());
        assertEquals("DOE", msr.getSurname());
        assertEquals("JOHN", msr.getFirstName());
        assertEquals("2512", msr.getExpirationDate());
        assertEquals("101", msr.getServiceCode());
        // Under JavaPOS, delivering a DataEvent turns data events off, so they are enabled again
        // before the second swipe.
        msr.setDataEventEnabled(true);
        // This swipe has an empty track 2, so the account number checked below can only come from
        // track 1.
        swipe("%B5500000000000004^DOE/JANE ^2612101000?", "");
        rig.next(DataEvent.class);
        assertEquals("account number from track 1 alone", "5500000000000004", msr.getAccountNumber());
    }

    @Test
    public void closeEndsTheServiceThreads() throws Exception {
        msr.close();
        // With the control closed, no thread named EventThread or Pollusbthread may still run.
        assertEquals(0, Rig.alive("EventThread") + Rig.alive("Pollusbthread"));
        msr.open("MSR");
        msr.claim(1000);
    }

    @Test
    public void badTrackGivesAnErrorEvent() throws Exception {
        swipe("E", ";4111111111111111=2512101000000?");
        rig.next(ErrorEvent.class);
    }

    @Test
    public void swipeIsHeldUntilDataEventsAreEnabled() throws Exception {
        msr.setDataEventEnabled(false);
        goodSwipe();
        // No event comes while data events are off, so a fixed wait gives the swipe time to be
        // read and held.
        Thread.sleep(2000);
        assertEquals(1, msr.getDataCount());
        msr.setDataEventEnabled(true);
        rig.next(DataEvent.class);
        // Delivering the held swipe empties the queue.
        assertEquals(0, msr.getDataCount());
    }

    @Test
    public void autoDisableDisablesAfterASwipe() throws Exception {
        msr.setAutoDisable(true);
        goodSwipe();
        rig.next(DataEvent.class);
        assertFalse(msr.getDeviceEnabled());
    }

    @Test
    public void clearInputDropsHeldSwipes() throws Exception {
        msr.setDataEventEnabled(false);
        goodSwipe();
        Thread.sleep(2000);
        assertEquals(1, msr.getDataCount());
        msr.clearInput();
        assertEquals(0, msr.getDataCount());
    }
}
