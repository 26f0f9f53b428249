package com.rp200.jpos;

import com.melvevo.createbitmap;
import com.pt.jpos.Sleep;
import com.util.myqueue;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService16;

public class POSPrinterService extends DeviceService implements
		POSPrinterService16 {

	private Timer timer;
	
	private int actionflag;
	private byte[] readidstr = new byte[100];
	private boolean statusstop;
	int readlen;
	String directioobject;

	private myqueue prtqueue = new myqueue();

	private void addtransprintqueue(transpdata ss) {
		prtqueue.putqueue(ss);
	}

	private boolean endoftransprintqueue() {
		return prtqueue.isEmpty();
	}

	private transpdata gettransprintqueue() {
		return ((transpdata) prtqueue.getqueue());
	}

	class asyncpdata {

		public int Station;
		public String Data1;
		public int outputid;

	}

	class transpdata {
		public int Station;
		public String Data1;

	}

	private myqueue asyncqueue = new myqueue();
	byte[] laststatus;
	byte[] currentstatus;
	byte[] readstatusarea;
	int statusbyte;


	private void addasyncprintqueue(asyncpdata ss) {
		asyncqueue.putqueue(ss);
	}

	private boolean endofasyncprintqueue() {
		return asyncqueue.isEmpty();
	}

	private asyncpdata getasyncprintqueue() {
		return ((asyncpdata) asyncqueue.getqueue());
	}

	boolean eventflag = false;
	boolean asyncflag = false;
	boolean printerstatusflag = false;
	boolean getstatusflag = false;
	
	Asyncthread asyncprint;
	Printerstatusthread psthread;
	Getstatusthread getstatus;


	static class Asyncthread extends Thread {
		private AsyncThreadProc ATP;
		private final POSPrinterService printer;

	    public Asyncthread(POSPrinterService printer,AsyncThreadProc atp) {
	      super("AsyncThread");
	      this.printer = printer;
	      ATP = atp;
	    }

	    public void run() {
	      while (printer.Terminate == false) {
	    	ATP.ATProc();	  
	      }
	      // A close before the loop ever ran must still be seen as the end of the thread.
	      printer.asyncflag = true;
	    } 
	    public void SetEvent() {
	    	ATP.SetEvent();
	    }
	}

	void doasyncqueue() {
		while (claimed) {
			WaitQueueMaintenance(INFINITE);
			if (state == JposConst.JPOS_S_ERROR) {
				SRW.readcom(100);
				if (SRW.getcom(currentstatus, 4, 2, 16) == 2) {
					processstatus(currentstatus);
				}

				int result = PrinterStatus(POSPrinterConst.PTR_S_RECEIPT);

				if (result == 0) {
					state = JposConst.JPOS_S_IDLE;
				}
				ReleaseQueuemaintenance();
			} else {
				if (endofasyncprintqueue() == false) {
					this.state = JposConst.JPOS_S_BUSY;
					int result = PrinterStatus(POSPrinterConst.PTR_S_RECEIPT);
					if (result == 0) {
						m_OutputPending = true;
						asyncpdata PrintData = getasyncprintqueue();
						ReleaseQueuemaintenance();
						int Station = PrintData.Station;
						int OutputID = PrintData.outputid;
						String Data1 = PrintData.Data1;
						try {
							this.goprint(Station, Data1);
							this.sendoutputcompleteevent(OutputID);
						} catch (JposException e) {
							System.out.println("Async print Jposexception"
									+ e);
						}
	                     
					} else {
						ReleaseQueuemaintenance();
						errorlevel = 2;
						errorstation = POSPrinterConst.PTR_S_RECEIPT;
						senderrorevent(JposConst.JPOS_E_EXTENDED, result, JposConst.JPOS_EL_OUTPUT);
						errorlevel = 1;
						if (ErrorResponse == JposConst.JPOS_ER_CLEAR) {
							clearoutputme();
						} 
							state = JposConst.JPOS_S_ERROR;
					}
				} else {
					{
						if ((state == JposConst.JPOS_S_BUSY & waitfinish == false)) {
							state = JposConst.JPOS_S_IDLE;
						}
						m_OutputPending = false;
						ReleaseQueuemaintenance();
						if (flagwhenidle) {
							flagwhenidle = false;
							sendstatusevent(POSPrinterConst.PTR_SUE_IDLE);
						}
						return;
					}
				}
			}
		}
	}
	
	public class AsyncThreadProc {

		 public synchronized void ATProc() {
			    while (Terminate==false) {
					try {
						this.wait();
						doasyncqueue();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}  
					}
			    asyncflag = true;
		 }

			    public synchronized void SetEvent() {
			    	this.notify(); 
			    }
			
	}

	static class Printerstatusthread extends Thread {
		private PrinterstatusThreadProc PSTP;
		private final POSPrinterService printer;

	    public Printerstatusthread(POSPrinterService printer,PrinterstatusThreadProc pstp) {
	      super("PrinterStatusThread");
	      this.printer = printer;
	      PSTP = pstp;
	    }

	    public void run() {
	      while (printer.Terminate == false) {
	    	PSTP.PSTProc();  
	      }
	      // A close before the loop ever ran must still be seen as the end of the thread.
	      printer.printerstatusflag = true;
	    } 
	    public void SetEvent() {
	    	PSTP.SetEvent();
	    }
	}
	
	public class PrinterstatusThreadProc {

		 public synchronized void PSTProc() {
			    while (Terminate==false) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}  
					}
			    printerstatusflag = true;
		 }

			    public synchronized void SetEvent() {
			    	this.notify(); 
			    }
			
	}
	
    static class Getstatusthread extends Thread {
		private GetstatusThreadProc GTP;
		private final POSPrinterService printer;

	    public Getstatusthread(POSPrinterService printer,GetstatusThreadProc gtp) {
	      super("GetStatusThread");
	      this.printer = printer;
	      GTP = gtp;
	    }

	    public void run() {
	      while (printer.Terminate == false) {
	    	GTP.GTProc(); 
	      }
	      // A close before the loop ever ran must still be seen as the end of the thread.
	      printer.getstatusflag = true;
	    } 
	    public void SetEvent() {
	    	GTP.SetEvent();
	    }
	}
	
	public class GetstatusThreadProc {

		 public synchronized void GTProc() {
			 while (Terminate==false) {
				 try {
						
						SRW.readcom(200);
							
						if (statusstop==false) {
							if (SRW.getcom(currentstatus, 4, 2, 16) == 2) {
								processstatus(currentstatus);
							}
						
						}
						boolean cts = SRW.iscts();
						boolean dsr = SRW.isdsr();
						int powerstate = JposConst.JPOS_PS_ONLINE;
						if (statusstop==false&!dsr){
							try {
								clearbuf();
								SRW.setflowcontroloff();
								realtimegetstatus1();
								SRW.setflowcontrolon();
								
							} catch (JposException e) {
								System.out.println("Autosend status i/o error");
							}
							
								SRW.readcom(10); 
															
								int answer=SRW.getcom(currentstatus, 1, 3, 16);
								if (answer==3){
									
									if ((currentstatus[0]&0x93)==0x12) {
										powerstate = JposConst.JPOS_PS_OFFLINE;
									}
										
								}	
							}
						if (powerstate==JposConst.JPOS_PS_ONLINE) {
							if (cts&dsr){
								powerstate=JposConst.JPOS_PS_ONLINE;
							}
							if (!cts&!dsr){
								powerstate=JposConst.JPOS_PS_OFF_OFFLINE;
							}
						}								
						if (powerstate != Powerstate) {
							Powerstate = powerstate;
							if (Powernotify == JposConst.JPOS_PN_ENABLED) {
								if (Powerstate == JposConst.JPOS_PS_ONLINE) {
									sendstatusevent(JposConst.JPOS_SUE_POWER_ONLINE);
									try {
										autosendstatus();
									} catch (JposException e) {
										System.out.println("Autosend status i/o error");
									}
								} 
								if (Powerstate == JposConst.JPOS_PS_OFF_OFFLINE) {
									sendstatusevent(JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
								}
							}
						}
				 }
					catch (Exception exception) {
					    exception.printStackTrace();
					  }
			 }
		 getstatusflag = true;
		 }

			    public synchronized void SetEvent() {
			    	this.notify(); 
			    }
			
	}
	
	boolean Terminate = false;

	class eventdata {
		Object event;
		int type;
	}

	static class Eventthread extends Thread {
		private EventThreadProc ETP;
		private final POSPrinterService printer;

	    public Eventthread(POSPrinterService printer,EventThreadProc etp) {
	      super("EventThread");
	      this.printer = printer;
	      ETP = etp;
	    }

	    public void run() {
	      while (printer.Terminate == false) {
	    	ETP.ETProc();  
	      }
	      // A close before the loop ever ran must still be seen as the end of the thread.
	      printer.eventflag = true;
	    } 
	    public void SetEvent() {
	    	ETP.SetEvent();
	    }
	}
	
	
	private myqueue eventqueue = new myqueue();
	Eventthread eventThread;
	public int ErrorResponse;
	EventThreadProc posetp;
	AsyncThreadProc posatp;
	PrinterstatusThreadProc pospstp;
	GetstatusThreadProc posgtp;
	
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
		eventdata aa = ((eventdata) eventqueue.getqueue());
		ReleaseEventQueuemaintenance();
		return aa;
	}

	private void doeventqueue() { // eventqueue handle
		while (endofeventqueue() == false) {
			try {
				eventdata edd = this.geteventqueue();
				switch (edd.type) {
				case 1: {
					StatusUpdateEvent sue = (StatusUpdateEvent) edd.event;
					super.eventCallbacks.fireStatusUpdateEvent(sue);
					break;
				}
				case 2: {
					OutputCompleteEvent oce = (OutputCompleteEvent) edd.event;
					super.eventCallbacks.fireOutputCompleteEvent(oce);
					break;
				}

				case 3: {
					DirectIOEvent dioe = (DirectIOEvent) edd.event;
					super.eventCallbacks.fireDirectIOEvent(dioe);
					break;
				}

				case 4: {
					ErrorEvent ee = (ErrorEvent) edd.event;
					super.eventCallbacks.fireErrorEvent(ee);
					break;
				}

				case 5: {
					DataEvent de = (DataEvent) edd.event;
					super.eventCallbacks.fireDataEvent(de);
					break;
				}
				}
			} catch (Exception e) {
				System.out.println("Event queue exception");
			}
		}
	}
	
	public class EventThreadProc {

	 public synchronized void ETProc() {
		    while (Terminate==false) {
				try {
					this.wait();
					doeventqueue();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}  
				}
		    eventflag = true;
	 }

		    public synchronized void SetEvent() {
		    	this.notify(); 
		    }
		
	}

	private void addsue(int Data) {
		int type = 1;
		StatusUpdateEvent sue = new StatusUpdateEvent(this, Data);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = sue;
		this.addeventqueue(ed);
	}

	private void addoce(int Outputid) {
		int type = 2;
		OutputCompleteEvent oce = new OutputCompleteEvent(this, Outputid);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = oce;
		this.addeventqueue(ed);
	}

	private void sendstatusevent(int Data) {
		try {
			if (freezeEvents) {

				addsue(Data);
			} else {
				StatusUpdateEvent sue = new StatusUpdateEvent(this, Data);
				super.eventCallbacks.fireStatusUpdateEvent(sue);
			}
		} catch (Exception e) {
			System.out.println("StatusUpdateEvent exception");
		}
	}

	private void sendoutputcompleteevent(int Outputid) {
		try {
			if (freezeEvents) {
				addoce(Outputid);
			} else {
				OutputCompleteEvent ed = new OutputCompleteEvent(this, Outputid);
				super.eventCallbacks.fireOutputCompleteEvent(ed);
			}
		} catch (Exception e) {
			System.out.println("Output complete Event exception");
		}
	}

	private void adddioe(int en, int data, Object ob) {
		int type = 3;
		DirectIOEvent dioe = new DirectIOEvent(this, en, data, ob);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = dioe;
		this.addeventqueue(ed);
	}

	public void senddirectioevent(int en, int data, Object ob) {
		try {
			if (freezeEvents) {

				adddioe(en, data, ob);
			} else {
				DirectIOEvent ed = new DirectIOEvent(this, en, data, ob);
				super.eventCallbacks.fireDirectIOEvent(ed);
			}

		} catch (Exception e) {
			System.out.println("direct io exception");
		}
	}

	private void addee(int code, int extcode, int errorlocus) {
		int type = 4;
		ErrorEvent ee = new ErrorEvent(this, code, extcode, errorlocus,
				ErrorResponse);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = ee;
		this.addeventqueue(ed);
	}

	private void senderrorevent(int code, int extcode, int errorlocus) {
		try {
			if (freezeEvents) {
				addee(code, extcode, errorlocus);
			} else {
				ErrorEvent ed = new ErrorEvent(this, code, extcode, errorlocus,
						ErrorResponse);
				super.eventCallbacks.fireErrorEvent(ed);
			}
		} catch (Exception e) {
			System.out.println("Error Event exception");
		}
	}

	private void addde(int data) {
		int type = 5;
		DataEvent de = new DataEvent(this, data);
		eventdata ed = new eventdata();
		ed.type = type;
		ed.event = de;
		this.addeventqueue(ed);
	}

	private void senddataevent(int data) {
		try {
			if (freezeEvents) {

				addde(data);
			} else {
				DataEvent ed = new DataEvent(this, data);
				super.eventCallbacks.fireDataEvent(ed);
			}
		} catch (Exception e) {
			System.out.println("Data Event exception");
		}
	}

	public void startthread() {
		posetp = new EventThreadProc();
	    eventThread = new Eventthread(this, posetp);
		posatp = new AsyncThreadProc();
		asyncprint = new Asyncthread(this, posatp);
		pospstp = new PrinterstatusThreadProc();
		psthread = new Printerstatusthread(this, pospstp);
		posgtp = new GetstatusThreadProc();
		getstatus = new Getstatusthread(this,posgtp);
		Terminate = false;
		eventflag = false;
		asyncflag = false;
		printerstatusflag = false;
		getstatusflag = false;
		eventThread.start();
		asyncprint.start();
		psthread.start();
		getstatus.start();
	}

	public void endthread() {
		Terminate = true;
		asyncprint.SetEvent();
		eventThread.SetEvent();
		psthread.SetEvent();
		while (eventflag == false) {
			sleep4(WAITMS);
		}
		while (asyncflag == false) {
			sleep4(WAITMS);
		}
		while (printerstatusflag == false) {
			sleep4(WAITMS);
		}
		while (getstatusflag == false) {
			sleep4(WAITMS);
		}
	}

	// status flags
	boolean s_online = false;
	boolean s_drawersighigh = false;
	boolean s_coveropen = false;
	boolean s_autocuterror = false;
	boolean s_unrecovererror = false;
	boolean s_autorecovererror = false;
	boolean s_papernearend = false;
	boolean s_nopaper = false;

	void processstatus(byte[] temp) {
		// status flags
		boolean online = false;
		boolean drawersighigh = false;
		boolean coveropen = false;
		boolean autocuterror = false;
		boolean unrecovererror = false;
		boolean autorecovererror = false;
		boolean papernearend = false;
		boolean nopaper = false;
		if ((temp[0] & 0x13) != 0x10) {
			return;
		}
		if ((temp[1] & 0x88) != 0) {
			return;
		}
		if ((temp[2] & 0x90) != 0) {
			return;
		}
		if ((temp[3] & 0x80) != 0) {
			return;
		}
		if ((temp[0] & 0x13) == 0x10) {
			if ((temp[0] & 0x04) == 0x04) {
				drawersighigh = true;
			} else {
				drawersighigh = false;
			}

			if ((temp[0] & 0x08) == 0) {
				online = true;
			} else {
				online = false;
			}

			if ((temp[0] & 0x20) == 0x20) {
				coveropen = true;
			} else {
				coveropen = false;
			}

			if ((temp[1] & 0x88) == 0) {
				if ((temp[1] & 0x08) == 0x08) {
					autocuterror = true;
				} else {
					autocuterror = false;
				}
				if ((temp[1] & 0x20) == 0x20) {
					unrecovererror = true;
				} else {
					unrecovererror = false;
				}
				if ((temp[1] & 0x40) == 0x40) {
					autorecovererror = true;
				} else {
					autorecovererror = false;
				}
				if (unrecovererror == true) {
					errorlevel = 3;
					errorstring = "UnRecover Error ";
					senderrorevent(JposConst.JPOS_E_FAILURE, 0, JposConst.JPOS_EL_OUTPUT);
					errorlevel = 1;
				} else if (autocuterror == true) {
					errorlevel = 2;
					errorstring = "Cutter Error ";
					senderrorevent(JposConst.JPOS_E_FAILURE, 0, JposConst.JPOS_EL_OUTPUT);
					errorlevel = 1;
				}
			} else {
				return;
			}

			if ((temp[2] & 0x90) == 0) {
				if ((temp[2] & 0x03) == 0x03) {
					papernearend = true;
				} else {
					papernearend = false;
				}
				if ((temp[2] & 0x0C) == 0x0C) {
					nopaper = true;
				} else {
					nopaper = false;
				}
			} else {
				return;

			}
			if ((temp[3] & 0x80) == 0) {
			} else {
				return;
			}
		} else {
			return;
		}
		if (s_online != online) {
			s_online = online;
			if (s_online == false) {
				errorstring = "Off Line";
			}
		}
		if (s_coveropen != coveropen) {
			s_coveropen = coveropen;
			if (s_coveropen == true) {
				errorstring = "Cover Open";
				this.docoveropen();
			} else {
				this.docoverclose();
			}
		}
		if (s_drawersighigh != drawersighigh) {
			s_drawersighigh = drawersighigh;
		}
		if (s_autocuterror != autocuterror) {
			s_autocuterror = autocuterror;
			if (s_autocuterror == true) {
				errorstring = "Cutter Error ";
			}
		}
		if (s_unrecovererror != unrecovererror) {
			s_unrecovererror = unrecovererror;
			if (s_unrecovererror == true) {
				errorstring = "Unrecover Error ";
			}
		}
		if (s_autorecovererror != autorecovererror) {
			s_autorecovererror = autorecovererror;
			if (s_autorecovererror == true) {
				errorstring = "Auto Recover error ";
			}
		}
		if (s_nopaper != nopaper) {
			s_nopaper = nopaper;
			if (s_nopaper == true) {
				this.dopapernotpresent();
				errorstring = "No Paper";
			} else if (s_papernearend != papernearend) {
				s_papernearend = papernearend;

				if (s_papernearend == true) {
					this.dopapernearend();
				} else {
					this.dopaperpresent();
				}
			} else {
				this.dopaperpresent();
			}
		} else if (s_papernearend != papernearend) {
			s_papernearend = papernearend;
			if (s_nopaper == true) {
				this.dopapernotpresent();
				errorstring = "No Paper";
			} else if (s_papernearend == true) {
				this.dopapernearend();
			} else {
				this.dopaperpresent();
			}
		}

	}

	public void docoveropen() {
		sendstatusevent(POSPrinterConst.PTR_SUE_COVER_OPEN);
	}

	public void docoverclose() {
		sendstatusevent(POSPrinterConst.PTR_SUE_COVER_OK);
	}

	public void dopapernotpresent() {
		RecEmpty = true;
		sendstatusevent(POSPrinterConst.PTR_SUE_REC_EMPTY);
	}

	public void dopaperpresent() {
		RecEmpty = false;
		RecNearEnd = false;
		sendstatusevent(POSPrinterConst.PTR_SUE_REC_PAPEROK);
	}

	public void dopapernearend() {
		RecEmpty = false;
		RecNearEnd = true;
		sendstatusevent(POSPrinterConst.PTR_SUE_REC_NEAREMPTY);
	}

	public void autosendstatus() throws JposException {
		sendbackstatus(15);
	}

	// The first failed write since goprint began, which goprint then throws.
	JposException writeerror;

	void sendout(byte[] a) throws JposException {
		try {
			SRW.send(a);
		} catch (JposException e) {
			System.out.println("Write Error");
			if (writeerror == null)
				writeerror = e;
		}
	}

	void sendout1(byte[] a) {
		try {
			sendout(a);
		} catch (JposException e) {

		}
	}

	private void setlinespacing() {
		byte c[] = new byte[3];
		c[0] = 27;
		c[1] = 0x33;
		c[2] = (byte) melinespace;
		this.sendout1(c);
	}

	private void golinespacing(int which) {
		byte c[] = new byte[3];
		c[0] = 27;
		c[1] = 0x33;
		c[2] = (byte) which;
		this.sendout1(c);
	}

	private void sendbackstatus(int value) throws JposException {
		byte a[] = new byte[3];
		a[0] = 0x1d;
		a[1] = 0x61;
		a[2] = (byte) value;
		this.sendout1(a);
	}

	void cut(int percentage) {
		byte a[] = new byte[2];
		a[0] = 0x1b;
		StringBuffer stBuffer = new StringBuffer();
		stBuffer.append(ESC);

		if (percentage <= 75) {
			a[1] = 0x6d;
		} else
			a[1] = 0x69;

		this.sendout1(a);
	}

	boolean feedLines(int nLines) {
		byte a[] = new byte[1];
		a[0] = 0x0a;
		for (int cnt = 0; cnt < nLines; cnt++)
			this.sendout1(a);

		return true;
	}

	private int printmode = 0;
	String toplogo;
	String downlogo;
	int position;
	void setprintmode() {
		byte c[] = new byte[3];
		c[0] = 27;
		c[1] = 33;
		c[2] = (byte) printmode;
		this.sendout1(c);

	}

	boolean goprinttoplogo() throws JposException {
		boolean answer = false;
		try {
			answer = this.printthis(toplogo);


			return answer;
		} catch (JposException e) {
			throw new JposException(jvalue, jstring);
		}
	}

	boolean goprintbottomlogo() throws JposException {
		boolean answer = false;
		try {
			answer = this.printthis(downlogo);


			return answer;
		} catch (JposException e) {
			throw new JposException(jvalue, jstring);
		}
	}

	void printemphasize(boolean which) {
		byte c[] = new byte[3];
		c[0] = 27;
		c[1] = 'E';
		if (which) {
			c[2] = 1;
		} else {
			c[2] = 0;
		}
		this.sendout1(c);
	}

	void printfontb() {
		printmode = printmode & 0xfe;
		this.setprintmode();
	}

	void printfonta() {
		printmode = printmode | 1;
		setprintmode();
	}

	void printunderline(int dot) {
		byte c[] = new byte[3];
		c[0] = 27;
		c[1] = 45;
		if (dot >= 2) {
			c[2] = 2;
		} else {
			c[2] = (byte) dot;
		}

		this.sendout1(c);
	}

	void printhwnormal() {
		byte c[] = new byte[3];
		c[0] = 29;
		c[1] = 0x21;
		c[2] = 0;

		this.sendout1(c);
	}

	void printdw() {
		byte c[] = new byte[3];
		c[0] = 29;
		c[1] = 0x21;
		c[2] = 0x10;

		this.sendout1(c);
	}

	void printdh() {
		byte c[] = new byte[3];
		c[0] = 29;
		c[1] = 0x21;
		c[2] = 0x1;

		this.sendout1(c);
	}

	void sendreset() {
		byte c[] = new byte[2];
		c[0] = 27;
		c[1] = '@';

		this.sendout1(c);
	}

	void printdwh() {
		byte c[] = new byte[3];
		c[0] = 29;
		c[1] = 0x21;
		c[2] = 0x11;

		this.sendout1(c);
	}

	void printerreset() {
		printmode = 0;
		position = 0;
		this.restoreposition();
		if (RecLineChars == 56) {
			printmode = 1;
		} else
			printfontb();
		printhwnormal();
		printemphasize(false);
		printunderline(0);
		setlinespacing();
		reverseflag = false;
		printreverse();
		this.setprintmode();
	}

	void printresetline() {
		printmode = 0;
		position = 0;
		this.restoreposition();
	printhwnormal();
		printemphasize(false);
		printunderline(0);
		reverseflag = false;
		this.printreverse();
		this.restoreposition();
		this.setprintmode();
		
	}

	boolean reverseflag = false;
	String rotatemode;

	void printreverse() {
		byte c[] = new byte[3];
		c[0] = 29;
		c[1] = 66;
		c[2] = 0x11;
		if (reverseflag) {
			c[2] = 1;
		} else {
			c[2] = 0;
		}
		this.sendout1(c);
	}

	void movelinespace(int many) {
		byte c[] = new byte[3];
		c[0] = 27;
		c[1] = 74;
		c[2] = (byte) many;
	
		
		this.sendout1(c);
	}

