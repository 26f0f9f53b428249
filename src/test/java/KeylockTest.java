/*
 * Tests the keylock through jpos.Keylock against the StandInDevice that Rig.usb sets up. All the
 * tests share one control, which is opened, claimed and enabled once before them and closed once
 * after them. turnLater sends a key turn from another thread, so a waitForKeylockChange call in
 * the test thread is already blocked when the turn arrives. Any test that closes the control must
 * reopen it for the tests after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jpos.JposConst;
import jpos.JposException;
import jpos.Keylock;
import jpos.KeylockConst;
import jpos.events.StatusUpdateEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: the keylock of the USB keyboard unit through jpos.Keylock. */
public class KeylockTest {
    static final Rig rig = new Rig();
    static StandInDevice unit;
    static Keylock lock;
    static int positionAtOpen;

    @BeforeClass
    public static void openClaimEnable() throws Exception {
        unit = Rig.usb("1900:2000", "E54D=FA/01", "*=FA");
        lock = rig.listen(new Keylock());
        lock.open("Keylock");
        lock.claim(1000);
        lock.setDeviceEnabled(true);
        // The position is read once here, because other tests turn the key and JUnit does not fix
        // the order of the tests.
        positionAtOpen = lock.getKeyPosition();
    }

    @AfterClass
    public static void close() throws Exception {
        lock.close();
        unit.close();
    }

    @Test
    public void turningTheKeyReportsItsPosition() throws Exception {
        assertEquals("position the unit answered at open", KeylockConst.LOCK_KP_LOCK, positionAtOpen);
        // Clearing the events first makes the next StatusUpdateEvent the one from this turn.
        rig.events.clear();
        // The same message form that turnLater uses: "0203" turns the key to position 3, which is
        // expected to read as LOCK_KP_SUPR.
        unit.send("0203");
        assertEquals(KeylockConst.LOCK_KP_SUPR, rig.next(StatusUpdateEvent.class).getStatus());
        assertEquals(KeylockConst.LOCK_KP_SUPR, lock.getKeyPosition());
    }

    /** Turns the key to the position after a while, from another thread. */
    static void turnLater(final int position) {
        new Thread() {
            public void run() {
                try {
                    // The 600 ms delay lets the caller's wait begin before the turn is sent.
                    Thread.sleep(600);
                    // The position is written as two hex digits, e.g. 4 gives "0204".
                    unit.send(String.format("02%02X", position));
                } catch (Exception e) {
                }
            }
        }.start();
    }

    static void assertTimesOut(int position, int timeout) {
        try {
            lock.waitForKeylockChange(position, timeout);
            fail("no turn, yet it returned");
        } catch (JposException e) {
            // Only a JposException with JPOS_E_TIMEOUT passes; any other error code fails the
            // test.
            assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
        }
    }

    @Test(timeout = 20000)
    public void waitForKeylockChangeReturnsOnATurnAndTimesOutWithout() throws Exception {
        turnLater(4);
        lock.waitForKeylockChange(4, JposConst.JPOS_FOREVER);
        assertEquals(4, lock.getKeyPosition());
        // With the key at 4 and no further turn, a wait for LOCK_KP_NORM must end with a timeout
        // after 600 ms.
        assertTimesOut(KeylockConst.LOCK_KP_NORM, 600);
    }

    @Test
    public void waitForAnyChangeIgnoresTheSamePosition() throws Exception {
        // A turn to the current position does not count as a change for LOCK_KP_ANY, so the 1500
        // ms wait must time out.
        turnLater(lock.getKeyPosition());
        assertTimesOut(KeylockConst.LOCK_KP_ANY, 1500);
        // Picks 3 if the key is at 2 and 2 otherwise, so the turn is always a real change and ends
        // the wait.
        turnLater(lock.getKeyPosition() == 2 ? 3 : 2);
        lock.waitForKeylockChange(KeylockConst.LOCK_KP_ANY, 5000);
    }

    @Test
    public void claimWhileClaimedWaitsAndKeepsTheClaim() throws Exception {
        // A second claim by the same control must return and leave the device claimed.
        lock.claim(100);
        assertTrue(lock.getClaimed());
    }

    @Test
    public void closeEndsThePollThread() throws Exception {
        lock.close();
        // After close, no thread named Pollusbthread may still be alive.
        assertEquals(0, Rig.alive("Pollusbthread"));
        // Reopened, claimed and enabled so that the tests after this one, and the final close,
        // find the control ready.
        lock.open("Keylock");
        lock.claim(1000);
        lock.setDeviceEnabled(true);
    }
}
