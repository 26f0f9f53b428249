/*
 * Implements a JavaPOS tone indicator service that plays two-tone sounds on a USB device. open
 * picks the Linux or Windows USB host by OS name, then starts an event thread and a player thread.
 * sound and soundImmediate copy the current tone settings into an asynctpdata entry on
 * asynctqueue. The player thread (run) takes each entry, sends both tones per cycle through
 * beepusb and sleeps between them, then raises an OutputCompleteEvent when AsyncMode is on. Events
 * fire at once, or are held in eventqueue while freezeEvents is set until starteventqueue wakes
 * the event thread; stopbeep and inThread coordinate callers with the player.
 */
package com.fenbefen.jpos;

import com.pt.jpos.Sleep;
import com.pt.jpos.USBLxHost;
import com.pt.jpos.USBWnHost;
import com.pt.jpos.UsbFactory;
import com.pt.jpos.UsbWinFactory;
import com.util.myqueue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.ToneIndicatorService17;

public class ToneService extends DeviceService implements Runnable,ToneIndicatorService17,ActionListener {
	boolean needstop = false;
	/**
	 * Created in open only when USB setup set interfacetype to 1; it ticks every 200 ms into the
	 * empty actionPerformed and is stopped in close.
	 */
	private Timer timer;
	
	//*********************************************************************************************************************************
	//*************************************    Tone  interface properties and Method    ****************************************
	public void clearOutput () throws JposException {
		
		//need to clear queue and finish the tone play
		clearqueue();
        // Drops every queued sound; if the player is mid-sound, stopbeep makes it leave at its
        // next check, and such an interrupted entry raises no OutputCompleteEvent.
        if(inThread)
            stopbeep = true;

	}

	// AsyncMode
	private boolean AsyncMode = false;
	
	/**
	 * Like the tone getters and setters below, this works only while claimed and enabled;
	 * otherwise it throws JPOS_E_FAILURE.
	 */
	public boolean getAsyncMode () throws JposException {
		
		
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			return AsyncMode;
		
	}

	boolean CapPitch = true;
	public boolean getCapPitch () throws JposException {

			return CapPitch;
	
	}

	/**
	 * Power reporting is fixed to none, matching the fixed values from getPowerNotify and
	 * getPowerState.
	 */
	public int getCapPowerReporting () throws JposException {
		
		return JposConst.JPOS_PR_NONE;
		
	}

	boolean CapVolume = true;
	public boolean getCapVolume () throws JposException {

			return CapVolume;

	}

	int InterToneWait = 0;
	public int getInterToneWait () throws JposException {
		
		return InterToneWait;
		
	}

	/**
	 * The player thread increments this before each OutputCompleteEvent, so the first event
	 * carries 1 and the getter returns the ID of the last completed async sound.
	 */
	int OutputID = 0;
	public int getOutputID () throws JposException {
		
		return OutputID;
		
	}

	public int getPowerNotify () throws JposException {
		
		return JposConst.JPOS_PN_DISABLED;
	
	}

	public int getPowerState () throws JposException {
		
		
		return JposConst.JPOS_PS_UNKNOWN;
		
	}


	/**
	 * These defaults apply only before open, which resets both tones to 100 ms, pitch 2400 and
	 * volume 100.
	 */
	int Tone1Duration = 200;
	public int getTone1Duration () throws JposException {
		
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			return Tone1Duration;

	}

	int Tone1Pitch = 1200;
	public int getTone1Pitch () throws JposException {
		
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			return Tone1Pitch;
		
	}

	
	int Tone1Volume = 200;
	
	public int getTone1Volume () throws JposException {
		
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			return Tone1Volume;
		
	}

	
	int Tone2Duration = 200;
	
	public int getTone2Duration () throws JposException {
		
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			return Tone2Duration;
		
	}

	int Tone2Pitch = 1200;
	public int getTone2Pitch () throws JposException {
		
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			return Tone2Pitch;
		
	}

	int Tone2Volume = 100;
	public int getTone2Volume () throws JposException {
		
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			return Tone2Volume;
		
	}

	
	/**
	 * The player reads AsyncMode when an entry finishes, so changing it mid-sound decides whether
	 * that sound raises an event.
	 */
	public void setAsyncMode (boolean asyncMode) throws JposException {
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			AsyncMode = asyncMode;

	}


