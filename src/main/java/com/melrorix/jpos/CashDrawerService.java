/*
 * Drives a cash drawer through the jpos service interface, over either a serial link or direct I/O
 * ports, chosen by the bus string set before open. open connects, checks the device and starts two
 * threads. A status thread polls every 200 ms to track power state, status bits and whether the
 * drawer is open, and an event thread replays events held back while events are frozen. Each event
 * is either fired at once through the callbacks or queued with a type code and replayed later. The
 * configuration setters must run before open, since open reads the product name, bus and port
 * settings they store.
 */
package com.melrorix.jpos;

import com.pt.io.iolinux;
import com.pt.jpos.Sleep;
import com.util.StdAudio;
import com.util.myqueue;

import java.util.Hashtable;
import java.util.Timer;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService17;
import jpos.services.EventCallbacks;

public class CashDrawerService extends DeviceService implements CashDrawerService17 {
	private Timer timer;
	private int actionflag;
	private byte[] readidstr = new byte[100];
	private boolean statusstop;
	int readlen;
	String directioobject;
	byte[] laststatus;
	/**
	 * Reused by the status thread on each serial poll as the receive buffer for status;
	 * processstatus reads its first four bytes.
	 */
	byte[] currentstatus = new byte[200];
	byte[] readstatusarea;
	int statusbyte;
	/**
	 * Each of these flags is set by its thread's loop once Terminate is seen; startthread clears
	 * eventflag and getstatusflag, and endthread spins on them.
	 */
	boolean eventflag = false;
	boolean asyncflag = false;
	boolean printerstatusflag = false;
	boolean getstatusflag = false;
	Getstatusthread getstatus;

	/**
	 * Queue entry: type is 1 status update, 2 output complete, 3 direct IO, 4 error or 5 data, and
	 * event holds the matching jpos event that doeventqueue casts back.
	 */
	class eventdata {
		Object event;
		int type;
	};

	class asyncpdata {
		public int outputid;
		public int Station;
		public String Data1;

		asyncpdata() {
		}
	};

	class transpdata {
		public int Station;
		public String Data1;

		transpdata() {
		}
	};

	/**
	 * Shared stop signal for every worker loop; set by endthread and cleared by startthread.
	 */
	boolean Terminate = false;
	private myqueue eventqueue = new myqueue();
	Eventthread eventThread;
	public int ErrorResponse;
	EventThreadProc posetp;
	GetstatusThreadProc posgtp;

	/**
	 * Wakes the event thread to replay events queued while events were frozen; startthread must
	 * have run first so eventThread exists.
	 */
	public void starteventqueue() {
		eventThread.SetEvent();
	}

	/**
	 * Thread wrapper that keeps calling the shared GetstatusThreadProc until Terminate; SetEvent
	 * forwards a notify to it.
	 */
	static class Getstatusthread extends Thread {
		private GetstatusThreadProc GTP;
		private final CashDrawerService service;

		public Getstatusthread(CashDrawerService service,
				GetstatusThreadProc gtp) {
			super("GetStatusThread");
			this.service = service;
			this.GTP = gtp;

		}

		public void run() {
			// GTProc itself loops until Terminate, so this outer loop normally calls it only once.
			while (!service.Terminate)
				GTP.GTProc();
			// A close before the loop ever ran must still be seen as the end of the thread.
			service.getstatusflag = true;
		}

		public void SetEvent() {
			GTP.SetEvent();
		}
	}

	public class GetstatusThreadProc {
		/**
		 * Polls every 200 ms until Terminate. On the serial bus it maps CTS to a power state,
		 * fires a power event on a change while power notify is enabled, and reads a status frame
		 * unless statusstop is set. On the IO bus it reads the drawer and fires an open or closed
		 * event only when the state differs from DrawerStatus.
		 */
		public synchronized void GTProc() {
			int powerstate;
			while (!Terminate) {
				try {
					Thread.sleep(200);
					if (devicebus.equals("RS232") & deviceEnabled) {
						SRW.readcom();
						if (SRW.iscts())
							powerstate = JposConst.JPOS_PS_ONLINE;
						else
							powerstate = JposConst.JPOS_PS_OFF_OFFLINE;
						// Power events fire only on a transition; the first poll compares against
						// the state open already set from CTS.
						if (powerstate != Powerstate) {
							Powerstate = powerstate;
							if (Powernotify == JposConst.JPOS_PN_ENABLED) {
								if (Powerstate == JposConst.JPOS_PS_ONLINE)
									sendstatusevent(JposConst.JPOS_SUE_POWER_ONLINE);
								if (Powerstate == JposConst.JPOS_PS_OFF_OFFLINE)
									sendstatusevent(JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
							}
						}

						if (statusstop == false) {
							if (SRW.getcom(currentstatus, 4, 2) == true) {
								processstatus(currentstatus);
							}
						}
					}
					if (devicebus.equals("IO") & deviceEnabled) {
						// InWinbondNow is the busy flag shared with Do_OpenDrawer1 for ISSP800
						// port access; while the drawer pulse holds it, this cycle is skipped and
						// the next poll comes after another 200 ms sleep.
						if (InWinbondNow & ISSP800) {
							InWinbondNow = true;
							continue;
						}
						// Taking the flag here makes a concurrent Do_OpenDrawer1 wait for the
						// status read; it is released after the drawer check below.
						if (ISSP800)
							InWinbondNow = true;
						// Power state is not read on the IO bus; it is set online on every enabled
						// poll.
						Powerstate = JposConst.JPOS_PS_ONLINE;
						boolean cashstatus;
						cashstatus = is_CashOpen1();
						if (DrawerStatus != cashstatus) {
							DrawerStatus = cashstatus;
							if (DrawerStatus == true)
								sendstatusevent(CashDrawerConst.CASH_SUE_DRAWEROPEN);
							else
								sendstatusevent(CashDrawerConst.CASH_SUE_DRAWERCLOSED);
						}

						if (ISSP800)
							InWinbondNow = false;
					}
				} catch (InterruptedException exception) {
					exception.printStackTrace();
				}
			}
			// Reached once Terminate is seen; endthread waits for this flag before close goes on.
			getstatusflag = true;
		}

		public synchronized void SetEvent() {
			notify();
		}

	}