boolean firstfeed=false;
int pagemode=0;
	boolean success;
	int ReadNum;
	int ReadNumlen;
	int where;
	int jvalue;
	String jstring;

	void outrotate() throws JposException {
		String c = ESC + "T" + rotatemode;
		this.DoPrinting(2, c, false);
	}

	void nowqueuedoalignment(int Alignment) {
		byte c[] = new byte[3];
		c[0] = 27;
		c[1] = 'a';
		switch (Alignment) {

		case -3: {

			c[2] = 0x32;
			break;
		}
		case -2: {

			c[2] = 0x31;
			break;
		}
		case -1: {

			c[2] = 0x30;
			break;
		}
		default: {

			c[2] = 0x30;
			break;
		}
		}
		this.sendout1(c);
	}

	void initprinter() {
		this.nowqueuedoalignment(-1);
		this.setleftmargin(0);
		this.setupsidedowncharacter(0);
		if (epson) {
			melinespace = DEFAULTDOTLINESPACING;
			if (japan) {
				this.DoCharacterSet(11);
			}
		} else {
			melinespace = DEFAULTDOTLINESPACING*2;
			setcharactercodetable(0);
			setinternationalcharacter(0);
		}
		setlinespacing();
	}

	void startpagemode() {
		pagemode = 1;
		lastcommandlen = 0;
		enterpagemode();
		if (firstfeed & pagemode == 1) {
			setpagemode();
			pagearea();
			setprintmode();
			setlinespacing();
			setprintmode();

		}

	}

	void enterpagemode() {
		justfeed = true;
		firstfeed = true;
	}

	void printpagemode() {
		byte c[] = new byte[1];
		c[0] = 0xc;
		this.sendout1(c);
	}

	void sendrotate(int a) throws JposException {
		switch (a) {
		case 0: {
			rotatemode = "0";
			break;
		}
		case 1: {
			this.startpagemode();
			rotatemode = "3";
			break;
		}
		case 2: {
			this.startpagemode();
			rotatemode = "2";
			break;
		}
		case 3: {
			this.startpagemode();
			rotatemode = "1";
			break;
		}
		}

		this.outrotate();
	}

	// japanese enable
	void enablekanji() {
		byte c[] = new byte[3];
		c[0] = 0x1c;
		c[1] = 0x26;
		c[2] = 0;
		this.sendout1(c);

	}

	void disablekanji() {
		byte c[] = new byte[3];
		c[0] = 0x1c;
		c[1] = 0x2e;
		c[2] = 0;
		this.sendout1(c);

	}

	void selectSJIS() {
		byte c[] = new byte[3];
		c[0] = 0x1c;
		c[1] = 0x43;
		c[2] = '0';
		this.sendout1(c);
	}

	void setpagemode() {
		byte c[] = new byte[2];
		c[0] = 0x1b;
		c[1] = 0x4c;
		this.sendout1(c);
	}

	void DoCharacterSet(int Number) {
		byte ChgCmd[] = new byte[3];
		ChgCmd[0] = 0x1B;
		ChgCmd[1] = 0x74;
		ChgCmd[2] = 0x00;

		switch (Number) {
		case 1:
			ChgCmd[2] = 0x01;
			break;

		case 3:
			ChgCmd[2] = 0x1E;
			break;

		case 10:
			disablekanji();
			ChgCmd[2] = 0x01;
			break;

		case 11:
			enablekanji();
			selectSJIS();
			ChgCmd[2] = 0x01;
			break;

		case 18:
			ChgCmd[2] = 0x1A;
			break;

		case 42:
			ChgCmd[2] = 0x14;
			break;

		case 255:
			ChgCmd[2] = 0x0a;
			break;

		case 437:
			ChgCmd[2] = 0x00;
			break;

		case 720:
			ChgCmd[2] = 0x20;
			break;

		case 722:
			ChgCmd[2] = 0x2B;
			break;

		case 724:
			ChgCmd[2] = 0x2A;
			break;

		case 737:
			ChgCmd[2] = 0x0E;
			break;

		case 775:
			ChgCmd[2] = 0x21;
			break;

		case 850:
			ChgCmd[2] = 0x02;
			break;

		case 851:
			ChgCmd[2] = 0x0B;
			break;

		case 852:
			ChgCmd[2] = 0x12;
			break;

		case 853:
			ChgCmd[2] = 0x0C;
			break;

		case 855:
			ChgCmd[2] = 0x22;
			break;

		case 857:
			ChgCmd[2] = 0x0D;
			break;

		case 858:
			ChgCmd[2] = 0x13;
			break;

		case 860:
			ChgCmd[2] = 0x03;
			break;

		case 861:
			ChgCmd[2] = 0x23;
			break;

		case 862:
			ChgCmd[2] = 0x24;
			break;

		case 863:
			ChgCmd[2] = 0x04;
			break;

		case 864:
			ChgCmd[2] = 0x25;
			break;

		case 865:
			ChgCmd[2] = 0x05;
			break;

		case 866:
			ChgCmd[2] = 0x11;
			break;

		case 869:
			ChgCmd[2] = 0x26;
			break;

		case 998:
			ChgCmd[2] = 0x00;
			break;

		case 999:
			ChgCmd[2] = 0x00;
			break;

		case 1048:
			ChgCmd[2] = 0x35;
			break;

		case 1098:
			ChgCmd[2] = 0x29;
			break;

		case 1125:
			ChgCmd[2] = 0x2C;
			break;

		case 1250:
			ChgCmd[2] = 0x2D;
			break;

		case 1251:
			ChgCmd[2] = 0x2E;
			break;

		case 1252:
			ChgCmd[2] = 0x10;
			break;

		case 1253:
			ChgCmd[2] = 0x2F;
			break;

		case 1254:
			ChgCmd[2] = 0x30;
			break;

		case 1255:
			ChgCmd[2] = 0x31;
			break;

		case 1257:
			ChgCmd[2] = 0x33;
			break;

		case 1258:
			ChgCmd[2] = 0x34;
			break;

		case 88592:
			ChgCmd[2] = 0x27;
			break;

		case 88597:
			ChgCmd[2] = 0x0F;
			break;

		case 88599:
			ChgCmd[2] = 0x28;
			break;

		default:
			break;
		}
		this.sendout1(ChgCmd);

		characterset = Number;
	}

	void setleftmargin(int x) {
		byte c[] = new byte[4];
		c[0] = 0x1d;
		c[1] = 0x4c;
		c[2] = (byte) x;
		c[3] = (byte) (x / 256);
		this.sendout1(c);
	}

	void setupsidedowncharacter(int which) {
		byte c[] = new byte[3];
		c[0] = 27;
		c[1] = '{';
		c[2] = (byte) which;
		this.sendout1(c);
	}

	void setcharactercodetable(int which) {
		byte[] c = new byte[3];
		c[0] = 0x1b;
		c[1] = 0x74;
		c[2] = (byte) which;
		this.sendout1(c);
	}

	void setinternationalcharacter(int which) {
		byte[] c = new byte[3];
		c[0] = 0x1b;
		c[1] = 0x52;
		c[2] = (byte) which;
		this.sendout1(c);
	}

	void pagearea() {
		byte c[] = new byte[10];
		c[0] = 0x1b;
		c[1] = 0x57;
		c[2] = 0;
		c[3] = 0;
		c[4] = 0;
		c[5] = 0;
		
			c[6] = (byte)0;
			c[7] = (byte)0x02;
			c[8] = (byte)0x7e;
			c[9] = (byte)(0x6);

		this.sendout1(c);
	}

	String doalignment(int Alignment, int job) {
		byte c[] = new byte[3];
		c[0] = 27;
		c[1] = 'a';
		String cc = ESC + "a";
		switch (Alignment) {

		case -3: {

			c[2] = 0x32;
			cc = cc + "2";
			break;
		}
		case -2: {

			c[2] = 0x31;
			cc = cc + "1";
			break;
		}
		case -1: {

			c[2] = 0x30;
			cc = cc + "0";
			break;
		}
		default: {
			cc = cc + "0";
			c[2] = 0x0;
			break;

	}
		}
		if (job==1){
		this.sendout1(c);
		}
		return cc;
	}

	void resetrelativeposition() {

		byte c[] = new byte[4];
		c[0] = 0x1d;
		c[1] = 0x4c;
		c[2] = 0;
		c[3] = 0;
		this.sendout1(c);
	}

	void restoreposition() {
		
			switch (position) {
			case 0:
				this.doalignment(-1, 1);
				break;
			case 1:
				this.doalignment(-2, 1);
				break;
			case 2:
				this.doalignment(-3, 1);
				break;
			default:
				break;
			}

		
	}

	boolean getvalue(String cc, int start[], int end, String search) {
		int eelen = 0;
		int slen = search.length();
		int sstart = cc.indexOf(search);
		if (sstart == -1)
			return false;

		if (sstart == 0) {
			ReadNum = 0;
		} else {
			String ee = cc.substring(0, sstart);
			char c[] = ee.toCharArray();
			eelen = ee.length();
			for (int k = 0; k < eelen; k++) {
				if ((c[k] < '0') | (c[k] > '9')) {
					return false;
				}
			}
			ReadNum = Integer.parseInt(ee);
		}

		ReadNumlen = eelen;

		where = start[0] + slen - 1 + eelen;
		start[0] = where;
		success = true;
		return true;
	}

	boolean finddh(String data) {
		int sstart = data.indexOf(ESC + "|3C");
		if (sstart >= 0)
			return true;

		sstart = data.indexOf(ESC + "|4C");
		if (sstart >= 0)
			return true;

		sstart = data.indexOf(ESC + "|2vC");
		if (sstart >= 0)
			return true;

		return false;
	}
	int lastreadnum = 255;
	boolean printthis(String Data) throws JposException {
		int len = Data.length();
		int i, j;
		char[] d;
		byte dd[] = new byte[1];
		d = Data.toCharArray();
		int[] w = new int[1];
		w[0] = 0;
		ReadNum = 0;
		jvalue = 0;
		jstring = "";
		byte[] SendBuffer = new byte[1024];
		int DataLength = 0;
		boolean B_BeginCommand = false;
		boolean B_EndCommand = false;

		for (j = 0; j < 1024; j++) {
			SendBuffer[j] = 0;
		}

		for (i = 0; i < len; i++) {

			success = false;

			if (i + 1 < len) {
				if (d[i] == (char) 127) {
					d[i] = 0x00;
				}

				if (((d[i] == ESC) & (d[i + 1] == '|'))) {
					if (B_BeginCommand == false && B_EndCommand == false) {
						if (DataLength > 0) {
							this.sendout1(SendBuffer);
							DataLength = 0;
							for (j = 0; j < 1024; j++) {
								SendBuffer[j] = 0;
							}
						}
					}

					if (B_BeginCommand == true) {
						B_EndCommand = true;
						B_BeginCommand = false;
					} else {
						B_BeginCommand = true;
					}

					if (B_EndCommand == true && DataLength > 0) {
						this.sendout1(SendBuffer);
						DataLength = 0;
						for (j = 0; j < 1024; j++) {
							SendBuffer[j] = 0;
						}
					}

					String c = Data.substring(i + 2, len);
				
					w[0] = i + 2;
					if (getvalue(c, w, len, "LL")) {
						dd[0] = (byte) (ReadNum);
						this.sendout1(dd);
					} else if (getvalue(c, w, len, "LD")) {
						int BitmapNumber = ReadNum;
						String FileName = this.sfilename[BitmapNumber];
						int Alignment = this.salignment[BitmapNumber];
						if (lastreadnum == 255 || !FileName.equals(this.sfilename[lastreadnum])) {
							do_downloadbitmap(FileName, Alignment);
						}
						lastreadnum=BitmapNumber;
						go_printbitmap(swidth[lastreadnum],width2);
						this.restoreposition();
					} else if (getvalue(c, w, len, "LH")) {
						dd[0] = (byte) (ReadNum);
						this.sendout1(dd);
					} else if (getvalue(c, w, len, "P")) {
						if (ReadNumlen == 0) {
							cut(100);
						} else {

							this.cut(ReadNum);

						}
					} else if (getvalue(c, w, len, "fP")) {
						if (pagemode==1){
						}
						this.feedLines(this.RecLinesToPaperCut+this.RecLinesToPaperCutextra);
						if (ReadNumlen == 0) {
							cut(100);
						} else {
							cut(ReadNum);
						}
					} else if (getvalue(c, w, len, "sP")) {
						this.jstring = "Not support Stamp";
						this.jvalue = JposConst.JPOS_E_ILLEGAL;
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Does not support Stamp");
					} else if (getvalue(c, w, len, "sL")) {
						this.jstring = "Not support Stamp";
						this.jvalue = JposConst.JPOS_E_ILLEGAL;
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Does not support Stamp");
					} else if (getvalue(c, w, len, "B")) {
						if (lastreadnum==ReadNum){
						this.go_printbitmap(this.swidth[ReadNum],width2);
						}else{
						boolean answer=	this.do_downloadbitmap(this.sfilename[ReadNum], this.salignment[ReadNum]);
						if (answer==false){
							this.jvalue=JposConst.JPOS_E_FAILURE;
							this.jstring="Bad Image File , or File not found";
							throw new JposException(JposConst.JPOS_E_FAILURE,"Bad Image File , or File not found");
						}
						lastreadnum=ReadNum;
						this.go_printbitmap(this.swidth[ReadNum],width2);
						}
						this.restoreposition();
					} else if (getvalue(c, w, len, "tL")) {
						this.goprinttoplogo();
					} else if (getvalue(c, w, len, "bL")) {
						this.goprintbottomlogo();
					} else if (getvalue(c, w, len, "lF")) {
						if ((ReadNumlen == 0)|ReadNum==0) {
							this.feedLines(1);
						} else {

							this.feedLines(ReadNum);

						}
					} else if (getvalue(c, w, len, "fT")) {
						if (ReadNum == 1 | ReadNumlen == 0) {
							this.printfontb();
							RecLineChars = 42;
						} else {
							printfonta();
							RecLineChars = 56;
						}
					} else if (getvalue(c, w, len, "jF")) {
						printfonta();
					} else if (getvalue(c, w, len, "kF")) {
						printfontb();
					} else if (getvalue(c, w, len, "uF")) {
						if (ReadNum != 0) {
							this.movelinespace(this.GetLineSpacing(ReadNum));
						}else{
							this.movelinespace(2);	
						}
					} else if (getvalue(c, w, len, "rF")) {
						this.jstring = "Not support Reverse Feed";
						this.jvalue = JposConst.JPOS_E_ILLEGAL;
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Does not suppoer Reverse Feed");

					} else if (getvalue(c, w, len, "E")) {
												this.jstring = "Not support Pass through Embedded";
						this.jvalue = JposConst.JPOS_E_ILLEGAL;
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Does not support pass through");
					} else if (getvalue(c, w, len, "bC")) {
						this.printemphasize(true);
					} else if (getvalue(c, w, len, "!bC")) {
						this.printemphasize(false);
					} else if (getvalue(c, w, len, "iC")) {
						this.jstring = "Not support Italic";
						this.jvalue = JposConst.JPOS_E_ILLEGAL;
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Does not support Italic ");
					} else if (getvalue(c, w, len, "uC")) {
						if (ReadNum==0){
							ReadNum=1;
						}
						printunderline(ReadNum);
					} else if (getvalue(c, w, len, "1C")) {
						this.printhwnormal();
					} else if (getvalue(c, w, len, "2C")) {
						this.printdw();
					} else if (getvalue(c, w, len, "3C")) {
						this.printdh();
					} else if (getvalue(c, w, len, "4C")) {
						this.printdwh();
					} else if (getvalue(c, w, len, "hC")) {
						if (ReadNum >= 2) {
							this.printdw();
						} else {
							this.printhwnormal();
						}

					} else if (getvalue(c, w, len, "!rvC")) {
						reverseflag = false;
						this.printreverse();
					} else if (getvalue(c, w, len, "rvC")) {
						reverseflag = true;
						this.printreverse();
					} else if (getvalue(c, w, len, "vC")) {
						if (ReadNum >= 2) {
							this.printdh();
						} else {
							this.printhwnormal();
						}

					} else if (getvalue(c, w, len, "N")) {
						position=0;
						this.printerreset();
					} else if (getvalue(c, w, len, "cA")) {
						this.doalignment(-2, 1);
						this.position = 1;
					} else if (getvalue(c, w, len, "rA")) {
						this.doalignment(-3, 1);
						this.position = 2;
					} else if (getvalue(c, w, len, "lA")) {
						this.doalignment(-1, 1);
						this.position = 0;
					}
				} else {
					dd[0] = (byte) d[i];

					this.sendout1(dd);
				}
			} else {
				dd[0] = (byte) d[i];

				this.sendout1(dd);
				if (dd[0]==(byte)10) {
					justfeed=true;
				}
			}
			if (success) {
				i = w[0];
			}
		}
		return true;
	}

	boolean checkthis(String Data) throws JposException {
		int len = Data.length();
		int i;
		char[] d;
	
		d = Data.toCharArray();
		int[] w = new int[1];
		w[0] = 0;
		ReadNum = 0;
		jvalue = 0;
		jstring = "";

		for (i = 0; i < len; i++) {

			success = false;

			if ((i + 1 < len) && ((d[i] == ESC) & (d[i + 1] == '|'))) {
				String c = Data.substring(i + 2, len);
				w[0] = i + 2;
				if (getvalue(c, w, len, "P")) {
				}

				if (getvalue(c, w, len, "fP")) {

				}

				if (getvalue(c, w, len, "sP")) {
					this.jstring = "Not support Stamp";
					this.jvalue = JposConst.JPOS_E_ILLEGAL;
					throw new JposException(JposConst.JPOS_E_FAILURE, "Not Support Stamp");
				}

				if (getvalue(c, w, len, "sL")) {
					this.jstring = "Not support Stamp";
					this.jvalue = JposConst.JPOS_E_ILLEGAL;
					throw new JposException(JposConst.JPOS_E_FAILURE, "Not Support Stamp");
				}

				if (getvalue(c, w, len, "B")) {
				}

				if (getvalue(c, w, len, "tL")) {
					i = w[0];
				}
				if (getvalue(c, w, len, "bL")) {
					i = w[0];
				}
				if (getvalue(c, w, len, "lF")) {
				}

				if (getvalue(c, w, len, "fT")) {
					if (ReadNum > 2) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "No Such Font");
					}
				}

				if (getvalue(c, w, len, "uF")) {
				}

				if (getvalue(c, w, len, "rF")) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Reverse Feed Does Not support ");
				}

				if (getvalue(c, w, len, "E")) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Does not support pass through ");}

				if (getvalue(c, w, len, "bC")) {
				}

				if (getvalue(c, w, len, "iC")) {
					throw new JposException(JposConst.JPOS_E_FAILURE, "Does not support Italic");
				}

				if (getvalue(c, w, len, "uC")) {
					if (ReadNum >= 3) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Underline dots Should be less than 3");
					}
				}

				if (getvalue(c, w, len, "1C")) {
				}

				if (getvalue(c, w, len, "2C")) {
				}

				if (getvalue(c, w, len, "3C")) {
				}

				if (getvalue(c, w, len, "4C")) {
				}

				if (getvalue(c, w, len, "hC")) {
					if (ReadNum >= 3) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width Scaled Should be less than 3");
					}
				}
				if (getvalue(c, w, len, "rvC")) {
				} else {
					if (getvalue(c, w, len, "vC")) {
						if (ReadNum >= 3) {
							throw new JposException(JposConst.JPOS_E_ILLEGAL, "Height Scaled Should be less than 3");
						}
					}
				}

				if (getvalue(c, w, len, "N")) {
				}

				if (getvalue(c, w, len, "cA")) {
				}

				if (getvalue(c, w, len, "rA")) {
				}

			}
			if (success) {
				i = w[0];
			}
		}

		return true;
	}

	void PrintFn(java.lang.String data) throws JposException {
		try {
			printthis(data);

		} catch (JposException e) {
			throw new JposException(jvalue, jstring);
		}

	}

	public void changePrintSide(int side) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}

	public int getCapPowerReporting() throws JposException {
		return 1;
	}

	public int getCapRecCartridgeSensor() throws JposException {
		return 0x10000000;
	}

	public int getCapRecColor() throws JposException {
		return 0;
	}

	public int getCapRecMarkFeed() throws JposException {
		return 0;
	}

	public int getCartridgeNotify() throws JposException {
		return 0;
	}

	int Powernotify=JposConst.JPOS_PN_DISABLED;
	public int getPowerNotify() throws JposException {
		return Powernotify;
	}

	int Powerstate=JposConst.JPOS_PS_UNKNOWN;
	public int getPowerState() throws JposException {
		return Powerstate;
	}

	public int getRecCartridgeState() throws JposException {
		return 0;
	}

	public int getRecCurrentCartridge() throws JposException {
		return 0;
	}

	public void markFeed(int type) throws JposException {

		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}

	public void rotatePrint(int station, int rotation) throws JposException {

		if (this.Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (this.claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}

		if (this.deviceEnabled == false) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}

		switch (rotation) {
		case POSPrinterConst.PTR_RP_RIGHT90: {
			if (this.m_CapRecRight90) {
				this.sendrotate(1);
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not support ");
			}
			break;
		}
		case POSPrinterConst.PTR_RP_LEFT90: {
			if (this.m_CapRecLeft90) {
				this.sendrotate(3);
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not support ");
			}
			break;
		}

		case POSPrinterConst.PTR_RP_ROTATE180: {
			if (this.m_CapRecRotate180) {
				this.sendrotate(2);
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not support ");
			}
			break;
		}

		case POSPrinterConst.PTR_RP_NORMAL: {
			this.sendrotate(0);
			break;
		}

		default: {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not support ");
		}

		}

	}

	String sfilename[] = new String[22];
	int sbyet[] = new int[22];
	int salignment[] = new int[22];
	int swidth[] = new int[22];

	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment)
			throws JposException {
		if (this.Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (this.claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}

		if (this.deviceEnabled == false) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}

		if (station != POSPrinterConst.PTR_S_RECEIPT) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not support");
		}
		if (bitmapNumber > 20) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "bitmapNumber should be small then 21");
		}
		sbyet[bitmapNumber] = 1;
		// A slot given a new file must be downloaded again before it prints.
		if (bitmapNumber == lastreadnum)
			lastreadnum = 255;

		this.swidth[bitmapNumber] = width;
		this.salignment[bitmapNumber] = alignment;
		this.sfilename[bitmapNumber] = fileName;
	}

	public void setCartridgeNotify(int notify) throws JposException {
	
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}

	public void setLogo(int location, String data) throws JposException {
		if (this.Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (this.claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}

		if (this.deviceEnabled == false) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}
		if (location == 1) {
			this.toplogo = data;
		}

		if (location == 2) {
			this.downlogo = data;
		}

	}

	public void setPowerNotify(int powerNotify) throws JposException {
		this.Powernotify=powerNotify;

	}

	public void setRecCurrentCartridge(int cartridge) throws JposException {
	
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");

	}

	int Transaction=12;
	public void transactionPrint(int station, int control) throws JposException {
	
		if (this.Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (this.claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}
		if (this.deviceEnabled == false) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}
		
		if (station != POSPrinterConst.PTR_S_RECEIPT) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not support");
		}

		int Result = 0;
		boolean z;
		if (control == 11) {
			z = true;
		} else if (control == 12) {
			z = false;
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Bad control");
		}

		switch (station) {
		case POSPrinterConst.PTR_S_RECEIPT: {

			m_ReceiptTransactionMode = z;
			Result = this.DoTransactionDeQueue(z);
			break;
		}

		}

		if (Result != 0) {
			throw new JposException(Result, "Transaction Print");
		}
	}

	public void validateData(int station, String data) throws JposException {
		if (this.Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (this.claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}

		if (this.deviceEnabled == false) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}

		if (station != POSPrinterConst.PTR_S_RECEIPT) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not support");
		}

	checkthis(data);
	}

	int DEFAULTDOTHIGH = 24;
	int DEFAULTDOTLINESPACING = 30;
	int DEFAULTDOTWIDTH =  512;

	int DOT001MM = 100;
	double DOTINMM = 0.125;

	int DOT0001INCH = 1000;
	double MMPERINCH = 25.4;
	double DOTININCH = DOTINMM / MMPERINCH;
	int DOT1440INCH = 1440;

	public int getCapCharacterSet() throws JposException {
		return 998;
	}

	public boolean getCapConcurrentRecSlp() throws JposException {
		return false;
	}

	boolean CapcoverSensor=false;
	public boolean getCapCoverSensor() throws JposException {
		return CapcoverSensor;
	}

	public boolean getCapRec2Color() throws JposException {
		return false;
	}

	public boolean getCapRecBarCode() throws JposException {
		return true;
	}

	public boolean getCapRecBitmap() throws JposException {
		return true;
	}

	public boolean getCapRecBold() throws JposException {
		return true;
	}

	public boolean getCapRecDhigh() throws JposException {
		return true;
	}

	public boolean getCapRecDwide() throws JposException {
		return true;
	}

	public boolean getCapRecDwideDhigh() throws JposException {
		return true;
	}

	public boolean getCapRecEmptySensor() throws JposException {
		return true;
	}

	public boolean getCapRecItalic() throws JposException {
		return false;
	}

	boolean m_CapRecLeft90=true;
	public boolean getCapRecLeft90() throws JposException {
		return m_CapRecLeft90;
	}

	public boolean getCapRecNearEndSensor() throws JposException {
		return true;
	}

	public boolean getCapRecPapercut() throws JposException {
		return true;
	}

	private boolean RecPresent = true;
	public boolean getCapRecPresent() throws JposException {
		return RecPresent;
	}

	boolean m_CapRecRight90=true;
	public boolean getCapRecRight90() throws JposException {
		return m_CapRecRight90;
	}

	boolean m_CapRecRotate180=true;
	public boolean getCapRecRotate180() throws JposException {
		return m_CapRecRotate180;
	}

	public boolean getCapRecStamp() throws JposException {
		return false;
	}

	public boolean getCapRecUnderline() throws JposException {
		return true;
	}

	private boolean asyncmode=false;
	public boolean getAsyncMode() throws JposException {
		return asyncmode;
	}

	public void setAsyncMode(boolean asyncMode) throws JposException {
		asyncmode=asyncMode;
	}

	private int characterset=998;
	public int getCharacterSet() throws JposException {
		return characterset;
	}

	public void setCharacterSet(int characterSet) throws JposException {
		DoCharacterSet(characterSet);

	}

	public String getCharacterSetList() throws JposException {
		return "999,997,998,437,1,850,860,863,865,851,853,857,737,88597,1252,866,852,858,42,10,11,18,3,720,775,855,861,862,864,869,88592,88599,1098,724,722,1125,1250,1251,1253,1254,1255,1257,1258,1048,255";
	}

	public boolean getCoverOpen() throws JposException {
		return s_coveropen;
	}
