/*
 * Implements a JavaPOS POS keyboard service for a USB keypad. open loads a key-position table from
 * keydata.txt, opens the USB device (through UsbFactory on Linux, otherwise through UsbWinFactory)
 * and, for the "USB" bus, starts two threads. The poll thread reads the device every 200 ms in
 * do_poll, maps the first reported value through matrix to a kposition value and passes it to
 * senddataevent. Events are fired to the EventCallbacks at once unless events are frozen or, for
 * data events, DataEventEnabled is false; in those cases they go onto eventqueue, which the event
 * thread drains in doeventqueue when setDataEventEnabled or setFreezeEvents wakes it. close stops
 * both threads through Terminate, switches the device back and closes the USB handle.
 */
package com.lantavel.jpos;

import com.pt.jpos.DllCallbacks;
import com.pt.jpos.Keydll;
import com.pt.jpos.Sleep;
import com.pt.jpos.USBLxHost;
import com.pt.jpos.USBWnHost;
import com.pt.jpos.UsbFactory;
import com.pt.jpos.UsbWinFactory;
import com.util.myqueue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.POSKeyboardService17;

public class POSKeyboardService extends DeviceService implements POSKeyboardService17, ActionListener 
{

    /**
     * Lookup table indexed by the numbers openfile reads from c:\opos1; the value at that index is
     * what gets stored in khead or kvalue. Example: a token of 16 stores makecodeval[16], which is
     * 0x31.
     */
    private int[] makecodeval = {0x00, 0x1b, 0x70, 0x71, 0x72, 0x73, 
       0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x7b, 0x91, 0xc0, 
       0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30, 
       0x2d, 0x3d, 0x08, 0x09, 0x51, 0x57, 0x45, 0x52, 0x54, 0x59, 
       0x55, 0x49, 0x4f, 0x50, 0x5b, 0x5d, 0x14, 0x41, 0x53, 0x44, 
       0x46, 0x47, 0x48, 0x4a, 0x4b, 0x4c, 0x3b, 0xde, 0x0a, 0x10, 
       0x5a, 0x58, 0x43, 0x56, 0x42, 0x4e, 0x4d, 0x2c, 0x2e, 0x2f, 
       0x10, 0x5c, 0x11, 0x12, 0x20, 0x90, 0x000, 0x000, 0x67, 0x68, 
       0x69, 0x64, 0x65, 0x66, 0x209, 0x61, 0x62, 0x63, 0x60, 0x7f, 
       0x12, 0x11, 0x14, 0x9b, 0x24, 0x21, 0x7f, 0x23, 0x22, 0x68, 
       0x64, 0x62, 0x66, 0x00, 0x00, 0x00, 0x00, 0x9a, 0x000, 0x000, 
       0x10, 0x11, 0x12, 0x12, 0x12, 0x6f, 0x6a, 0x13, 0x23, 0x25, 
       0x24, 0x9b, 0x7f, 0x28, 0x27, 0x26, 0x22, 0x21};
    /**
     * Sentinel for WaitEventQueueMaintenance that makes it wait until the queue flag is free; any
     * other value takes the flag without waiting.
     */
    public int INFINITE = -1;
    /**
     * endthread sets this to end both the event loop and the poll loop; it is volatile so both
     * threads see the change. startthread clears it, and close clears it again once the threads
     * have ended.
     */
    volatile boolean Terminate = false;
    /**
     * Holds the eventdata entries that could not be fired at once. Puts, takes and peeks go
     * through the WaitEventQueueMaintenance/ReleaseEventQueuemaintenance pair; isEmpty and
     * clearqueue do not.
     */
    private myqueue eventqueue = new myqueue();
    private Eventthread eventThread;
    /**
     * Passed as the error response of every ErrorEvent built in addee and senderrorevent.
     */
    public int ErrorResponse;
    /**
     * The event thread sets this to true when its loop ends; endthread spins on it.
     */
    private volatile boolean eventflag = false;
    /**
     * True when c:\keydata.txt exists; openkeydata then reads that file instead of keydata.txt in
     * the working directory.
     */
    private boolean isFname;

