/*
 * Drives a USB keyboard unit that carries keys, a keylock and a magnetic stripe reader, opened by
 * vendor and product id through FindUSB. Opening starts one background thread that reads 64-byte
 * reports. While the operation mode is 0, each report is copied whole into a ten-slot ring;
 * otherwise its first byte routes it to a key, keylock or stripe ring. Callers poll those rings
 * through the read methods, which sleep in 200 ms steps while a ring is empty. A ring is empty
 * when head equals tail; the thread advances tails and callers advance heads. The four role opens
 * share one device, and closing waits until no role flag is set.
 */
package com.pt.jpos;

import com.peltanex.linux.FindUSB;

public final class Usbkbdll implements USBLxHost {


    private FindUSB fb;

    private Sleep sp;
    /**
     * Milliseconds per polling step in the read methods; READLOOPWAIT (10) steps give the general
     * read up to 2 s, and READLOOPWAIT1 (5) steps give the other reads up to 1 s.
     */
    private static final int SLEEPTIME = 200;
    /**
     * One report slot: the 64 bytes read from the device plus one spare, since the general ring
     * stores each report from index 1.
     */
    private static final int MAXPACKAGE = 65;
    private static final int QUEUESIZE = 10;

    private static final int READLOOPWAIT = 10;
    private static final int READLOOPWAIT1 = 5;
    private static final int SLEEPTIME1 = 200;

    private static final int MAX_LOADSTRING = 256;

    /**
     * Static and volatile, so one flag gates the reader thread for every instance; goclearqueue
     * lowers it while resetting indices and raises it again afterwards.
     */
    private static volatile boolean Normalread = false;
    private byte InputReport[];


    // queue structre
    private byte OutputReport[];

    /**
     * General ring of QUEUESIZE raw reports, filled only while nowoperation is 0; ReadReport never
     * writes slot byte 0, so it stays 0.
     */
    private byte queue[][];

    private volatile int queuehead;
    private volatile int queuetail;

    // queue for keyboard
    private static final int MAXKBQUEUE = 32;
    /**
     * One key byte per entry, taken from byte 1 of a report whose byte 0 is 1.
     */
    private byte keyboardqueue[];

    private volatile int kbqueuehead;
    private volatile int kbqueuetail;

    private static final int MAXKEYLOCKQUEUE = 32;
    /**
     * One keylock byte per entry, taken from byte 1 of a report whose byte 0 is 2.
     */
    private byte keylockqueue[];
    private volatile int keylockqueuehead;
    private volatile int keylockqueuetail;

    private static final int MAXMSRQUEUE = 10;
    /**
     * Stripe records; each holds up to 299 data bytes followed by a 0, and msrptrqueue holds its
     * length at the same index.
     */
    private byte msrqueue[][]; /* max string length 300 bytes */
    private volatile int msrqueuehead;
    private volatile int msrqueuetail;
    /**
     * A value of 1 means a stripe record began in an earlier report and its closing byte 3 has not
     * yet arrived; msrptr is the write position in msrqueue[msrqueuetail].
     */
    private int msrrest = 0; /* msr */
    private int msrptr = 0; /* msr */
    /**
     * A value of 0 sends reports whole to the general ring, and any other value splits them by
     * type; switchopos sets it and gocloseusbkb resets it to 0.
     */
    private int nowoperation = 0;
    private int msrptrqueue[];
    private boolean writewait;
    /**
     * Hold the result of the last converttotk123j2 parse; each length counts data ints and
     * excludes the 0 written after them.
     */
    private int track1[];
    private int track2[];
    private int track3[];
    private int jis2[];
    private int track1len;
    private int track2len;
    private int track3len;
    private int jis2len;
    private int BytesWritten;
    private int WResult;
    private boolean DeviceDetected;
    /**
     * True once the shared device has been found; the four role flags below each record an opened
     * role and make gocloseusbkb refuse to close.
     */
    private boolean openflag = false;
    private boolean ApplicationActive = false;
    private boolean NeedClose = false;
    private boolean openkeyflag = false;
    private boolean openklflag = false;
    private boolean openmsrflag = false;
    private boolean opentoneflag = false;

