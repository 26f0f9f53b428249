/*
 * Drives a magnetic stripe reader as a JavaPOS MSR service, reading swipes from a USB reader
 * (through a Linux or a Windows host object) or from a keyboard-style reader, chosen by the bus
 * string set with myDBS before open. open starts two threads: a poll thread that reads raw swipe
 * data every few hundred milliseconds while the device is enabled, and an event thread that waits
 * until woken and then drains a shared event queue. dataTrack turns each swipe into trimmed,
 * optionally parsed track data and queues either a data event or error events. The event thread
 * holds data and error events at the head of the queue until DataEventEnabled is set, and copies
 * each swipe into the public properties just before firing. close stops both threads before it
 * clears the queue and closes the reader handle.
 */
package com.alrobex.jpos;

import com.pt.jpos.DllCallbacks;
import com.pt.jpos.Sleep;
import com.pt.jpos.USBLxHost;
import com.pt.jpos.USBWnHost;
import com.pt.jpos.UsbFactory;
import com.pt.jpos.UsbWinFactory;
import com.pt.kb.kbLinux;
import com.util.myqueue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.MSRService17;

/**
 * Claim, enable, freeze and state fields come from DeviceService. The ActionListener handler is
 * empty.
 */
public class MSRService extends DeviceService implements
		MSRService17, ActionListener {
	/**
	 * Static, so the constructor setting it to true turns on the console messages in setUsb for
	 * every instance.
	 */
	private static boolean debugf = false;

	private Vector datavector = new Vector<>(1);
	private Vector statusvector = new Vector<>(1);

	// service-specific members
	public int getCapPowerReporting() throws JposException {
		return 0;
	}

	/**
	 * Needs a prior claim. On USB the enable or disable command goes to the reader first, and a
	 * failed command throws before the base class records the new state. On the keyboard bus no
	 * command is sent; the poll thread opens the keyboard reader once it sees deviceEnabled.
	 */
	public void setDeviceEnabled(boolean z) throws JposException {
		if (!super.claimed) {
			throw new JposException(JposConst.JPOS_E_FAILURE, " Not claim  Msr");
		} else if (interfacetype == 1) {
			if (!enablemsrfunction(z)) {
				throw new JposException(JposConst.JPOS_E_FAILURE,
						" Communication Error");
			}
		}
		super.setDeviceEnabled(z);
	}

	public int getPowerNotify() throws JposException {
		return 0;
	}

	public void setPowerNotify(int pn) throws JposException {
	}

	public int getPowerState() throws JposException {
		return JposConst.JPOS_PS_UNKNOWN;
	}

	/**
	 * Only this value makes WaitEventQueueMaintenance wait for the flag; any other value takes it
	 * at once.
	 */
	public int INFINITE = -1;
	/**
	 * Read by the loops of both worker threads; endthread sets it, and startthread and close set
	 * it back to false.
	 */
	volatile boolean Terminate = false;

	// the class for the different types of event(data event included)
	class eventdata {
		Object event;
		int type;
		int data;
		Object md;
	};
	/**
	 * Written by the poll thread through dataTrack and read by the event thread. The add, peek and
	 * remove helpers below wrap each access in WaitEventQueueMaintenance and
	 * ReleaseEventQueuemaintenance; the empty check, IfDataEventInQueue and clearqueue do not.
	 */
	private myqueue eventqueue = new myqueue();
	Eventthread eventThread;
	/**
	 * dataTrack sets this to JPOS_ER_CLEAR for each swipe, and ProcessErrorEvent replaces it with
	 * the response the listener left on the ErrorEvent.
	 */
	public int ErrorResponse = 0;

	private void addeventqueuetail(eventdata ss) {
		WaitEventQueueMaintenance(INFINITE);
		eventqueue.putqueue(ss);
		ReleaseEventQueuemaintenance();
	}

	/**
	 * Puts an item in front of everything queued, so it is delivered before data events that are
	 * already waiting.
	 */
	private void addeventqueuehead(eventdata ss) {
		WaitEventQueueMaintenance(INFINITE);
		eventqueue.addheadqueue(ss);
		ReleaseEventQueuemaintenance();
	}

	/**
	 * Used by dataTrack when a data event is already queued, so this error reaches the application
	 * ahead of that data.
	 */
	private void addeventqueueheaderror(int code, int extcode,
			int errorlocus, int response, Msrdata md) {
		int type = 4;
		ErrorEvent ee = new ErrorEvent(this, code, extcode, errorlocus,
				response);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = ee;
		ed.md = md;
		addeventqueuehead(ed);
	}

	private boolean endofeventqueue() {
		return eventqueue.isEmpty();
	}

	private eventdata geteventqueue() {
		WaitEventQueueMaintenance(INFINITE);
		eventdata aa = (eventdata) eventqueue.getqueue();
		ReleaseEventQueuemaintenance();
		return aa;
	}

	private eventdata readfirsteventqueue() {
		WaitEventQueueMaintenance(INFINITE);
		eventdata aa = (eventdata) eventqueue.readfirstqueue();
		ReleaseEventQueuemaintenance();
		return aa;
	}

	
	/**
	 * Runs on the event thread after each wakeup and returns at once while events are frozen,
	 * leaving the queue as it is. Status, output-complete and direct IO items are fired whatever
	 * DataEventEnabled says. A data or error item at the head is fired only while DataEventEnabled
	 * is true; otherwise the pass ends and everything behind it waits for the next wakeup. An
	 * empty queue resets DataCount to 0.
	 */
	private void doeventqueue() {
		if (freezeEvents)
			return;
		while (true) {
			if (endofeventqueue()) {
				DataCount = 0;
				return;
			}
			try {
				
				// The head is peeked before it is removed, so a held item stays first. Example:
				// with DataEventEnabled false and the queue holding a data item followed by a
				// status item, the pass returns without firing either.
				eventdata edd =readfirsteventqueue();
				if (DataEventEnabled || (edd.type != 5 && edd.type != 4))
					{
					 edd = geteventqueue();
					switch (edd.type) {
						
					case 1:
						StatusUpdateEvent sue = (StatusUpdateEvent) edd.event;
						super.eventCallbacks.fireStatusUpdateEvent(sue);
						break;

					case 2:
						OutputCompleteEvent oce = (OutputCompleteEvent) edd.event;
						super.eventCallbacks.fireOutputCompleteEvent(oce);
						break;

					case 3:
						DirectIOEvent dioe = (DirectIOEvent) edd.event;
						super.eventCallbacks.fireDirectIOEvent(dioe);
						break;

					// ProcessErrorEvent clears DataEventEnabled, so the loop then stops at the
					// next data or error item until the application enables data events again.
					case 4:
						ProcessErrorEvent((ErrorEvent) edd.event,
								(Msrdata) edd.md);
						Msrdata md = (Msrdata) edd.md;
						md = null;
						break;
						
					// For a data item the swipe is stored in event, not in md.
					case 5:
						 md = (Msrdata) edd.event;
						gosenddataeventinmd(md);
						md = null;
						break;
						
					default:
						break;
					}
					edd=null;
				} else if ((edd.type == 5)
						| (edd.type == 4)) {
					return;
				}
			} catch (Exception e) {
				System.out.println("Event queue exception");
			}
		}

	}

	/**
	 * Copies one swipe into the properties the getters return. The arrays and strings are assigned
	 * by reference, so the properties share them with the Msrdata.
	 */
	void updatedata(Msrdata md) {
		Track1Data = md.getTrack1Data();
		Track2Data = md.getTrack2Data();
		Track3Data = md.getTrack3Data();
		Track4Data = md.getTrack4Data();
		Track1DiscretionaryData = md.getTrack1DiscretionaryData();
		Track2DiscretionaryData = md.getTrack2DiscretionaryData();
		AccountNumber = md.getAccountNumber();
		FirstName = md.getFirstName();
		ExpirationDate = md.getExpirationDate();
		Surname = md.getSurname();
		MiddleInitial = md.getMiddleInitial();
		ServiceCode = md.getServiceCode();
	}

	/**
	 * The DataEvent status is the packed track-length word that dataTrack stored in the Msrdata.
	 * DataEventEnabled is cleared before firing, so each swipe needs a fresh enable. With
	 * AutoDisable the reader is also disabled, and the return of that command is ignored here. The
	 * properties are updated first so the listener reads this swipe.
	 */
	void gosenddataeventinmd(Msrdata md) {
		updatedata(md);
		int status = md.getStatus();
		DataCount--;
		DataEvent de = new DataEvent(this, status);
		DataEventEnabled = false;
		if (AutoDisable) {
			deviceEnabled = false;
			enablemsrfunction(deviceEnabled);
		}
		super.eventCallbacks.fireDataEvent(de);
	}

	/**
	 * Holds one decoded swipe while it waits in the queue; status carries the packed track
	 * lengths.
	 */
	private class Msrdata {
		private byte[] mTrack1Data = null;
		private byte[] mTrack2Data = null;
		private byte[] mTrack3Data = null;
		private byte[] mTrack4Data = null;
		private byte[] mTrack1DiscretionaryData = null;
		private byte[] mTrack2DiscretionaryData = null;
		private String mAccountNumber = null;
		private String mFirstName = null;
		private String mExpirationDate = null;
		private String mSurname = null;
		private String mMiddleInitial = null;
		private String mServiceCode = null;
		private int status = 0;

		Msrdata(byte[] t1, byte[] t2, byte[] t3, byte[] t4, byte[] t1d,
				byte[] t2d, String acc, String fir, String exp, String sur,
				String mid, String ser, int s) {
			mTrack1Data = t1;
			mTrack2Data = t2;
			mTrack3Data = t3;
			mTrack4Data = t4;
			mTrack1DiscretionaryData = t1d;
			mTrack2DiscretionaryData = t2d;
			mAccountNumber = acc;
			mFirstName = fir;
			mExpirationDate = exp;
			mSurname = sur;
			mMiddleInitial = mid;
			mServiceCode = ser;
			status = s;
		}

		public byte[] getTrack1Data() {
			return mTrack1Data;
		}

		public byte[] getTrack2Data() {
			return mTrack2Data;
		}

		public byte[] getTrack3Data() {
			return mTrack3Data;
		}

		public byte[] getTrack4Data() {
			return mTrack4Data;
		}

		public byte[] getTrack1DiscretionaryData() {
			return mTrack1DiscretionaryData;
		}

		public byte[] getTrack2DiscretionaryData() {
			return mTrack2DiscretionaryData;
		}

		public String getAccountNumber() {
			return mAccountNumber;
		}

		public String getFirstName() {
			return mFirstName;
		}

		public String getExpirationDate() {
			return mExpirationDate;
		}

		public String getSurname() {
			return mSurname;
		}

		public String getMiddleInitial() {
			return mMiddleInitial;
		}

		public String getServiceCode() {
			return mServiceCode;
		}

		public int getStatus() {
			return status;
		}

	};

	/**
	 * Sets the static debug switch on, so setUsb prints its messages.
	 */
	public MSRService() {
		debugf = true;
	}

	/**
	 * Set by the event thread after each pass and once its loop ends; endthread spins until it
	 * turns true.
	 */
	volatile boolean eventflag = false;

	/**
	 * Runs passes of EventThreadProc.ETProc until Terminate is set; each pass blocks until
	 * SetEvent wakes it.
	 */
	static class Eventthread extends Thread {
		private EventThreadProc ETP;
		private final MSRService service;

		public Eventthread(MSRService service, EventThreadProc etp) {
			super("EventThread");
			this.service = service;
			ETP = etp;
		}

		public void run() {
			while (!service.Terminate) {
				ETP.ETProc();
			}
			// A close before the loop ever ran must still be seen as the end of the thread.
			service.eventflag = true;
		}

		public void SetEvent() {
			ETP.SetEvent();
		}
	}

	public class EventThreadProc {
		/**
		 * wait releases this monitor so SetEvent can take it and notify. Since doeventqueue runs
		 * while the monitor is held, a SetEvent call blocks until the pass ends.
		 */
		public synchronized void ETProc() {
			try {
				wait();
				doeventqueue();
			} catch (InterruptedException exception) {
				exception.printStackTrace();
			}
			// Set after every pass, the last one included, which is what endthread waits for.
			eventflag = true;

		}

		public synchronized void SetEvent() {
			notify();
		}
	}

	private Sleep sp;

	private Sleep sp1;

	/**
	 * Each add helper below queues at the tail and then wakes the event thread.
	 */
	private void addsue(int Data) {
		int type = 1;
		StatusUpdateEvent sue = new StatusUpdateEvent(this,
				Data);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = sue;
		addeventqueuetail(ed);
		starteventqueue();
	}

	private void addoce(int Outputid) {
		int type = 2;
		OutputCompleteEvent oce = new OutputCompleteEvent(this,
				Outputid);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = oce;
		addeventqueuetail(ed);
		starteventqueue();
	}

	/**
	 * Exceptions from queueing are printed and not thrown to the caller; the other send helpers do
	 * the same.
	 */
	private void sendstatusevent(int Data) {
		try {
			addsue(Data);
		} catch (Exception e) {
			System.out.println("StatusUpdateEvent exception");
		}
	}

	private void sendoutputcompleteevent(int Outputid) {
		try {
			addoce(Outputid);
		} catch (Exception e) {
			System.out.println("Output complete Event exception");
		}
	}

	// direct IO event

	private void adddioe(int en, int data, Object ob) {
		int type = 3;
		DirectIOEvent dioe = new DirectIOEvent(this, en, data, ob);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = dioe;
		addeventqueuetail(ed);
		starteventqueue();
	}

	/**
	 * The only public way in this class to queue a direct IO event.
	 */
	public void senddirectioevent(int en, int data, Object ob) {
		try {
			adddioe(en, data, ob);
		} catch (Exception e) {
			System.out.println("direct io exception");
		}
	}
	// error
	private void addee(int code, int extcode, int errorlocus, int ErrorResponse,
			Msrdata md) 
	{
		int type = 4;
		ErrorEvent ee = new ErrorEvent(this, code,extcode, errorlocus,
				ErrorResponse);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = ee;
		ed.md = md;
		addeventqueuetail(ed);
		starteventqueue();
	}

	/**
	 * Clears DataEventEnabled first, so nothing more is delivered until the application re-enables
	 * it. In track reporting mode with an extended code, the swipe is copied into the properties
	 * so the listener can read the tracks that did succeed. After firing, the response chosen by
	 * the listener is read back; JPOS_ER_CLEAR empties the whole queue, pending data events
	 * included, and sets the state back to idle.
	 */
	void ProcessErrorEvent(ErrorEvent ed, Msrdata md) {
		DataEventEnabled = false;
		int resultcode = ed.getErrorCode();
		if (ErrorReportingType == MSRConst.MSR_ERT_TRACK
				&& resultcode == JposConst.JPOS_E_EXTENDED) {
			updatedata(md);
		}
		super.eventCallbacks.fireErrorEvent(ed);
		ErrorResponse = ed.getErrorResponse();
		if (ErrorResponse == JposConst.JPOS_ER_CLEAR)
			clearqueue();
	}

	private void senderrorevent(int code, int extcode, int errorlocus,
			int ErrorResponse, Msrdata md) {
		try {
			addee(code, extcode, errorlocus,ErrorResponse, md);
		} catch (Exception e) {
			System.out.println("Error Event exception");
		}
	}

	// data event

	private void addde(Msrdata md,int key) {
		// DataCount counts queued data events: it goes up here, down on delivery in
		// gosenddataeventinmd, and back to 0 when the queue drains or is cleared.
		int type = 5;
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = md;
		ed.data =key;
		addeventqueuetail(ed);
		DataCount++;
		starteventqueue();
	}

	/**
	 * Walks the queue without the maintenance flag. dataTrack uses it to choose the error locus
	 * for a new swipe.
	 */
	private boolean IfDataEventInQueue() {
		eventdata ed = (eventdata) eventqueue.startsearchnode();
		if (ed == null)
			return false;
		while (ed != null) {
			if (ed.type == 5)
				return true;
			ed = (eventdata) eventqueue.getnextnode();
		}
		return false;
	}

	private void senddataevent(Msrdata md,int key) {
		try {
			addde(md,key);
		} catch (Exception e) {
			System.out.println("Data Event exception");
		}
	}

	/**
	 * Used by WaitEventQueueMaintenance; sleep1 is used only by do_poll, so each keeps its own
	 * Sleep field.
	 */
	private void sleep(int time) {
		sp = new Sleep();
		sp.pauseMilliseconds(time);
		sp = null;
	}

	private void sleep1(int time) {
		sp1 = new Sleep();
		sp1.pauseMilliseconds(time);
		sp1 = null;
	}

	public void starteventqueue() {
		eventThread.SetEvent();
	}

	volatile boolean m_eventqueuemaintenance = false;

	/**
	 * Synchronized on the service, so only one caller at a time tests and takes the flag. A waiter
	 * keeps the monitor while it sleeps in 100 ms steps, so other callers block on the monitor.
	 * Release is not synchronized and only clears the volatile flag, so it can run while a waiter
	 * holds the monitor.
	 */
	synchronized void WaitEventQueueMaintenance(int howlong) {
		if (howlong == INFINITE)
			while (m_eventqueuemaintenance)
				sleep(100);
		m_eventqueuemaintenance = true;
	};

	void ReleaseEventQueuemaintenance() {
		m_eventqueuemaintenance = false;
	};

	EventThreadProc posetp;
	PollusbThreadProc pougtp;
	Pollusbthread pollthread;

	/**
	 * The flags are reset before the threads start, so a service opened again after close runs
	 * both loops. Both threads use the interface type and reader handles chosen in open, so open
	 * calls this only after choosing them.
	 */
	public void startthread() {
		posetp = new EventThreadProc();
		eventThread=
				new Eventthread(this, posetp);
		pougtp = new PollusbThreadProc();
		pollthread=	new Pollusbthread(this, pougtp);
		Terminate = false;
		eventflag = false;
		eventThread.start();
		pollflag = false;
		pollthread.start();

	}

	/**
	 * This spins until the event thread has run one more pass after being woken. The pass sets
	 * eventflag, and Terminate then ends its loop. Both threads are waited for, so close can let
	 * Terminate go again.
	 */
	public void endthread() {

		Terminate = true;
		starteventqueue();
		while (!eventflag) {
		}
		// Joining the poll thread makes sure no do_poll is running when close clears the queue and
		// closes the reader. The poll loop sees Terminate after at most one 200 ms sleep and one
		// poll.
		try {
			eventThread.join();
			pollthread.join();
		} catch (InterruptedException e) {
		}
	}
	boolean openflag;
	private String os;;
	/**
	 * Drops every queued item without the maintenance flag and sets DataCount to 0 and the state
	 * to idle.
	 */
	void clearqueue()
		{
		DataCount = 0;
		eventqueue.clearqueue();
		state = JposConst.JPOS_S_IDLE;
		}
	private boolean oslinux = false;


	/**
	 * Any failure in the base open becomes JPOS_E_FAILURE, and the property defaults are set only
	 * after that open succeeds. myDBS must have been called before, since devicebus is compared
	 * with equals. The host object is chosen by whether os.name ends in "Linux".
	 */
	public void open(String logicalName, EventCallbacks cb)
			throws JposException {
		try {
			super.open(logicalName, cb);
			DecodeData = true;
			ParseDecodeData = true;
			ErrorReportingType = MSRConst.MSR_ERT_CARD;
			AutoDisable = false;
			TracksToRead = MSRConst.MSR_TR_1_2_3;
			 
		} catch (JposException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"Could not find Device " + logicalName);
		}
		 os = System.getProperty("os.name");
		oslinux = false;
		 if(os.endsWith("Linux"))
			 oslinux = true;
		
		// setUsb and setUsbwindow set interfacetype to 1 only when the reader opens and its
		// endpoint set-up works; any failure throws JPOS_E_NOHARDWARE. Otherwise interfacetype
		// keeps its value, 2 by default.
		if(devicebus.equals("USB") )
			{
			interfacetype = 1;
			if (oslinux)
				{
				if (!setUsb())
					throw new JposException(JposConst.JPOS_E_NOHARDWARE,"Don't find USB Device");
				}
				else{
					if (!setUsbwindow())
						throw new JposException(JposConst.JPOS_E_NOHARDWARE,"Can not Find USB Device");
				
					}
				// The USB reader is open now, so the poll thread polls it instead of opening the
				// keyboard reader.
				openflag = true;
			  }
		// openflag false makes the poll thread open the keyboard reader the first time the device
		// is enabled.
		if(devicebus.equals("KEYBOARD") )
				openflag = false;
		startthread();
		if (interfacetype == 1) {
		}
		if (interfacetype == 2) {
		}
	}

	/**
	 * The steps run in this order: disable the reader while the USB handle still works, release
	 * the claim, stop both threads, then clear the queue so no event is queued after the clear.
	 * The flags are reset for a later open, and the endpoint command and handle close come last.
	 */
	public void close() throws JposException {
		if (claimed || deviceEnabled) {
			if (deviceEnabled) 
				{
				deviceEnabled = false;
				if (interfacetype == 1) {
					enablemsrfunction(deviceEnabled);
				}
			}
			if (claimed)
				super.release();
		}
		if (interfacetype == 1) {
		}
		if (interfacetype == 2) {
		}
		endthread();
		clearqueue();
		Terminate = false;
		eventflag = false;
		pollflag = false;
		super.close();

		if (interfacetype == 1) {
			// Sent before the handle is closed, because the command needs the open handle.
			switchendpoint(0x33, 0x31);
			if(oslinux)
				usbdll.closeusbmsrkb();
			else
				usbWindow.closeusbmsrkb();
		}
		// the keyboard reader is only opened once the device has been enabled
		if (interfacetype == 2 && kbLnx != null) {
			kbLnx.close_kbmsr();
		}
	}

	private boolean CapTransmitSetinels = false;

	public boolean getCapTransmitSentinels() throws JposException {
		return CapTransmitSetinels;
	}

	private byte[] Track4Data;

	public byte[] getTrack4Data() throws JposException {
		return Track4Data;
	}

	private boolean TransmitSentinels = false;

	public boolean getTransmitSentinels() throws JposException {
		return TransmitSentinels;
	}

	public void setTransmitSentinels(boolean transmitSentinels)
			throws JposException {
		TransmitSentinels = transmitSentinels;
	}

	private boolean CapISO = true;

	public boolean getCapISO() throws JposException {
		return CapISO;
	}

	private boolean CapJISOne = true;

	public boolean getCapJISOne() throws JposException {
		return CapJISOne;
	}

	private boolean CapJISTwo = true;

	public boolean getCapJISTwo() throws JposException {
		return CapJISTwo;
	}

	private String AccountNumber;

	public String getAccountNumber() throws JposException {
		return AccountNumber;
	}

	private boolean AutoDisable;

	public boolean getAutoDisable() throws JposException {
		return AutoDisable;
	}

	public void setAutoDisable(boolean autoDisable) throws JposException {
		AutoDisable = autoDisable;
	}

	/**
	 * Reported through getDataCount; see addde for how it changes.
	 */
	private int DataCount = 0;

	public int getDataCount() throws JposException {
		return DataCount;
	}

	private boolean DataEventEnabled = false;

	public boolean getDataEventEnabled() throws JposException {
		return DataEventEnabled;
	}

	/**
	 * Enabling wakes the event thread, so data and error events already held in the queue are
	 * delivered.
	 */
	public void setDataEventEnabled(boolean dataEventEnabled)
			throws JposException {
		this.DataEventEnabled = dataEventEnabled;
		if (DataEventEnabled && !freezeEvents)
			starteventqueue();
	}

	/**
	 * Unfreezing wakes the event thread only while data events are enabled. With them disabled,
	 * even queued status events wait for the next wakeup.
	 */
	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		super.setFreezeEvents(freezeEvents);
		if (!freezeEvents)
			if (DataEventEnabled)
			 starteventqueue();
		if (!freezeEvents)
			if (!datavector.isEmpty())
				{
				}
	}

	private boolean DecodeData;

	public boolean getDecodeData() throws JposException {
		return DecodeData;
	}

	/**
	 * Turning decoding off also turns parsing off; turning it on leaves ParseDecodeData as it was.
	 */
	public void setDecodeData(boolean decodeData) throws JposException {
		this.DecodeData = decodeData;
		if (!decodeData)
			setParseDecodeData(decodeData);
	}

	private boolean ParseDecodeData;

	public boolean getParseDecodeData() throws JposException {
		return ParseDecodeData;
	}

	public void setParseDecodeData(boolean parseDecodeData)
			throws JposException {
		this.ParseDecodeData = parseDecodeData;
	}

	private int ErrorReportingType;

	public int getErrorReportingType() throws JposException {
		return ErrorReportingType;
	}

	public void setErrorReportingType(int errorReportingType)
			throws JposException {
		ErrorReportingType = errorReportingType;
	}

	private String ExpirationDate;

	public String getExpirationDate() throws JposException {
		return ExpirationDate;
	}

	private String FirstName;

	public String getFirstName() throws JposException {
		return FirstName;
	}

	private String MiddleInitial;

	public String getMiddleInitial() throws JposException {
		return MiddleInitial;
	}

	private String ServiceCode;

	public String getServiceCode() throws JposException {
		return ServiceCode;
	}

	private String Suffix;

	public String getSuffix() throws JposException {
		return Suffix;
	}

	private String Surname;

	public String getSurname() throws JposException {
		return Surname;
	}

	private String Title;

	public String getTitle() throws JposException {
		return Title;
	}

	private byte[] Track1Data;

	public byte[] getTrack1Data() throws JposException {
		return Track1Data;
	}

	private byte[] Track1DiscretionaryData;

	public byte[] getTrack1DiscretionaryData() throws JposException {
		return Track1DiscretionaryData;
	}

	private byte[] Track2Data;

	public byte[] getTrack2Data() throws JposException {
		return Track2Data;
	}

	private byte[] Track2DiscretionaryData;

	public byte[] getTrack2DiscretionaryData() throws JposException {
		return Track2DiscretionaryData;
	}

	private byte[] Track3Data;

	public byte[] getTrack3Data() throws JposException {
		return Track3Data;
	}

	private int TracksToRead;

	public int getTracksToRead() throws JposException {
		return TracksToRead;
	}

	public void setTracksToRead(int tracksToRead) throws JposException {
		this.TracksToRead = tracksToRead;
	}

	public void clearInput() throws JposException {
		clearqueue();
	}

	/**
	 * systemcode, shiftkey and normkey are parallel tables with 49 entries each. The index where
	 * MsrCallback finds a code in systemcode selects the character from shiftkey or normkey, so
	 * all three must keep the same length and order.
	 */
	private int[] systemcode = { 0xc0, '1', '2', '3', '4', '5', '6', '7',
			'8', '9', '0', 0xbd, 0xbb, 'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I',
			'O', 'P', 0xdb, 0xdd, 'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L',
			0xba, 0xde, '\r', 'Z', 'X', 'C', 'V', 'B', 'N', 'M', 0xbc, 0xbe,
			0xbf, 0x20, 0xdc };

	private char[] shiftkey = { '~', '!', '@', '#', '$', '%', '^', '&', '*',
			'(', ')', '_', '+', 'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O',
			'P', '{', '}', 'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L', ':',
			'"', '\\', 'Z', 'X', 'C', 'V', 'B', 'N', 'M', '<', '>', '?', ' ',
			'|' };

	private char[] normkey = { '`', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', '0', '-', '=', 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o',
			'p', '[', ']', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', ';',
			'\u00ff', '\\', 'z', 'x', 'c', 'v', 'b', 'n', 'm', ',', '.', '/', ' ',
			'\\' };
	/**
	 * Per-track text built by do_poll, used by dataTrack when it is called with hasdecode true.
	 */
	private String track1;
	private String track2;
	private String track3;
	private String track4;
	/**
	 * dataTrack treats a length of 1 as an error on that track (flag 201) and a length above 1 as
	 * a track that is present.
	 */
	private int track1len;
	private int track2len;
	private int track3len;
	private int track4len;
	private int ResultCode = 0;
	private int ResultCodeExtended = 0;
	private int ErrorLocus = JposConst.JPOS_EL_INPUT;
	/**
	 * Working results for the swipe being decoded. Each Msrdata keeps references to these arrays,
	 * and dataTrack assigns new arrays for each swipe instead of writing into the old ones.
	 */
	private byte[] dTrack1Data;
	private byte[] dTrack2Data;
	private byte[] dTrack3Data;
	private byte[] dTrack4Data;
	private byte[] dTrack1DiscretionaryData;
	private byte[] dTrack2DiscretionaryData;
	private String dAccountNumber;
	private String dFirstName;
	private String dExpirationDate;
	private String dSurname;
	private String dMiddleInitial;
	private String dServiceCode;
	private Timer timer;

	private USBLxHost usbdll;
	private USBWnHost usbWindow;

	/**
	 * line is the raw swipe and status is the TracksToRead bitmask, since every caller passes
	 * TracksToRead. With hasdecode true the per-track strings from the reader are used; otherwise
	 * line is split at its sentinels. The method trims and optionally parses the tracks, queues a
	 * data event or error events, and returns the packed track lengths.
	 */
	private int dataTrack(String line, int status, boolean hasdecode) {

		String tmpline = "";
		String line2 = line;
		boolean t1 = false;
		boolean t2 = false;
		boolean t3 = false;
		boolean t4 = false;
		int tklength = 0;
		int inxTrack1 = 0;
		int inxTrack2 = 0;
		int inxTrack3 = 0;
		parsedecode = false;
		dTrack1Data = new byte[0];
		dTrack2Data = new byte[0];
		dTrack3Data = new byte[0];
		dTrack4Data = new byte[0];
		dTrack1DiscretionaryData = new byte[0];
		dTrack2DiscretionaryData = new byte[0];

		int errorflag1 = 0;
		int errorflag2 = 0;
		int errorflag3 = 0;
		int errorflag4 = 0;

		int length = line.length();
		

		dAccountNumber = "";
		dFirstName = "";
		dExpirationDate = "";
		dSurname = "";
		dMiddleInitial = "";
		dServiceCode = "";
		
		// Checked before the split, so a track with length 1 counts as an error whichever way the
		// line is split.
		if(track1len==1)
			{
			errorflag1 = 201;
			}
		if(track2len==1)
			{
			errorflag2 = 201;
			}
		if(track3len==1)
			{
			errorflag3 = 201;
			}
		if(track4len==1)
			{
			errorflag4 = 201;
			}
		if(hasdecode)
			{
			if (track1len>1)
				{
				t1 = true;
				}
			if(track2len>1)
				{
				t2 = true;
				}
			if(track3len>1)
				{
				t3 = true;
				} 
			if(track4len>1)
				{
				t4 = true;
				}
			} 
		else
			{
			// Without per-track strings, track 1 is present only if the line starts with '%',
			// track 2 if a ';' follows it, and track 3 if a second ';' follows. Example: for
			// "%A?;B?;C?" the first ';' is at 3 and the second at 6, so all three are present.
			int tmp = line.indexOf("%",0);
			if(tmp==0)
				t1 = true;
			int i = line.indexOf(';',tmp+1);
			if(i>=0)
				{
				t2 = true;
				tmp = line.indexOf(';',i+1);
				if(tmp>0)
					t3 = true;
				}
			}

		// Each status list holds exactly the values from 1 to 15 that have that track's bit set:
		// bit 0 for track 1, bit 1 for track 2, bit 2 for track 3 and bit 3 for track 4.
		if (t1
				& ((errorflag1 == 0)
						& ((status == 1) | (status == 3)
								| (status == 5)
								| (status == 9) | (status == 7)
								| (status == 11)
								| (status == 13)
								| (status == 15)))) {
			if(hasdecode)
				{
				dTrack1Data = new byte[track1.length()];
				tklength = track1len;
				dTrack1Data = track1.getBytes();
				}
			else
				{
				// Track 1 runs from the start through the first '?'. Example: for "%A?;B?;C?"
				// inxTrack1 becomes 3 and the text is "%A?".
				inxTrack1 = line.indexOf("?",0);
				inxTrack1++;
				tmpline = line.substring(0, inxTrack1);
				dTrack1Data = new byte[tmpline.length()];
				tklength = tmpline.length();
				dTrack1Data = tmpline.getBytes();
				}

			// Parsing starts two characters into the text. doparsedecode1 reads dTrack1Data at the
			// same indexes as line, which works because both hold the same text here with the
			// sentinels still in place.
			if (ParseDecodeData) {
				if(hasdecode)
					line = track1;
				parsedecode = true;
				int idStart = 2;
				parsedecode = doparsedecode1(line, idStart, parsedecode);
			}
			// Puts back the full raw line, which the next tracks are cut from.
			line = line2;
		}

		if (t2
				& ((errorflag2 == 0)
						& ((status == 2) | (status == 3)
								| (status == 6)
								| (status == 10)
								| (status == 7) | (status == 11)
								| (status == 14)
								| (status == 15)))) {
			if(hasdecode)
				{
				dTrack2Data = new byte[track2.length()];
				tklength +=track2.length()*256;
				dTrack2Data = track2.getBytes();
				}
			else
				{
				// Track 2 runs from just after track 1's '?' through the next '?'. Example:
				// indexOf finds '?' at 5, so the text is substring(3, 6), ";B?".
				inxTrack2 = line.indexOf("?",inxTrack1);
				inxTrack2++;
				// A track 2 with no end sentinel is left out, as track 3 is.
				if(inxTrack2>0)
				{
					tmpline = line.substring(inxTrack1, inxTrack2);
					dTrack2Data = new byte[tmpline.length()];
					tklength +=tmpline.length()*256;
					dTrack2Data = tmpline.getBytes();
				}
				}

			if (ParseDecodeData) {
				if(hasdecode)
					{
					line = track2;
					inxTrack1 = 0;
					}
				// Track 2 is parsed only when track 1 gave 2 bytes or fewer, so parsed track 1
				// fields take precedence. The return of doparsedecode2 is not kept; on failure it
				// clears its own fields.
				if(dTrack1Data.length<=2) 
					{
					parsedecode = true;
					if(hasdecode)
						doparsedecode2(line, 0, parsedecode);
					else
						doparsedecode2(tmpline, 0, parsedecode);
					}
			}
		}
		// When neither parse left parsedecode true, all parsed fields are emptied, so no partial
		// result from a failed track 1 parse is left.
		if (!parsedecode) 
			{
			dAccountNumber = "";
			dFirstName = "";
			dExpirationDate = "";
			dSurname = "";
			dMiddleInitial = "";
			dServiceCode = "";
			}

		if (t3
				& ((errorflag3 == 0)
						& ((status == 4) | (status == 6)
								| (status == 5)
								| (status == 12)
								| (status == 7) | (status == 13)
								| (status == 14)
								| (status == 15)))) {
			if(hasdecode)
				{
				dTrack3Data = new byte[track3.length()];
				tklength +=track3.length()<<16;
				dTrack3Data = track3.getBytes();
				}
			else
				{
				// Track 3 runs from the end of track 2 through the next '?'. Example: '?' is found
				// at 8, so the text is substring(6, 9), ";C?".
				inxTrack3 = line.indexOf("?",inxTrack2);
				if(inxTrack3>0)
					{
					inxTrack3++;
					tmpline = line.substring(inxTrack2,inxTrack3);
					dTrack3Data = new byte[tmpline.length()];
					tklength +=tmpline.length()<<16;
					dTrack3Data = tmpline.getBytes();
					}
				}
		}
		if (t4
				& ((errorflag4 == 0)
						& ((status == 8) | (status == 9)
								| (status == 10)
								| (status == 11)
								| (status == 12)
								| (status == 13)
								| (status == 14)
								| (status == 15)))) {
			if(hasdecode)
				{
				dTrack4Data = new byte[track4.length()];
				tklength +=track4.length()<<24;
				dTrack4Data = track4.getBytes();
				}
			else
				{
				// Track 4 is everything after the '?' that ends track 3.
				tmpline = line.substring(inxTrack3+1,line.length());
				dTrack4Data = new byte[tmpline.length()];
				tklength +=tmpline.length()<<24;
				dTrack4Data = tmpline.getBytes();
				}
		}

		byte[] temp;
		// Without sentinels the first and last byte of tracks 1 to 3 are dropped; track 4 is left
		// whole. Example: ";B?" becomes "B". A track of one byte is left as it is.
		if (!TransmitSentinels) {
			if (dTrack1Data.length > 1) {
				temp = new byte[dTrack1Data.length - 2];
				for (int i = 1; i < dTrack1Data.length - 1; i++) {
					temp[i - 1] = dTrack1Data[i];
				}
				dTrack1Data = temp;
			}
			if (dTrack2Data.length > 1) {
				temp = new byte[dTrack2Data.length - 2];
				for (int i = 1; i < dTrack2Data.length - 1; i++) {
					temp[i - 1] = dTrack2Data[i];
				}
				dTrack2Data = temp;
			}
			if (dTrack3Data.length > 1) {
				temp = new byte[dTrack3Data.length - 2];
				for (int i = 1; i < dTrack3Data.length - 1; i++) {
					temp[i - 1] = dTrack3Data[i];
				}
				dTrack3Data = temp;
			}
		}

		// With decoding off, track 1 bytes are lowered by 32 and track 2 and 3 bytes by 48.
		// Example: the byte '5' (53) in track 2 becomes 5.
		if (!DecodeData) {
			length = dTrack1Data.length;

			if (length > 1) {
				int a = 32;

				for (int i = 0; i < length; i++) {
					int b = dTrack1Data[i];
					dTrack1Data[i] = (byte) (b - a);
				}
			}
			length = dTrack2Data.length;

			if (length > 1) {
				int a = 48;

				for (int i = 0; i < length; i++) {
					int b = dTrack2Data[i];
					dTrack2Data[i] = (byte) (b - a);
				}
			}
			length = dTrack3Data.length;

			if (length > 1) {
				int a = 48;

				for (int i = 0; i < length; i++) {
					int b = dTrack3Data[i];
					dTrack3Data[i] = (byte) (b - a);
				}
			}
		}

		// pack one length byte per track, track 4 in the highest byte
		int tlen;
		// A track of 1 byte or less counts as 0, and a track not selected in TracksToRead adds 0.
		// Example: TracksToRead 3 with track 1 at 76 bytes and track 2 at 37 bytes gives (37 << 8)
		// + 76 = 9548.
		if (dTrack4Data.length > 1)
			tlen = dTrack4Data.length;
		else
			tlen = 0;
		if ((TracksToRead & 8) == 8)
			tklength  = tlen;
		else
			tklength  = 0;

		if (dTrack3Data.length > 1)
			tlen = dTrack3Data.length;
		else
			tlen = 0;
		if ((TracksToRead & 4) == 4)
			tklength = (tklength<<8) + tlen;
		else
			tklength = (tklength<<8);

		if (dTrack2Data.length > 1)
			tlen = dTrack2Data.length;
		else
			tlen = 0;
		if ((TracksToRead & 2) == 2)
			tklength = (tklength<<8) + tlen;
		else
			tklength = (tklength<<8);

		if (dTrack1Data.length > 1)
			tlen = dTrack1Data.length;
		else
			tlen = 0;
		if ((TracksToRead & 1) == 1)
			tklength = (tklength<<8) + tlen;
		else
			tklength = (tklength<<8);

		ResultCode = 0;
		ResultCodeExtended = 0;
		ErrorLocus = JposConst.JPOS_EL_INPUT;
		ErrorResponse = JposConst.JPOS_ER_CLEAR;
		// Error flags of tracks that were not requested are dropped, and the rest are packed in
		// the same layout as the lengths. Example: only track 2 flagged with 201 gives 201 << 8 =
		// 51456.
		if ((TracksToRead & 8) != 8)
			errorflag4 = 0;
		if ((TracksToRead & 4) != 4)
			errorflag3 = 0;
		if ((TracksToRead & 2) != 2)
			errorflag2 = 0;
		if ((TracksToRead & 1) != 1)
			errorflag1 = 0;
		int error = errorflag4;
		error = (error<<8) + errorflag3;
		error = (error<<8) + errorflag2;
		error = (error<<8) + errorflag1;
		int EResultCode = JposConst.JPOS_E_FAILURE;
		int EResultCodeExtended = 0;
		int EErrorLocus = JposConst.JPOS_EL_INPUT;
		int EErrorResponse = JposConst.JPOS_ER_CLEAR;
		// When a data event is already queued, the error gets locus JPOS_EL_INPUT_DATA and
		// response JPOS_ER_CONTINUEINPUT; otherwise it keeps JPOS_EL_INPUT and JPOS_ER_CLEAR.
		if (IfDataEventInQueue())
			EErrorLocus = JposConst.JPOS_EL_INPUT_DATA;
		// When a requested track failed, track reporting gives JPOS_E_EXTENDED with the packed
		// flags as the extended code, and card reporting gives JPOS_E_FAILURE. A swipe with no
		// error and no data keeps the default JPOS_E_FAILURE.
		if ((((TracksToRead & 1) != 0) & (errorflag1 != 0))
				| (((TracksToRead & 2) != 0) & (errorflag2 != 0))
				| (((TracksToRead & 4) != 0) & (errorflag3 != 0))
				| (((TracksToRead & 8) != 0) & (errorflag4 != 0))) {
			if (ErrorReportingType == MSRConst.MSR_ERT_TRACK) {
				EResultCode = JposConst.JPOS_E_EXTENDED;
				EResultCodeExtended = error;
			} else {
				EResultCode = JposConst.JPOS_E_FAILURE;
			}
		}
		if (EErrorLocus == JposConst.JPOS_EL_INPUT_DATA)
			EErrorResponse = JposConst.JPOS_ER_CONTINUEINPUT;

		Msrdata md;
		// Errors are reported when a requested track failed or when nothing at all was read, and
		// the state becomes error. If a data event is waiting, a plain failure is also put at the
		// head, ahead of that data, while the main error goes to the tail.
		if (((error == 0) & (tklength == 0)) | (error != 0)) {
			md = new Msrdata(dTrack1Data, dTrack2Data, dTrack3Data,
					dTrack4Data, dTrack1DiscretionaryData,
					dTrack2DiscretionaryData, dAccountNumber, dFirstName,
					dExpirationDate, dSurname, dMiddleInitial, dServiceCode,
					tklength);
			state = JposConst.JPOS_S_ERROR;
			if (EErrorLocus == JposConst.JPOS_EL_INPUT_DATA)
				addeventqueueheaderror(JposConst.JPOS_E_FAILURE, 0,
						EErrorLocus, EErrorResponse, md);
			senderrorevent(EResultCode, EResultCodeExtended,
					EErrorLocus, EErrorResponse, md);
		}
		// A separate Msrdata for the data event; it shares the same arrays as the error's Msrdata.
		md = new Msrdata(dTrack1Data, dTrack2Data, dTrack3Data, dTrack4Data,
				dTrack1DiscretionaryData, dTrack2DiscretionaryData,
				dAccountNumber, dFirstName, dExpirationDate, dSurname,
				dMiddleInitial, dServiceCode, tklength);
		// A data event is queued only when no requested track failed and at least one length byte
		// is nonzero.
		if (((error == 0) & (tklength != 0))) {
			senddataevent(md,0);
		}
		return tklength;
	}

	/**
	 * Account is the text from ss up to the first '^' and the name lies between the first and
	 * second '^'. After the name come 4 characters of expiration, 3 of service code, and
	 * discretionary bytes up to '?', copied from dTrack1Data at the same indexes. Example:
	 * "%B1234^AB/CD E ^7777101xyz?" gives account "1234", expiration "7777", service "101" and
	 * discretionary "xyz". The name splits into surname "AB", first name "CD" and middle initial
	 * "E".
	 */
	boolean doparsedecode1(String line, int ss, boolean parsedecode) {
		String name = new String(new char[100]);
		char[] chName = new char[100];
		char[] tmpName = new char[30];
		byte[] cn = new byte[1];
		cn[0] = 0;
		dTrack1DiscretionaryData = cn;

		int len = line.length();
		int idStart = ss;
		int idEnd = line.indexOf("^");

		if (idStart < idEnd)
			dAccountNumber = line.substring(idStart, idEnd);
		else
			parsedecode = false;

		// If there is no second '^', idEnd is -1, the block below is skipped and only the account
		// number is set, with the result left as it came in.
		idStart = idEnd + 1;
		idEnd = line.indexOf("^", idStart);
		if ((idStart < idEnd) & parsedecode) {
			name = line.substring(idStart, idEnd);
			chName = name.toCharArray();
			idStart = idEnd + 1;
			idEnd = idStart + 4;
			// Fewer than 4 characters after the second '^' ends parsing with false before any
			// expiration is set.
			if (idEnd > len) {
				parsedecode = false;
				return parsedecode;
			}
			if ((idStart < idEnd) & parsedecode) {
				dExpirationDate = line.substring(idStart, idEnd);
				idStart = idEnd;
				idEnd = idStart + 3;
				if (idEnd <= len - 1) {
					dServiceCode = line.substring(idStart, idEnd);
					idStart = idEnd;
					idEnd = line.indexOf("?", idStart);
					if ((idStart < idEnd) & parsedecode) {
						byte[] aa = new byte[idEnd - idStart];
						for (int i = idStart; i < idEnd; i++) {
							aa[i - idStart] = dTrack1Data[i];
						}
						dTrack1DiscretionaryData = aa;
						// The surname ends at the first '/' or space in the name, and idEnd is
						// then reused as a position inside the name for the first name and middle
						// initial searches.
						for (int j = 0; j < chName.length; j++) {
							tmpName[j] = chName[j];
							if ((chName[j] == '/') | (chName[j] == ' ')) {
								if (j < idEnd)
									dSurname = new String(tmpName, 0, j);
								idEnd = j;
								break;
							}
						}
						for (int j = 0; j + idEnd < chName.length; j++) {
							if ((j + idEnd + 1) < chName.length) {
								tmpName[j] = chName[j + idEnd + 1];
								if (chName[j + idEnd + 1] == ' ') {
									dFirstName = new String(tmpName, 0, j);
									idEnd = idEnd + j + 1;
									break;
								}
							}
						}
						for (int j = 0; j + idEnd < chName.length; j++) {
							if ((j + idEnd + 1) < chName.length) {
								tmpName[j] = chName[j + idEnd + 1];
								if (chName[j + idEnd + 1] == ' ') {
									dMiddleInitial = new String(tmpName, 0, j);
									idEnd = idEnd + j + 1;
									break;
								}
							}
						}
					} else
						parsedecode = false;
				} else
					parsedecode = false;
			} else
				parsedecode = false;
		}
		return parsedecode;
	}

	/**
	 * The account starts one character past inxTrack1 and runs to the first '='; after it come 4
	 * characters of expiration, 3 of service code, and discretionary bytes up to '?', copied from
	 * dTrack2Data at the same indexes. Example: ";1234=7777101xyz?" gives account "1234",
	 * expiration "7777", service "101" and discretionary "xyz".
	 */
	boolean doparsedecode2(String line, int inxTrack1, boolean parsedecode) {
		byte[] cn = new byte[1];
		cn[0] = 0;
		dTrack2DiscretionaryData = cn;
		int idStart = inxTrack1 + 1;
		int idEnd = line.indexOf("=",idStart);
		if ((idStart < idEnd) & parsedecode) {
			dAccountNumber = line
					.substring(idStart, idEnd);
		} else
			parsedecode = false;

		idStart = idEnd + 1;
		idEnd = idStart + 4;
		if(line.substring(idStart,idStart+1).equals("="))
			idStart++;
		if ((idStart < idEnd) & parsedecode) {
			dExpirationDate = line.substring(idStart,idEnd);
		} else
			parsedecode = false;

		idStart = idEnd;
		if(line.substring(idStart,idStart+1).equals("="))
			idStart++;
		idEnd = idStart + 3;
		if (idEnd > line.length() - 1)
			parsedecode = false;
		if ((idStart < idEnd) & parsedecode) {
			dServiceCode = line.substring(idStart, idEnd);
		} else
			parsedecode = false;

		idStart = idEnd;
		idEnd = line.indexOf("?",idStart);
		if ((idStart < idEnd) & parsedecode) {
			byte[] aa = new byte[idEnd - idStart];
			for (int i = idStart; i < idEnd; i++) {
				aa[i - idStart] = dTrack2Data[i];
			}
			dTrack2DiscretionaryData = aa;
		} else
			parsedecode = false;
		// On any failure the four outputs of this method are reset, so no partial track 2 result
		// is left.
		if(parsedecode==false)
		{
		dExpirationDate = "";
		dServiceCode = "";
		dTrack2DiscretionaryData =cn;
		dAccountNumber = "";
		}
		return parsedecode;
	}

	public void firedata(String line, int status) {

	}

	/**
	 * Builds a swipe line from key codes for the keyboard path and passes it to dataTrack without
	 * per-track strings.
	 */
	private class MsrCallback implements DllCallbacks {
		private boolean shkey;
		private int idx;
		private int psys;
		private int acount = 0;
		private char[] cArray = new char[300];
		private int status = 0;
		private String line;

		public void fireDllEvent(int e) {
		}

		public void fireDllEvent2(int k) {
			
		}
		/**
		 * Code 16 sets a flag so that the next code is looked up in shiftkey instead of normkey.
		 * Codes not found in systemcode are dropped. Code 13 ends the line: the whole
		 * 300-character buffer becomes the line, the buffer and count are reset, and dataTrack
		 * runs.
		 */
		public void fireDllEvent3(int m) {
			if(m == 186)
				status++;
			if (m == 16) {
				shkey = true;
			} else {
				if (shkey) {

					shkey = false;
					for (idx = 0; idx < systemcode.length; idx++) {
						if (m == systemcode[idx]) {
							psys = idx;
							cArray[acount] = shiftkey[psys];
							acount++;
							break;
						}
					}
				} else {
					for (idx = 0; idx < systemcode.length; idx++) {
						if (m == systemcode[idx]) {
							psys = idx;
							cArray[acount] = normkey[psys];
							acount++;
							break;
						}
					}
				}

				if (m == 13) {
					line = new String(cArray);
					dataTrack(line, TracksToRead, false);
					if(ResultCode == 0)
						{
						}
					status = 0;
					acount = 0;
					cArray = new char[300];
				}
			}
		}

	}

	/**
	 * Supplies the key-code callback above.
	 */
	protected DllCallbacks createEventCallbacks() {
		return new MsrCallback();
	}

	public void actionPerformed(ActionEvent actionEvent) {
	}

	private String msr_line = "";
	private boolean isJAVAPOS = false;
	private int[] dataMSR = new int[300];
	private int dataMSRptr = 0;
	private int step = 0;

	/**
	 * Called by the poll thread while the reader is open and enabled, after a 100 ms pause. On USB
	 * a positive raw count leads to reading each track buffer, up to 150 codes each, and
	 * converting the int codes to characters. dataTrack then runs with per-track strings only
	 * while the device is still enabled, so a swipe read after a disable is dropped.
	 */
	public void do_poll()
		{
		
		int[] data = new int[300];
		int[] t1 = new int[150];
		int[] t2 = new int[150];
		int[] t3 = new int[150];
		int[] t4 = new int[150];
		sleep1(100);

		if(interfacetype == 1)
			{
			int result;
			if(oslinux)
				result = usbdll.readusbmsr(data,300,0);
			else
				result = usbWindow.readusbmsr(data,300,0);
			if(result>0)
				{
				if(oslinux)
					{
					track1len = usbdll.readtrack1(t1,150);
					track2len = usbdll.readtrack2(t2,150);
					track3len = usbdll.readtrack3(t3,150);
					track4len = usbdll.readjis2(t4,150);
					}
				else
					{
					track1len = usbWindow.readtrack1(t1,150);
					track2len = usbWindow.readtrack2(t2,150);
					track3len = usbWindow.readtrack3(t3,150);
					track4len = usbWindow.readjis2(t4,150);
					}
				
				char[] data2 = new char[result];
				for(int i=0;i<result;i++)
				{
					data2[i]=(char)data[i];
				}
				String line = new String(data2);
				// A track string is replaced only when its length is positive. An older string may
				// remain, but dataTrack reads it only when that track's length is above 1.
				if(track1len>0)
					{
					char[] dd1 = new char[track1len];
					for(int i=0;i<track1len;i++)
						{
						dd1[i]=(char)t1[i];
						}
					track1 = new String(dd1);
					}
				if(track2len>0)
					{
					char[] dd2 = new char[track2len];
					for(int i=0;i<track2len;i++)
						{
						dd2[i]=(char)t2[i];
						}
					track2 = new String(dd2);
					}
				if(track3len>0)
					{
					char[] dd3 = new char[track3len];
					for(int i=0;i<track3len;i++)
						{
						dd3[i]=(char)t3[i];
						}
					track3 = new String(dd3);
					}
				if(track4len>0)
					{
					char[] dd4 = new char[track4len];
					for(int i=0;i<track4len;i++)
						{
						dd4[i]=(char)t4[i];
						}
					track4 = new String(dd4);
					}
				if(deviceEnabled)
					{
					dataTrack(line, TracksToRead,true);
					}
				}
			}
		
		if(interfacetype == 2)
			{

				// On Linux the keyboard reader gives only a raw line, which needs more than 2
				// codes and is split at its sentinels. On other systems the same object is read
				// like the USB reader, with per-track buffers.
				if(oslinux)
					{
					int[] MSRData = new int[300];
					int size = 300;
					int DataLen = 0;
					DataLen = kbLnx.read_msr(MSRData,size);
					if(DataLen >2)
						{
						char[] dd4 = new char[DataLen];
						for(int i=0;i<DataLen;i++)
							{
							dd4[i]=(char)MSRData[i];
							}
						String line = new String(dd4);
						dataTrack(line, TracksToRead, false);											
					}					
				} 
				else
					{
					int result = kbLnx.read_msr(data,300);
					if(result>0)
						{
					
						track1len = kbLnx.read_tk1(t1,150);
						track2len = kbLnx.read_tk2(t2,150);
						track3len = kbLnx.read_tk3(t3,150);
						track4len = kbLnx.read_tk4(t4,150);
				
						char[] data2 = new char[result];
						for(int i=0;i<result;i++)
							{
							data2[i]=(char)data[i];
							}
						String line = new String(data2);
						if(track1len>0)
							{
							char[] dd1 = new char[track1len];
							for(int i=0;i<track1len;i++)
								{
								dd1[i]=(char)t1[i];
								}
							track1 = new String(dd1);
							}
						if(track2len>0)
							{
							char[] dd2 = new char[track2len];
							for(int i=0;i<track2len;i++)
								{
								dd2[i]=(char)t2[i];
								}
							track2 = new String(dd2);
							}
						if(track3len>0)
							{
							char[] dd3 = new char[track3len];
							for(int i=0;i<track3len;i++)
								{
								dd3[i]=(char)t3[i];
								}
							track3 = new String(dd3);
							}
						if(track4len>0)
							{
							char[] dd4 = new char[track4len];
							for(int i=0;i<track4len;i++)
								{
								dd4[i]=(char)t4[i];
								}
							track4 = new String(dd4);
							}
						if(deviceEnabled)
							{
							dataTrack(line, TracksToRead, true);
							}
					}
				}
		}
		}
		
	/**
	 * Sends a 2-byte command and then reads three reports. The second and third each fill 64
	 * entries of ep, skipping the first entry of the 65-entry buffer, so ep needs at least 128
	 * entries. An empty read returns false and can leave ep partly filled.
	 */
	protected boolean uploadeepromwin(int[] ep) {
		int[] ep2kbcmd = new int[10];
		int[] buffer = new int[65];

		usbWindow.clearqueue();
		ep2kbcmd[0] = 'g'+0x80;
		ep2kbcmd[1] = 'c';
		usbWindow.writeusb(ep2kbcmd, 2);

		int resultread = usbWindow.readusb(buffer, 65, 1);
		if (resultread == 0)
			return false;
		resultread = usbWindow.readusb(buffer, 65, 0);
		if (resultread == 0)
			return false;
		for (int i = 0; i < 64; i++) {
			ep[i] = buffer[i + 1];
		}
	
		resultread = usbWindow.readusb(buffer, 65, 0);
		if (resultread == 0)
			return false;
		for (int i = 0; i < 64; i++) {
			ep[i + 64] = buffer[i + 1];
		}
		return true;
	}

	
	/**
	 * Same steps as uploadeepromwin, on the Linux host object.
	 */
	protected boolean uploadeeprom(int[] ep) {
		int[] ep2kbcmd = new int[10];
		int[] buffer = new int[65];

		usbdll.clearqueue();
		ep2kbcmd[0] = 'g'+0x80;
		ep2kbcmd[1] = 'c';
		usbdll.writeusb(ep2kbcmd, 2);

		int resultread = usbdll.readusb(buffer, 65, 1);
		if (resultread == 0)
			return false;
		resultread = usbdll.readusb(buffer, 65, 0);
		if (resultread == 0)
			return false;
		for (int i = 0; i < 64; i++) {
			ep[i] = buffer[i + 1];
		}
	
		resultread = usbdll.readusb(buffer, 65, 0);
		if (resultread == 0)
			return false;
		for (int i = 0; i < 64; i++) {
			ep[i + 64] = buffer[i + 1];
		}
		return true;
	}
	
	private String myProductName;
	private String devicebus;

	public void myPN(String e) throws JposException {
		myProductName = e;
	}

	/**
	 * Must be called before open: "USB" selects the USB reader and "KEYBOARD" the keyboard reader.
	 */
	public void myDBS(String e) throws JposException {
		devicebus = e;
	}

	/**
	 * Sends a 4-byte command carrying which and where, then waits for one reply. The queue is
	 * cleared before the write so older input is not taken as the reply, and cleared again
	 * afterwards. The result is false if the write fails or the reply is empty.
	 */
	protected boolean switchendpoint(int which, int where) {
		int[] ep1kbcmd = new int[10];
		int[] buffer = new int[65];

		boolean result;
		ep1kbcmd[0] = 'e'+0x80;
		ep1kbcmd[1] = 'E';
		ep1kbcmd[2] = which;
		ep1kbcmd[3] = where;

		if(oslinux)
			{
			usbdll.clearqueue();
			result = usbdll.writeusb(ep1kbcmd, 4);
			if (!result)
				return false;
			int answer = usbdll.readusb(buffer, 65, 1);
			if (answer == 0)
				return false;
			usbdll.clearqueue();
			}
		else
			{
			usbWindow.clearqueue();
			result = usbWindow.writeusb(ep1kbcmd, 4);
			if (!result)
				return false;
			int answer = usbWindow.readusb(buffer, 65, 1);
			if (answer == 0)
				return false;
			usbWindow.clearqueue();
			}
		return true;

	}

	/**
	 * The command is sent between switchopos(0) and switchopos(1) on the host object. For the
	 * keyboard interface nothing is sent and false is returned; setDeviceEnabled calls this only
	 * for USB, and gosenddataeventinmd ignores the result.
	 */
	protected boolean enablemsrfunction(boolean function)
		{
		boolean answer = false;
		if(interfacetype == 1)
		{
			if (oslinux)
				usbdll.switchopos(0);
			else
				usbWindow.switchopos(0);
	
			answer = enablemsrfunction1(function);
			if (oslinux)
				usbdll.switchopos(1);
			else
				usbWindow.switchopos(1);
		}
		if(interfacetype == 2)
			{

			}
		return answer;
	}

	/**
	 * The third byte is '1' to enable and '0' to disable; the reply is awaited like in
	 * switchendpoint.
	 */
	protected boolean enablemsrfunction1(boolean function) {
		int[] ep1kbcmd = new int[10];
		int[] buffer = new int[65];

		ep1kbcmd[0] = 'g'+0x80;
		ep1kbcmd[1] = 't';
		if (function) {
			ep1kbcmd[2] = '1';
		} else {
			ep1kbcmd[2] = '0';
		}
		ep1kbcmd[3] = 0;
		if (oslinux) {
			usbdll.clearqueue();
			boolean result = usbdll.writeusb(ep1kbcmd, 4);
			if (!result)
				return false;
			int answer = usbdll.readusb(buffer, 65, 1);
			if (answer == 0)
				return false;
			usbdll.clearqueue();
		} else {
			usbWindow.clearqueue();
			boolean result = usbWindow.writeusb(ep1kbcmd, 4);
			if (!result)
				return false;
			int answer = usbWindow.readusb(buffer, 65, 1);
			if (answer == 0)
				return false;
			usbWindow.clearqueue();
		}
		return true;
	}
	
	protected boolean switchep2all() {
		return switchendpoint(0x33, 0x32);
	}

	/**
	 * Tries the endpoint command up to two times after switchopos(0); setUsbwindow switches back
	 * with switchopos(1) once this succeeds.
	 */
	protected boolean checkep2Win() {
		usbWindow.switchopos(0);
		boolean result = switchep2all();
		if (!result) {

			return switchep2all();
		}

		 return true;
	}

	
	
	/**
	 * Same as checkep2Win for the Linux host, with up to three attempts.
	 */
	protected boolean checkep2() {
		usbdll.switchopos(0);
		boolean result = switchep2all();
		if (!result) {
			result = switchep2all();
			if (!result)
			{
				result = switchep2all();
				if (!result)
					return false;
			}
			}
		return true;
	}

	/**
	 * 1 means the USB reader and 2 the keyboard reader; setUsb, setUsbwindow and setKeyboard set
	 * it.
	 */
	private int interfacetype = 2;

	kbLinux kbLnx;

	  /**
	   * Gets the Windows host from its factory and tries a fixed list of vendor and product ids in
	   * order until one opens. The endpoint set-up and the switch back to switchopos(1) must then
	   * both work; any failure after the open closes the handle and returns false.
	   */
	  protected boolean setUsbwindow()	  
		  {
		  int vid = 0x1900;
		  int pid = 0x2000;
		  try {
			  	usbWindow = UsbWinFactory.getUsb();
			  } catch (Exception e) {
				  return false;
			  }
			  boolean result = usbWindow.openusbmsrkb(vid, pid);
			  if (!result) {
				  
				  result = usbWindow.openusbmsrkb(1900,0x0002);
				  if (!result)
					  result = usbWindow.openusbmsrkb(1900,0x0102);
				  if (!result) {
						  result = usbWindow.openusbmsrkb(1900,0x0003);
				  }
				  if (!result) {
						  result = usbWindow.openusbmsrkb(1900,0x0004);
				  }
				  if (!result) {
						  result = usbWindow.openusbmsrkb(1900,0x0001);
				  }
				  
			  }
			  if (result) {
				  if (checkep2Win()) {
				  int answer = usbWindow.switchopos(1);
					  if (answer == 0) {
						  usbWindow.closeusbmsrkb();
						  return false;
					  }
				  interfacetype = 1;
				  
						  return true;
				  }
				  else
				  {
					  usbWindow.closeusbmsrkb();
					  return false;
				  }
				  
				} else
					{
					  return false;
				      }
	 	}

	  /**
	   * The Linux counterpart of setUsbwindow, with its own id list and console messages while
	   * debugf is on.
	   */
	  protected boolean setUsb()	  
		  {
			  int vid = 1900;
			  int pid = 0x0204;
			  try {
				  usbdll = UsbFactory.getUsb();
				  } catch (Exception e) {
					  if(debugf)
						  System.out.println("Can't get usb 1");
					  return false;
				  }
				  boolean result = usbdll.openusbmsrkb(vid, pid);
				  if (!result) {
					  result = usbdll.openusbmsrkb(1900,0x0002);
					  if (!result)
						  result = usbdll.openusbmsrkb(1900,0x0102);
					  if (!result) {
							  result = usbdll.openusbmsrkb(1900,0x0003);
					  }
					  if (!result) {
							  result = usbdll.openusbmsrkb(1900,0x0004);
					  }
					  if (!result) {
							  result = usbdll.openusbmsrkb(1900,0x0001);
					  }
					  if (!result) {
						  result = usbdll.openusbmsrkb(1900,0x0204);
					  }
				  }
				  if (result) {
					  if (checkep2()) {
					  int answer = usbdll.switchopos(1);
					  if (answer == 0) {
						  usbdll.closeusbmsrkb();
						  if(debugf)
							  System.out.println("switchopos fail ");
						  return false;
					  }
					  interfacetype = 1;
						
							  return true;
					  }
					  else
					  {
						  usbdll.closeusbmsrkb();
						  if(debugf)
							  System.out.println("End point 2 fail ");
						  return false;
					  }
					  
					} else
						{
						  return false;
					      }
		 	}

	  
	/**
	 * Runs on the poll thread the first time the device is enabled on the keyboard bus.
	 * interfacetype becomes 2 even when the open answer is 0, and since the poll thread has
	 * already set openflag, a failed open is not tried again.
	 */
	protected boolean setKeyboard()
		{
		int answer;
	    try {
	    	kbLnx = new kbLinux();
	    	answer = kbLnx.open_kbmsr();
	    	} catch (Exception e) {
	    		return false;
	    		}
	    interfacetype = 2;
	    if(answer!=0)
	    	return true;
	    else
	    	return false;
		}
	/**
	 * Shared between dataTrack and doparsedecode1; see dataTrack for how it decides whether parsed
	 * fields are kept.
	 */
	private boolean parsedecode;

	
	/**
	 * run calls GTProc once, and GTProc loops by itself until Terminate is set.
	 */
	static class Pollusbthread extends Thread {
		private PollusbThreadProc GTP;
		private final MSRService service;

		public Pollusbthread(MSRService service, PollusbThreadProc pup) {
			super("Pollusbthread");
			this.service = service;
			GTP = pup;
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
		 * Holds this object's monitor for the whole loop. Every 200 ms it opens the keyboard
		 * reader on the first enable when openflag is false, and polls whenever the reader is open
		 * and enabled. An interrupt is printed and the loop goes on.
		 */
		public synchronized void GTProc() {
			while (!Terminate) {
			try {
				
				Thread.sleep(200L);
				if((!openflag)&deviceEnabled)
					{
					openflag = true;
					setKeyboard();
					}
				if((openflag)&!deviceEnabled)
					{
					}
			
				if((openflag) && (deviceEnabled))
					{
					do_poll();
					}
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
	 * Set to true when the poll loop ends; startthread and close reset it.
	 */
	private boolean pollflag = false;
	
}