    /**
     * Fills kposition[1..] with 16-bit little-endian values, taking bytes 4 and 5 of every 8-byte
     * record. Example: bytes 0x10 and 0x01 at offsets 4 and 5 give kposition[1] = 0x10 + 256 *
     * 0x01 = 272, and bytes 12 and 13 fill kposition[2]. kposition[0] is never written, so it
     * stays 0. A missing file is only reported on the console and leaves the table unchanged.
     */
    private void openkeydata() throws Exception {
        File filename = new File("keydata.txt");
        File fname = new File("c:\\keydata.txt");
        // 832 bytes are 104 records of 8 bytes, which matches kposition indices 1 to 104.
        byte[] position = new byte[832];
        int fcond;
        int scond;
        int tmp;
        int tmp2 = 0;

        // The copy on drive c: takes precedence over the one in the working directory.
        if (fname.exists()) {
            isFname = true;
        } else {
            isFname = false;
        }

        if (!isFname) {
            // read keydata.txt from the working directory
            try {
                FileInputStream filestream = new FileInputStream(filename);
                int size = filestream.available();
                filestream.read(position);

                for (int ix = 0, idx = 1; ix < size; ix++) {
                    // so try it to parse it and write it in the kposition[] as int
                    fcond = ix % 4;
                    // fcond == 0 together with an odd ix / 4 selects exactly ix % 8 == 4, that is
                    // ix = 4, 12, 20 and so on.
                    if (fcond == 0) {         //every 4th one
                        tmp = ix / 4;
                        scond = tmp % 2;
                        if (scond == 1) {  //every odd one
                            if ((tmp2 = position[ix]) < 0) { // bytes are signed, map -128..-1 to 128..255
                                tmp2 = 256 + position[ix];
                            }
                            kposition[idx] = tmp2;
                            tmp2 = position[ix + 1];
                            if (tmp2 < 0) {
                                tmp2 = 256 + position[ix + 1];
                            }
                            // The second byte is the high byte. A signed -1 becomes 255 above, so
                            // it adds 255 * 256.
                            kposition[idx] = kposition[idx] + 256 * tmp2;
                            idx++;
                        }
                    }
                }
            } catch (IOException ioe) {
                System.out.println("The file keydata does not found " + ioe);
                System.out.println("The PATH: " + filename.getAbsolutePath());
            }

        } else {
            // read keydata.txt from the root of drive c:
            try {
                FileInputStream filestream = new FileInputStream(fname);
                int size = filestream.available();
                filestream.read(position);
                int idx = 1;
                // Same parse as the branch above, into the same kposition slots; only the file
                // opened differs.
                for (int ix = 0; ix < size; ix++) {
                    // so try it to parse it and write it in the kposition[] as int
                    fcond = ix % 4;
                    if (fcond == 0) {         //every 4th one
                        tmp = ix / 4;
                        scond = tmp % 2;
                        if (scond == 1) {  //every odd one
                            if ((tmp2 = position[ix]) < 0) { // bytes are signed, map -128..-1 to 128..255
                                tmp2 = 256 + position[ix];
                            }
                            kposition[idx] = tmp2;
                            tmp2 = position[ix + 1];
                            if (tmp2 < 0) {
                                tmp2 = 256 + position[ix + 1];
                            }
                            kposition[idx] = kposition[idx] + 256 * tmp2;
                            idx++;
                        }
                    }
                }
            } catch (IOException ioe) {
                System.out.println("The file keydata does not found " + ioe);
                System.out.println("The PATH: " + fname.getAbsolutePath());
            }
        }
    }

    /**
     * Reads 468 lines (78 records of 6 lines) from c:\opos1. From the fifth line of each record it
     * takes the first two space-separated numbers, maps each through makecodeval and stores them
     * in khead[ix] and kvalue[ix] for records 1 to 78. fireDllEvent later matches incoming code
     * pairs against these two arrays.
     */
    private void openfile() throws Exception {
        String name = "c:\\opos1";

        FileReader filereader = null;

        filereader = new FileReader(name);

        File fileName = new File(name);
        boolean fsuccess = true;
        if (!fileName.exists()) {
            fsuccess = false;
        } else {
            if (!fileName.isFile()) {
                fsuccess = false;
            }
        }

        // ix is the record number and starts at 1, so entry 0 of khead and kvalue stays 0.
        int ix = 1;
        int k = 78 * 6; //each record has 6 lines
        int idx = 0;
        boolean fth = false;
        boolean sth = false;
        int start = 0;
        int count = 0;

        if (fsuccess) {
            BufferedReader input = new BufferedReader(filereader);

            for (int i = 0; i < k; i++) {
                String text = input.readLine();
                char[] charArray = text.toCharArray();
                idx++;
                if (idx == 6) {
                    idx = 0;
                    ix++;
                }

                if (idx == 5) {
                    for (count = 0; count < charArray.length; count++) {
                        // Only the first two spaces matter. Example: "16 30 x" gives khead[ix] =
                        // makecodeval[16] = 0x31 and kvalue[ix] = makecodeval[30] = 0x51. A line
                        // with fewer than two spaces leaves kvalue[ix] unchanged, and a token that
                        // is not a number throws NumberFormatException.
                        if (charArray[count] == ' ') {
                            if (!fth) {
                                str1 = text.substring(0, count);
                                fth = true;
                                start = count + 1;
                                khead[ix] = makecodeval[(Integer.parseInt(str1))];
                            } else {
                                if (!sth) {
                                    str2 = text.substring(start, count);
                                    sth = true;
                                    kvalue[ix] = makecodeval[(Integer.parseInt(str2))];
                                }
                            }
                        }
                    }
                    // Reset the token state so the next record's line is parsed from column 0.
                    start = 0;
                    fth = false;
                    sth = false;
                }
            }
            input.close();
        }
    }