	/**
	 * Milliseconds added after tone 1 before tone 2 starts; sound copies it into each entry, so
	 * later changes leave queued entries alone.
	 */
	public void setInterToneWait (int interToneWait) throws JposException {
		
			if (!claimed || !deviceEnabled)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
				
			else
				InterToneWait = interToneWait;

	}

	
	/**
	 * Always throws, as power notification is not supported.
	 */
	public void setPowerNotify (int powerNotify) throws JposException {
		
		throw new JposException(JposConst.JPOS_E_FAILURE,"Device not Supported");
		
	}


	/**
	 * Milliseconds. beepusb sends only the low 16 bits, while the player sleeps for the full
	 * value.
	 */
	public void setTone1Duration (int tone1Duration) throws JposException {
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			Tone1Duration = tone1Duration;

	}

	
	/**
	 * A pitch of 0 makes beepusb return without sending anything, so that tone is silent but its
	 * duration is still waited out.
	 */
	public void setTone1Pitch (int tone1Pitch) throws JposException {
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			Tone1Pitch = tone1Pitch;

	}

	
	/**
	 * Accepts 0 to 100 inclusive; beepusb later scales this to 0 to 128.
	 */
	public void setTone1Volume (int tone1Volume) throws JposException {
		
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			if (tone1Volume<0 | tone1Volume >100)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Volume bigger than 100 or small than 0 , Tone Indicator ");
			else
				Tone1Volume = tone1Volume;

	}

	
	public void setTone2Duration (int tone2Duration) throws JposException {
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			Tone2Duration = tone2Duration;

	}

	
	public void setTone2Pitch (int tone2Pitch) throws JposException {
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			Tone2Pitch = tone2Pitch;

	}

	
	public void setTone2Volume (int tone2Volume) throws JposException {
		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
			if (tone2Volume<0 | tone2Volume >100)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Volume bigger than 100 or small than 0 , Tone Indicator ");
			else
				Tone2Volume = tone2Volume;

	}

	
	//*****************************************************************************************************************
	//***************************************   deviceservice interface fun    ******************************************************
	boolean FreezeEvents = false;
	/**
	 * Keeps the base class flag, which the send methods read to decide between firing and queuing,
	 * and a local copy.
	 */
	public void setFreezeEvents(boolean freezeEvents) throws JposException 
	{
		super.setFreezeEvents(freezeEvents);
		FreezeEvents = freezeEvents;
	}
	//**********************************************************************************************************************
	//**************************************************************************************************** 
	//****************************************************************************************************
	// setusbwindow   for window 32 function 
	
	private int interfacetype = 2;
	
	/**
	 * Tries the first vendor/product pair and falls back to the second; after an open it switches
	 * the device to OPOS mode with switchopos(1). A 0 answer closes the handle and fails; success
	 * sets interfacetype to 1, which open and close read to manage the timer and the handle.
	 */
	protected boolean setUsbwindow()
	{
		int vid = 0x1900;
		int pid = 0x2000;
		boolean result;



		try
		{
			usbWindow = UsbWinFactory.getUsb();

		}
		catch (Exception e)
		{
			return false;

		}
		result = usbWindow.openusbtonekb(vid,pid);

		if (!result)
		{
			vid=0x76c;
			pid=0x102;
			result = usbWindow.openusbtonekb(vid,pid);

		}

		if (result)  //if open is success , switch to opos mode
		{
			// switch usb
		int answer = usbWindow.switchopos(1);

			if (answer == 0)  //swtich usb fail
			{
				usbWindow.closeusbtonekb();
				return false;
			}
			else
			{
				interfacetype = 1;
				return true;
			}

		} else
			return false; //if can not open



	}

	
	//****************************************************************************************************   setusb    For LINUX 
	