	// The drawer has no asynchronous output, so there is never a queued job to run.
	void doasyncqueue() {
	}

	public class AsyncThreadProc {
		/**
		 * Blocks until SetEvent notifies, runs doasyncqueue, and repeats until Terminate, then
		 * sets asyncflag.
		 */
		public synchronized void ATProc() {
			while (!Terminate) {
				try {
					wait();
					doasyncqueue();
				} catch (InterruptedException exception) {
					exception.printStackTrace();
				}
			}

			asyncflag = true;
		}

		public synchronized void SetEvent() {
			notify();
		}

	}

	/**
	 * The put runs between WaitEventQueueMaintenance and ReleaseEventQueuemaintenance, the same
	 * bracket geteventqueue uses around its get.
	 */
	private void addeventqueue(eventdata event) {
		WaitEventQueueMaintenance(INFINITE);
		eventqueue.putqueue(event);
		ReleaseEventQueuemaintenance();
	}

	/**
	 * Read without the maintenance flag; doeventqueue uses it only as its loop test.
	 */
	private boolean endofeventqueue() {
		return (eventqueue.isEmpty());
	}

	private eventdata geteventqueue() {
		WaitEventQueueMaintenance(INFINITE);
		eventdata aa;
		aa = (eventdata) eventqueue.getqueue();
		ReleaseEventQueuemaintenance();
		return aa;
	}

	static class Printerstatusthread extends Thread {
		private PrinterstatusThreadProc PSTP;
		private final CashDrawerService service;

		public Printerstatusthread(CashDrawerService service,
				PrinterstatusThreadProc pstp) {
			super("PrinterStatusThread");
			this.service = service;
			this.PSTP = pstp;

		}

		public void run() {
			while (!service.Terminate)
				PSTP.PSTProc();
		}

		public void SetEvent() {
			PSTP.SetEvent();
		}
	}

	static class Asyncthread extends Thread {
		private AsyncThreadProc ATP;
		private final CashDrawerService service;

		public Asyncthread(CashDrawerService service, AsyncThreadProc atp) {
			super("AsyncThread");
			this.service = service;
			this.ATP = atp;

		}

		public void run() {
			while (!service.Terminate)
				ATP.ATProc();
		}

		public void SetEvent() {
			ATP.SetEvent();
		}
	}

	/**
	 * Same wrapper shape as Getstatusthread, driving the EventThreadProc that replays queued
	 * events.
	 */
	static class Eventthread extends Thread {
		private EventThreadProc ETP;
		private final CashDrawerService service;

		public Eventthread(CashDrawerService service, EventThreadProc etp) {
			super("EventThread");
			this.service = service;
			this.ETP = etp;

		}

		public void run() {
			while (!service.Terminate)
				ETP.ETProc();
			// A close before the loop ever ran must still be seen as the end of the thread.
			service.eventflag = true;
		}

		public void SetEvent() {
			ETP.SetEvent();
		}
	}

	public class PrinterstatusThreadProc {
		/**
		 * Only waits for notifications until Terminate, then sets printerstatusflag; no work is
		 * done per wake-up.
		 */
		public synchronized void PSTProc() {
			while (!Terminate) {
				try {
					wait();
				} catch (InterruptedException exception) {
					exception.printStackTrace();
				}
			}

			printerstatusflag = true;
		}

		public synchronized void SetEvent() {
			notify();
		}

	}