    public void checkHealth(int level) throws JposException {
    }

    public void directIO(int command, int[] data, Object object) throws JposException {
    }

    /**
     * One queued event. type is 1 for status update, 2 for output complete, 3 for direct IO, 4 for
     * error and 5 for data; for type 5, data holds the key that doeventqueue copies into
     * POSKeyData on delivery.
     */
    class eventdata {

        Object event;
        int type;
        int data;
    }

    /**
     * Runs EventThreadProc.ETProc until Terminate is set, reading the service's Terminate and
     * eventflag fields directly.
     */
    static class Eventthread extends Thread {

        private EventThreadProc ETP;
        private final POSKeyboardService service;

        public Eventthread(POSKeyboardService service, EventThreadProc etp) {
            super("EventThread");
            this.service = service;
            this.ETP = etp;
        }

        public void run() {
            while (!service.Terminate) {
                ETP.ETProc();
            }
            // A close before the loop ever ran must still be seen as the end of the thread.
            service.eventflag = true;
        }

        /**
         * Wakes ETProc from its wait so that it drains the queue once.
         */
        public void SetEvent() {
            ETP.SetEvent();
        }
    }

    /**
     * Needs startthread to have run first, because eventThread is null before that.
     */
    public void starteventqueue() {
        eventThread.SetEvent();
    }

    /**
     * The insert happens under the queue flag, so it cannot interleave with the event thread's
     * peek or take.
     */
    private void addeventqueue(eventdata ss) {
        WaitEventQueueMaintenance(INFINITE);
        eventqueue.putqueue(ss);
        ReleaseEventQueuemaintenance();
    }

    private boolean endofeventqueue() {
        return eventqueue.isEmpty();
    }

    private eventdata geteventqueue() {
        eventdata aa;
        WaitEventQueueMaintenance(INFINITE);
        aa = (eventdata) eventqueue.getqueue();
        ReleaseEventQueuemaintenance();
        return aa;
    }

    /**
     * Peeks at the head without removing it, which lets doeventqueue leave a data event in place
     * while data events are disabled.
     */
    private eventdata readfirstqueue() {
        eventdata aa;
        WaitEventQueueMaintenance(INFINITE);
        aa = (eventdata) eventqueue.readfirstqueue();
        ReleaseEventQueuemaintenance();
        return aa;
    }
    /**
     * Set to true when the poll loop ends; startthread clears it.
     */
    private boolean pollflag = false;
    private boolean queuedataevent;
    Sleep sp;

    /**
     * Runs PollusbThreadProc.GTProc once. That method loops until Terminate is set, and endthread
     * waits for it with join.
     */
    static class Pollusbthread extends Thread {

        private PollusbThreadProc GTP;
        private final POSKeyboardService service;

        public Pollusbthread(POSKeyboardService service, PollusbThreadProc pup) {
            super("Pollusbthread");
            this.service = service;
            this.GTP = pup;
        }

        public void run() {
            GTP.GTProc();
        }

        public void SetEvent() {
            GTP.SetEvent();
        }
    }

    public class PollusbThreadProc {

        /**
         * Polls the device through do_poll after each 200 ms sleep. Terminate is checked before
         * each cycle, so stopping takes up to one sleep plus one read. An interrupt is only
         * printed, and polling continues.
         */
        public synchronized void GTProc() {
            while (!Terminate) {
                try {
                    Thread.sleep(200);
                    do_poll();
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
            }
            pollflag = true;
        } 

        public synchronized void SetEvent() {
            notify();
        }
    }

    /**
     * Delivers queued events in order until the queue is empty or the head is a data event while
     * DataEventEnabled is false. In that case it returns and leaves that event, and all behind it,
     * queued with DataCount kept. Delivering a data event clears DataEventEnabled, so at most one
     * data event goes out per enable. With two queued keys, the first is fired and the loop stops
     * at the second until setDataEventEnabled(true) wakes the thread again.
     */
    private void doeventqueue() {
        eventdata edd;
        while (!endofeventqueue()) {
            try {
                edd = readfirstqueue();
                queuedataevent = false;
                // Non-data events are delivered whatever DataEventEnabled says.
                if (DataEventEnabled || edd.type != 5) {
                    if (!queuedataevent) {
                        // The entry is removed only now, after the peek has decided it may be
                        // delivered.
                        edd = geteventqueue();
                        // DataCount counts the data events only.
                        if (edd.type == 5)
                            DataCount--;
                        switch (edd.type) {
                            case 1: // status update
                                StatusUpdateEvent sue = (StatusUpdateEvent) edd.event;
                                eventCallbacks.fireStatusUpdateEvent(sue);
                                break;

                            case 2: // output complete
                                OutputCompleteEvent oce = (OutputCompleteEvent) edd.event;
                                eventCallbacks.fireOutputCompleteEvent(oce);
                                break;

                            case 3: // direct io
                                DirectIOEvent dioe = (DirectIOEvent) edd.event;
                                eventCallbacks.fireDirectIOEvent(dioe);
                                break;

                            case 4: // error
                                ErrorEvent ee = (ErrorEvent) edd.event;

                                eventCallbacks.fireErrorEvent(ee);
                                break;


                            case 5: // data
                                // POSKeyData is set before firing, so a listener can read the key
                                // through getPOSKeyData inside its handler.
                                POSKeyData = edd.data;
                                DataEventEnabled = false;
                                DataEvent de = (DataEvent) edd.event;
                                eventCallbacks.fireDataEvent(de);
                                break;

                        }
                    }
                } else {
                    queuedataevent = true;
                    return;
                }
            } catch (Exception e) {

                // A failure while firing is printed, and the loop goes on.
                System.out.println("Event queue exception");
            }
        }
        // Reached only when the queue has drained, so no data events remain to count.
        DataCount = 0;
    }