	protected boolean setUsb() {

		// Linux twin of setUsbwindow using usbdll; unlike the Windows path, it closes the handle
		// when neither pair opens and leaves it open when switchopos returns 0.
		int vid = 0x1900;
		int pid = 0x2000;
		boolean result;



			try
			{
				usbdll = UsbFactory.getUsb();

			}
			catch (Exception e)
			{
				return false;

			}
			result = usbdll.openusbtonekb(vid,pid);

			if (!result)
			{
				vid=0x76c;
				pid=0x102;
				result = usbdll.openusbtonekb(vid,pid);

			}

			if (result)  //if open is success , switch to opos mode
			{
			// switch usb
			int answer = usbdll.switchopos(1);

				if (answer == 0)  //swtich usb fail
					return false;
				else
				{
					interfacetype = 1;
					return true;
				}

			} else
			{
				usbdll.closeusbtonekb();
				return false; //if can not open
			}


	}

	//*****************************************************************************************************************************************
	//********************************************************    event/error handle     ***********************************************************
	
	class eventdata {
		/**
		 * The type code picks the cast in doeventqueue: 1 status update, 2 output complete, 3
		 * direct IO, 4 error, 5 data; data holds the key given to addde.
		 */
		Object event;
		int type;
		int data;

	}
	/**
	 * WaitEventQueueMaintenance waits for the flag only when passed this value.
	 */
	public int INFINITE = -1;

	/**
	 * Shared by the event thread and the player thread; startthread clears it, endthread sets it,
	 * and both loops end on it.
	 */
	volatile boolean Terminate = false;

	class Eventthread extends Thread {

		private EventThreadProc ETP;

		public Eventthread(EventThreadProc etp) {

			super("EventThread");
			ETP = etp;
		}

		/**
		 * ETProc loops on Terminate itself, so this outer loop only repeats if ETProc returns
		 * early.
		 */
		public void run() {

			while(!Terminate) {

				ETP.ETProc();

			}
			// A close before the loop ever ran must still be seen as the end of the thread.
			eventflag = true;
		}

		public void SetEvent() {

			ETP.SetEvent();

		}


	}

	/**
	 * Holds events raised while freezeEvents is set; every put and get is bracketed by the
	 * m_eventqueuemaintenance flag.
	 */
	private myqueue eventqueue = new myqueue();


	Eventthread eventThread;
	
	
	/**
	 * Adding to eventqueue does not wake the event thread; this call makes it drain whatever is
	 * queued.
	 */
	public void starteventqueue() {
		
		eventThread.SetEvent();

	}

	private void addeventqueue(eventdata ss) {

		WaitEventQueueMaintenance(INFINITE);
		eventqueue.putqueue(ss);
		ReleaseEventQueuemaintenance();
	}

	private boolean endofeventqueue() {

		return eventqueue.isEmpty();

	}

	private eventdata geteventqueue() {

		WaitEventQueueMaintenance(INFINITE);
		eventdata aa = (eventdata)eventqueue.getqueue();
		ReleaseEventQueuemaintenance();
		return aa;

	}

	/**
	 * Drains until empty; an exception on one entry is printed and the loop goes on with the next,
	 * and an unknown type is dropped.
	 */
	private void doeventqueue() {

		while(!endofeventqueue()) {

			try {
				eventdata edd = geteventqueue();

				switch (edd.type){

				case 1:
					StatusUpdateEvent sue = (StatusUpdateEvent)edd.event;
					super.eventCallbacks.fireStatusUpdateEvent(sue);
					break;

				case 2:
					OutputCompleteEvent oce = (OutputCompleteEvent)edd.event;
					super.eventCallbacks.fireOutputCompleteEvent(oce);
					break;

				case 3:
					DirectIOEvent dioe = (DirectIOEvent)edd.event;
					super.eventCallbacks.fireDirectIOEvent(dioe);
					break;

				case 4:
					ErrorEvent ee = (ErrorEvent)edd.event;
					super.eventCallbacks.fireErrorEvent(ee);
					break;

				case 5:
					DataEvent de = (DataEvent)edd.event;
					super.eventCallbacks.fireDataEvent(de);
					break;

				}

			}
			 catch (Exception e){

			  System.out.println("Event queue exception");

			}

		}

	}

	volatile boolean eventflag = false;

	/**
	 * ETProc holds this monitor while draining, so a SetEvent made during a drain blocks until the
	 * next wait() and then wakes it for another pass.
	 */
	public class EventThreadProc {