    /**
     * Static, so there is one reader thread per process; openusb replaces it each time the device
     * is opened.
     */
    private static mythread usbthread;

    /**
     * Loops until terminated is set, calling ReadReport only while Normalread is true.
     */
    static class mythread extends Thread{
        private final Usbkbdll owner;
        mythread(Usbkbdll owner){
            this.owner = owner;
        }
        @Override
        public void run() {
            while (!terminated) {
                if (Normalread == true) {
                    owner.ReadReport();
                }
            }
            // Resetting the flag on exit is the acknowledgement that StopUSBthread spins on.
            terminated = false;
        }
    }

    //***************************************************

    private DllCallbacks dllCallbacks;

    /**
     * Allocates as the plain constructor does, and keeps the callbacks.
     */
    public Usbkbdll(DllCallbacks ds) {
        this();
        dllCallbacks = ds;
    }

    /**
     * track1 and track2 hold up to 99 data ints plus a 0, and track3 and jis2 hold up to 199.
     */
    public Usbkbdll() {
        InputReport = new byte[MAXPACKAGE];
        OutputReport = new byte[MAXPACKAGE];
        keyboardqueue = new byte[MAXKBQUEUE];
        keylockqueue = new byte[MAXKEYLOCKQUEUE];
        msrptrqueue = new int[MAXMSRQUEUE];
        track1 = new int[100];
        track2 = new int[100];
        track3 = new int[200];
        jis2 = new int[200];

        queue = new byte[QUEUESIZE][MAXPACKAGE];
        msrqueue = new byte[MAXMSRQUEUE][300];
        fb = new FindUSB();
    }

    public void callbacky() {
    }
    //***************************************************

    public int switchopos(int operation) {
        nowoperation = operation;
        return nowoperation;
    }

    public int clearqueue() {
        return goclearqueue();
    }

    public int clearkeylockqueue() {
        return goclearkeylockqueue();
    }

    public int clearmsrqueue() {
        return goclearmsrqueue();
    }

    public boolean writeusb(int data[], int len) {
        return gowriteusb(data, len);
    }

    /**
     * goopenusbkb returns 1 on success, including when the device is already open, and -1 when the
     * device is not found.
     */
    public boolean openusbkb(int vid, int pid) {
        int answer = 0;
        answer = goopenusbkb(vid, pid);
        if (answer < 0) return false;
        else return true;
    }

    public boolean openusbkeykb(int vid, int pid) {
        int answer;
        answer = goopenusbkeykb(vid, pid);
        if (answer < 0) return false;
        else return true;
    }

    public boolean openusbmsrkb(int vid, int pid) {
        int answer;
        answer = goopenusbmsrkb(vid, pid);
        if (answer < 0) return false;
        else return true;
    }

    public boolean openusbtonekb(int vid, int pid) {
        int answer;
        answer = goopenusbtonekb(vid, pid);
        if (answer < 0) return false;
        else return true;
    }

    public boolean openusbklkb(int vid, int pid) {
        int answer;
        answer = goopenusbklkb(vid, pid);
        if (answer < 0) return false;
        else return true;
    }

    public int readusb(int data[], int size, int checkfa) {
        return goreadusb(data, size, checkfa);
    }

    public int readusbkb(int data[], int size, int checkfa) {
        return goreadusbkb(data, size, checkfa);
    }

    public int readusbkeylock(int data[], int size, int checkfa) {
        return goreadusbkeylock(data, size, checkfa);
    }

    public int readusbmsr(int data[], int size, int checkfa) {
        return goreadusbmsr(data, size, checkfa);
    }

    public int readtrack1(int data[], int size) {
        return goreadtrack1(data, size);
    }