	public class EventThreadProc {
		public synchronized void ETProc() {
			while (!Terminate) {
				try {
					// ETProc keeps this monitor while draining, so a SetEvent made during a drain
					// blocks until wait() releases the monitor and then wakes the thread for
					// another pass.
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
		int type = 1; // status update event
		StatusUpdateEvent sue = new StatusUpdateEvent(this, Data);

		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = sue;
		addeventqueue(ed);
	}

	private void addoce(int Outputid) {
		int type = 2; // output complete event
		OutputCompleteEvent oce = new OutputCompleteEvent(this, Outputid);

		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = oce;
		addeventqueue(ed);
	}

	/**
	 * With freezeEvents set the event is queued for the event thread; otherwise it is fired on the
	 * calling thread, which for drawer and power changes is the status thread. A listener failure
	 * is printed and swallowed, so polling continues.
	 */
	private void sendstatusevent(int Data) {
		try {

			if (this.freezeEvents)
				addsue(Data);
			else {
				StatusUpdateEvent sue = new StatusUpdateEvent(this, Data);

				super.eventCallbacks.fireStatusUpdateEvent(sue);
			}
		} catch (Exception e) {
			System.out.println("StatusUpdateEvent exception");
			return;
		}

		return;
	}

	private void sendoutputcompleteevent(int Outputid) {
		try {
			if (this.freezeEvents)
				addoce(Outputid);
			else {
				OutputCompleteEvent ed = new OutputCompleteEvent(this, Outputid);
				super.eventCallbacks.fireOutputCompleteEvent(ed);
			}
		} catch (Exception e) {
			System.out.println("Output complete Event exception");
			return;
		}

		return;
	}

	private void adddioe(int en, int data, Object ob) {
		int type = 3; // direct IO event
		DirectIOEvent dioe = new DirectIOEvent(this, en, data, ob);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = dioe;
		addeventqueue(ed);
	}

	public void senddirectioevent(int en, int data, Object ob) {
		try {
			if (this.freezeEvents)
				adddioe(en, data, ob);
			else {
				DirectIOEvent ed = new DirectIOEvent(this, en, data, ob);
				super.eventCallbacks.fireDirectIOEvent(ed);
			}
		}

		catch (Exception e) {
			System.out.println("direct io exception");
			return;
		}

		return;
	}

	private void addee(int code, int extcode, int errorlocus) {
		int type = 4; // error event
		ErrorEvent ee = new ErrorEvent(this, code, extcode, errorlocus,
				ErrorResponse);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = ee;
		addeventqueue(ed);
	}

	/**
	 * The error event takes the ErrorResponse value current at creation, so a queued error keeps
	 * the response it was built with.
	 */
	private void senderrorevent(int code, int extcode, int errorlocus) {
		try {
			if (this.freezeEvents)
				addee(code, extcode, errorlocus);
			else {
				ErrorEvent ed = new ErrorEvent(this, code, extcode, errorlocus,
						ErrorResponse);
				super.eventCallbacks.fireErrorEvent(ed);
			}
		}

		catch (Exception e) {
			System.out.println("Error Event exception");
			return;
		}

		return;
	}

	private void addde(int data) {
		int type = 5; // data event
		DataEvent de = new DataEvent(this, data);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = de;
		addeventqueue(ed);
	}

	private void senddataevent(int data) {
		try {
			if (this.freezeEvents)
				addde(data);
			else {
				DataEvent ed = new DataEvent(this, data);
				super.eventCallbacks.fireDataEvent(ed);
			}
		}

		catch (Exception e) {
			System.out.println("Data Event exception");
			return;
		}

		return;
	}

	/**
	 * Drains until empty, firing each event on the event thread in queue order. An entry is
	 * removed before it fires, so a failing listener is printed and the loop moves on to the next
	 * entry.
	 */
	private void doeventqueue() {
		eventdata edd;
		while (endofeventqueue() == false) {
			try {
				edd = geteventqueue();
				// type codes as assigned in addsue/addoce/adddioe/addee/addde
				switch (edd.type) {
				case 3:
					DirectIOEvent dioe = (DirectIOEvent) edd.event;
					super.eventCallbacks.fireDirectIOEvent(dioe);
					break;
				case 4:
					ErrorEvent ee = (ErrorEvent) edd.event;
					super.eventCallbacks.fireErrorEvent(ee);
					break;
				case 5:
					DataEvent de = (DataEvent) edd.event;
					super.eventCallbacks.fireDataEvent(de);
					break;
				case 1:
					StatusUpdateEvent sue = (StatusUpdateEvent) edd.event;
					super.eventCallbacks.fireStatusUpdateEvent(sue);
					break;
				case 2:
					OutputCompleteEvent oce = (OutputCompleteEvent) edd.event;
					super.eventCallbacks.fireOutputCompleteEvent(oce);
				}
			} catch (Exception e) {
				System.out.println("Event queue exception");
			}
		}
	}

	/**
	 * Fresh thread objects are made on every open, so a service that is closed and reopened gets
	 * new threads. The flags are cleared before start so a thread that exits quickly cannot have
	 * its exit flag overwritten.
	 */
	public void startthread() {
		posetp = new EventThreadProc();
		eventThread = new Eventthread(this, posetp);
		posgtp = new GetstatusThreadProc();
		getstatus = new Getstatusthread(this, posgtp);
		Terminate = false;
		eventflag = false;
		getstatusflag = false;
		eventThread.start();
		getstatus.start();
	}

	/**
	 * Only the event thread needs a wake-up; the status thread sees Terminate after its 200 ms
	 * sleep. Each flag is polled every WAITMS ms, and close blocks here until both threads have
	 * set theirs.
	 */
	public void endthread() {
		Terminate = true;
		eventThread.SetEvent();
		while (eventflag == false)
			sleep4(WAITMS);
		while (getstatusflag == false)
			sleep4(WAITMS);
	}

	/**
	 * Status bits filled by dogetprinterstatus during open; s_online, s_drawersighigh and
	 * s_coveropen are also refreshed by processstatus on each serial poll.
	 */
	boolean s_online = false;
	boolean s_drawersighigh = false;
	boolean s_coveropen = false;
	boolean s_autocuterror = false;
	boolean s_unrecovererror = false;
	boolean s_autorecovererror = false;
	boolean s_papernearend = false;
	boolean s_nopaper = false;

	iolinux cashio;
	/**
	 * Drawer number handed to cashio on Linux; it stays 0 when the product name matches no entry
	 * of the table in open.
	 */
	int cashdrawerno;
	/**
	 * Set in open for drawer numbers 109 and 129; it selects indexed port access in meGetPortVal
	 * and meSetPortVal and turns on the InWinbondNow busy flag.
	 */
	boolean ISSP800;

	void processstatus(byte[] temp) {
		// the frame sets the service's status fields; ignore status bytes that do not have the
		// expected fixed bits

		if ((temp[0] & 0x10) != 0x10)
			return;

		if ((temp[1] & 0x88) != 0)
			return;

		if ((temp[2] & 0x90) != 0)
			return;

		if ((temp[3] & 0x80) != 0)
			return;

		// Example: temp[0] = 0x14 gives s_drawersighigh true (0x04 set), s_online true (0x08
		// clear) and s_coveropen false (0x20 clear).
		if ((temp[0] & 0x10) == 0x10) {
			if ((temp[0] & 4) == 4)
				s_drawersighigh = true;
			else
				s_drawersighigh = false;

			if ((temp[0] & 8) == 0)
				s_online = true;
			else
				s_online = false;
			if ((temp[0] & 0x20) == 0x20)
				s_coveropen = true;
			else
				s_coveropen = false;

			return;
		}

	}

	/**
	 * Empties SRW's buffer state by zeroing inptr, outptr and bufcnt and calling clearlen;
	 * dogetprinterstatus does this before its four queries.
	 */
	void clearbuf() {
		SRW.inptr = 0;
		SRW.outptr = 0;
		SRW.bufcnt = 0;
		SRW.clearlen();

	}

	/**
	 * Sends DLE, EOT and which, then makes up to 100001 read attempts for a one-byte reply while
	 * the status check at the loop head holds. Returns the reply byte, or -1 when none arrived.
	 */
	int get_paperstatus(int which) {
		byte[] c = new byte[3];
		c[0] = (byte) DLE;
		c[1] = (byte) EOT;
		c[2] = (byte) which;
		SRW.send(c);

		byte[] inbuf = new byte[200];
		int inlen = 0;

		laststatus = new byte[4];
		laststatus[0] = 0;
		laststatus[1] = 0;
		laststatus[2] = 0;
		laststatus[3] = 0;

		int i, result;
		i = 0;
		while ((SRW.status() == "") & (i <= 100000)) {
			SRW.readcom();
			if (SRW.getcom(inbuf, 1, 3) == true) {
				inlen = 1;
				break;
			}
			i++;
		}
		// inbuf starts zeroed, so after a timeout result is 0, but -1 is returned because inlen
		// stays 0. A zero reply byte is treated as a failure by callers testing <= 0.
		result = inbuf[0];

		if (inlen > 0)
			return (result);

		return (-1);
	}

	/**
	 * Queries status bytes 1 to 4 in order and returns false at the first one that is missing,
	 * zero or negative, or lacks both bits of 0x12; true means all four parsed. Fields set from
	 * earlier bytes keep their new values when a later byte fails.
	 */
	boolean dogetprinterstatus() throws JposException {
		clearbuf();
		int pstatus;
		pstatus = get_paperstatus(1);
		if (pstatus <= 0)
			return (false);

		// Example: 0x16 passes the 0x12 check, has 0x08 clear so s_online is true, and has 0x04
		// set so s_drawersighigh is false.
		if ((pstatus & 0x12) == 0x12) {
			// here we are getting good status
			// online?
			if ((pstatus & 8) == 8)
				s_online = false;
			else
				s_online = true;
			if ((pstatus & 4) == 4)
				s_drawersighigh = false;
			else
				s_drawersighigh = true;
		}
		else
			return (false);
		// get the second status byte
		pstatus = get_paperstatus(2);
		if (pstatus <= 0)
			return (false);
		if ((pstatus & 0x12) == 0x12) {
			// here we are getting good status
			if ((pstatus & 4) == 4)
				s_coveropen = true;
			else
				s_coveropen = false;
		}
		else
			return (false);

		// get the third status byte
		pstatus = get_paperstatus(3);
		if (pstatus <= 0)
			return (false);

		if ((pstatus & 0x12) == 0x12) {
			// here we are getting good status
			if ((pstatus & 8) == 8) {
				s_autocuterror = true;
			} else
				s_autocuterror = false;

			if ((pstatus & 0x20) == 0x20) {
				s_unrecovererror = true;
			} else
				s_unrecovererror = false;
			if ((pstatus & 0x40) == 0x40) {
				s_autorecovererror = true;
			} else
				s_autorecovererror = false;
		}
		else
			return (false);

		// get the fourth status byte
		pstatus = get_paperstatus(4);
		if (pstatus <= 0)
			return (false);

		if ((pstatus & 0x12) == 0x12) {
			// here we are getting good status
			if ((pstatus & 0xc) == 0xc) {
				s_papernearend = true;
			} else
				s_papernearend = false;

			if ((pstatus & 0x60) == 0x60) {
				s_nopaper = true;
			} else
				s_nopaper = false;
		}
		else
			return (false);
		return (true);
	}

	public void open(String logicalName, EventCallbacks cb)
			throws JposException {
		ISSP800 = false;
		super.open(logicalName, myProductName, cb);
		// Opened is forced false after super.open, so only a successful bus path below sets it;
		// devicebus and myProductName must already be set through myDBS and myPN.
		Opened = false;
		if (devicebus.equals("RS232")) {
			SRW = new SimpleRW().create(logicalName);
			boolean aa;
			aa = SRW.open(logicalName, myCOM, myBAUD, myDATAB, myPARITY, mySTOP,
					myFLOWIN, myFLOWOUT);
			// A port that cannot be opened throws here at once; a port that opens but gives no
			// valid status is closed below and reported by the final check.
			if (aa == false)
				throw new JposException(
						JposConst.JPOS_E_FAILURE, "Could not Communication");

			aa = dogetprinterstatus();
			if (aa == false)
				Opened = false;
			else
				Opened = true;
			if (Opened == true) {
				// The threads start only after open's four status queries have finished, so the
				// poller's reads begin once those requests are done.
				startthread();
				if (SRW.iscts() == true)
					Powerstate = JposConst.JPOS_PS_ONLINE;
				else
					Powerstate = JposConst.JPOS_PS_OFF_OFFLINE;
			} else
				SRW.close();

		}

		if (devicebus.equals("IO")) {
			// An unmatched product name leaves cashdrawerno at 0 and the device unopened. The
			// names are distinct, so at most one assignment applies.
			cashdrawerno = 0;
			if (myProductName.equals("SP800CASHA"))
				cashdrawerno = 109;
			if (myProductName.equals("SP800CASHB"))
				cashdrawerno = 129;
			if (myProductName.equals("SP1000CASHA"))
				cashdrawerno = 109;
			if (myProductName.equals("SP1000CASHB"))
				cashdrawerno = 129;
			if (myProductName.equals("WT100CASHA"))
				cashdrawerno = 109;
			if (myProductName.equals("WT100CASHB"))
				cashdrawerno = 129;
			if (myProductName.equals("PT6215EBCASHA"))
				cashdrawerno = 109;
			if (myProductName.equals("PT6215EBCASHB"))
				cashdrawerno = 129;
			if (myProductName.equals("PT5910CASHA"))
				cashdrawerno = 109;
			if (myProductName.equals("PT5910CASHB"))
				cashdrawerno = 129;
			if (myProductName.equals("PT621XCASHA"))
				cashdrawerno = 102;
			if (myProductName.equals("PT621XCASHB"))
				cashdrawerno = 122;
			if (myProductName.equals("PT691XCASHA"))
				cashdrawerno = 109;
			if (myProductName.equals("PT691XCASHB"))
				cashdrawerno = 129;
			if (myProductName.equals("PT6900CASHA"))
				cashdrawerno = 105;
			if (myProductName.equals("PT6900CASHB"))
				cashdrawerno = 125;
			if (myProductName.equals("PT8850CASHA"))
				cashdrawerno = 108;
			if (myProductName.equals("PT8850CASHB"))
				cashdrawerno = 128;
			if (myProductName.equals("PT8800CASHA"))
				cashdrawerno = 107;
			if (myProductName.equals("PT8800CASHB"))
				cashdrawerno = 127;
			if (myProductName.equals("PT5700CASHA"))
				cashdrawerno = 103;
			if (myProductName.equals("PT5700CASHB"))
				cashdrawerno = 123;
			if (myProductName.equals("PT5710CASHA"))
				cashdrawerno = 104;
			if (myProductName.equals("PT5710CASHB"))
				cashdrawerno = 124;
			if (cashdrawerno > 0) {
				cashio = new iolinux();

				// Opened is set only when open_io returns a positive value.
				if (cashio.open_io() > 0) {
					Opened = true;
					startthread();
					Powerstate = JposConst.JPOS_PS_ONLINE;
					Opened = true;
					if (cashdrawerno == 109 | cashdrawerno == 129)
						ISSP800 = true;
				}
			}
		}
		// Raised when the serial status check failed, when the IO open did not succeed, or when
		// devicebus matched neither branch.
		if (Opened == false)
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"Could not connect " + logicalName);
	}

	/**
	 * Requires a successful open; claimed is set only after the base claim returns.
	 */
	public void claim(int timeout) throws JposException {
		if (Opened) {
			super.claim(timeout);
			claimed = true;
		} else {
			throw new JposException(JposConst.JPOS_E_CLOSED,
					"Device not opened");
		}
	}

	/**
	 * The ports are closed first, and the threads are stopped before clearqueue, so the status
	 * thread cannot queue an event after the queue is emptied.
	 */
	public void close() throws JposException {
		if (devicebus.equals("RS232"))
			SRW.close();
		if (devicebus.equals("IO"))
			cashio.close_io();

		endthread();
		super.release();
		clearqueue();
		super.close();

		claimed = false;
		deviceEnabled = false;
		Opened = false;
	}

	// Check Health
	public void checkHealth(int level) throws JposException {
		if (Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED,
					"Device not opened");
		}
		if (claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED,
					"Device not claimed");
		}