		public synchronized void ETProc() {

			while (!Terminate) {

				try {

					wait();
					// poll event queue
					doeventqueue();

				}catch(InterruptedException e) {

						e.printStackTrace();
					}

			}
			// endthread spins on this flag to learn the event thread has left its loop.
			eventflag = true;

		}

		public synchronized void SetEvent() {

			notify();

		}

	}
	

	//*****************************************************************************************************************************************
	//************************************************    Event process   ************************************************************
	
	
	
	//==========================================================add status update event   
	private void addsue(int Data) {

		// Building the event here fixes its source and status value at raise time, not at
		// delivery.
		int type = 1;   
		StatusUpdateEvent sue = new StatusUpdateEvent(this,Data);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event=sue;
		addeventqueue(ed);

	}

	//==================================================  addoce output complete Event
	
	private void addoce(int Outputid) {

		int type = 2;   
		OutputCompleteEvent oce = new OutputCompleteEvent(this,Outputid);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event=oce;
		addeventqueue(ed);

	}

	//*****************************   status update even **************************************************************************
	
	
	private void sendstatusevent(int Data) {

		// Fires at once unless events are frozen, in which case it queues for the event thread;
		// callback exceptions are printed, not rethrown.
		try {
			if (freezeEvents) 

				addsue(Data);

			else {


				StatusUpdateEvent sue = new StatusUpdateEvent(this,Data);
				super.eventCallbacks.fireStatusUpdateEvent(sue);
			
			}
			
		}
		 catch (Exception e){

		  System.out.println("StatusUpdateEvent exception");
		  
		}
	}
	
	//==================================== send outputcomplete event
	
	private void sendoutputcompleteevent(int Outputid)
	{
		// Called from the player thread, so when events are not frozen the listeners run on that
		// thread before it takes the next entry.
		try {
			if (freezeEvents) 

				addoce(Outputid);

			else {


				OutputCompleteEvent ed = new OutputCompleteEvent(this,Outputid);
				super.eventCallbacks.fireOutputCompleteEvent(ed);
			
			}
			
		}
		 catch (Exception e){

		  System.out.println("Output complete Event exception");
		  
		}
		
	}

	//==================================================  add direct io event
	
	private void adddioe(int en,int data,Object ob) {

		int type = 3;   
		DirectIOEvent dioe = new DirectIOEvent(this,en,data,ob);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event=dioe;
		addeventqueue(ed);

	}

	//===========================send direct io event

	public void senddirectioevent(int en,int data,Object ob) {
		

		try {
			
			if (freezeEvents )

				adddioe(en,data,ob);

			else {


				DirectIOEvent ed = new DirectIOEvent(this,en,data,ob);
				super.eventCallbacks.fireDirectIOEvent(ed);


			}
			
		}
		 catch (Exception e){

		  System.out.println("direct io exception");

		}

	}

	/**
	 * Copied into each ErrorEvent when it is built, so a later change does not reach already
	 * queued errors.
	 */
	public int ErrorResponse;
	
	//==========================================error event  创建处理异常事件的队列
	private void addee(int code,int extcode,int errorlocus) {

		int type = 4;   
		ErrorEvent ee = new ErrorEvent(this,code,extcode,errorlocus,ErrorResponse);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event=ee;
		addeventqueue(ed);

	}

	private void senderrorevent(int code,int extcode,int errorlocus) {

		try 
		{

			if (freezeEvents )

				addee(code,extcode,errorlocus);

			else {

				ErrorEvent ed = new ErrorEvent(this,code,extcode,errorlocus,ErrorResponse);
				super.eventCallbacks.fireErrorEvent(ed);
			}

		}
		 catch (Exception e){

		  System.out.println("Error Event exception");

		}

	}

	
	//==========================================data event
	private void addde(int data,int key) {

		// The key is kept in ed.data beside the event.
		int type = 5;   
		DataEvent de = new DataEvent(this,data);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event=de;
		ed.data = key;
		addeventqueue(ed);

	}


	//==============================================senddata event

	private void senddataevent(int data,int key) {

		try 
		{
			if (freezeEvents) 

				addde(data,key);

			else {

				DataEvent ed = new DataEvent(this,data);
				super.eventCallbacks.fireDataEvent(ed);

			}
			
		}

		 catch (Exception e)
		 {

		  System.out.println("Data Event exception");

		}
	}

	