    public int readtrack2(int data[], int size) {
        return goreadtrack2(data, size);
    }

    public int readtrack3(int data[], int size) {
        return goreadtrack3(data, size);
    }

    public int readjis2(int data[], int size) {
        return goreadjis2(data, size);

    }

    /**
     * Role closes always return 1, so this reports true whether or not the device itself closed.
     */
    public boolean closeusbkeykb() {
        int answer;
        answer = gocloseusbkeykb();
        if (answer <= 0) return false;
        else return true;

    }

    public boolean closeusbmsrkb() {
        int answer;
        answer = gocloseusbmsrkb();
        if (answer <= 0) return false;
        else return true;

    }

    public boolean closeusbtonekb() {
        int answer;
        answer = gocloseusbtonekb();
        if (answer <= 0) return false;
        else return true;

    }

    public boolean closeusbklkb() {
        int answer;
        answer = gocloseusbklkb();
        if (answer <= 0) return false;
        else return true;

    }

    /**
     * gocloseusbkb returns 0 while any role flag is set, which gives false here and leaves the
     * device open.
     */
    public boolean closeusbkb() {
        int answer;
        answer = gocloseusbkb();
        if (answer <= 0) return false;
        else return true;

    }

    // /////////////////////////////////////////////////////////////////
    // common
    // /////////////////////////////////////////////////////////////////
    private int goclearqueue() {
        int answer = 1;
        int i;
        // Lowering Normalread stops the reader thread from starting new ReadReport calls while the
        // indices reset; the 50 ms pause happens only once a device is detected.
        Normalread = false;
        if (!DeviceDetected)
            ;
        else {
            Sleep(50);
            // Clears the 64 bytes that ReadReport fills.
            for (i = 0; i < 64; i++) {
                InputReport[i] = (byte) (0x00);
            }
        }
        queuehead = 0;
        queuetail = 0;
        Normalread = true;


        return answer;

    }

    /**
     * Every queue clear also resets the general ring through goclearqueue.
     */
    private int goclearkbqueue() {
        kbqueuehead = 0;
        kbqueuetail = 0;
        return goclearqueue();
    }

    private int goclearkeylockqueue() {
        keylockqueuehead = 0;
        keylockqueuetail = 0;
        return goclearqueue();
    }

    /**
     * Also resets the partial-record state, so the next report of type 3 starts a fresh record.
     */
    private int goclearmsrqueue() {
        msrqueuehead = 0;
        msrqueuetail = 0;

        msrrest = 0;// msr
        msrptr = 0;// msr
        for (int i = 0; i < MAXMSRQUEUE; i++) {
            msrptrqueue[i] = 0;
        }
        return goclearqueue();
    }

    private boolean gowriteusb(int data[], int len) {
        // Discards reports already in the general ring, so a later readusb sees only reports that
        // arrive after this write.
        clearqueue();
        // Each int is cut to its low byte; len must not exceed 65, and bytes past len keep
        // whatever an earlier write left there.
        for (int i = 0; i < len; i++) {
            OutputReport[i] = (byte) data[i];
        }

        // Always sends 64 bytes whatever len is, and succeeds only when FindUSB reports all 64
        // written.
        writelen = 64;
        writewait = true;
        int written = WriteReport();
        writewait = false;

        return written == writelen;
    }

    private int goopenusbkb(int venderid, int productid) {
        boolean found = false;
        // An already detected device returns 1 without searching again or clearing any ring.
        if (DeviceDetected) {
            return 1;
        }
        // Each of these clears also calls goclearqueue, so the general ring is reset four times
        // before the search.
        goclearqueue();
        goclearkbqueue();
        goclearkeylockqueue();
        goclearmsrqueue();

        found = FindTheHID(venderid, productid);
        openflag = found;
        if (found)

        {
            ApplicationActive = true;
            queuehead = 0;
            queuetail = 0;
            DeviceDetected = true;
            // openusb starts the reader thread, and the 1 s pause follows before the open returns.
            openusb();
            Sleep(1000);
            return 1;
        }
        return -1;

    }

