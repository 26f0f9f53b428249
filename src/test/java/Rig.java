import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.BaseJposControl;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * Test rig: puts a StandInDevice behind a serial port or the USB keyboard unit of jpos.xml, and
 * records the events a JavaPOS control fires, as an application's listeners would.
 */
class Rig implements DataListener, ErrorListener, StatusUpdateListener, OutputCompleteListener,
        DirectIOListener {
    /**
     * Filled from the service's event threads and read by the test thread; tests clear it to drop
     * events from before the step they check.
     */
    final LinkedBlockingQueue<JposEvent> events = new LinkedBlockingQueue<JposEvent>();

    static StandInDevice serial(String portName, String... rules) throws Exception {
        StandInDevice device = new StandInDevice(0, false, rules).start();
        // Replaces the whole property, so only the latest port name is mapped.
        System.setProperty("javax.comm.ports", portName + "=" + device.port());
        return device;
    }

    static StandInDevice usb(String ids, String... rules) throws Exception {
        StandInDevice device = new StandInDevice(0, true, rules).start();
        // Like serial, each call replaces the earlier mapping.
        System.setProperty("peltanex.usb", ids + "=" + device.port());
        return device;
    }

    /** How many live threads have a name that matches. */
    static int alive(String name) {
        int n = 0;
        // The whole name must match, as a regular expression.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().matches(name) && t.isAlive())
                n++;
        return n;
    }

    /** Adds this rig as every kind of listener the control takes. */
    <T extends BaseJposControl> T listen(T control) throws Exception {
        // Every matching add method takes this rig, since it implements all five listener
        // interfaces; a control lacking one just gets fewer.
        for (Method m : control.getClass().getMethods())
            if (m.getName().matches("add(Data|Error|StatusUpdate|OutputComplete|DirectIO)Listener"))
                m.invoke(control, this);
        return control;
    }

    /** The next event of the type, skipping others; fails when none comes within 5 s. */
    <T extends JposEvent> T next(Class<T> type) throws InterruptedException {
        T found = poll(type, 5000);
        assertNotNull("no " + type.getSimpleName(), found);
        return found;
    }

    <T extends JposEvent> T poll(Class<T> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Events of other types are taken off the queue and lost, not put back. Past the deadline
        // each wait is 1 ms, so the loop ends at the first empty millisecond.
        for (JposEvent e; (e = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;)
            if (type.isInstance(e))
                return type.cast(e);
        return null;
    }

    public void dataOccurred(DataEvent e) {
        events.add(e);
    }

    public void errorOccurred(ErrorEvent e) {
        events.add(e);
    }

    public void statusUpdateOccurred(StatusUpdateEvent e) {
        events.add(e);
    }

    public void outputCompleteOccurred(OutputCompleteEvent e) {
        events.add(e);
    }

    public void directIOOccurred(DirectIOEvent e) {
        events.add(e);
    }
}