		byte[] c = new byte[1];
		c[0] = (byte) 0x0C;

		return;

	}

	public void myPN(String value) throws JposException {
		myProductName = value;
	}

	public void myDBS(String value) throws JposException {
		devicebus = value;
	}

	public void myRS(String value) throws JposException {
		myCOM = value;
	}

	public void myRSdatab(String value) throws JposException {
		myDATAB = value;
	}

	public void myRSbaud(String value) throws JposException {
		myBAUD = value;
	}

	/**
	 * Maps the flow setting to the in and out strings passed to SRW.open: Xon/Xoff becomes
	 * "Xon/Xoff In" and "Xon/Xoff Out", Hardware becomes "RTS/CTS In" and "RTS/CTS Out", and any
	 * other value is used unchanged for both.
	 */
	public void myRSflow(String value) throws JposException {
		if (value.equals("Xon/Xoff")) {
			myFLOWIN = value + " In";
			myFLOWOUT = value + " Out";
		} else if (value.equals("Hardware")) {
			myFLOWIN = "RTS/CTS In";
			myFLOWOUT = "RTS/CTS Out";
		} else {
			myFLOWIN = value;
			myFLOWOUT = value;
		}
	}

	public void myRSstop(String value) throws JposException {
		mySTOP = value;
	}