    private int goopenusbkeykb(int venderid, int productid) {

        // Each role flag is set only when the shared open succeeds. gocloseusbkb refuses to
        // close while any role flag is set.
        if (openkeyflag) return 1;
        int answer = goopenusbkb(venderid, productid);
        openkeyflag = answer > 0;
        return answer;
    }

    private int goopenusbklkb(int venderid, int productid) {

        if (openklflag) return 1;
        int answer = goopenusbkb(venderid, productid);
        openklflag = answer > 0;
        return answer;
    }

    private int goopenusbmsrkb(int venderid, int productid) {

        if (openmsrflag) return 1;
        int answer = goopenusbkb(venderid, productid);
        openmsrflag = answer > 0;
        return answer;

    }

    private int goopenusbtonekb(int venderid, int productid) {
        if (opentoneflag) return 1;
        int answer = goopenusbkb(venderid, productid);
        opentoneflag = answer > 0;
        return answer;

    }

    private int goreadusb(int datatoget[], int sizet, int checkfa) {
        int i = 0;
        int answer = 0;
        boolean getit = false;
        // Waits up to 10 × 200 = 2000 ms for the ring to become non-empty.
        for (i = 0; i < READLOOPWAIT && queuehead == queuetail; i++) {
            Sleep(SLEEPTIME);
        }
        if (queuehead == queuetail) return 0;
        while (!getit) {
            if (queuehead != queuetail) {
                // Copies all 65 slot bytes, so datatoget needs at least 65 ints; index 0 is 0 and
                // index 1 holds the first byte read from the device.
                for (i = 0; i < MAXPACKAGE; i++) {
                    datatoget[i] = queue[queuehead][i];
                }
                queuehead++;
                if (queuehead >= QUEUESIZE) {
                    queuehead = 0;
                }
            }
            // With checkfa 1, packets are consumed until one whose first device byte is 0xFA.
            // Bytes are sign-extended, so 0xFA gives -6, equal to (byte) 0xfa. If the ring empties
            // first, the method returns 0 and the skipped packets are gone.
            if (checkfa != 1) {
                answer = 1;
                return answer;
            }
            if (datatoget[1] == (byte) 0xfa) {
                answer = 1;
                return answer;
            }

            if (queuehead == queuetail) return 0;
        }
        answer = 1;
        return answer;

    }

    private int goreadusbkb(int datatoget[], int sizetoget, int checkfa) {
        int i = 0;
        int answer = 0;
        // Waits up to 5 × 200 = 1000 ms.
        for (i = 0; i < READLOOPWAIT1 && kbqueuehead == kbqueuetail; i++) {
            Sleep(SLEEPTIME);
        }
        if (kbqueuehead == kbqueuetail) return 0;
        if (kbqueuehead != kbqueuetail) {
            // Delivers one key byte per call in datatoget[0], sign-extended from the stored byte.
            datatoget[0] = keyboardqueue[kbqueuehead];
            kbqueuehead++;
            if (kbqueuehead >= MAXKBQUEUE) {
                kbqueuehead = 0;
            }
        }
        answer = 1;
        return answer;

    }

    private int goreadusbkeylock(int datatoget[], int sizetoget, int checkfa) {
        int i = 0;
        int answer = 0;
        for (i = 0; i < READLOOPWAIT1 && keylockqueuehead == keylockqueuetail; i++) {
            Sleep(SLEEPTIME);
        }
        if (keylockqueuehead == keylockqueuetail) return 0;
        if (keylockqueuehead != keylockqueuetail) {
            datatoget[0] = keylockqueue[keylockqueuehead];
            keylockqueuehead++;
            if (keylockqueuehead >= MAXKEYLOCKQUEUE) {
                keylockqueuehead = 0;
            }
        }
        answer = 1;
        return answer;
    }