int errorlevel=1;
	public int getErrorLevel() throws JposException {
		return errorlevel;
	}
   int errorstation=POSPrinterConst.PTR_S_RECEIPT;
	public int getErrorStation() throws JposException {
		return errorstation;
	}
String errorstring=" ";
	public String getErrorString() throws JposException {
		return errorstring;
	}
	
	boolean flagwhenidle=false;
	public boolean getFlagWhenIdle() throws JposException {
		return flagwhenidle;
	}

	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		flagwhenidle=flagWhenIdle;

	}

	String fonttypefacelist="12x24,9x24";
	public String getFontTypefaceList() throws JposException {
		return fonttypefacelist;
	}

	private int MapMode=POSPrinterConst.PTR_MM_DOTS;
	public int getMapMode() throws JposException {
		return MapMode;
	}

	public boolean getCapMapCharacterSet() throws JposException {
		return false;
	}

	public void setMapMode(int mapMode) throws JposException {
		
		switch (mapMode){
		case POSPrinterConst.PTR_MM_DOTS:
		{
			RecLineHeight=DEFAULTDOTHIGH;

			RecLineWidth=DEFAULTDOTWIDTH;
			RecLineSpacing=DEFAULTDOTLINESPACING;
			break;
		}
		case POSPrinterConst.PTR_MM_TWIPS:
		{
			RecLineHeight=(int)((DEFAULTDOTHIGH/DOTINMM));

			RecLineWidth=(int)((DEFAULTDOTWIDTH/DOTINMM));
			RecLineSpacing=(int)(DEFAULTDOTLINESPACING/DOTINMM);
			break;
		}
		case POSPrinterConst.PTR_MM_ENGLISH:
		{
				RecLineHeight=139;

				RecLineWidth=2845;
				RecLineSpacing=167;
				break;
		}

		case POSPrinterConst.PTR_MM_METRIC:
		{
			RecLineHeight=339;

			RecLineWidth=7225;
			RecLineSpacing=424;
			break;
		}

		default: 
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,"No such Mapmode");
		}

		}
 
		MapMode=mapMode;
	
	}

	int m_OutputID=0;
	
	public int getOutputID() throws JposException {
		return m_OutputID;
	}

	public String getRecBarCodeRotationList() throws JposException {
		return "";
	}

	private boolean RecEmpty=false;
	public boolean getRecEmpty() throws JposException {
		return RecEmpty;
	}

	private boolean RecLetterQuality=false;
	public boolean getRecLetterQuality() throws JposException {
		return RecLetterQuality;
	}

	public void setRecLetterQuality(boolean recLetterQuality) throws JposException {
		RecLetterQuality=	recLetterQuality;
	}

	private int RecLineChars=42;
	public int getRecLineChars() throws JposException {
		return RecLineChars;
	}

	public void setRecLineChars(int recLineChars) throws JposException {
		RecLineChars=recLineChars;
		String aa=ESC+"|";
		if (RecLineChars>42){
			RecLineChars=56;
			aa=aa+"jF";
		}else{
			aa=aa+"kF";
			RecLineChars=42;
		}
		this.DoPrinting(2, aa, false);

	}

	public String getRecLineCharsList() throws JposException {
	
		return "56,42";
	}

	private int RecLineHeight=DEFAULTDOTHIGH; 
	public int getRecLineHeight() throws JposException {
		return RecLineHeight;
	}

	public void setRecLineHeight(int recLineHeight) throws JposException {

	}

	public void setRecLineWidth(int recLineWidth) throws JposException {

	}

	private int RecLineSpacing=DEFAULTDOTLINESPACING;
	private int melinespace=DEFAULTDOTLINESPACING*2;

	public int getRecLineSpacing() throws JposException {
		return RecLineSpacing;
	}
	
	int GetHeight(int RecLineHeight){
		int answer=RecLineHeight;
		switch (MapMode){
		case POSPrinterConst.PTR_MM_DOTS:
		{
			answer=RecLineHeight;
		
			break;
		}
		case POSPrinterConst.PTR_MM_TWIPS:
		{
			answer=(RecLineHeight*DEFAULTDOTHIGH/8);
			break;
		}
		case POSPrinterConst.PTR_MM_ENGLISH:
		{
			answer=(RecLineHeight*DEFAULTDOTHIGH/134);
			
			break;
		}
		case POSPrinterConst.PTR_MM_METRIC: {
			answer=(RecLineHeight*DEFAULTDOTHIGH/339);
			
			break;

		}
		}
		return answer;
	}
	
	int GetWidth(int RecLineWidth){
		int answer=RecLineWidth;
		switch (MapMode){
		case POSPrinterConst.PTR_MM_DOTS:{
			answer=RecLineWidth;
		
			break;
		}
		case POSPrinterConst.PTR_MM_TWIPS:{
			answer=(RecLineWidth*DEFAULTDOTWIDTH/8);
			break;
		}
		case POSPrinterConst.PTR_MM_ENGLISH:{
			answer=(RecLineWidth*DEFAULTDOTWIDTH/2845);
			
		break;
		}
		case POSPrinterConst.PTR_MM_METRIC: {
			answer=(RecLineWidth*DEFAULTDOTWIDTH/7225);
			
			break;
		}
		}
		return answer;
	}
	
	int GetLineSpacing(int RecLineSpacing){
		int answer=RecLineSpacing;
		switch (MapMode){
		
		case POSPrinterConst.PTR_MM_DOTS:
		{
			answer=RecLineSpacing;
		
			break;
		}
		case POSPrinterConst.PTR_MM_TWIPS:
		{
			answer=RecLineSpacing*DEFAULTDOTLINESPACING/8;
			break;
		}
		case POSPrinterConst.PTR_MM_ENGLISH:
		{
			answer=RecLineSpacing*DEFAULTDOTLINESPACING/167;
			
			break;
		}
		case POSPrinterConst.PTR_MM_METRIC: {
			answer=RecLineSpacing*DEFAULTDOTLINESPACING/424;
		
			break;

		}
	
		}
		
		return answer*2;
	}

	public void setRecLineSpacing(int recLineSpacing) throws JposException {
	melinespace=recLineSpacing*2;
		int m;
		switch (MapMode){
		case POSPrinterConst.PTR_MM_DOTS:
		{
		
			m=1;
			
			if (melinespace>254) melinespace=254;
			if (melinespace<48) melinespace=48;
		
			break;
		}
		case POSPrinterConst.PTR_MM_TWIPS:
		{
			m=8;
			
			recLineSpacing=recLineSpacing/m;
			melinespace=recLineSpacing*2;
			if (melinespace>254) melinespace=254;
			if (melinespace<48) melinespace=48;
			
			break;
		}
		case POSPrinterConst.PTR_MM_ENGLISH:
		{
			m=5;
			
			recLineSpacing=recLineSpacing/m;
			melinespace=recLineSpacing*2;
			if (melinespace>254) melinespace=254;
			if (melinespace<48) melinespace=48;
			
			break;
		}
		case POSPrinterConst.PTR_MM_METRIC: {

			m=14;
			
			recLineSpacing=recLineSpacing/m;
			melinespace=recLineSpacing*2;
			if (melinespace>254) melinespace=254;
			if (melinespace<48) melinespace=48;
			
			break;

		}
		default: 
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,"No such Mapmode");
		}
	
		}
		
		RecLineSpacing=melinespace/2*m;
	}

	private int RecLinesToPaperCut=0;
	private int RecLinesToPaperCutextra=5;
	public int getRecLinesToPaperCut() throws JposException {
		return RecLinesToPaperCut;
	}

	private int RecLineWidth=DEFAULTDOTWIDTH;
	public int getRecLineWidth() throws JposException {
		return RecLineWidth;
	}

	boolean RecNearEnd=false;
	public boolean getRecNearEnd() throws JposException {
		return RecNearEnd;
	}

	public int getRecSidewaysMaxChars() throws JposException {
		return 0;
	}

	public int getRecSidewaysMaxLines() throws JposException {
		return 0;
	}

	private int RotateSpecial=1;
	public int getRotateSpecial() throws JposException {
		return RotateSpecial;
	}

	public void setRotateSpecial(int rotateSpecial) throws JposException {
		RotateSpecial=rotateSpecial;

	}

	public void beginInsertion(int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");

	}

	public void beginRemoval(int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");

	}
	
	void clearoutputme(){
		WaitQueueMaintenance(INFINITE);
		this.clearqueue();
		m_JournalTransactionMode=false;
		m_ReceiptTransactionMode=false;
		m_SlipTransactionMode=false;
		m_OutputPending=false;
		ReleaseQueuemaintenance();
	}

	public void clearOutput() throws JposException {
		if (claimed){
			clearoutputme();
		}else{
			throw new JposException(JposConst.JPOS_E_FAILURE,"Not Claimed");
		}
	}

	public void cutPaper(int percentage) throws JposException {

		if (Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}

		if (deviceEnabled == false) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");

		}
		String aa = ESC + "|" + String.valueOf(percentage) + "P";
		DoPrinting(2, aa, false);
		
	}

	public void endInsertion() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");

	}

	public void endRemoval() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");

	}

	String intstr(int value){
		switch (value) {
		case 0:
			return "\0";
		case 1:
			return "\u0001";//soh
		case 2:
			return "\u0002";//stx
		case 3:
			return "\u0003";//etx
		case 4:
			return "\u0004";//eot
		case 5:
			return "\u0005";//enq
		case 6:
			return "\u0006";//ack
		case 7:
			return "\u0007";//bel
		case 8:
			return "\b";//bs
		case 9:
			return "\t";//ht
		case 10:
			return "\n";
		case 11:
			return "\u000b";//vt
		case 12:
			return "\f";//np(ff)
		case 13:
			return "\r";
		case 14:
			return "\u000e";//so
		case 15:
			return "\u000f";//si
		case 16:
			return "\u0010";//dle
		case 17:
			return "\u0011";//dc1
		case 18:
			return "\u0012";//dc2
		case 19:
			return "\u0013";//dc3
		case 20:
			return "\u0014";//dc4
		case 21:
			return "\u0015";//nak
		case 22:
			return "\u0016";//syn
		case 23:
			return "\u0017";//etb
		case 24:
			return "\u0018";//can
		case 25:
			return "\u0019";//em
		case 26:
			return "\u001a";//eof(sub)
		case 27:
			return "\u001b";//esc
		case 28:
			return "\u001c";//fs
		case 29:
			return "\u001d";//gs
		case 30:
			return "\u001e";//rs
		case 31:
			return "\u001f";//us
			
		default:
			char c=(char) value;
			java.lang.StringBuffer strm= new java.lang.StringBuffer();
			strm.append(c);
			return strm.toString();

		}
	
	}
	
	void Do_printbarcode(int Station, int barcodetype, int Height, int Width,
								int Alignment, int textPosition, int len, String Data)
			throws jpos.JposException {

		String c = intstr(29);
		
		c = c + "h";
		c = c + intstr(GetHeight(Height));
		c = c + intstr(29);
		c = c + "w";
		int www=GetWidth(Width);
		
		if (barcodetype >= 0x45 & barcodetype <= 0x47) {
			www=www/17;
			www=www/(len+2);
			if (www<2) {
				www=2;
			}
			if (www>6){
				
				c = c + intstr(6);
			}else{
			c=c+ intstr(www);
			}
		} else {
			www=www/100;

			www = 2;
			
			c = c + intstr(www);
		} 
		
		switch (Alignment) {

		case POSPrinterConst.PTR_BC_RIGHT:
		case POSPrinterConst.PTR_BC_CENTER:
		case POSPrinterConst.PTR_BC_LEFT: 
			{
			c = c + this.doalignment(Alignment, 0);
			break;
		}
		default: {
		
				c = c + "\u001b\\";
				c = c + intstr(Alignment&0xff);
				c = c +intstr((Alignment>>8&0xff));
				c = c + intstr(29);
				c = c + "L";
				if ((Alignment&0xff)==0){
					c = c + intstr(0x1b);
					c = c + "|0LL";
				}else if ((Alignment&0xff)==0xa){
					c = c + intstr(0x1b);
					c = c + "|1LL";
					
				}else{
					c = c + intstr(Alignment&0xff);
				}
				
				if ((Alignment>>8&0xff)==0){
					c = c + intstr(0x1b);
					c = c + "|0LH";
				}else if ((Alignment>>8&0xff)==0xa){
					c = c + intstr(0x1b);
					c = c + "|1LH";
					
				}else{
					c = c + intstr(Alignment>>8&0xff);
				}				
			
			break;
		}
		}

		c = c + intstr(29);
		c = c + "f";
		c = c + '0';

		c = c + intstr(29);
		c = c + "H";

		switch (textPosition) {
		case POSPrinterConst.PTR_BC_TEXT_BELOW:
			c = c + '2';
			break;

		case POSPrinterConst.PTR_BC_TEXT_ABOVE:
			c = c + '1';
			break;

		case POSPrinterConst.PTR_BC_TEXT_NONE:
			c = c + '0';
			break;

		default:
			break;

		}

		if (len>20) {
		c = c + intstr(29);
		c = c + "w";
		c = c + intstr(2);
		}		

		byte OutNUM[] = new byte[100];
		char checkc[] = Data.toCharArray();
		char ch = 0;
		int i = 0;
		int m = 0;
		String d = "";
		int codeLength = 0;
		int j = 0;
		int codetable = 42;
		c = c + intstr(29);
		c = c + "k";
		c = c + intstr(barcodetype);

		if (barcodetype == 74) {
			c = c + intstr(len + 2);
			c = c + intstr('{');
			c = c + intstr('B');
		}else if (barcodetype == 73){
				
				for (j = 0; j < len; j++) {
					if ((checkc[j] > '9') | (checkc[j] < '0')) {
						OutNUM[m++] = (byte) j;
					}
				}

			} else {
				c = c + intstr(len);
	
		}

		if (len > 20) {
			for (i = 0; i < len; i++) {
				if (barcodetype == 73) {
					if (i == 0) {
						if ((checkc[0] > '9') | (checkc[0] < '0')) {
							ch = checkc[i];
							d = d + intstr('{');
							d = d + intstr('B');
							codeLength = codeLength + 2;
							d = d + intstr(ch);
							codeLength++;
						} else if ((checkc[1] > '9') | (checkc[1] < '0')) {
							d = d + intstr('{');
							d = d + intstr('B');
							codeLength = codeLength + 2;
							codetable = 42;
							d = d + intstr(checkc[0]);
							codeLength++;
						} else {
							// two leading digits start in code set C
							d = d + intstr('{');
							d = d + intstr('C');
							codeLength = codeLength + 2;
							codetable = 43;
							codeLength++;
							if ((checkc[i] == '0') & (checkc[i + 1] == '0')) {
								d = d + intstr(127);
							} else {
								d = d
										+ intstr((((checkc[i] - 48) * 10) + (checkc[i + 1] - 48)));
							}
							i++;

						}

					} else {
						if ((i + 1 < len)
								&& ((checkc[i] <= '9') & (checkc[i] >= '0'))
								&& ((checkc[i + 1] <= '9') & (checkc[i + 1] >= '0'))) {
							if (codetable == 42) {
								codetable = 43;
								d = d + intstr('{');
								d = d + intstr('C');
								codeLength = codeLength + 2;
							}
							codeLength++;
							if ((checkc[i] == '0') & (checkc[i + 1] == '0')) {
								d = d + intstr(127);
							} else {
								d = d
										+ intstr((((checkc[i] - 48) * 10) + (checkc[i + 1] - 48)));
							}
							i++;
							if ((i + 2) == len) {
								i = i + 1;

								codetable = 42;
								d = d + intstr('{');
								d = d + intstr('B');
								d = d + intstr(checkc[i++]);
								codeLength = codeLength + 3;

							}

						} else {
							if (codetable == 43) {
								codetable = 42;
								d = d + intstr('{');
								d = d + intstr('B');
								codeLength = codeLength + 2;

							}

							d = d + intstr(checkc[i]);
							codeLength++;

						}

					}

				} else {
						if ((checkc[i]) == '{') {
							i++;
						} else {
							c = c + intstr(checkc[i]);
						}

					}

				}

			
			if (barcodetype == 73) {
				c = c + intstr(codeLength);
				c = c + d;

			}

		} else {
			if (barcodetype == 0x49) {
				c = c + intstr(len + 2);
				c = c + intstr('{');
				c = c + intstr('B');
			}
			c = c + Data;
		}

		c = c + intstr(ESC);
		c = c + intstr('a');
		
		switch (this.position){
		case 0:
		{
			c=c+intstr('0');
			break;
		}	
		case 1:
		{
			c=c+intstr('1');
			break;
		}
		case 2:
		{
			c=c+intstr('2');
			break;
		}
		default:
		{
			c=c+intstr('0');
			break;
		}	
		}
		this.DoPrinting(Station, c, false);
		
	}
	
	public void printBarCode(int station, String dataa, int Symbology, int Height,
			int Width, int Alignment, int textPosition) throws JposException {

		int i;
		if (Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}

		if (deviceEnabled == false) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}

		if (station != POSPrinterConst.PTR_S_RECEIPT) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Device not Supported");
		}

		switch (Symbology) {
		case POSPrinterConst.PTR_BCS_UPCA:
			i = 0x41;
			break;

		case POSPrinterConst.PTR_BCS_UPCE:
			i = 0x42;
			break;

		case POSPrinterConst.PTR_BCS_JAN8:
			i = 0x44;
			break;

		case POSPrinterConst.PTR_BCS_JAN13:
			i = 0x43;
			break;

		case POSPrinterConst.PTR_BCS_ITF:
			i = 0x46;
			break;

		case POSPrinterConst.PTR_BCS_Codabar:
			i = 0x47;
			break;

		case POSPrinterConst.PTR_BCS_Code39:
			i = 0x45;
			break;

		case POSPrinterConst.PTR_BCS_Code93:
			i = 0x48;
			break;

		case POSPrinterConst.PTR_BCS_Code128:
			i = 0x49;
			break;

		default: {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Barcode not Supported");
		}

		}

		switch (textPosition) {
		case POSPrinterConst.PTR_BC_TEXT_BELOW:
		case POSPrinterConst.PTR_BC_TEXT_ABOVE:
		case POSPrinterConst.PTR_BC_TEXT_NONE:
			{
				switch (Alignment) {
				case POSPrinterConst.PTR_BC_RIGHT:
				case POSPrinterConst.PTR_BC_CENTER:
				case POSPrinterConst.PTR_BC_LEFT:
					break;
				default: {

					if (Alignment < 0) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "Barcode not Supported");
					}
				}
				}

				int answer = 0;
				 char Data []=dataa.toCharArray();
				int len = dataa.length();
				
				switch (i) {
				case 0x41: {

					if ((len < 0x0B) | (len > 0x0C)) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL,
								"Barcode Bad length");

					}

					for (int i1 = 0; i1 < len; i1++) {
							if ((Data[i1] < '0') | (Data[i1] > '9')) {
									throw new JposException(JposConst.JPOS_E_ILLEGAL,
											"Barcode Bad data");
							}
				
					}
	 
					break;
				}

				case 0x42: {

					if ((len == 6) | (len == 7) | (len == 0x0B)
							| (len == 0x0C)) {

					} else {
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Barcode Bad length");
					}

					for (int i1 = 0; i1 < len; i1++) {
	
								if ((Data[i1] < '0') | (Data[i1] > '9')) {
										throw new JposException(JposConst.JPOS_E_FAILURE,
												"Barcode Bad data");
								}
			
						}

					break;
				}
				case 0x43:
				{

					if ((len < 12) | (len > 13)) {
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Barcode Bad length");
					}

					for (int i1 = 0; i1 < len; i1++) {
				
								if ((Data[i1] < '0') | (Data[i1] > '9')) {
										throw new JposException(JposConst.JPOS_E_FAILURE,
												"Barcode Bad data");
								}
				
						}
					

					break;
				}
				case 0x44: {
					if ((len < 7) | (len > 8)) {
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Barcode Bad length");
					}

					for (int i1 = 0; i1 < len; i1++) {
	
								if ((Data[i1] < '0') | (Data[i1] > '9')) {
										throw new JposException(JposConst.JPOS_E_FAILURE,
												"Barcode Bad data");
								}
				
						}
					
				
					break;
				}
				case 0x45: {
					if ((len < 1) | (len > 255)) {
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Barcode Bad length");
					}

					for (int i1 = 0; i1 < len; i1++) {

						if ((Data[i1] >= '0') & (Data[i1] <= '9')) {
							answer++;
						}

						if ((Data[i1] >= 'A') & (Data[i1] <= 'Z')) {
							answer++;
						}

						if (Data[i1] == ' ') {
							answer++;
						}

						if (Data[i1] == '$') {
							answer++;
						}

						if (Data[i1] == '+') {
							answer++;
						}
						
						if (Data[i1] == '-') {
							answer++;
						}
						
						if (Data[i1] == '.') {
							answer++;
						}
						
						if (Data[i1] == '/') {
							answer++;
						}
						
					}
		 
						if (answer != len) {
							throw new JposException(JposConst.JPOS_E_FAILURE,
									"Barcode Bad data");
						}
		
				
					break;
				}
				case 0x46:
				{
						if (((len < 1) | (len > 255)) | ((len & 1) != 0)) {
							throw new JposException(JposConst.JPOS_E_FAILURE,
									"Barcode Bad length");
						}

					for (int i1 = 0; i1 < len; i1++) {
	
								if ((Data[i1] < '0') | (Data[i1] > '9')) {
										throw new JposException(JposConst.JPOS_E_FAILURE,
												"Barcode Bad data");
								}
				
						}
					
				
					break;
				}

				case 0x47:
				{
					if ((len < 1) | (len > 255)) {
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Barcode Bad length");
					}

					for (int i1 = 0; i1 < len; i1++) {

						if ((Data[i1] >= '0') & (Data[i1] <= '9')) {
							answer++;
						}

						if ((Data[i1] >= 'A') & (Data[i1] <= 'D')) {
							answer++;
						}

						if (Data[i1] == '$') {
							answer++;
						}

						if (Data[i1] == '+') {
							answer++;
						}
						
						if (Data[i1] == '-') {
							answer++;
						}
						
						if (Data[i1] == '.') {
							answer++;
						}
						
						if (Data[i1] == '/') {
							answer++;
						}

						if (Data[i1] == ':') {
							answer++;
						}

					}
		 
						if (answer != len) {
						
							throw new JposException(JposConst.JPOS_E_FAILURE,
									"Barcode Bad data");
						}
	
					break;
				}

				case 0x48:
				{
					if ((len < 1) | (len > 255)) {
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Barcode Bad length");
					}

					for (int i1 = 0; i1 < len; i1++) {
	
								if (((Data[i1] < 0) | (Data[i1] > 127))) {
										throw new JposException(JposConst.JPOS_E_FAILURE,
												"Barcode Bad data");
								}
				
						}

					break;
				}

				case 0x49: {
					if ((len < 2) | (len > 255)) {

						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Barcode Bad length");
					}

					for (int i1 = 0; i1 < len; i1++) {
	
								if (((Data[i1] < 0) | (Data[i1] > 127))) {
										throw new JposException(JposConst.JPOS_E_FAILURE,
												"Barcode Bad data");
								}
				
						}

					break;
				}
				}

				this.Do_printbarcode(station, i, Height, Width, Alignment,
						textPosition, len, dataa);
				break;
			}

		default: {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Barcode not Supported");
		}
		}

	}
	
	
	private int width2;
	boolean do_downloadbitmap(String fileName, int alignment) throws JposException {
		createbitmap aa = new createbitmap();
		boolean answer;
		answer = aa.readimage(fileName);
		if (answer) {
			int meheight = aa.acheight;
			int mewidth = aa.acwidth;

			byte[] image = aa.image;

			this.doalignment(alignment, 1);
			
			byte c[] = new byte[4];
			c[0] = 0x1d;
			c[1] = 0x2a;
			c[2] = (byte) mewidth;
			c[3] = (byte) meheight;
			width2=mewidth*8;

			this.sendout1(c);

			sendout1(image);
			return true;
		}
		
		return false;
	}

	void go_printbitmap(int width, int width2) {
		int Alignment=salignment[lastreadnum];
		doalignment(Alignment,1);

		
		this.resetrelativeposition();
		
		int mecols = width2;
		this.sendprintbitmap(width, mecols);
	}

	void sendprintbitmap(int width, int width2) {
		byte c[] = new byte[3];
		c[0] = 0x1d;
		c[1] = 0x2f;
		width = (int) Math.ceil(width / width2);
		if (width > 1) {
			c[2] = 3;
		} else {
			c[2] = 0;
		}
		this.sendout1(c);

	}
	
	public void printBitmap(int station, String fileName, int width, int alignment)
	throws JposException {
		if (Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}

		if (deviceEnabled == false) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}

		if (station != POSPrinterConst.PTR_S_RECEIPT) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Device not Supported");
		}
		// Slot 21 holds the last file printed; another file must be downloaded again.
		if (!fileName.equals(sfilename[21]))
			lastreadnum = 255;
		sbyet[21] = 1;
		swidth[21] = width;
		salignment[21] = alignment;
		sfilename[21] = fileName;

		String aa = ESC + "|21B";
		DoPrinting(2, aa, false);

	}

	public void printImmediate(int station, String data) throws JposException {

		if (Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}

		if (station != POSPrinterConst.PTR_S_RECEIPT) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Device not Supported");
		}
		if (data.length() == 0) {
		} else {
		this.PrintFn(data);
		}

	}

	public void printNormal(int station, String data) throws JposException {
		if (Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}

		if (deviceEnabled == false) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}

		if (station != POSPrinterConst.PTR_S_RECEIPT) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Device not Supported");
		}
		if (data.length() == 0) {
		}else{
		this.DoPrinting(station, data, false);
		}

	}

	public void printTwoNormal(int stations, String data1, String data2)
			throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");

	}

	public void setMapCharacterSet(boolean mapCharacterSet)
			throws JposException {


	}

	public String getRecBitmapRotationList() throws JposException {
		return "";
	}

	void clearbuf() {
		SRW.inptr = 0;
		SRW.outptr = 0;
		SRW.bufcnt = 0;
		SRW.clearlen();
	}

	int get_paperstatus(int which) {
		byte c[] = new byte[3];
		c[0] = (byte) DLE;
		c[1] = (byte) EOT;
		c[2] = (byte) which;
		this.sendout1(c);
		byte[] inbuf = new byte[200];
		laststatus = new byte[4];
		laststatus[0] = 0;
		laststatus[1] = 0;
		laststatus[2] = 0;
		laststatus[3] = 0;
		int inlen = 0;

		for (int i = 0; (SRW.status() == "") && i <= 2; i++) {
			SRW.readcom(500);
			if (SRW.getcom(inbuf, 1, 3, 16) == 3) {
				inlen = 1;
				break;

			}
		}
		int result = inbuf[0];
		if (inlen > 0) {
			return result;
		}
		return -1;

	}

	boolean dogetprinterstatus() throws JposException {
		clearbuf();

		int pstatus = get_paperstatus(1);
		if (pstatus > 0) {
			if ((pstatus & 0x12) == 0x12) {
				if ((pstatus & 8) == 8) {
					s_online = false;
				} else {
					s_online = true;
				}

				if ((pstatus & 4) == 4) {
					s_drawersighigh = false;
				} else {
					s_drawersighigh = true;
				}

			} else {
				return false;
			}

		} else {
			return false;

		}

		pstatus = get_paperstatus(2);

		if (pstatus > 0) {
			if ((pstatus & 0x12) == 0x12) {
				if ((pstatus & 4) == 4) {
					s_coveropen = true;
				} else {
					s_coveropen = false;
				}
			} else {
				return false;
			}
		} else {
			return false;

		}

		pstatus = get_paperstatus(3);

		if (pstatus > 0) {
			if ((pstatus & 0x12) == 0x12) {

				if ((pstatus & 8) == 8) {
					s_autocuterror = true;

				} else {
					s_autocuterror = false;

				}

				if ((pstatus & 0x20) == 0x20) {
					s_unrecovererror = true;

				} else {
					s_unrecovererror = false;

				}

				if ((pstatus & 64) == 64) {
					s_autorecovererror = true;

				} else {
					s_autorecovererror = false;

				}

			} else {
				return false;

			}
		} else {
			return false;

		}

		pstatus = get_paperstatus(4);

		if (pstatus > 0) {
			if ((pstatus & 0x12) == 0x12) {
				if ((pstatus & 0xC) == 0xC) {
					s_papernearend = true;
				} else {
					s_papernearend = false;
				}

				if ((pstatus & 0x60) == 0x60) {
					s_nopaper = true;
				} else {
					s_nopaper = false;
				}
			} else {
				return false;
			}
		} else {
			return false;

		}
		autosendstatus();
		return true;

	}

	public void open(java.lang.String logicalName, EventCallbacks cb)
			throws JposException {

		super.open(logicalName, myProductName, cb);
		SRW = new SimpleRW().create(logicalName);
		if (SRW.open(logicalName, myCOM, myBAUD, myDATAB, myPARITY, mySTOP,
				myFLOWIN, myFLOWOUT) == false) {
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"Could not Communication");

		}
		this.sendreset();
		boolean answer = this.dogetprinterstatus();
		if (answer == false) {
			Opened = false;
		} else {
			Opened = true;
		}

		if (Opened) {

			for (int j = 0; j < 21; j++) {
				sbyet[j] = 0;
			}
			laststatus = new byte[4];
			currentstatus = new byte[200];
			readstatusarea = new byte[200];
			statusstop = false;
			statusbyte = 0;
			this.startthread();
			if (SRW.iscts()) {
				Powerstate = JposConst.JPOS_PS_ONLINE;
			} else {
				Powerstate = JposConst.JPOS_PS_OFF_OFFLINE;
			}
			this.printerreset();
		} else {
			SRW.close();

		}
		if (Opened == false) {
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"Could not connect rp200");

		}

	}

	public void claim(int timeout) throws JposException {
		if (Opened) {

			super.claim(timeout);
			claimed = true;
			initprinter();
			if (s_coveropen) {
				this.docoveropen();
			}

			if (s_nopaper) {
				this.dopapernotpresent();
			}
			this.autosendstatus();
		} else {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}

	}

	public void close() throws JposException {

		this.endthread();
		super.release();
		this.clearqueue();
		SRW.close();
		super.close();
		claimed = false;
		deviceEnabled = false;
		Opened = false;
	}

	public void checkHealth(int level) throws JposException {
		if (Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}
		if (claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}
		
		for  (int i=0;i<20;i++) {
		this.PrintFn("CheckHealth External    ");
	
		}
		byte c[] = new byte[1];
		c[0] = 0xc;
		this.sendout1(c);

	}

	public String getSlpBitmapRotationList() throws JposException {
	return " ";	}	public int getJrnCartridgeState() throws JposException {
		return 0x10000000  ;	}	public int getJrnCurrentCartridge() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public int getSlpCartridgeState() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public int getSlpCurrentCartridge() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public int getSlpPrintSide() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public int getCapJrnCartridgeSensor() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public int getCapJrnColor() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public void setJrnCurrentCartridge(int cartridge) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public void setSlpCurrentCartridge(int cartridge) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public boolean getCapJrn2Color() throws JposException {
		return false;	}	public boolean getCapJrnBold() throws JposException {
		return false;	}	public boolean getCapJrnDhigh() throws JposException {
		return false;	}	public boolean getCapJrnDwide() throws JposException {
		return false;	}	public boolean getCapJrnDwideDhigh() throws JposException {
		return false;	}	public boolean getCapJrnEmptySensor() throws JposException {
		return false;	}	public boolean getCapJrnItalic() throws JposException {
		return false;	}	public boolean getCapJrnNearEndSensor() throws JposException {
		return false;	}	private boolean JrnPresent=false;
	public boolean getCapJrnPresent() throws JposException {
		return JrnPresent;	}	public boolean getCapJrnUnderline() throws JposException {
		return false;	}	public boolean getCapConcurrentJrnRec() throws JposException {
		return false;	}	public boolean getCapConcurrentJrnSlp() throws JposException {
		return false;	}	public boolean getCapSlpBothSidesPrint() throws JposException {
		return false;	}	public int getCapSlpCartridgeSensor() throws JposException {
		return 0;	}	public int getCapSlpColor() throws JposException {
		return 0;	}	public boolean getCapSlp2Color() throws JposException {
		return false;	}	public boolean getCapSlpBarCode() throws JposException {
		return false;	}	public boolean getCapSlpBitmap() throws JposException {
		return false;	}	public boolean getCapSlpBold() throws JposException {
		return false;	}	public boolean getCapSlpDhigh() throws JposException {
		return false;	}	public boolean getCapSlpDwide() throws JposException {
		return false;	}	public boolean getCapSlpDwideDhigh() throws JposException {
		return false;	}	public boolean getCapSlpEmptySensor() throws JposException {
		return false;	}	public boolean getCapSlpFullslip() throws JposException {
		return false;	}	public boolean getCapSlpItalic() throws JposException {
		return false;	}	public boolean getCapSlpLeft90() throws JposException {
		return false;	}	public boolean getCapSlpNearEndSensor() throws JposException {
		return false;	}	private boolean SlpPresent=false;
	public boolean getCapSlpPresent() throws JposException {
		return SlpPresent;	}	public boolean getCapSlpRight90() throws JposException {
		return false;	}	public boolean getCapSlpRotate180() throws JposException {
		return false;	}	 
	public boolean getCapSlpUnderline() throws JposException {
		return false;	}	public boolean getCapTransaction() throws JposException {
		return true;	
		}	public boolean getJrnEmpty() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public boolean getJrnLetterQuality() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public void setJrnLetterQuality(boolean jrnLetterQuality)
			throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public int getJrnLineChars() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public void setJrnLineChars(int jrnLineChars) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public String getJrnLineCharsList() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	
	public int getJrnLineHeight() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public void setJrnLineHeight(int jrnLineHeight) throws JposException {
	}	public int getJrnLineSpacing() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public void setJrnLineSpacing(int jrnLineSpacing) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public int getJrnLineWidth() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public boolean getJrnNearEnd() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not Supported");
	}	public String getSlpBarCodeRotationList() throws JposException {
		return "0";
	}	public boolean getSlpEmpty() throws JposException {
		return false;
	}	public boolean getSlpLetterQuality() throws JposException {
		return false;
	}	public void setSlpLetterQuality(boolean recLetterQuality)
			throws JposException {
		return;
	}	public int getSlpLineChars() throws JposException {
		return 0;
	}	public void setSlpLineChars(int recLineChars) throws JposException {
		return;
	}	public String getSlpLineCharsList() throws JposException {
		return "0";
	}	public int getSlpLineHeight() throws JposException {
		return 0;
	}	public void setSlpLineHeight(int recLineHeight) throws JposException {
		return;
	}	public int getSlpLinesNearEndToEnd() throws JposException {
		return 0;
	}	public int getSlpLineSpacing() throws JposException {
		return 0;
	}	public void setSlpLineSpacing(int recLineSpacing) throws JposException {
		return;
	}	public int getSlpLineWidth() throws JposException {
		return 0;
	}	public int getSlpMaxLines() throws JposException {
		return 1;
	}	public boolean getSlpNearEnd() throws JposException {
		return false;
	}	public int getSlpSidewaysMaxChars() throws JposException {
		return 0;
	}	public int getSlpSidewaysMaxLines() throws JposException {
		return 0;
	}

	public void myPN(String e) throws JposException {
		myProductName = e;
	}

	public void myRS(String e) throws JposException {
		myCOM = e;
	}

	public void myRSdatab(String e) throws JposException {
		myDATAB = e;
	}

	public void myRSbaud(String e) throws JposException {
		myBAUD = e;
	}

	public void myRSflow(String e) throws JposException {
		if (e.equals("Xon/Xoff")) {
			myFLOWIN = e + " In";
			myFLOWOUT = e + " Out";

		} else if (e.equals("Hardware")) {
			myFLOWIN = "RTS/CTS In";
			myFLOWOUT = "RTS/CTS Out";
		} else {
			myFLOWIN = e;
			myFLOWOUT = e;
		}
	}

	public void myRSstop(String e) throws JposException {
		mySTOP = e;
	}

	public void myRSparity(String e) throws JposException {
		myPARITY = e;
	}

	public void myepson(String e) throws JposException {
		if (e == null) {
			return;
		}
		if (e.equals("epsoneng")) {
			epson = true;
			japan = false;
		} else if (e.equals("epsonjapan")) {
			epson = true;
			japan = true;
		} else {
			epson = false;
			japan = false;
		}
	}

	public int INFINITE = -1;
	public int WAITMS = 30;

	private String myProductName = "";
	private String myCOM = "";
	private String myBAUD = "";
	private String myDATAB = "";
	private String myPARITY = "";
	private String myFLOWIN = "";
	private String myFLOWOUT = "";
	private String mySTOP = "";
	private boolean Opened = false;
	private boolean CoverOpen = false;

	private SimpleRW SRW = null;

	private boolean epson = false;

	private boolean japan = false;

	public static char CmdEnd = '\r';
	public static char CmdCR = '\n';

	public static char ESC = 0x1B;
	public static char GS = 0x1F;

	public static char DLE = 0x10;
	public static char EOT = 0x04;

	public static char CAN = 0x18;
	public static char LF = '\n';
	public static char CR = '\r';
	public static char FF = '\f';
	public static final Hashtable UTC = new Hashtable();

	boolean m_JournalTransactionMode = false;
	boolean m_ReceiptTransactionMode = false;
	boolean m_SlipTransactionMode = false;
	boolean m_AsyncDataAvailable = false;
	boolean m_AsyncPrintDataQueue = false;
	boolean m_QueueMainTenance = false;
	boolean m_OutputPending = false;
	boolean m_TransactionQueueMaintenance = false;
	boolean justfeed = false;
	int m_ResultCodeExtended = 0;
	
	String lastcommand;
	int lastcommandlen;
	boolean needchangels=false;


	void goprint(int Station, String Data1) throws JposException {
		char[] m_PrintData = Data1.toCharArray();
		writeerror = null;
		
		if (justfeed){
			printresetline();
		}
		if (pagemode==1) {
			if (needchangels){
				setlinespacing();
				needchangels=false;	
			}
		if (firstfeed){
		        setlinespacing();
		        movelinespace(this.melinespace);
			firstfeed=false;
		}
		if (finddh(Data1)){
			if (justfeed){
				movelinespace(24);
			}
		}
		}
		justfeed = false;

			if (Data1.length() > 1) {

				if (((m_PrintData[0] == ESC) | (m_PrintData[0] == GS))
						& (m_PrintData[1] == '|')) {

				}

			}

			this.printthis(Data1);

			if (pagemode==1) {
		
				if (finddh(Data1)){
			
				}
			
				if ((Data1.length()==this.lastcommandlen)&Data1==lastcommand){
					lastcommandlen=0;
					pagemode=0;
				}
		}
		if (writeerror != null)
			throw writeerror;

	}

	int DoPrinting(int Station, String Data1, boolean DeQueuing)
			throws JposException { // printstring handle
		int Result = 0;
		boolean TransactionMode = false;
		int OutputID;

		if (claimed == false) {
			return 103;// error not claim
		}

		if (((Station == POSPrinterConst.PTR_S_JOURNAL) & m_JournalTransactionMode)
				| ((Station == POSPrinterConst.PTR_S_RECEIPT) & m_ReceiptTransactionMode)
				| ((Station == POSPrinterConst.PTR_S_SLIP) & (m_SlipTransactionMode))) {
			TransactionMode = true;
		}

		if (!(asyncmode) && (TransactionMode == false)) {
			Result = PrinterStatus(Station); // normal mode
			if (Result == 0) {
				WaitQueueMaintenance(INFINITE);
				// a print that throws must still let the queue go
				try {
					if (m_AsyncPrintDataQueue == false) {
						this.goprint(Station, Data1);
					} else {
						Result = 113; // busy;
					}
				} finally {
					ReleaseQueuemaintenance();
				}
			} else {
				m_ResultCodeExtended = Result;
				Result = 114;
			}
		} else {
			if (TransactionMode == false) {

				WaitQueueMaintenance(INFINITE);

				if (DeQueuing == false) {
					m_OutputID++;
					OutputID = m_OutputID;
				} else {
					OutputID = 0;
				}

				asyncpdata ap = new asyncpdata();
				ap.Station = Station;
				ap.Data1 = Data1;
				ap.outputid = OutputID;
				this.addasyncprintqueue(ap);

				m_OutputPending = true;

				ReleaseQueuemaintenance();

				asyncprint.SetEvent(); 
				
				

			} else {
				WaitTransactionQueueMaintenance(INFINITE);
				lastcommand=Data1;
				lastcommandlen=lastcommand.length();

				transpdata tp = new transpdata();
				tp.Station = Station;
				tp.Data1 = Data1;

				this.addtransprintqueue(tp);

				ReleaseTransactionQueuemaintenance();

			}

		}
		return Result;
	}


	private Sleep sp1;

	private void sleep1(int time) {
		this.sp1 = new Sleep();
		this.sp1.pauseMilliseconds(time);
		this.sp1 = null;
	}

	private Sleep sp5;

	private void sleep5(int time) {
		this.sp5 = new Sleep();
		this.sp5.pauseMilliseconds(time);
		this.sp5 = null;

	}

	private Sleep sp4;

	private void sleep4(int time) {
		this.sp4 = new Sleep();
		this.sp4.pauseMilliseconds(time);
		this.sp4 = null;

	}

	private Sleep sp2;

	private void sleep2(int time) {
		this.sp2 = new Sleep();
		this.sp2.pauseMilliseconds(time);
		this.sp2 = null;

	}

	private Sleep sp3;

	private void sleep3(int time) {
		this.sp3 = new Sleep();
		this.sp3.pauseMilliseconds(time);
		this.sp3 = null;

	}

	private Sleep sp6;

	private void sleep6(int time) {
		this.sp6 = new Sleep();
		this.sp6.pauseMilliseconds(time);
		this.sp6 = null;

	}

	private Sleep sp7;

	private void sleep7(int time) {
		this.sp7 = new Sleep();
		this.sp7.pauseMilliseconds(time);
		this.sp7 = null;
	}

	void clearqueue() {
		prtqueue.clearqueue();
		asyncqueue.clearqueue();
		eventqueue.clearqueue();
	}

	void WaitTransactionQueueMaintenance(int howlong) {
		if (howlong == INFINITE) {
			while (m_TransactionQueueMaintenance) {
				sleep3(WAITMS);
			}

		}

		m_TransactionQueueMaintenance = true;
	}

	boolean m_QueueMaintenance = false;

	void ReleaseTransactionQueuemaintenance() {
		m_TransactionQueueMaintenance = false;
	}

	void WaitQueueMaintenance(int howlong) {
		if (howlong == INFINITE) {
			while (m_QueueMaintenance) {
				sleep2(WAITMS);

			}
		}

		m_QueueMaintenance = true;

	}

	void ReleaseQueuemaintenance() {
		m_QueueMaintenance = false;
	}

	boolean m_eventqueuemaintenance = false;
	boolean waitfinish;
	int directioid;

	void WaitEventQueueMaintenance(int howlong) {
		if (howlong == INFINITE) {
			while (m_eventqueuemaintenance) {
				sleep1(WAITMS);
			}
		}
		m_eventqueuemaintenance = true;

	}

	void ReleaseEventQueuemaintenance() {
		m_eventqueuemaintenance = false;
	}

	int DoTransactionDeQueue(boolean Start) throws JposException {
		int Result = 0;

		if (this.endoftransprintqueue()) {
			return Result;
		}
		if (Start == false) {
			WaitTransactionQueueMaintenance(INFINITE);
			while (true) {

				if (this.endoftransprintqueue()) {
					waitfinish = true;
					if (this.printfinish()) {
						m_OutputID++;
						sendoutputcompleteevent(m_OutputID);
					} else
						Result = 112; // no answer, timeout
					waitfinish = false;

					break;
				}	
			
				transpdata PrintData = gettransprintqueue();
			
				ReleaseTransactionQueuemaintenance();
				
				Result = this.DoPrinting(PrintData.Station, PrintData.Data1, true);
				if (Result != 0) {
					break;
				}

				WaitTransactionQueueMaintenance(INFINITE);

			}

			ReleaseTransactionQueuemaintenance();

			return Result;
		}
		
		return Result;
	}

	int PrinterStatus(int Station) {
		int Result = 0;
		if (s_coveropen) {
			Result = POSPrinterConst.JPOS_EPTR_COVER_OPEN;
		} else {
			switch (Station) {
			case POSPrinterConst.PTR_S_RECEIPT:
				// near end is only a warning; printing goes on
				if (s_nopaper) {
					Result = POSPrinterConst.JPOS_EPTR_REC_EMPTY;
				}
				break;

			}
		}
		return Result;
	}

	public void clearbuffer() {
		byte[] readBuffer = new byte[100];
		int answer = SRW.getcom(readBuffer, 1, 3, 16);

		while (SRW.getcom(readBuffer, 1, 3, 16) == 3) {
			answer = SRW.getcom(readBuffer, 1, 3, 16);
		}

		if (answer == 2) {
			this.processstatus(readBuffer);
		}
	}

	public void directIO(int command, int[] data, Object object)
			throws JposException {

		if (Opened == false) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not opened");
		}

		if (claimed == false) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}

		if ((command == 4) | (command == 5)) {
			this.directioid=command;
			super.directIO(command, data, object);
	
			while (state != JposConst.JPOS_S_IDLE) {
				sleep6(200);
			}
			this.sendbackstatus(0);
			sleep5(20);
			this.clearbuffer();
			statusstop = true;
		
			for (int i = 0; i < 3; i++) {
				this.readid();
				sleep5(200);
				if (this.directioread()){
					i=4;
					statusbyte=0;
				}

			}

				this.sendbackstatus(15);
				sleep5(180);

				statusstop = false;
			
		}

		if (command == 30) {
			byte a[] = new byte[1];
			a[0] = (byte) 0x1e;

			this.sendout1(a);

		}

	}

	private void readid() throws JposException {
		byte a[] = new byte[3];
		a[0] = 0x1d;
		a[1] = 0x49;
		a[2] = 4;

		this.sendout1(a);

	}

	private void realtimegetstatus1() throws JposException {
		byte a[] = new byte[3];
		a[0] = 0x10;
		a[1] = 4;
		a[2] = 1;

		this.sendout1(a);
	}
	
	private void sendprintstop() throws JposException {
		byte a[] = new byte[11];
		a[0] = 0x1d;
		a[1] = 0x28;
		a[2] = 0x48;
		a[3] = 6;
		a[4] = 0;
		a[5] = 0x30;
		a[6] = 0x30;
		a[7] = 0x46;
		a[8] = 0x46;
		a[9] = 0x46;
		a[10] = 0x46;
		

		this.sendout1(a);

	}

	public void issuereadid() throws JposException {
		
		
		
		timer=new Timer();
		timer.schedule(new RemindTask(this), 0, 100);
		readlen=0;
		for (int i = 0; i < 17; i++) {
			readidstr[i] = 0;
		}
		this.readid();

	}
	
	private boolean directioread() {
		int answer = 0;
		byte[] readBuffer = new byte[100];

	
		for (int i = 0; i < 5; i++) {
			answer = SRW.getcom(readBuffer, 1, 3, 16);

			if (answer == 2) {

				this.processstatus(readBuffer);
			}

			
			if (answer == 3) {
				char[] cc = new char[1];
				cc[0] = (char) readBuffer[0];
				
			
				int k=readBuffer[0];
				if (k==4){

				StringBuffer strMessage = new StringBuffer();
				strMessage.append(cc);
				directioobject = strMessage.toString();
				readlen=cc[0];
				
				this.senddirectioevent(directioid, this.readlen,this.directioobject);
				return true;
				}else{
					
				}
			}
		}
		return false;
	}
	
	
	static class RemindTask extends TimerTask {
		
		private final POSPrinterService printer;

		RemindTask(POSPrinterService printer) {
			this.printer = printer;
		}

		public void run() {
		
		}
	}
	
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		super.setDeviceEnabled(deviceEnabled);

		if (deviceEnabled) {

			if (this.s_nopaper) {
				this.dopapernotpresent();
			} else if (this.s_papernearend) {
				this.dopapernearend();
			} else {
				this.dopaperpresent();
			}
			if (this.s_coveropen) {
				this.docoveropen();
			} else {
				this.docoverclose();
			}
		}
	}

	/**
	 * Waits for the printer to answer the end-of-transaction query; false when no answer comes
	 * within 10 s.
	 */
	boolean printfinish() {

		byte[] readBuffer = new byte[100];
		int tries = 0;

		while (this.endofasyncprintqueue() == false) {
			sleep5(100);
		}

		statusstop = true;
		try {
			this.sendprintstop();
		} catch (Exception e) {
			System.out.println("printfinish readid execption");
		}
		while (true) {

			sleep5(20);
			int answer = SRW.getcom(readBuffer, 7, 3, 16);
			if (answer == 3) {
				statusstop = false;
				state = JposConst.JPOS_S_IDLE;
				return true;
			}
			if (++tries > 500) {
				statusstop = false;
				state = JposConst.JPOS_S_IDLE;
				return false;
			}

			if (answer == 2) {
				

				this.processstatus(readBuffer);
			
			}
		}

	}
}