	public void myRSparity(String value) throws JposException {
		myPARITY = value;
	}

	/**
	 * Sentinel that WaitEventQueueMaintenance treats as wait until the flag is free.
	 */
	public int INFINITE = -1;

	/**
	 * Poll interval in ms for endthread and the queue flag wait.
	 */
	public int WAITMS = 30;

	/**
	 * Drawer port settings parsed from hex strings by the myIO setters; Do_OpenDrawer1 and
	 * is_CashOpen1 read them.
	 */
	private int cashioport;
	private int cashopenbit;
	private int cashopenvalue;
	private int cash12mask;
	private int cash12close;
	private int openwait;

	private int statusport;
	private int statusmask;
	private int statusopen;

	private int supervisor;
	public static final int WINBOND_IO = 0x2E;
	public static final int PT6910CASHINDEX = 0xF1;
	public static final int STARTCONFIG = 0x87;
	public static final int STOPCONFIG = 0xAA;
	public static final int GPIO_Multiplexed = 0x2A;
	public static final int LOGICALDEVICE = 0x07;
	public static final int GPIO_DEFINEIO = 0xF0;
	public static final int ALLGPIO = 0xFC;
	public static final int TRUE = 1;
	public static final int FALSE = 0;

	public static final int cashioport1 = 0xF1;
	public static final int cashopenbit1 = 1;
	public static final int cashopenvalue1 = 0;
	public static final int cash12mask1 = 0xFE;

