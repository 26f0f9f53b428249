import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import jpos.CashDrawer;
import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

import org.junit.Test;

/** Job 3: the cash drawer through jpos.CashDrawer, on the I/O port and on a serial port. */
public class CashDrawerTest {
    final Rig rig = new Rig();
    final File drawer = new File("cashdrawer109.open");

    CashDrawer open(String logicalName) throws Exception {
        CashDrawer cd = rig.listen(new CashDrawer());
        cd.open(logicalName);
        cd.claim(1000);
        return cd;
    }

    @Test(timeout = 30000)
    public void drawerOpensReportsItsStateAndIsWaitedFor() throws Exception {
        drawer.delete();
        CashDrawer cd = open("CashDrawer");
        try {
            cd.openDrawer();
            fail("opened while disabled");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        }
        cd.setDeviceEnabled(true);
        cd.openDrawer();
        assertEquals(CashDrawerConst.CASH_SUE_DRAWEROPEN, rig.next(StatusUpdateEvent.class).getStatus());
        assertTrue(cd.getDrawerOpened());
        assertTrue(drawer.delete());
        assertEquals(CashDrawerConst.CASH_SUE_DRAWERCLOSED, rig.next(StatusUpdateEvent.class).getStatus());
        assertFalse(cd.getDrawerOpened());

        cd.openDrawer();
        rig.next(StatusUpdateEvent.class);
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                drawer.delete();
            }
        }.start();
        long start = System.currentTimeMillis();
        cd.waitForDrawerClose(200, 1000, 100, 100);
        assertTrue(System.currentTimeMillis() - start >= 900);
        assertFalse(cd.getDrawerOpened());
        cd.close();
    }

    @Test(timeout = 30000)
    public void serialDrawerOpensWithItsStatusAndCloses() throws Exception {
        StandInDevice device = Rig.serial("COM2", "1004=12");
        CashDrawer cd = open("CashDrawerRS232");
        assertTrue(new String(device.received(), "ISO-8859-1").contains("\u0010\u0004\u0004"));
        cd.setDeviceEnabled(true);
        assertEquals(JposConst.JPOS_PS_ONLINE, cd.getPowerState());
        device.send("14000000");
        Thread.sleep(500);
        cd.close();
        device.close();
    }
}
