/*
 * Checks that a CashDrawer status event raised while FreezeEvents is true is held back and is
 * delivered once FreezeEvents is set false again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import jpos.CashDrawer;
import jpos.CashDrawerConst;
import jpos.events.StatusUpdateEvent;

import org.junit.Test;

/** Job 9: events held while FreezeEvents is true come out of the service's queue when it is false. */
public class FreezeEventsTest {

    @Test(timeout = 30000)
    public void frozenEventsAreDeliveredWhenUnfrozen() throws Exception {
        File drawer = new File("cashdrawer109.open");
        // Deleting the marker file makes the drawer start out closed.
        drawer.delete();
        Rig rig = new Rig();
        CashDrawer cd = rig.listen(new CashDrawer());
        cd.open("CashDrawer");
        cd.claim(1000);
        cd.setDeviceEnabled(true);
        cd.setFreezeEvents(true);
        cd.openDrawer();
        // While frozen, no StatusUpdateEvent may arrive within 1 s of openDrawer.
        assertNull(rig.poll(StatusUpdateEvent.class, 1000));
        // Unfreezing goes through DeviceService.setFreezeEvents, which starts the service's event
        // queue.
        cd.setFreezeEvents(false);
        assertEquals(CashDrawerConst.CASH_SUE_DRAWEROPEN, rig.next(StatusUpdateEvent.class).getStatus());
        // The file is removed so that later tests start with the drawer closed.
        drawer.delete();
        cd.close();
    }
}