	public static final int cashclose = 0;
	public static final int openwait1 = 200;
	public static final int statusport1 = 0xF1;
	public static final int statusmask1 = 4;
	public static final int statusopen1 = 0;

	public static final int cashioport2 = 0xF1;
	public static final int cashopenbit2 = 2;
	public static final int ashopenvalue2 = 0;
	public static final int cash12mask2 = 0xFD;

	public static final int cashclose2 = 0;
	public static final int openwait2 = 200;

	/**
	 * Busy flag shared by the status thread and Do_OpenDrawer1 for ISSP800 port access; each side
	 * sets it before its port work and clears it after.
	 */
	boolean InWinbondNow;

	int meGetPortVal2(int port) {
		return (cashio.in_io(port, 1));
	}

	/**
	 * On ISSP800 the register is read indirectly: port is written as an index to WINBOND_IO and
	 * the value is read from WINBOND_IO + 1, inside a startwinbond/stopwinbond bracket. Other
	 * devices read the port directly.
	 */
	int meGetPortVal(int port) {
		int data;
		if (ISSP800) {
			startwinbond();
			meSetPortVal2(WINBOND_IO, port);
			data = meGetPortVal2(WINBOND_IO + 1);
			stopwinbond();
		} else
			data = cashio.in_io(port, 1);
		return (data);
	}

	/**
	 * Fixed write sequence run before each indexed access; the value read in the middle is
	 * discarded.
	 */
	void startwinbond() {
		meSetPortVal2(WINBOND_IO, STARTCONFIG);
		meSetPortVal2(WINBOND_IO, STARTCONFIG);
		meSetPortVal2(WINBOND_IO, LOGICALDEVICE);
		meSetPortVal2(WINBOND_IO + 1, LOGICALDEVICE);
		meSetPortVal2(WINBOND_IO, GPIO_Multiplexed);
		meSetPortVal2(WINBOND_IO + 1, ALLGPIO);
		meSetPortVal2(WINBOND_IO, GPIO_DEFINEIO);
		meGetPortVal2(WINBOND_IO + 1);
		meSetPortVal2(WINBOND_IO, GPIO_DEFINEIO);
		meSetPortVal2(WINBOND_IO + 1, ALLGPIO);
	}

	void stopwinbond() {
		meSetPortVal2(WINBOND_IO, STOPCONFIG);
	}

	/**
	 * Indexed write mirroring meGetPortVal: the index goes to WINBOND_IO and the data to
	 * WINBOND_IO + 1.
	 */
	void meSetPortVal(int port, int data) {
		if (ISSP800) {
			startwinbond();
			meSetPortVal2(WINBOND_IO, port);
			meSetPortVal2(WINBOND_IO + 1, data);
			stopwinbond();
		} else
			cashio.out_io(port, data, 1);

		return;
	}