    public class EventThreadProc {

        /**
         * This method holds the monitor except while inside wait(). A SetEvent call made during
         * doeventqueue therefore blocks until the loop waits again, and its notify is then
         * delivered. After Terminate is set, SetEvent's notify lets the loop run doeventqueue one
         * last time and exit.
         */
        public synchronized void ETProc() {
            while (!Terminate) {
                try {
                    wait();
                    doeventqueue();
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
            }
            eventflag = true;
        }

        public synchronized void SetEvent() {
            notify();
        }
    }

    private void addsue(int Data) {
        int type = 1; // status update
        StatusUpdateEvent sue = new StatusUpdateEvent(this, Data);
        eventdata ed = new eventdata();
        ed.type = type;
        ed.event = sue;
        addeventqueue(ed);
    }

    private void addoce(int Outputid) {
        int type = 2; // output complete
        OutputCompleteEvent oce = new OutputCompleteEvent(this, Outputid);
        eventdata ed = new eventdata();
        ed.type = type;
        ed.event = oce;
        addeventqueue(ed);
    }

    /**
     * While events are frozen, the status update is queued through addsue; otherwise it is fired
     * at once on the calling thread. A listener exception is printed and dropped.
     */
    private void sendstatusevent(int Data) {
        try {
            if (freezeEvents == true) {
                addsue(Data);
            } else {
                StatusUpdateEvent sue =
                        new StatusUpdateEvent(this, Data);
                eventCallbacks.fireStatusUpdateEvent(sue);
            }
        } catch (Exception e) {
            System.out.println("StatusUpdateEvent exception");
        }
    }

    /**
     * Same frozen-or-fire choice as sendstatusevent, for output complete events.
     */
    private void sendoutputcompleteevent(int Outputid) {
        try {
            if (freezeEvents == true) {
                addoce(Outputid);
            } else {
                OutputCompleteEvent ed =
                        new OutputCompleteEvent(this, Outputid);
                eventCallbacks.fireOutputCompleteEvent(ed);
            }
        } catch (Exception e) {
            System.out.println("Output complete Event exception");
        }
    }

    private void adddioe(int en, int data, Object ob) {
        int type = 3; // direct io
        DirectIOEvent dioe = new DirectIOEvent(this, en, data, ob);
        eventdata ed = new eventdata();
        ed.type = type;
        ed.event = dioe;
        addeventqueue(ed);
    }

    /**
     * Same frozen-or-fire choice, for direct IO events; this is the only public sender.
     */
    public void senddirectioevent(int en, int data, Object ob) {
        try {
            if (freezeEvents == true) {
                adddioe(en, data, ob);
            } else {
                DirectIOEvent ed =
                        new DirectIOEvent(this, en, data, ob);
                eventCallbacks.fireDirectIOEvent(ed);
            }
        } catch (Exception e) {
            System.out.println("direct io exception");
        }
    }

    private void addee(int code, int extcode, int errorlocus) {
        int type = 4; // error
        ErrorEvent ee = new ErrorEvent(this, code, extcode, errorlocus, ErrorResponse);
        eventdata ed = new eventdata();
        ed.type = type;
        ed.event = ee;
        addeventqueue(ed);

    }

    /**
     * Same frozen-or-fire choice, for error events; both paths use the current ErrorResponse.
     */
    private void senderrorevent(int code, int extcode, int errorlocus) {
        try {
            if (freezeEvents == true) {
                addee(code, extcode, errorlocus);
            } else {
                ErrorEvent ed = new ErrorEvent(this, code, extcode, errorlocus, ErrorResponse);
                eventCallbacks.fireErrorEvent(ed);
            }
        } catch (Exception e) {
            System.out.println("Error Event exception");
        }
    }

