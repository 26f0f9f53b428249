/*
 * Drives one device end to end through its JavaPOS control, as a POS application would. main looks
 * up the category of the logical name in jpos.xml, and run builds the matching jpos control,
 * registers this object for every event type the control offers, then opens, claims and enables
 * it. Only the output call that fits the control's class is made. After a wait, the device is
 * disabled, released and closed in that order. The listener methods print each event and read the
 * device's data, sharing the control field that run sets.
 */
package com.pt.demo;

import java.lang.reflect.Method;

import jpos.BaseJposControl;
import jpos.CashDrawer;
import jpos.JposException;
import jpos.Keylock;
import jpos.LineDisplay;
import jpos.LineDisplayConst;
import jpos.MSR;
import jpos.POSKeyboard;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.ToneIndicator;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.loader.JposServiceLoader;

/**
 * The POS application's part: JposExample logicalName [text] opens the device of jpos.xml through
 * its JavaPOS control, claims and enables it, prints every event, makes the category's output
 * call with the text, waits a few seconds for input, then closes.
 */
public class JposExample implements DataListener, ErrorListener, StatusUpdateListener,
        OutputCompleteListener, DirectIOListener {
    private BaseJposControl control;

    public static void main(String[] args) throws Exception {
        // args[0] must name an entry in the registry, or there is no entry to read the category
        // from.
        JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(args[0]);
        String category = (String) entry.getPropertyValue(JposEntry.DEVICE_CATEGORY_PROP_NAME);
        // The text defaults to "Hello" when only the logical name is given.
        new JposExample().run(category, args[0], args.length > 1 ? args[1] : "Hello");
        // Ends the JVM whether or not other non-daemon threads are still running.
        System.exit(0);
    }

    void run(String category, String logicalName, String text) throws Exception {
        // The category is also the class name in package jpos, e.g. "POSPrinter" gives
        // jpos.POSPrinter.
        control = (BaseJposControl) Class.forName("jpos." + category).newInstance();
        // Each control class declares only the add methods for its own event types, so they are
        // found by name, and every match gets this object, which implements all five listener
        // interfaces.
        for (Method m : control.getClass().getMethods())
            if (m.getName().matches("add(Data|Error|StatusUpdate|OutputComplete|DirectIO)Listener"))
                m.invoke(control, this);
        // JavaPOS requires this order: open, then claim (here with a 1000 ms timeout), then
        // enable.
        control.open(logicalName);
        control.claim(1000);
        control.setDeviceEnabled(true);
        System.out.println("opened " + logicalName + ": " + control.getPhysicalDeviceName());
        try {
            // The control is one class, so at most one of these calls runs. A JposException from
            // it is printed, and the run goes on to the input part.
            if (control instanceof POSPrinter)
                ((POSPrinter) control).printNormal(POSPrinterConst.PTR_S_RECEIPT, text + "\n");
            if (control instanceof LineDisplay)
                ((LineDisplay) control).displayText(text, LineDisplayConst.DISP_DT_NORMAL);
            if (control instanceof CashDrawer)
                ((CashDrawer) control).openDrawer();
            if (control instanceof ToneIndicator)
                ((ToneIndicator) control).sound(1, 0);
        } catch (JposException e) {
            System.out.println("output call failed: " + e.getMessage());
        }
        // MSR and POSKeyboard deliver DataEvents only while DataEventEnabled is true.
        if (control instanceof MSR)
            ((MSR) control).setDataEventEnabled(true);
        if (control instanceof POSKeyboard)
            ((POSKeyboard) control).setDataEventEnabled(true);
        if (control instanceof Keylock)
            System.out.println("KeyPosition " + ((Keylock) control).getKeyPosition());
        // The wait is in milliseconds and comes from the system property example.wait, e.g.
        // -Dexample.wait=2000; it is 8000 when the property is unset.
        Thread.sleep(Integer.getInteger("example.wait", 8000));
        control.setDeviceEnabled(false);
        control.release();
        control.close();
        System.out.println("closed " + logicalName);
    }

    /**
     * JavaPOS clears DataEventEnabled each time it delivers a DataEvent, so each branch sets it
     * back to keep input coming. Errors are printed rather than thrown, so the event delivery is
     * not broken.
     */
    public void dataOccurred(DataEvent e) {
        System.out.println("DataEvent " + e.getStatus());
        try {
            if (control instanceof POSKeyboard) {
                System.out.println("  POSKeyData " + ((POSKeyboard) control).getPOSKeyData());
                ((POSKeyboard) control).setDataEventEnabled(true);
            }
            if (control instanceof MSR) {
                MSR msr = (MSR) control;
                // new String(byte[]) decodes the track bytes with the platform's default charset.
                System.out.println("  Track1Data " + new String(msr.getTrack1Data()));
                System.out.println("  Track2Data " + new String(msr.getTrack2Data()));
                System.out.println("  AccountNumber " + msr.getAccountNumber() + ", Surname " + msr.getSurname()
                        + ", ExpirationDate " + msr.getExpirationDate());
                msr.setDataEventEnabled(true);
            }
        } catch (Exception ex) {
            System.out.println("  " + ex);
        }
    }

    public void errorOccurred(ErrorEvent e) {
        System.out.println("ErrorEvent " + e.getErrorCode() + " extended " + e.getErrorCodeExtended());
    }

    /**
     * For a Keylock the new position is read back from the control and printed.
     */
    public void statusUpdateOccurred(StatusUpdateEvent e) {
        System.out.println("StatusUpdateEvent " + e.getStatus());
        try {
            if (control instanceof Keylock)
                System.out.println("  KeyPosition " + ((Keylock) control).getKeyPosition());
        } catch (Exception ex) {
            System.out.println("  " + ex);
        }
    }

    public void outputCompleteOccurred(OutputCompleteEvent e) {
        System.out.println("OutputCompleteEvent " + e.getOutputID());
    }

    public void directIOOccurred(DirectIOEvent e) {
        System.out.println("DirectIOEvent " + e.getEventNumber() + " " + e.getData() + " " + e.getObject());
    }
}