	void meSetPortVal2(int port, int data) {
		cashio.out_io(port, data, 1);

		return;
	}

	/**
	 * On Linux the driver call decides, with 1 meaning open. Elsewhere the status port is masked
	 * and compared with statusopen: with mask 4 and open value 0, a port value of 0xFB gives 0 and
	 * reads as open, while 0xFF gives 4 and reads as closed.
	 */
	boolean is_CashOpen1() {
		int data;
		String os;
		os = System.getProperty("os.name");
		if (os.endsWith("Linux")) {
			data = cashio.cashstatus(cashdrawerno);
			if (data == 1)
				return (true);
			else
				return (false);
		}
		data = meGetPortVal(statusport);
		data = data & statusmask;
		if (data == statusopen)
			return (true);
		else
			return (false);
	}

	/**
	 * On Linux the driver opens the drawer and its result is returned. Otherwise it waits up to 30
	 * × 10 ms for the status thread to release InWinbondNow and returns 0 if it is still busy,
	 * then pulses the open bit: idle level, active level, openwait ms, idle level again.
	 */
	int Do_OpenDrawer1() {

		int i;
		String os;
		os = System.getProperty("os.name");
		if (os.endsWith("Linux")) {
			return (cashio.opencash(cashdrawerno));
		}

		if (InWinbondNow & ISSP800) {
			i = 0;
			while ((i < 30) & InWinbondNow) {
				i++;
				sleep5(10);
			}
			if (InWinbondNow == true)
				return (0);
		}
		if (ISSP800)
			InWinbondNow = true;

		int currentdata;
		currentdata = meGetPortVal(cashioport);
		// Example with cashopenbit 1, cashopenvalue 0, mask 0xFE and port value 0x37: currentdata
		// is 0x36, and the writes are 0x37, 0x36 and, after the wait, 0x37 again.
		currentdata &= cash12mask;
		if (cashopenvalue == 0)
			meSetPortVal(cashioport, currentdata | cashopenbit);
		else
			meSetPortVal(cashioport, currentdata & ~cashopenbit);
		if (cashopenvalue == 0)
			meSetPortVal(cashioport, currentdata & ~cashopenbit);
		else
			meSetPortVal(cashioport, currentdata | cashopenbit);
		sleep4(openwait);
		if (cashopenvalue == 0)
			meSetPortVal(cashioport, currentdata | cashopenbit);
		else
			meSetPortVal(cashioport, currentdata & ~cashopenbit);
		if (ISSP800)
			InWinbondNow = false;
		return (1);
	}

	/**
	 * Parses hex digits most significant first: each digit is added on the next pass before the
	 * shift, and the last is added after the loop. Example "1F": add 0 and shift to 0, add 1 and
	 * shift to 16, then add 15 for 31.
	 */
	private int hexstrtoint(String s) {
		int i, len;
		len = s.length();
		char[] workc = new char[len];
		workc = s.toCharArray();
		int value = 0;
		int digit = 0;
		for (i = 0; i < len; i++) {
			value += digit;
			digit = workc[i];
			if ((digit >= '0') & (digit <= '9'))
				digit -= '0';
			else if ((digit >= 'A') & (digit <= 'F'))
				digit -= 'A' - 10;
			else if ((digit >= 'a') & (digit <= 'f'))
				digit -= 'a' - 10;
			value *= 16;
		}
		value += digit;

		return (value);

	}

	public void myIOport(String value) throws JposException {
		SIOport = value;
		cashioport = hexstrtoint(value);
	}

	public void myIOopenbit(String value) throws JposException {
		SIOopenbit = value;
		cashopenbit = hexstrtoint(value);
	}

	public void myIOopenvalue(String value) throws JposException {
		SIOopenvalue = value;
		cashopenvalue = hexstrtoint(value);
	}

	public void myIOmask(String value) throws JposException {
		SIOmask = value;
		cash12mask = hexstrtoint(value);
	}

	public void myIOclose(String value) throws JposException {
		SIOclose = value;
		cash12close = hexstrtoint(value);
	}

	public void myIOopenwaitms(String value) throws JposException {
		SIOopenwaitms = value;
		// The wait is parsed as hex too, so "C8" gives 200 ms while "200" gives 512 ms.
		openwait = hexstrtoint(value);
	}

	public void myIOstatusport(String value) throws JposException {
		SIOstatusport = value;
		statusport = hexstrtoint(value);
	}

	public void myIOstatusopenbit(String value) throws JposException {
		SIOstatusopenbit = value;
		statusopen = hexstrtoint(value);
	}

	public void myIOstatusmask(String value) throws JposException {
		SIOstatusmask = value;
		statusmask = hexstrtoint(value);
	}

	// imported data
	private String SIOport = "";
	private String SIOopenbit = "";
	private String SIOopenvalue = "";
	private String SIOmask = "";
	private String SIOclose = "";
	private String SIOopenwaitms = "";
	private String SIOstatusport = "";
	private String SIOstatusopenbit = "";
	private String SIOstatusmask = "";
	private String myProductName = "";
	private String devicebus = "";
	private String myCOM = "";
	private String myBAUD = "";
	private String myDATAB = "";
	private String myPARITY = "";
	private String myFLOWIN = "";
	private String myFLOWOUT = "";
	private String mySTOP = "";
	/**
	 * True only after open's bus path succeeded; claim and checkHealth depend on it.
	 */
	private boolean Opened = false;
	private boolean CoverOpen = false;

