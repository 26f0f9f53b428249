/*
 * Drives a JavaPOS keylock through one of two back ends, chosen in open. On the USB path
 * (interfacetype 1), the Linux or Windows host is opened and its endpoint switched, the starting
 * position is read, and a poll thread calls do_poll every 200 ms to update KeyPosition and raise
 * status events. Otherwise, a Keydll hook reports codes through KlockCallback.
 * waitForKeylockChange shares checkkeyposition with do_poll, which clears it on a match. Events
 * are fired at once, or queued while freezeEvents is set and drained by the event thread when
 * woken, and close stops both threads before closing the USB device.
 */
package com.galdato.jpos;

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

import javax.swing.Timer;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.KeylockService17;

public class KeylockService extends DeviceService
implements KeylockService17, ActionListener
{
	/**
	 * Used only when interfacetype is not 1: created in open and its hook ended in close.
	 */
	private Keydll keydll ;
	String       os;
	/**
	 * Static, so every instance of the service shares one position; do_poll, readkeyposition, the
	 * Keydll callback and data events all write it.
	 */
	private static int KeyPosition;
	/**
	 * Set to 4 on the USB path and 6 on the Keydll path.
	 */
	private int PositionCount;

    public int getCapPowerReporting() throws JposException {
    		return 0;
    }
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {	    	
    		super.setDeviceEnabled(deviceEnabled);
    }
    public int  getPowerNotify() throws JposException {
    		return 0;
    }
    public void setPowerNotify(int powerNotify) throws JposException{
    	
    }
    public int getPowerState() throws JposException {
        	return JposConst.JPOS_PS_UNKNOWN;
    }
    
    /**
     * myRS must run before this, since devicebus is dereferenced here; a null bus string would
     * throw NullPointerException.
     */
    public void open(String DeviceName,EventCallbacks Callbacks) throws  JposException
	{	
	super.open(DeviceName,Callbacks);
	os = System.getProperty("os.name");
	// A failed USB setup throws NOHARDWARE before any thread is started.
	if (devicebus.equals("USB")){
		  if (os.endsWith("Linux")) {
				if (setUsb() == false)
					throw new JposException(JposConst.JPOS_E_NOHARDWARE,"Don't find USB Device");
		  }else {
			if(setUsbwindow() == false)
				throw new JposException(JposConst.JPOS_E_NOHARDWARE,"Don't find USB Device");
		  }
	}
	PositionCount =4;
//---------------reset pos thread property
	  startthread();

	
	// interfacetype becomes 1 only when setUsb or setUsbwindow succeeds, so any other bus value
	// falls through to Keydll.
	if(interfacetype == 1) {
		timer = new Timer(200,this);
	    timer.setInitialDelay(0);
	    timer.setCoalesce(true);
	    if (!timer.isRunning())
	      timer.start();	
	} else {
		PositionCount=6;
		keydll=new Keydll();
  		keydll.setArgs();
	}
  }
    
    /**
     * If already claimed, waits up to timeout ms on this object's monitor and then claims anyway.
     */
    public synchronized void claim(int timeout) throws JposException
    {
	if(claimed){
		try  
		{
			wait(timeout);
	    } 
		catch (InterruptedException e)
		{
			throw new JposException (JposConst.JPOS_E_FAILURE,"Device has already claimed.");
		}
    }
	claimed=true;
    }
    
    /**
     * The threads are ended before the USB device is touched; endthread joins the poll thread, so
     * no do_poll read is in flight when the endpoint is switched back and the device closed.
     */
    public void close() throws JposException
    {
	    super.release();
	    if (interfacetype == 1) {
	    			if (timer.isRunning())
	    				timer.stop();	    		
	    } else {
				keydll.endhook();
		 }
	    		
	    endthread();
    	clearqueue();
    	super.close();
    	if (interfacetype == 1) {
    			switchendpoint(0x32,0x31);
		    	 if (os.endsWith("Linux")) {
		     		usbdll.closeusbklkb();
		       }
			     else {
		     		usbWindow.closeusbklkb();
			    }
    	}
    }
    
    public int getKeyPosition() throws JposException
    {
    	return KeyPosition; 
    }
    
    public int getPositionCount() throws JposException
    {
    	return PositionCount; 
    }

   /**
    * Runs GetstatusThreadProc.GTProc once; SetEvent notifies that proc's own monitor.
    */
   static class Getstatusthread    extends Thread  {
	private GetstatusThreadProc GTP;
	private final KeylockService owner; 

	public Getstatusthread(KeylockService owner,GetstatusThreadProc gtp) {
		super("GetStatusThread");
		this.owner = owner; 
		GTP=gtp;
	}
	
	public void run() {
	
		GTP.GTProc();
	}
	
	public void SetEvent() {
		GTP.SetEvent();
	}
	
	}
	
    boolean getstatusflag=false;
    Getstatusthread waitthread;
    int waittimeout;
    GetstatusThreadProc  posgtp;
/**
 * GTProc sleeps waittimeout ms and then sets getstatusflag.
 */
public class GetstatusThreadProc {

		public GetstatusThreadProc() {
		}
		public synchronized void GTProc() {		
			
			try {
				Thread.sleep(waittimeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			getstatusflag= true;
		}
		
		
		public synchronized void SetEvent() {
			notify();
		}
	}
    
    /**
     * 0xFF means no wait is pending, 0 waits for any change, and any other value waits for that
     * exact position.
     */
    int checkkeyposition=0xFF;
    /**
     * The start position that do_poll compares against while checkkeyposition is 0.
     */
    int lastkeyposition;
    private boolean setwait =false;
    private Timer timer;
    private USBLxHost usbdll;
    private USBWnHost usbWindow;
    /**
     * Blocks in 200 ms steps until do_poll resets checkkeyposition to 0xFF, or the timeout runs
     * out. Returns at once if the key is already at keyPosition. Throws 106 if keyPosition exceeds
     * PositionCount, and 112 on timeout. JPOS_FOREVER waits with no end; any other timeout of zero
     * or less throws 112 straight away unless the position already matches.
     */
    public void waitForKeylockChange(int keyPosition, int timeout) throws  JposException
    {
	lastkeyposition = KeyPosition;
	boolean threadon=false;
	setwait = true;
	if(lastkeyposition == keyPosition)
	{return;
	}
	if (keyPosition > PositionCount)
	{throwmessage(2);}
	// Publishing the target here makes do_poll start matching on its next read.
	checkkeyposition = keyPosition ; 
	waittimeout = timeout;
	System.out.println("what's the threadon: " + threadon);
	// Example: timeout 1000 gives five 200 ms sleeps (1000, 800, 600, 400, 200), so about one
	// second passes before waittimeout reaches 0.
	while(waittimeout>0 || timeout == JposConst.JPOS_FOREVER)
	{
		try {
		    Sleep2(200);
	       	waittimeout-=200;
	       	if (checkkeyposition!=0xFF) { //不等於0xFF
			    	continue ;
	       	}else {
	    	       break;
	       		}
	    }
		catch( Exception e ) {		
		}
	}
	// Resetting before throwing stops do_poll from matching a wait that has already given up.
	if (checkkeyposition!=0xFF) {
		checkkeyposition=0xFF;
		throwmessage(1);
    }
	checkkeyposition=0xFF;	
	return ;
    }
    
    /**
     * Any id other than 1 or 2 returns without throwing.
     */
    private void throwmessage(int id) throws JposException
    {
    	switch (id) {
		case 1:
			throw new JposException (JposConst.JPOS_E_TIMEOUT,"Wait Keylock Changed timeout.");
		case 2:
			throw new JposException (JposConst.JPOS_E_ILLEGAL,"Bigger than Key Position Count");
    	}
    }
    public void actionPerformed(ActionEvent actionEvent){
    	}
    /**
     * Reads one 65-entry report, with the position in data[0]; a result of 0 or less changes
     * nothing and sends no event.
     */
    public void do_poll() {
    	int result;	  
    	int [] data=new int[65];
    	if (os.equals("Linux")) {
    		result = usbdll.readusbkeylock(data,65,0);
    	}
    	else {
    		result = usbWindow.readusbkeylock(data,65,0);
    	}
    	if (result>0) {
    		if(checkkeyposition!=0xFF) {
    			// Example: lastkeyposition 2 and a read of 3 sets KeyPosition to 3 and ends the
    			// wait; a read of 2 keeps it pending.
    			if (checkkeyposition == 0) {
    				// The wait on "any change" compares with the position it started at.
    				if (lastkeyposition != data[0]) {
    					KeyPosition = data[0];
   					 checkkeyposition=0xFF ;
   					 if (waitthread != null)
   						 waitthread.SetEvent();
    				}
    			}else {
    				// While a specific target is pending, reads of other positions leave
    				// KeyPosition unchanged.
    				if (checkkeyposition==data[0]) {
	    	    			KeyPosition = data[0];
	    	    			checkkeyposition=0xFF ;
			    }
    			}
    		}
    		else {
    			KeyPosition = data[0];
    		}
    		// Sent after every successful read, even when the position did not change.
    		sendstatusevent(KeyPosition);
    	}
    }
    /**
     * Sends a two-byte command, then needs one acknowledging read and two data reports. Byte 0 of
     * each report is skipped, so ep must hold at least 128 entries. Any read returning 0 yields
     * false, leaving ep partly filled.
     */
    protected boolean uploadeepromwin(int [] ep){
		int [] ep2kbcmd=new int [10];
		int [] buffer=new int [65];	
		int result ;	
		usbWindow.clearqueue();
		//--------------------------upload eeprom data
		ep2kbcmd[0]=0xe7; 
		ep2kbcmd[1]=0x63;
		// Read issued before the command is written, unlike uploadeeprom.
		usbWindow.readusb(buffer,65,1);
		usbWindow.writeusb(ep2kbcmd,2);
		result=usbWindow.readusb(buffer,65,1);
		if (result==0){
			return false;
		}
		result=usbWindow.readusb(buffer,65,0);
		if (result==0){
			return false;
		}
		for (int i=0;i<64;i++) ep[i]=buffer[i+1];
		result=usbWindow.readusb(buffer,65,0);
		if (result==0){
			return false;
		}
		for (int i=0;i<64;i++) ep[i+64]=buffer[i+1];
		return true;
	}
    
    protected boolean uploadeeprom(int [] ep){
		int [] ep2kbcmd=new int [10];
		int [] buffer=new int [65];	
		int result ;	
		usbdll.clearqueue();
		ep2kbcmd[0]=0xe7; 
		ep2kbcmd[1]=0x63;
		usbdll.writeusb(ep2kbcmd,2);
		result=usbdll.readusb(buffer,65,1);
		if (result==0){
			return false;
		}
		result=usbdll.readusb(buffer,65,0);
		if (result==0){
			return false;
		}
		for (int i=0;i<64;i++) ep[i]=buffer[i+1];
		result=usbdll.readusb(buffer,65,0);
		if (result==0){
			return false;
		}
		for (int i=0;i<64;i++) ep[i+64]=buffer[i+1];
		return true;
	}
	
	/**
	 * Sends a four-byte command carrying which and where, then expects 0xFA in buffer[1] of the
	 * reply; the queue is cleared before and after so stale reports do not mix in.
	 */
	protected boolean switchendpoint(int which,int where){
		int [] ep2kbcmd=new int [10];
		int [] buffer=new int [65];	
		boolean result;
		int     answer;
		ep2kbcmd[0]=0xE5; 
		ep2kbcmd[1]=0x45;
		ep2kbcmd[2]=which;
		ep2kbcmd[3]=where;
		if (os.endsWith("Linux")) {
			usbdll.clearqueue();
			result=usbdll.writeusb(ep2kbcmd,4);
		} else {
			usbWindow.clearqueue();
			result=usbWindow.writeusb(ep2kbcmd,4);
		}
		if (result== false){
			return false;
		}
		if (os.endsWith("Linux")) {
			answer = usbdll.readusb(buffer,65,1);
		} else {
			answer = usbWindow.readusb(buffer,65,1);
		}
        
		if (answer==0){  
			return false;
		}
		if (os.endsWith("Linux")) {
	        if (buffer[1]!=-6) { // -6 is 0xFA as a signed byte
	   	    		return false;
	        }
		} else {
			if (buffer[1]!=0xfa) {
	   	    		return false;
	        }
		}
		
	    if (os.endsWith("Linux")) {
	       	usbdll.clearqueue();
	    } else {
	    		usbWindow.clearqueue();
	    }
	    return true;
	}
	
    /**
     * Sends a two-byte query with switchopos(0) first. The reply is checked for 0xFA only on
     * Windows, and a failed first read is just printed. The position is then taken from buffer[1]
     * of a second read. On false, KeyPosition keeps its old value.
     */
    protected boolean readkeyposition(){
   		int[] ep2kbcmd= new int [10];
   		int  answer;
   		int[] buffer= new int[65];
   		boolean result;
   		ep2kbcmd[0]=0xE5;
   		ep2kbcmd[1]=0x4D;
   		if (os.endsWith("Linux")) {
   			usbdll.switchopos(0);
   			usbdll.clearqueue();
   			result=usbdll.writeusb(ep2kbcmd,2);
   		} else {
   			usbWindow.switchopos(0);
   			usbWindow.clearqueue();
   			result=usbWindow.writeusb(ep2kbcmd,2);
   		}
   	   	if (result==false) {
   	   		System.out.println("Find key position write fail");
   	   		return false;
   	   	}
   	   	if(os.endsWith("Linux")) {
   	   		answer=usbdll.readusb(buffer,65,1);
   	   	} else {
   	   		answer=usbWindow.readusb(buffer,65,1);
   	   	}
   	   	if (answer==0){  
   	   		System.out.println("Find key position read1 fail");
   	   	}
   	   	if (os.endsWith("Linux") || buffer[1]==0xfa){
   	   		if(os.endsWith("Linux")) {
   	   			answer=usbdll.readusb(buffer,65,0);
   	   		} else {
   	   			answer=usbWindow.readusb(buffer,65,0);
   	   		}
   	   		if (answer==0){
   	   			System.out.println("Find key position read2 fail");
   	   			return false;
   	   		}
   	   		KeyPosition = buffer[1];
   	   		if (os.endsWith("Linux")) {
   	   			usbdll.clearqueue();
   	   		} else {
   	   			usbWindow.clearqueue();
   	   		}
   	   		return true;
   	   	}else {
   	   		return false;
   	   	}
   	}
   	
  /**
   * Both arguments 0x32; close sends 0x32,0x31.
   */
  protected boolean switchep2all(){
	  return switchendpoint(0x32,0x32);
  }
  
   protected boolean checkep2Win(){
		usbWindow.switchopos(0);
		boolean result = switchep2all();
		if (result==false) {
			return false;
	    }
	    return true;
  }
	
  /**
   * Up to three attempts on Linux, against one in checkep2Win.
   */
  protected  boolean checkep2(){
		usbdll.switchopos(0);
		boolean result = switchep2all();
		if (result==false) {
	        result = switchep2all();
	        if(result==false) {
	        	result = switchep2all();
		    	if(result==false) return false;
	        }
	    }
	    return true;
    }
	/**
	 * 2 until a USB setup succeeds; do_poll and close act on the device only when it is 1.
	 */
	private int interfacetype = 2;
	
	/**
	 * Tries the first vendor/product pair, then the second. It then switches the endpoint, reads
	 * the starting position (whose result is not checked) and calls switchopos(1); a return of 0
	 * from that call fails the setup.
	 */
	protected boolean setUsbwindow() {
		boolean result;
		int answer;
		int vid = 0x1900;
		int pid = 0x2000;
	    try{
			usbWindow  = UsbWinFactory.getUsb();
	    }
		catch(Exception e){
			return false;
	    }	
	    result=usbWindow.openusbklkb(vid,pid);
	    
	    if (result==false) {
	        result=usbWindow.openusbklkb(0x0782,0x102);
	    }
	    
		if (result==false) return false; 
		 if (checkep2Win()==false) {
		 		return false;	 		 
		 }
		readkeyposition();
		answer = usbWindow.switchopos(1);
		if (answer ==0) {
			return false;
	    } else {
			interfacetype = 1;
			return true;
	    }
	}
	    
	/**
	 * Same sequence as setUsbwindow, but the device is closed again on each failure after it was
	 * opened.
	 */
	protected boolean setUsb() {
		boolean result;
		int answer;
		int vid = 0x1900;
		int pid = 0x2000;
	    try{
	    		usbdll  = UsbFactory.getUsb();
	    }
	    catch(Exception e){
	    		return false;
	    }	
	    result=usbdll.openusbklkb(vid,pid);
	    if (result==false) {
	    		result=usbdll.openusbklkb(0x0782,0x102);
	    }
	    
	    if (result==false) { 
	    		return false; 
	    }
		if  (checkep2() == false) {
			usbdll.closeusbklkb();
			return false;
	    }	
		readkeyposition();
		answer = usbdll.switchopos(1);
		if (answer ==0) {
			usbdll.closeusbklkb();
			return false;
	    } else {
	    		interfacetype = 1;
	    		return true;
	    }
	}
    
    /**
     * Index i holds the code that means position i; index 0 is never matched by the callback loop.
     */
    private int [] keypositionum = {0x00,0x70,0x71,0x72,0x73,0x74,0x75};
    	private int   idx;
	private String    myProductName;
	private String    devicebus;
	
    private class KlockCallback implements DllCallbacks{
		public void fireDllEvent(int e) {
			
		}
		/**
		 * Example: k equal to keypositionum[3] sets KeyPosition to 3. An unknown code leaves it
		 * unchanged, yet a status event is still sent.
		 */
		public void fireDllEvent2(int k) {
			for(idx=1 ; idx<7; idx++)
			{			
				if (k ==  keypositionum[idx]){
					KeyPosition = idx;
				}				
			}
			sendstatusevent(KeyPosition);
		}
		public void fireDllEvent3(int m) {
			
		}
    }
    
    /**
     * A new KlockCallback on each call, bound to this service's position and events.
     */
    protected DllCallbacks createEventCallbacks(){
    	return new KlockCallback();
    }
    
    public void myPN(String e) throws JposException
	{
		myProductName=e;
    }
    
    /**
     * Stores the bus string that open compares with "USB".
     */
    public void myRS(String e) throws JposException
	{
		devicebus=e;
    }

    
	/**
	 * type is 1 to 5 for status, output complete, direct IO, error and data events; data carries
	 * the key position for type 5 only.
	 */
	class  eventdata {
		Object event;
		int type;
		int data;
	}
	
	public int INFINITE=-1;
	volatile boolean Terminate=false;
	
	/**
	 * ETProc loops until Terminate itself, so the outer loop only guards the case where Terminate
	 * is already set when run begins.
	 */
	static class Eventthread   extends Thread  {
		
		private EventThreadProc ETP;
		private final KeylockService owner; 

		public Eventthread(KeylockService owner,EventThreadProc etp) {
			super("EventThread");
			this.owner = owner;
			ETP=etp;
		}
		
		public void run() {

		while(!owner.Terminate){
			ETP.ETProc();
			}
		// A close before the loop ever ran must still be seen as the end of the thread.
		owner.eventflag=true;
		}
		
		public void SetEvent() {
			ETP.SetEvent();
		}
		
	}
    
    
    private  myqueue eventqueue=new myqueue();
    
    Eventthread  eventThread;
    public int ErrorResponse;
    
    /**
     * notify reaches the event thread only while it is waiting inside ETProc.
     */
    public void starteventqueue(){
    	eventThread.SetEvent();
    }
    
    /**
     * Put and get both hold the flag lock from WaitEventQueueMaintenance; the emptiness test in
     * endofeventqueue does not.
     */
    private void addeventqueue(eventdata ss){
    	WaitEventQueueMaintenance(INFINITE);
    	eventqueue.putqueue(ss);
    	ReleaseEventQueuemaintenance();
    }
    
    private boolean endofeventqueue(){
		return eventqueue.isEmpty();
    }
    
    private eventdata geteventqueue(){
    	eventdata aa;
    	WaitEventQueueMaintenance(INFINITE);
		aa=(eventdata) eventqueue.getqueue();
    	ReleaseEventQueuemaintenance();
		return (aa);
    }
    
    /**
     * Drains until empty. An exception on one entry is printed, and the loop goes on with the
     * next.
     */
    private void doeventqueue(){

    	eventdata edd;

    	while(!endofeventqueue()){
    		try {
    			edd=geteventqueue();

    			switch(edd.type){
    			case 1: //sue
    				StatusUpdateEvent sue = (StatusUpdateEvent)edd.event;
    				super.eventCallbacks.fireStatusUpdateEvent(sue);
    				break;
    			case 2: //oce
    				OutputCompleteEvent oce = (OutputCompleteEvent)edd.event;
    				super.eventCallbacks.fireOutputCompleteEvent(oce);
    				break;
    			case 3://dioe
    				DirectIOEvent dioe = (DirectIOEvent)edd.event;
    				super.eventCallbacks.fireDirectIOEvent(dioe);
    				break;
    			case 4://ee
    				ErrorEvent ee = (ErrorEvent)edd.event;
    				super.eventCallbacks.fireErrorEvent(ee);
    				break;
    			case 5:////de
    				// The key position is applied at delivery, so it matches the data event being
    				// fired.
    				KeyPosition=edd.data;
    				DataEvent de = (DataEvent)edd.event;
    				super.eventCallbacks.fireDataEvent(de);
    				break;

    			}//end-switch

    		}//end try
    		catch (Exception e) {
    			System.out.println("Event queue exception");

    		}

    	}//end-while
    }//end-dodataeventqueue

	
	 /**
	  * Set when the event thread finishes; endthread polls it.
	  */
	 boolean eventflag=false;
	public class  EventThreadProc  {
		
		public EventThreadProc() {
			
		}
		
		/**
		 * Each wake-up drains the whole queue; Terminate is checked only after the drain returns.
		 */
		public synchronized void ETProc() {

			while(!Terminate){
				try {  
					wait();
					doeventqueue();
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			eventflag=true;
		}
		
		
		public synchronized void SetEvent() {
			notify();
		}
		
	}
	
	/**
	 * Queued status events are not checked against deviceEnabled; they are queued whenever events
	 * are frozen.
	 */
	private void addsue(int Data){
	int type =1;
	StatusUpdateEvent sue= new StatusUpdateEvent(this,Data);
	eventdata ed=new eventdata();
	ed.type=type;
	ed.event=sue;
	addeventqueue(ed);
    }
   
	private void addoce(int Outputid){
	int type =2;
	OutputCompleteEvent oce= new OutputCompleteEvent(this,Outputid);
	eventdata ed=new eventdata();
	ed.type=type;
	ed.event=oce;
	addeventqueue(ed);
    }

    private void sendstatusevent(int Data){
    	try{
    		if (freezeEvents) {	//put  on the queue.
    			addsue(Data);
        } else {
        		// Unfrozen status events are dropped while the device is disabled.
        		if(deviceEnabled){
	    			StatusUpdateEvent sue= new StatusUpdateEvent(this,Data);
	    			super.eventCallbacks.fireStatusUpdateEvent(sue);
        		}
        }
    	}
    	catch(Exception e){
    		System.out.println("StatusUpdateEvent exception");
    	}
    }
   
    /**
     * Unlike status events, these fire without checking deviceEnabled.
     */
    private void sendoutputcompleteevent(int Outputid){
    	try{
    		if (freezeEvents) {	//put  on the queue.
    			addoce(Outputid);
    		} else {
        
	    		OutputCompleteEvent ed=new OutputCompleteEvent(this,Outputid);
	    		super.eventCallbacks.fireOutputCompleteEvent(ed);
        
    		}
    	}
    	catch(Exception e){
    		System.out.println("Output complete Event exception");
    	}
    }
   
   
   private void adddioe(int en,int data,Object ob){
	int type =3;
	DirectIOEvent dioe= new DirectIOEvent(this,en,data,ob);
	eventdata ed=new eventdata();
	ed.type=type;
	ed.event=dioe;
	addeventqueue(ed);
   }
  
    public void  senddirectioevent(int en,int data,Object ob){

    	try{
    		if (freezeEvents) {	//put  on the queue.
    			adddioe(en,data,ob);
    		} else {
 
	    		DirectIOEvent ed=new DirectIOEvent(this,en,data,ob);
	    		super.eventCallbacks.fireDirectIOEvent(ed);
    		}
    	}
    	catch(Exception e){
    		System.out.println("direct io exception");
    	}
    }

  private void addee(int code,int extcode,int errorlocus){
	int type =4;
	ErrorEvent ee= new ErrorEvent(this,code,extcode,errorlocus,ErrorResponse);
	eventdata ed=new eventdata();
	ed.type=type;
	ed.event=ee;
	addeventqueue(ed);
  }

    private void senderrorevent(int code,int extcode,int errorlocus){

    	try{
    		if (freezeEvents) {	//put  on the queue.
    			addee(code,extcode,errorlocus);
    		} else {
        
	    		ErrorEvent ed=new ErrorEvent(this,code,extcode,errorlocus,ErrorResponse);
	    		super.eventCallbacks.fireErrorEvent(ed);
    		}
    	}
    	catch(Exception e){
    		System.out.println("Error Event exception");
    	}
    }
    
  /**
   * key is stored with the event and becomes KeyPosition only when doeventqueue fires it.
   */
  private void addde(int data,int key){
    	int type =5;
    	DataEvent de= new DataEvent(this,data);
    	eventdata ed=new eventdata();
    	ed.type=type;
    	ed.event=de;
    	ed.data=key;
    	addeventqueue(ed);
      }
    
    private void senddataevent(int data,int key){

    	try{
    		if (freezeEvents) {	//put  on the queue.
    			addde(data,key);
    	} else {
                   KeyPosition=key;
        		DataEvent ed=new DataEvent(this,data);
        		super.eventCallbacks.fireDataEvent(ed);   
           }
    }
    	catch(Exception e){
    		System.out.println("Data Event exception");
    	}
    }
    
	Sleep             sp;
	Sleep             sp2;
	private void Sleep(int time){
		sp=new Sleep();
		Sleep.pauseMilliseconds(time);
		sp=null;
	
	}
	
	private void Sleep2(int time){
		sp2=new Sleep ();
		sp2.pauseMilliseconds(time);
		sp2=null;
	}
	
	private void Sleep1(int time){
		sp1=new Sleep ();
		sp1.pauseMilliseconds(time);
		sp1=null;
	}
	
	Sleep sp1;

	volatile boolean m_eventqueuemaintenance=false;
	boolean pollflag = false;;
	/**
	 * Busy-wait flag lock around the event queue, checked and set under the lock. The callers in
	 * this file use only INFINITE.
	 */
	synchronized void WaitEventQueueMaintenance(int howlong){

		// Any value other than INFINITE skips the wait and takes the flag at once.
		if(howlong==INFINITE){
			while(m_eventqueuemaintenance){
					Sleep(100);
			}
		}
		m_eventqueuemaintenance=true;

	}	

	/**
	 * Not synchronized; the volatile flag makes the clear visible to a thread spinning in
	 * WaitEventQueueMaintenance.
	 */
	void ReleaseEventQueuemaintenance(){
		m_eventqueuemaintenance=false;
	}
	
	EventThreadProc posetp;
	
	Pollusbthread    pollthread;
	PollusbThreadProc pougtp;
	/**
	 * Fresh proc objects and threads are built on every open.
	 */
	public void startthread(){
		posetp=new EventThreadProc();
		eventThread=new Eventthread(this,posetp);
		
	    posgtp  = new GetstatusThreadProc();
	    pougtp = new PollusbThreadProc();
	    pollthread = new Pollusbthread(this,pougtp);
	    
		 // Flags from an earlier close are reset before start, or the new threads would end at
		 // once.
		 Terminate=false;
		 eventflag=false;
		 getstatusflag = false;
		 pollflag = false;
		 
		 eventThread.start();
		 pollthread.start();
	}
	
	/**
	 * Sets Terminate, wakes the event thread, then sleeps in 100 ms steps until ETProc sets
	 * eventflag, and waits for the poll thread to end its cycle.
	 */
	public void endthread(){

		Terminate=true;
		eventThread.SetEvent();
		while(!eventflag){

			Sleep1(100);	
		}
		try {
			pollthread.join();
		} catch (InterruptedException e) {
		}
		
	}
	void clearqueue(){
		eventqueue.clearqueue();
	}
	static class Pollusbthread extends Thread{
		private PollusbThreadProc GTP;
		private final KeylockService owner; 

		public Pollusbthread(KeylockService owner,PollusbThreadProc pup) {
			super("Pollusbthread");
			this.owner = owner;
			GTP=pup;
		}
		public void run() {
			GTP.GTProc();
		}
		public void SetEvent() {
			GTP.SetEvent();
		}
	}
	 
	 public class  PollusbThreadProc  {
			
		 public PollusbThreadProc() {
					
		}
			 
		/**
		 * Runs until Terminate is set. An interrupt during the sleep is printed and the loop
		 * carries on.
		 */
		public synchronized void GTProc() {		
			 	
			 while (!Terminate) {
				 try {
					 Thread.sleep(200);
					 // only the USB path has a device to poll; Keydll calls back by itself
					 if (interfacetype == 1)
					 	do_poll();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			 }
			 // Set once the loop ends, after the last possible do_poll call.
			 pollflag = true;
			 System.out.println("get status flag: "+getstatusflag);								
		    }
			
			public synchronized void SetEvent() {
				notify();
			}
		}
}