    /**
     * Splits a stripe record into four fields with a state machine over the first 300 ints, so
     * input must hold at least 300. Starting in state 1, each field lies between a pair of equal
     * markers: 0xf1 for track1, 0xf2 for track2, 0xf3 for track3 and 0xf4 for jis2. Values between
     * fields are skipped. Markers compare against sign-extended bytes, so -15 matches 0xf1.
     * Example: -15, 65, 66, -15, -14, 67, -14, -13, -13, -12, -12 gives track1 65 66, track2 67,
     * and empty track3 and jis2.
     */
    private void converttotk123j2(int input[]) {
        int i = 0, flag = 1;

        final int f1 = 1;
        final int f2 = 2;
        final int f3 = 3;
        final int f4 = 4;
        final int f5 = 5;
        final int f6 = 6;
        final int f7 = 7;
        final int f8 = 8;

        track1len = 0;
        track2len = 0;
        track3len = 0;
        jis2len = 0;
        for (i = 0; i < 300; i++) {
            switch (flag) {
                case 0:
                    if (input[i] == 0x03) {
                        flag = f1;
                    }
                    break;
                case 1:
                    if (input[i] == (byte) 0xf1) {
                        flag = f2;
                    }
                    break;
                case 2:
                    if (input[i] == (byte) 0xf1) {
                        flag = f3;
                        break;
                    }
                    // Capping at length - 1 keeps room for the 0 written at the closing 0xf4.
                    if (track1len < track1.length - 1) {
                        track1[track1len++] = input[i];
                    }
                    break;
                case 3:
                    if (input[i] == (byte) 0xf2) {
                        flag = f4;
                    }
                    break;
                case 4:
                    if (input[i] == (byte) 0xf2) {
                        flag = f5;
                        break;
                    }
                    if (track2len < track2.length - 1) {
                        track2[track2len++] = input[i];
                    }
                    break;
                case 5:
                    if (input[i] == (byte) 0xf3) {
                        flag = f6;
                    }
                    break;
                case 6:
                    if (input[i] == (byte) 0xf3) {
                        flag = f7;
                        break;
                    }
                    if (track3len < track3.length - 1) {
                        track3[track3len++] = input[i];
                    }
                    break;
                case 7:
                    if (input[i] == (byte) 0xf4) {
                        flag = f8;
                    }
                    break;
                case 8:
                    // Only the closing 0xf4 writes the 0 terminators; if the 300 ints end first,
                    // the lengths still stand.
                    if (input[i] == (byte) 0xf4) {
                        track1[track1len] = 0;
                        track2[track2len] = 0;
                        track3[track3len] = 0;
                        jis2[jis2len] = 0;
                        return;
                    }
                    if (jis2len < jis2.length - 1) {
                        jis2[jis2len++] = input[i];
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies len ints of s into d from index start and writes a 0 after them; with len 0, only
     * that 0 is written. Each following call starts at the running total and overwrites the
     * previous 0, so one terminator ends the result.
     */
    private void movestr(int d[], int s[], int len, int start) {
        int i, j;
        d[0 + start] = 0;
        if (len == 0) {
            return;
        }
        j = 0;
        for (i = 0; i < len; i++, j++) {
            d[j + start] = s[i];
        }
        d[i + start] = 0;
    }

    /**
     * Returns the field from the last readusbmsr parse; the copy runs to track1len, so datatoget
     * must hold that many ints (at most 99).
     */
    private int goreadtrack1(int datatoget[], int sizetoget) {
        int i;
        for (i = 0; i < track1len; i++)
            datatoget[i] = track1[i];
        return track1len;
    }

    private int goreadtrack2(int datatoget[], int sizetoget) {
        int i;
        for (i = 0; i < track2len; i++)
            datatoget[i] = track2[i];
        return track2len;
    }

    private int goreadtrack3(int datatoget[], int sizetoget) {
        int i;
        for (i = 0; i < track3len; i++)
            datatoget[i] = track3[i];
        return track3len;
    }

    private int goreadjis2(int datatoget[], int sizetoget) {
        int i;
        for (i = 0; i < jis2len; i++)
            datatoget[i] = jis2[i];
        return jis2len;
    }

    private int goreadusbmsr(int datatoget[], int sizetoget, int checkfa) {
        int i = 0;
        int answer = 0;

        for (i = 0; i < READLOOPWAIT1 && msrqueuehead == msrqueuetail; i++) {
            Sleep(SLEEPTIME);
        }
        if (msrqueuehead == msrqueuetail) return 0;

        if (msrqueuehead != msrqueuetail) {
            // The record's length comes from msrptrqueue; the 0 written after the copy needs room
            // for length + 1 ints.
            answer = msrptrqueue[msrqueuehead];
            for (i = 0; i < msrptrqueue[msrqueuehead]; i++) {
                datatoget[i] = msrqueue[msrqueuehead][i];
            }
            datatoget[i] = 0; /* end of string */
            msrqueuehead++;
            if (msrqueuehead >= MAXMSRQUEUE) {
                msrqueuehead = 0;
            }
        }
        // The fields are parsed into their own arrays before movestr overwrites datatoget.
        // Example: fields 65 66 and 67 with empty track3 and jis2 leave datatoget as 65, 66, 67, 0
        // and make the result 3, replacing the record length.
        converttotk123j2(datatoget);
        movestr(datatoget, track1, track1len, 0);
        movestr(datatoget, track2, track2len, track1len);
        movestr(datatoget, track3, track3len, track1len + track2len);
        movestr(datatoget, jis2, jis2len, track1len + track2len + track3len);
        answer = track1len + track2len + track3len + jis2len;
        return answer;
    }

    private int gocloseusbkb() {
        // Refuses while any role flag is set, returning 0.
        if (openklflag) return 0;
        if (openkeyflag) return 0;
        if (openmsrflag) return 0;
        if (opentoneflag) return 0;
        ApplicationActive = false;
        if (openflag) {
            // quitread only sets NeedClose; the reader thread is stopped inside closeusb.
            quitread();

            DeviceDetected = false;
            WResult = -1;
            nowoperation = 0;
            ApplicationActive = false;
            closeusb();
        }

        openflag = false;
        return 1;
    }

    private int gocloseusbmsrkb() {
        // The role flag is cleared before the shared close, so that close is not blocked by this
        // role's own flag; the device closes only when no role flag is left.
        if (openmsrflag) {
            openmsrflag = false;
            gocloseusbkb();
        }
        return 1;

    }

    private int gocloseusbkeykb() {
        if (openkeyflag) {
            openkeyflag = false;
            gocloseusbkb();
        }
        return 1;

    }

    private int gocloseusbklkb() {
        if (openklflag) {
            openklflag = false;
            gocloseusbkb();
        }
        return 1;

    }

    private int gocloseusbtonekb() {
        if (opentoneflag) {
            opentoneflag = false;
            gocloseusbkb();
        }
        return 1;

    }

    private void Sleep(int tm) {
        // Creates a fresh Sleep for each pause.
        sp = new Sleep();
        sp.pauseMilliseconds(tm);
        sp = null;

    }

    //
    // USB stuffs
    //

    private void quitread() {
        NeedClose = true;
    }

    private int writelen;

    private int WriteReport() {
        return fb.WriteTheUSB(OutputReport, writelen);
    }

    private byte[][] chkq = new byte[200][MAXPACKAGE];

    private void ReadReport() {
        int hasread, i, readlen;

        // Clears the 64 bytes about to be read; MAXPACKAGE - 1 is the report length.
        for (i = 0; i < MAXPACKAGE - 1; i++) {
            InputReport[i] = (byte) 0x00;
        }
        readlen = MAXPACKAGE - 1;
        hasread = fb.ReadTheUSB(InputReport, readlen);
        // Only full 64-byte reads are stored; shorter reads are dropped.
        if (hasread == (MAXPACKAGE - 1)) {
            if (nowoperation == 0) {
                for (i = 0; i < MAXPACKAGE - 1; i++) {
                    // Stores from index 1, which is why readusb finds the first device byte at
                    // index 1.
                    queue[queuetail][i + 1] = InputReport[i];
                }

                queuetail++;
                if (queuetail >= QUEUESIZE) {
                    queuetail = 0;
                }
            }

            else {
                // Continues a record from an earlier report, appending bytes until one equals 3.
                // Setting i to 77 pushes i past 63 and ends the loop, so the rest of that report
                // is ignored.
                if (msrrest == 1) {
                    for (i = 0; i < MAXPACKAGE - 1; i++) {
                        if (InputReport[i] != 3) {
                            // Capping at length - 1 keeps room for the 0 terminator.
                            if (msrptr < msrqueue[msrqueuetail].length - 1) {
                                msrqueue[msrqueuetail][msrptr++] = InputReport[i];
                            }
                        } else {
                            msrrest = 0;
                            msrptrqueue[msrqueuetail] = msrptr;
                            msrqueue[msrqueuetail][msrptr] = 0; /* for string */
                            msrqueuetail++;
                            if (msrqueuetail >= MAXMSRQUEUE) {
                                msrqueuetail = 0;
                            }
                            i = 77;
                        }
                    }
                } else {
                    // Byte 0 is the report type: 1 for a key, 2 for the keylock and 3 for the
                    // start of a stripe record.
                    if (InputReport[0] == 1) {

                        keyboardqueue[kbqueuetail] = InputReport[1];
                        kbqueuetail++;
                        if (kbqueuetail >= MAXKBQUEUE) {
                            kbqueuetail = 0;
                        }
                    }

                    if (InputReport[0] == 2) {

                        keylockqueue[keylockqueuetail] = InputReport[1];
                        keylockqueuetail++;
                        if (keylockqueuetail >= MAXKEYLOCKQUEUE) {
                            keylockqueuetail = 0;
                        }
                    }
                    if (InputReport[0] == 3) {
                        msrptr = 0;
                        msrrest = 1;
                        // Starts at byte 1 because byte 0 is the type; if no byte 3 appears,
                        // msrrest stays 1 and the next report continues the record.
                        for (i = 1; i < MAXPACKAGE - 1; i++) {
                            if (InputReport[i] != 3) {
                                if (msrptr < msrqueue[msrqueuetail].length - 1) {
                                    msrqueue[msrqueuetail][msrptr++] = InputReport[i];
                                }
                            } else {
                                msrptrqueue[msrqueuetail] = msrptr;
                                msrqueue[msrqueuetail][msrptr] = 0; /* for string */
                                msrrest = 0;
                                msrqueuetail++;
                                if (msrqueuetail >= MAXMSRQUEUE) {
                                    msrqueuetail = 0;
                                }
                                i = 77;
                            }

                        }
                    }

                }
            }

        }

    }

    private boolean FindTheHID(int venderid, int productid) {
        return fb.FindtheUSB(venderid, productid);
    }

    public boolean openusb() {
        // Builds a new thread object on every open and stores it in the shared static field.
        usbthread = new mythread(this);
        return StartUSBthread();
    }

    public boolean closeusb() {
        StopUSBthread();
        fb.Usbclose();
        return true;
    }

    private static volatile boolean terminated;

    public static boolean StartUSBthread() {

        // Normalread is raised before the thread starts, and terminated is cleared after it
        // starts.
        Normalread = true;
        usbthread.start();
        terminated = false;
        return true;
    }

    public static boolean StopUSBthread() {
        // Handshake: sets terminated, then spins until the thread's run method clears it on exit.
        terminated = true;
        while (terminated) {
        }
        // The reader has left its loop; wait for it to end rather than stop it while it ends.
        try { usbthread.join(); } catch (InterruptedException e) { }
        return true;
    }

}