    /**
     * Unlike the other add methods, this also counts the entry in DataCount and keeps the key in
     * ed.data for doeventqueue.
     */
    private void addde(int data, int key) {


        int type = 5; // data
        DataEvent de = new DataEvent(this, data);
        eventdata ed = new eventdata();
        ed.type = type;
        ed.event = de;
        ed.data = key;
        addeventqueue(ed);
        DataCount++;

    }

    /**
     * With AutoDisable on, each key disables the device at once, whether the event is then fired
     * or queued. If events are not frozen and data events are enabled, the key goes to POSKeyData,
     * DataEventEnabled is cleared and the event is fired directly. Otherwise the event is queued
     * and DataCount grows by one.
     */
    private void senddataevent(int data, int key) {
        try {
            if (fAutoDisable) {
                deviceEnabled = false;
            }
            if (freezeEvents == true) {
                addde(data, key);
            } else {
                if (DataEventEnabled == true) {
                    DataEventEnabled = false;
                    POSKeyData = key;
                    DataEvent ed = new DataEvent(this, data);
                    eventCallbacks.fireDataEvent(ed);
                } else {
                    addde(data, key);
                }
            }
        } catch (Exception e) {
            System.out.println("Data Event exception");
        }
    }

    /**
     * Pauses the calling thread through the library Sleep class; WaitEventQueueMaintenance spins
     * with it.
     */
    private void Sleep(int time) {
        sp = new Sleep();
        sp.pauseMilliseconds(time);
        sp = null;
    }
    /**
     * True while a thread holds the queue. ReleaseEventQueuemaintenance is not synchronized, so it
     * can clear the flag while another thread spins inside the synchronized wait and holds the
     * monitor. volatile lets that spinning thread see the change.
     */
    volatile boolean m_eventqueuemaintenance = false;
    EventThreadProc posetp;
    PollusbThreadProc pougtp;
    Pollusbthread pollthread;

    /**
     * Busy-waits in 100 ms steps while another caller holds the queue flag. The check and the set
     * are done under the lock, so one thread at a time passes.
     */
    synchronized void WaitEventQueueMaintenance(int howlong) {
        if (howlong == INFINITE) {
            while (m_eventqueuemaintenance) {
                Sleep(100);
            }
        }
        m_eventqueuemaintenance = true;
    }

    void ReleaseEventQueuemaintenance() {
        m_eventqueuemaintenance = false;
    }

    /**
     * Creates fresh thread objects on each call, so an open after a close starts new threads.
     * Terminate and eventflag are cleared before the event thread starts, so its loop and
     * endthread's spin begin from a known state.
     */
    public void startthread() {
        posetp = new EventThreadProc();
        eventThread = new Eventthread(this, posetp);
        pougtp = new PollusbThreadProc();
        pollthread = new Pollusbthread(this, pougtp);
        Terminate = false;
        eventflag = false;
        eventThread.start();
        pollflag = false;
        pollthread.start();
    }

    /**
     * The order matters: Terminate must be set before SetEvent, so that the woken ETProc leaves
     * its loop and sets eventflag. endthread spins on that flag without sleeping. The poll thread
     * is only joined, since it sees Terminate within one 200 ms cycle.
     */
    public void endthread() {
        Terminate = true;
        eventThread.SetEvent();
        while (!eventflag) {
        }// wait until the eventthread exit 
        eventThread.stop();
        // the poll thread ends its cycle before close lets Terminate go again
        try {
            pollthread.join();
        } catch (InterruptedException e) {
        }
    }
    /**
     * Value of the os.name property, read in open. Names ending in "Linux" select the USBLxHost
     * path.
     */
    private String os;
    private String myProductName;
    private String devicebus;

    /**
     * devicebus must be set with myRS before open, since equals is called on it. For "USB", a
     * failed device setup throws JPOS_E_FAILURE before any thread starts; any other bus value
     * opens with no USB device and no threads. Failures in openkeydata are only printed.
     */
    public void open(String logicalName, EventCallbacks cb) throws JposException {

        super.open(logicalName, cb);
        eventCallbacks = cb;
        os = System.getProperty("os.name");
        try {
            openkeydata();
        } catch (Exception e) {
            System.out.println("Error in open keydata!");
        }
        if (devicebus.equals("USB")) {
            if (os.endsWith("Linux")) {
                if (!setUsb()) {
                    throw new JposException(JposConst.JPOS_E_FAILURE, "Can't Find USB Device");
                }
            } else {
                if (!setUsbwindow()) {
                    throw new JposException(JposConst.JPOS_E_FAILURE, "Can not Find USB Device");
                }
            }
            startthread();
            if (interfacetype != 1) {
                keydll = new Keydll();
                keydll.setArgs();
            }
        }
    }

    public void claim(int timeout) throws JposException {
        super.claim(timeout);
    }

    /**
     * Discards every queued event, not only data events, and resets DataCount.
     */
    void clearqueue() {
        DataCount = 0;
        eventqueue.clearqueue();
    }