	//******************************************************************************************************************
	//*******************************************   USB   sound  play         ************************************************************
	//*****************************************************************************************************************************************
	
	volatile boolean m_eventqueuemaintenance = false;

	/**
	 * The monitor that Eventthread waits on; recreated by each startthread.
	 */
	EventThreadProc posetp;
	private String os;

	private USBLxHost usbdll;
	private USBWnHost usbWindow;

	private String myProductName;
	private String devicebus;

	/**
	 * The values from the last sound call, copied into each new entry.
	 */
	int NumberOfCycles;
	int InterSoundWait;

	synchronized void WaitEventQueueMaintenance(int howlong) {

		// This is a busy-wait flag, taken under the lock, so one thread at a time gets through.
		// Only INFINITE waits; any other value takes the flag at once.
		if(howlong==INFINITE)
			while(m_eventqueuemaintenance==true)
			{
				// spin
			};
			
		m_eventqueuemaintenance = true;
	}

	/**
	 * Not synchronized, so it can clear the flag while another thread spins inside
	 * WaitEventQueueMaintenance holding the monitor; volatile makes the write visible to that
	 * spin.
	 */
	void ReleaseEventQueuemaintenance() {

		m_eventqueuemaintenance = false;

	}

	//start thread
	public void startthread() {

		// Fresh objects on each open; Terminate and eventflag are reset before start so values
		// left by an earlier close do not stop the new thread, and the player thread started later
		// in open also needs Terminate false.
		posetp = new EventThreadProc();
		eventThread = new Eventthread(posetp);
		Terminate = false;
		eventflag = false;
		eventThread.start();

	}

	public void endthread() {

		// Terminate is set before the wake-up so the woken ETProc leaves its loop after one last
		// drain; the spin then waits for eventflag.
		Terminate = true;
		eventThread.SetEvent();
		while(!eventflag){}

	}
	void clearqueue() {

		// Clears only the sound queue; events held in eventqueue stay there.
		asynctqueue.clearqueue();

	}
	
	//========================  open
	public void open(String logicalName,EventCallbacks cb) throws JposException
	{
		try
		{
			super.open(logicalName,cb);
		}
		catch(JposException e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,"Could not find Device " + logicalName);
		}

		os = System.getProperty("os.name");
		// devicebus has no default, so myRS must be called before open; a value other than "USB"
		// skips USB setup and leaves interfacetype at 2.
		if (devicebus.equals("USB"))
		{
			// setUSB for Linux and Window
			if (os.endsWith("Linux"))
			{
				if (!setUsb())
					throw new JposException(JposConst.JPOS_E_NOHARDWARE,"Don't find USB Device");
			}
			else //window
			{
				if (!setUsbwindow())
					throw new JposException(JposConst.JPOS_E_NOHARDWARE,"Don't find USB Device");

			}

		}

		startthread();

		// if usb add event for timer
		if (interfacetype == 1)
		{
			timer = new Timer(200,this);
			timer.setInitialDelay(0);
			timer.setCoalesce(true);
			if (!timer.isRunning())
				timer.start();
		}