	private SimpleRW SRW = null;

	public static char CmdEnd = '\r';
	public static char CmdCR = '\n';
	public static char ESC = 0x1B;
	public static char GS = 0x1F;
	public static char DLE = 0x10;
	public static char EOT = 0x04;
	public static char CAN = 0x18;
	public static char LF = 0x0A;
	public static char CR = 0x0D;
	public static char FF = 0x0C;

	public static final Hashtable UTC = new Hashtable();
	private Sleep sp1;
	private Sleep sp5;
	private Sleep sp4;
	private Sleep sp2;
	private Sleep sp3;

	/**
	 * Each helper makes a new Sleep in its own field and drops it afterwards; sleep1 serves the
	 * queue wait, sleep2 waitForDrawerClose, sleep4 endthread and the drawer pulse, and sleep5 the
	 * busy-flag wait.
	 */
	private void sleep1(int time) {
		sp1 = new Sleep();
		sp1.pauseMilliseconds(time);
		sp1 = null;
	}

	private void sleep5(int time) {
		sp5 = new Sleep();
		sp5.pauseMilliseconds(time);
		sp5 = null;
	}

	private void sleep4(int time) {
		sp4 = new Sleep();
		sp4.pauseMilliseconds(time);
		sp4 = null;
	}

	private void sleep2(int time) {
		sp2 = new Sleep();
		sp2.pauseMilliseconds(time);
		sp2 = null;
	}

	private void sleep3(int time) {
		sp3 = new Sleep();
		sp3.pauseMilliseconds(time);
		sp3 = null;
	}

	void clearqueue() {
		eventqueue.clearqueue();
	}

	/**
	 * Spin flag guarding eventqueue; volatile, so a release from another thread is seen by the
	 * waiting loop.
	 */
	volatile boolean m_eventqueuemaintenance = false;

	/**
	 * Only INFINITE (-1) waits. Any other value takes the flag at once, even if it is already
	 * held. The check and the set are done under the lock.
	 */
	synchronized void WaitEventQueueMaintenance(int howlong) {
		if (howlong == INFINITE)
			while (m_eventqueuemaintenance == true)
				sleep1(WAITMS);
		m_eventqueuemaintenance = true;
	}

	void ReleaseEventQueuemaintenance() {
		m_eventqueuemaintenance = false;
	}

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {

		super.setDeviceEnabled(deviceEnabled);
		if (deviceEnabled) {
			if (s_nopaper == true) {
			}
			if (s_papernearend == true) {
			}
		}
	}

	public int getCapPowerReporting() throws JposException {
		return (JposConst.JPOS_PR_STANDARD);
	}

	public boolean getCapStatus() throws JposException {
		return (true);
	}

	public boolean getCapStatusMultiDrawerDetect() throws JposException {
		return (false);
	}

	boolean DrawerStatus = false;

	/**
	 * Returns the last state the status thread reported; within this class DrawerStatus is written
	 * only by the IO-bus poll.
	 */
	public boolean getDrawerOpened() throws JposException {
		return (DrawerStatus);
	}

	/**
	 * Opens only while enabled; the pulse runs on the calling thread and blocks for at least
	 * openwait ms on the port path.
	 */
	public void openDrawer() throws JposException {
		if (deviceEnabled) {
			Do_OpenDrawer1();
			return;
		}

		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"Device Not Enabled  ");
	}

	public void setPowerNotify(int powerNotify) throws JposException {
	}

	public int getCartridgeNotify() throws JposException {
		return (0);
	}

	int Powernotify = JposConst.JPOS_PN_DISABLED;

	public int getPowerNotify() throws JposException {
		return (0);
	}

	/**
	 * Written by open and by the serial poll; it stays unknown until open succeeds.
	 */
	int Powerstate = JposConst.JPOS_PS_UNKNOWN;

	public int getPowerState() throws JposException {
		return (Powerstate);
	}

	/**
	 * Returns at once when the device is disabled or the drawer is already closed. Otherwise it
	 * checks every 100 ms for beepTimeout ms plus one final check; beepTimeout 250 gives checks at
	 * 100, 200, 300 and 400 ms. After that it beeps until the drawer closes, each note at
	 * beepFrequency Hz for beepDuration ms, followed by a beepDelay ms pause.
	 */
	public void waitForDrawerClose(int beepTimeout, int beepFrequency,
			int beepDuration, int beepDelay) throws JposException {
		int i;
		if (deviceEnabled == false)
			return;
		if (DrawerStatus == false)
			return;
		for (i = 0; i < beepTimeout; i += 100) {
			sleep2(100);
			if (DrawerStatus == false)
				return;
		}
		sleep2(100);
		if (DrawerStatus == false)
			return;
		StdAudio q = new StdAudio();
		q.init();
		double freq, dura;
		freq = beepFrequency;
		// The duration is converted from ms to seconds before note is called; 150 ms becomes 0.15.
		dura = beepDuration / 1000.0;
		while (true) {
			if (DrawerStatus == false)
				break;
			q.play(q.note(freq, dura, 1.0));
			sleep2(beepDelay);
		}
		q.close();
	}
}