    /**
     * The threads are stopped before the device is switched back and its handle closed, since join
     * waits for the poll loop to end. Terminate is cleared only after that.
     */
    public void close() throws JposException {
        super.release();
        if (keydll != null) {
            keydll.endhook(); // end dll call if necessary
        }
        // only the USB path started the threads
        if (interfacetype == 1) {
            endthread();
        }
        Terminate = false;

        pollflag = false;

        fAutoDisable = false;

        DataEventEnabled = false;
        super.close();
        if (interfacetype == 1) {
            // Moves the keyboard interface back to endpoint 1 (0x31, 0x31) before the handle is
            // closed; setUsb and setUsbwindow had left it on endpoint 2.
            switchep1all();
            if (os.endsWith("Linux")) {
                usbdll.closeusbkeykb();
            } else {
                usbWindow.closeusbkeykb();

            }
        }
    }

    public void myPN(String e) throws JposException {
        myProductName = e;
    }

    /**
     * Sets the bus name that open compares with "USB"; this must be called before open.
     */
    public void myRS(String e) throws JposException {
        devicebus = e;
    }
    protected boolean CapKeyUp = false;

    public boolean getCapKeyUp() throws JposException {
        return CapKeyUp;
    }

    public int getCapPowerReporting() throws JposException {
        return 0;
    }
    private boolean fAutoDisable = false;

    public boolean getAutoDisable() throws JposException {
        return fAutoDisable;
    }

    public void setAutoDisable(boolean autoDisable) throws JposException {
        fAutoDisable = autoDisable;
    }

    /**
     * Unfreezing wakes the event thread only when data events are enabled, so other queued events
     * also wait until then.
     */
    public void setFreezeEvents(boolean freezeEvents) throws JposException {
        super.setFreezeEvents(freezeEvents);
        if (!freezeEvents) {
            if (DataEventEnabled) {
                starteventqueue();
            }
        }
    }
    /**
     * Number of data events waiting in eventqueue. addde adds one and delivery subtracts one; a
     * fully drained queue or clearInput sets it to 0.
     */
    private int DataCount = 0;

    public int getDataCount() throws JposException {
        return DataCount;
    }
    /**
     * static, so every instance of this service shares one enable flag. Each delivered data event
     * clears it.
     */
    private static boolean DataEventEnabled;
    private Keydll keydll;
    private USBLxHost usbdll;
    private USBWnHost usbWindow;
    private DataEvent ed;

    public boolean getDataEventEnabled() throws JposException {
        return DataEventEnabled;
    }
    /**
     * Counts the codes of the current pair across fireDllEvent calls; static, so all instances
     * share it.
     */
    private static int keycount = 0;
    private int kcodef = 0;
    private int kcodes = 0;
    private java.util.Timer usbtimer;
    private javax.swing.Timer timer;

    private class KeyCallback implements DllCallbacks {

        /**
         * Collects codes in pairs: the first call stores kcodef, and the second stores kcodes and
         * searches indices 1 to 78 for the index where khead and kvalue both match. It then sends
         * kposition at that index. A pair with no match leaves keynumber at 0 and sends
         * kposition[0], which is 0. The key is dropped unless the device is enabled and claimed.
         */
        public void fireDllEvent(int e) {
            int keynumber = 0;
            int pk;
            keycount++;
            if (keycount == 1) {
                kcodef = e;
            }
            if (keycount == 2) {
                kcodes = e;
                for (int index = 1; index < 79; index++) {
                    if ((kcodef == khead[index]) && (kcodes == kvalue[index])) {
                        keynumber = index;
                        break;
                    }
                }
                // Reset before sending, so the next call starts a new pair.
                keycount = 0;
                ed = new DataEvent(this, 0); // DataStatus 0 
                pk = kposition[keynumber];
                if (deviceEnabled & claimed) {
                    senddataevent(0, pk);
                }
                return;
            }
        }

        public void fireDllEvent2(int k) {
        }

        public void fireDllEvent3(int m) {
        }
    }

    protected void getusbdata() {
        usbtimer = new java.util.Timer();
    }

    /**
     * Enabling while events are not frozen wakes the event thread, so one queued data event and
     * any events ahead of it can be delivered.
     */
    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
        DataEventEnabled = dataEventEnabled;
        if (!freezeEvents) {
            if (DataEventEnabled) {
                starteventqueue();
            }
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
    }

    /**
     * Reads one report and looks up only its first value in matrix; a match at index i sends
     * kposition[i]. Example: data[0] = 0x13 matches matrix[18], so kposition[18] is sent. 0xff
     * matches index 0 and sends 0. A value not in matrix sends nothing.
     */
    private void do_poll() {

        int result;
        final int MAX_DATA_BUFFER = 65;

        int data[] = new int[MAX_DATA_BUFFER];
        if (os.endsWith("Linux")) {
            result = usbdll.readusbkb(data, MAX_DATA_BUFFER, 0);
        } else {
            result = usbWindow.readusbkb(data, MAX_DATA_BUFFER, 0);
        }
        if (result > 0) {
            for (int i = 0; i < 41; i++) {
                if (data[0] == matrix[i]) {
                    if (deviceEnabled & claimed) {
                        int pk = kposition[i];
                        senddataevent(0, pk);
                    }
                    i = 45;
                    return;
                }
            }
        }
    }
    private int POSKeyData;