		InterSoundWait = 10;
		InterToneWait = 10;
		NumberOfCycles = 0;
		Tone1Duration = 100;
		Tone1Pitch = 2400;
		Tone1Volume = 100;
		Tone2Duration = 100;
		Tone2Pitch = 2400;
		Tone2Volume = 100;
		// With deviceEnabled false, sound and the guarded accessors throw until it is set true.
		claimed = true;
		deviceEnabled = false;
		// Started last, so every tone field is already set when the player first reads the queue.
		readThread = new Thread(this);
		readThread.start();

	}


	/**
	 * Teardown order is: stop the timer, stop the event thread, drop queued sounds, let the player
	 * thread end, then close the USB handle.
	 */
	public void close() throws JposException {

		if (claimed)
			super.release();

		super.close();

		//stop timer
		if (interfacetype == 1)
		{
            if (timer.isRunning())
  			    timer.stop();
		}

		// Setting Terminate here also lets the player thread leave its loop after its current
		// sleep.
		endthread();
		//clear  queue
		clearqueue();
		// the player leaves its sound at the next step and ends, as Terminate is set
		stopbeep = true;
		try { readThread.join(); } catch (InterruptedException e) { }
		super.close();

		if (interfacetype == 1)
		{

			// Uses the same OS test as open, so the handle closed is the one that was opened.
			if (os.endsWith("Linux"))
				usbdll.closeusbtonekb();
			else
				usbWindow.closeusbtonekb();
		}

		readThread.stop(); 

	}

	public void actionPerformed(ActionEvent actionEvent) {
	}

	/**
	 * Leaves OPOS mode and clears the device queue, writes a six-byte command, then returns to
	 * OPOS mode. Windows reads a reply and reports failure on 0 bytes; Linux reports true after
	 * the write. run ignores the result.
	 */
	private boolean beepusb(int frequency, int duration, int volume)
	{
    final int CMD_BUF_LEN = 128;
    final int RSP_BUF_LEN = 64+1;


		int answer;
		int[] ep2kbcmd = new int[CMD_BUF_LEN];
    int[] buffer = new int[RSP_BUF_LEN];
		boolean result;
		int xcal = 22118400;



		if (frequency == 0)
			return false;

		if (os.endsWith("Linux"))
		{
			usbdll.switchopos(0);
			usbdll.clearqueue();
		}
		else
		{
			usbWindow.switchopos(0);
			usbWindow.clearqueue();

		}

		// Maps 0..100 to 0..128, for example 100 gives 128 and 50 gives 64.
		volume = volume * 128/100;

		// convert the frequency into the device divider
		int mefreq = xcal/frequency;

		mefreq /= 2;

		mefreq = mefreq/255;

		mefreq--;

		ep2kbcmd [0] = 0xe5;
		ep2kbcmd [1] = 0x47;
		ep2kbcmd [2] = mefreq;
		ep2kbcmd [3] = volume;
		// Duration goes big-endian in two bytes: 300 is sent as 1, 44; higher bits are dropped, so
		// 70000 is sent as 17, 112, that is 4464.
		ep2kbcmd [4] = (duration >> 8)&0xff;
		ep2kbcmd [5] = (duration >> 0)&0xff;


		if (os.endsWith("Linux"))
		{
			usbdll.writeusb(ep2kbcmd, 6);

			result = true;
			usbdll.switchopos(1);
		}
		else
		{
			usbWindow.writeusb(ep2kbcmd, 6);
			answer = usbWindow.readusb(buffer, RSP_BUF_LEN, 1);
			result = answer != 0;
			usbWindow.switchopos(1);
		}

		if (result == false)
			return false;
		else
			return true;
	}


	public void myPN(String e) throws JposException {

	 	myProductName = e;

	}

	/**
	 * Must be called before open; "USB" selects USB setup there.
	 */
	public void myRS(String e) throws JposException {

	 	devicebus = e;

	}

	

	//*****************************************************************************************************************************************
	//***************************************************************  USB commands  **************************************************************
	//*****************************************************************************************************************************************
	
	protected boolean switchendpoint(int which, int where)
	{
	    // Sends a four-byte command with which and where, then needs a reply; the device queue is
	    // cleared before the write and after a good read. It fails on a failed write or an empty
	    // read.
	    final int RSP_BUF_LEN = 64+1;


		int answer;
		int[] ep1kbcmd = new int[10];
		int[] buffer = new int[RSP_BUF_LEN];
		boolean result;
		ep1kbcmd[0] = 0xe5;
		ep1kbcmd[1] = 0x45;
		ep1kbcmd[2] = which;
		ep1kbcmd[3] = where;


		// Takes the Linux handle only when the OS name is exactly "Linux".
		if (os.equals("Linux"))
		{
			usbdll.clearqueue();

             result = usbdll.writeusb(ep1kbcmd, 4);

			if (result == false)
				return false;

			answer = usbdll.readusb(buffer, RSP_BUF_LEN, 1);
					
			if (answer == 0) //read fail
				return false;
			
			else
				usbdll.clearqueue();

		}

		else
		{
			usbWindow.clearqueue();

            result = usbWindow.writeusb(ep1kbcmd, 4);

			if (result == false)
				return false;

			answer = usbWindow.readusb(buffer, RSP_BUF_LEN, 1);
					
			if (answer == 0) //read fail
				return false;
			
			else
				usbWindow.clearqueue();

		}
		return true;
	}

	protected boolean switchep2all()
	{
		return switchendpoint(0x33,0x32);
	}

	//*******************************************************************************************************
	//*******************************************  play sound  (for USB)   ***************************************************************
	//*******************************************************************************************************
	boolean inThread = false;
	/**
	 * Set by clearOutput, sound, soundImmediate and close; the player checks it between every step
	 * and clears it after each entry.
	 */
	boolean stopbeep = false;
	/**
	 * Set after each sound and soundImmediate, and cleared by the player when an entry ends.
	 */
	boolean gobeep  =  false;
	Thread readThread;

	/**
	 * Copies the current settings into a new entry, so setter calls made after this do not change
	 * it. In async mode it only queues; otherwise it stops any current sound, queues, and waits
	 * until it has played.
	 */
	public void sound(int numberOfCycles, int interSoundWait) throws JposException {

		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
		{
	      NumberOfCycles = numberOfCycles;

		asynctpdata ptq = new asynctpdata();
		InterSoundWait = interSoundWait;

		ptq.InterSoundWait = InterSoundWait;
		ptq.InterToneWait = InterToneWait;
		ptq.NumberOfCycles = NumberOfCycles;
		ptq.Tone1Duration = Tone1Duration;
		ptq.Tone1Pitch = Tone1Pitch;
		ptq.Tone1Volume = Tone1Volume;
		ptq.Tone2Duration = Tone2Duration;
		ptq.Tone2Pitch = Tone2Pitch;
		ptq.Tone2Volume = Tone2Volume;

		if(AsyncMode)
			addasynctqueue(ptq); //asy send to queue
		else {

			//make sure gobeep is not setting
			while(inThread) {

				Sleep1(1);
				stopbeep = true;
				inThread =false;

			}

			//add to queue
			addasynctqueue(ptq);
			//wait for
			while(!endofasynctqueue() | inThread)
				Sleep1(1);

		}


   		gobeep = true;
		}
	}

	/**
	 * Clears queued sounds, forces one cycle with no sound wait, stops any current sound, then
	 * waits for it to finish even in async mode, where it still raises an OutputCompleteEvent.
	 */
	public void soundImmediate() throws JposException {

		if (!claimed || !deviceEnabled)
			throw new JposException(JposConst.JPOS_E_FAILURE,"Claim or deviceEnable first , Tone Indicator ");
			
		else
		{
			clearqueue();
			NumberOfCycles = 1;
			InterSoundWait = 0;

			//make sure gobeep is not setting
			while(inThread) {
				Sleep1(1);
				stopbeep = true;
				inThread =false;

			}

			gobeep = true;
			//need force the beep

			asynctpdata ptq = new asynctpdata();

			ptq.InterSoundWait = InterSoundWait;
			ptq.InterToneWait = InterToneWait;
			ptq.NumberOfCycles = NumberOfCycles;
			ptq.Tone1Duration = Tone1Duration;
			ptq.Tone1Pitch = Tone1Pitch;
			ptq.Tone1Volume = Tone1Volume;
			ptq.Tone2Duration = Tone2Duration;
			ptq.Tone2Pitch = Tone2Pitch;
			ptq.Tone2Volume = Tone2Volume;
			//add to queue
			addasynctqueue(ptq);

			//wait for
			while(!endofasynctqueue() | inThread) {

				Sleep1(1);

			}


		}

	}

    /**
     * The entry the player thread is playing now.
     */
    asynctpdata ptq = new asynctpdata();

	/**
	 * Polls every 10 ms. Each cycle plays tone 1, sleeps its duration plus InterToneWait, plays
	 * tone 2, sleeps its duration, then sleeps InterSoundWait between cycles. With open's defaults
	 * and 2 cycles: (110 + 100) * 2 + 10 = 430 ms. An InterruptedException ends the thread.
	 */
	public void run() {

		try {
			while(!Terminate)
			{
				Thread.sleep(10);

				while(!endofasynctqueue()) {

					// Set before the entry is taken, so a synchronous sound still sees the player
					// busy once the queue is already empty.
					inThread = true;


					ptq = getasynctqueue();
					// clearOutput may have emptied the queue since the check above.
					if (ptq == null) {
						stopbeep = false;
						inThread = false;
						break;
					}
					// play sound

					for(int i=0; ptq.NumberOfCycles == JposConst.JPOS_FOREVER || i<ptq.NumberOfCycles ; i++) {

						if (stopbeep)
                            break;

						// Each wait between tones is timed by the sleeps below in this thread.
						beepusb(ptq.Tone1Pitch, ptq.Tone1Duration, ptq.Tone1Volume);

						if (stopbeep)
                           break;
                        

						Thread.sleep(ptq.Tone1Duration+ptq.InterToneWait);


						if (stopbeep)
                            break;

						beepusb(ptq.Tone2Pitch, ptq.Tone2Duration, ptq.Tone2Volume);

						if (stopbeep)
                           break;


						Thread.sleep(ptq.Tone2Duration);

						

						if (stopbeep)
                            break;


						// The sound wait is only inserted between cycles, never after the last
						// one. JPOS_FOREVER repeats until clearOutput; any other NumberOfCycles of
						// zero or less plays nothing but still completes the entry.
						if( (ptq.NumberOfCycles == JposConst.JPOS_FOREVER || i < ptq.NumberOfCycles - 1) && ptq.InterSoundWait>0)
							Thread.sleep(ptq.InterSoundWait);

						if (stopbeep)
                            break;

	            	}

					// Only an entry played to the end raises an event, and only if AsyncMode is on
					// at this moment.
					if (!stopbeep)
					{

						if (AsyncMode)
                        {
							OutputID ++;
							sendoutputcompleteevent(OutputID);
                        }
						
					}
	                // Reset for the next entry, so a stop request ends just the current one.
	                stopbeep = false;

	                inThread = false;
	                gobeep = false;


				}

			}



		}
		catch(InterruptedException e) {

		}



	}

	/**
	 * A snapshot of the tone settings taken at sound time.
	 */
	class asynctpdata {

		public int NumberOfCycles;
		public int Tone1Pitch;
		public int Tone1Duration;
		public int Tone1Volume;
		public int Tone2Pitch;
		public int Tone2Duration;
		public int Tone2Volume;
		public int InterToneWait;
		public int InterSoundWait;

	}

	//*****************************************************************************************************************************************
	//******************************************************** queue process   ************************************************************
	//*****************************************************************************************************************************************
	
	//data queue

	private myqueue asynctqueue = new myqueue();

	/**
	 * Unlike addeventqueue, this takes no maintenance flag.
	 */
	private void addasynctqueue(asynctpdata ss) {

		asynctqueue.putqueue(ss);


	}

	private boolean endofasynctqueue() {

		return asynctqueue.isEmpty();

	}

	/**
	 * run treats a null result as a queue emptied since its check.
	 */
	private asynctpdata getasynctqueue() {

		asynctpdata aa = (asynctpdata)asynctqueue.getqueue();
		return aa;

	}

	//***********************************************************************************
	boolean m_tonequeuemaintenance = false;
	Sleep sp;
	Sleep sp1;

	/**
	 * A fresh Sleep for each pause; the field is cleared afterwards.
	 */
	private void Sleep(int time) {
		sp = new Sleep();
		sp.pauseMilliseconds(time);
		sp = null;

	}

	/**
	 * Same as Sleep, but on its own field; sound and soundImmediate use it in their wait loops.
	 */
	private void Sleep1(int time) {
		sp1 = new Sleep();
		sp1.pauseMilliseconds(time);
		sp1 = null;

	}
	/**
	 * Waits only for INFINITE, checking every 100 ms, then takes the flag; unlike the event
	 * version it is not synchronized.
	 */
	void WaittoneQueueMaintenance(int howlong) {

		if(howlong==INFINITE)
			while(m_tonequeuemaintenance==true) {

			Sleep(100);
			}
		m_tonequeuemaintenance = true;

	}

	void ReleasetoneQueuemaintenance() {

		m_tonequeuemaintenance = false;

	}


}//ToneService