    public int getPOSKeyData() throws JposException {
        return POSKeyData;
    }

    public int getEventTypes() throws JposException {
        return EventTypes;
    }
    private int EventTypes;

    public void setEventTypes(int eventTypes) throws JposException {
        EventTypes = eventTypes;
    }
    /**
     * Always 0; nothing in this class changes it.
     */
    private int POSKeyEventType = 0;

    public int getPOSKeyEventType() throws JposException {
        return POSKeyEventType;
    }

    public int getPowerNotify() throws JposException {
        return 0; // power notification disabled
    }
    private int PowerNotify;

    /**
     * Filled from index 1 by openfile; fireDllEvent searches indices 1 to 78.
     */
    private int[] khead = new int[79];
    private int[] kvalue = new int[79];
    private String str1 = new String();
    private String str2 = new String();

    /**
     * Key values returned as POSKeyData. Indices 1 to 104 come from keydata.txt and index 0 stays
     * 0; do_poll uses indices 0 to 40, and fireDllEvent uses 0 to 78.
     */
    private int[] kposition = new int[105];

    public void setPowerNotify(int powerNotify) throws JposException {
        PowerNotify = powerNotify;
    }

    public int getPowerState() throws JposException {
        return JposConst.JPOS_PS_UNKNOWN;
    }

    public void clearInput() throws JposException {
        clearqueue();
    }
    /**
     * setUsb and setUsbwindow set this to 1 only after the device has answered. close uses it to
     * decide whether to stop the threads and switch the device back.
     */
    protected int interfacetype = 2;         // 1: direct usb mode, otherwise keyboard hook via Keydll



    /**
     * Reads 128 values from the device into ep[0..127], so ep must hold at least 128 entries. It
     * sends the two-byte command and waits for a reply, then reads two 65-value reports and copies
     * values 1 to 64 of each, skipping value 0. Any read that returns 0 ends with false and may
     * leave ep partly filled.
     */
    protected boolean uploadeepromwin(int[] ep) {
        int resultread;
        int i;
        int ep2kbcmd[] = new int[10];
        final int MAX_DATA_BUFFER = 65;
        int buffer[] = new int[MAX_DATA_BUFFER];


        usbWindow.clearqueue();
        ep2kbcmd[0] = 0xE7;          // command e7 in ep2
        ep2kbcmd[1] = 0x63;
        usbWindow.writeusb(ep2kbcmd, 2);
        resultread = usbWindow.readusb(buffer, MAX_DATA_BUFFER, 1);
        if (resultread == 0) {
            return false;
        }
        resultread = usbWindow.readusb(buffer, MAX_DATA_BUFFER, 0); // get first 64bytes
        if (resultread == 0) {
            return false;
        }
        for (i = 0; i < 64; i++) { // and put data into ep
            ep[i] = buffer[i + 1];
        }
        resultread = usbWindow.readusb(buffer, MAX_DATA_BUFFER, 0); // get second 64bytes
        if (resultread == 0) {
            return false;
        }
        for (i = 0; i < 64; i++) { // and put data into ep
            ep[i + 64] = buffer[i + 1];
        }
        return true;
    }

    /**
     * Same sequence as uploadeepromwin, through the Linux USB host object.
     */
    protected boolean uploadeeprom(int[] ep) {
        int resultread;
        int i;
        int ep2kbcmd[] = new int[10];
        final int MAX_DATA_BUFFER = 65;
        int buffer[] = new int[MAX_DATA_BUFFER];

        usbdll.clearqueue();
        ep2kbcmd[0] = 0xE7;          // command e7 in ep2
        ep2kbcmd[1] = 0x63;
        usbdll.writeusb(ep2kbcmd, 2);
        resultread = usbdll.readusb(buffer, MAX_DATA_BUFFER, 1);
        if (resultread == 0) {
            return false;
        }
        resultread = usbdll.readusb(buffer, MAX_DATA_BUFFER, 0); // get first 64bytes
        if (resultread == 0) {
            return false;
        }
        for (i = 0; i < 64; i++) { // and put data into ep
            ep[i] = buffer[i + 1];
        }
        resultread = usbdll.readusb(buffer, MAX_DATA_BUFFER, 0); // get second 64bytes
        if (resultread == 0) {
            return false;
        }
        for (i = 0; i < 64; i++) { // and put data into ep
            ep[i + 64] = buffer[i + 1];
        }
        return true;
    }

    /**
     * Sends a 4-byte command and needs a successful write and a non-zero reply; otherwise it
     * returns false. The host queue is cleared both before the write and after the reply.
     */
    boolean switchendpoint(int which, int where) {  // switch poskeyboard off/on to ep1 or ep2
        int ep1kbcmd[] = new int[10];
        int buffer[] = new int[65];
        boolean result;
        int answer;
        ep1kbcmd[0] = 0xE5; // switch the 'POS Keyboard interface' off or on
        ep1kbcmd[1] = 0x45;
        ep1kbcmd[2] = which;  //0x31: on
        ep1kbcmd[3] = where;  //0x31: poskb on ep1; 0x32: poskb on ep2
        if (os.equals("Linux")) {
            usbdll.clearqueue();
            result = usbdll.writeusb(ep1kbcmd, 4);
            if (!result) {
                return false;
            }
            answer = usbdll.readusb(buffer, 65, 1);
            if (answer == 0) {
                return false;
            }
            usbdll.clearqueue();
        } else {
            usbWindow.clearqueue();
            result = usbWindow.writeusb(ep1kbcmd, 4);
            if (!result) {
                return false;
            }
            answer = usbWindow.readusb(buffer, 65, 1);
            if (answer == 0) {
                return false;
            }
            usbWindow.clearqueue();
        }

        return true;
    }

    protected boolean switchep1all() {
        return (switchendpoint(0x31, 0x31));
    }

    protected boolean switchep2all() {
        return (switchendpoint(0x31, 0x32));
    }

    /**
     * Calls switchopos(0), then tries the switch to endpoint 2 at most twice, returning the second
     * attempt's result.
     */
    protected boolean checkep2Win() {
        usbWindow.switchopos(0);
        boolean result = switchep2all();
        // A first failure triggers one more attempt, whose result is returned.
        if (!result) {                   // sometimes it fails the first time. this makes it ok the next time
            result = switchep2all();
            return result;
        }
        return true;
    }

    /**
     * Linux counterpart of checkep2Win, which allows up to three attempts.
     */
    protected boolean checkep2() {

        usbdll.switchopos(0);
        boolean result = switchep2all();
        if (!result) {                   // sometimes it fails the first time, so retry
            if (!switchep2all()) {
                if (!switchep2all()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens the first board that answers, trying ids 0x1900/0x2000 and then 0x076c/0x0102. It
     * moves the keyboard interface to endpoint 2 and calls switchopos(1). A zero answer or a
     * failed switch closes the handle again. Success sets interfacetype to 1, which close relies
     * on.
     */
    protected boolean setUsbwindow() {
        int vid = 0x1900;
        int pid = 0x2000;
        int answer;
        boolean result;

        try {
            usbWindow = UsbWinFactory.getUsb();
        } catch (Exception e) {
            return false;
        }
        result = usbWindow.openusbkeykb(vid, pid);
        if (!result) {
            result = usbWindow.openusbkeykb(0x076c, 0x0102); // second try with the other board ids
        }
        if (!result) {
            return false;
        }
        if (checkep2Win()) {
            answer = usbWindow.switchopos(1);      // note: the only possibly fail point!
            if (answer == 0) {
                usbWindow.closeusbkeykb();
                return false;
            }
            interfacetype = 1;                     // tell setargs to set usb mode
            return true;
        } else {
            usbWindow.closeusbkeykb();
            return false;
        }
    }

    /**
     * Linux counterpart of setUsbwindow, using checkep2's three attempts.
     */
    protected boolean setUsb() {
        int vid = 0x1900;
        int pid = 0x2000;
        int answer;
        boolean result;
        System.getProperty("os.name");

        try {
            usbdll = UsbFactory.getUsb();
        } catch (Exception e) {
            return false;
        }
        result = usbdll.openusbkeykb(vid, pid);

        if (!result) {
            result = usbdll.openusbkeykb(0x076c, 0x0102); // second try with the other board ids
        }
        if (!result) {
            return false;
        }
        if (checkep2()) {
            answer = usbdll.switchopos(1); // note: the only possibly fail point!
            if (answer == 0) {
                usbdll.closeusbkeykb();
                return false;
            }
            interfacetype = 1;                     // tell setargs to set usb mode
            return true;
        } else {
            usbdll.closeusbkeykb();
            return false;
        }
    }
    /**
     * Device codes looked up by do_poll; the index of a match is the kposition index that is sent.
     * Index 0 holds 0xff, and 41 entries are searched in all.
     */
    private int[] matrix = {0xff, 0x00, 0x08, 0x10, 0x18, 0x20,
        0x01, 0x09, 0x11, 0x19, 0x21,
        0x02, 0x0a, 0x12, 0x1a, 0x22,
        0x03, 0x0b, 0x13, 0x1b, 0x23,
        0x04, 0x0c, 0x14, 0x1c, 0x24,
        0x05, 0x0d, 0x15, 0x1d, 0x25,
        0x06, 0x0e, 0x16, 0x1e, 0x26,
        0x07, 0x0f, 0x17, 0x1f, 0x27};
}
