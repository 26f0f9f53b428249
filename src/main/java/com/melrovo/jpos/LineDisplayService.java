/*
 * Implements a JavaPOS line display service that keeps a text model of the screen in memory and
 * drives a serial display with escape sequences sent through a SimpleWrite port. Text calls write
 * into the working window buffer (slot 0 of windowdata). updateline copies the current viewport
 * into the line grid, and sendscreen compares line against real, the last content sent, and
 * resends only the rows that changed. pushwindow and popwindow swap per-window settings and
 * buffers with the live fields. The my* setters must run before open, and most output calls need
 * the device claimed and enabled. A read-id exchange polls the port on a Timer thread and hands
 * the reply back as a DirectIOEvent.
 */
package com.melrovo.jpos;

import java.util.Timer;
import java.util.TimerTask;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.events.DirectIOEvent;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService17;

/**
 * Claim, enable and callback state (claimed, deviceEnabled, eventCallbacks) come from
 * DeviceService. The read-id fields (actionflag, readlen, readidstr, directioobject, timer) are
 * touched both by caller threads and by the Timer thread that runs RemindTask.
 */
public class LineDisplayService extends DeviceService implements LineDisplayService17 {
    /**
     * Stays 0 until setCharacterSet receives a code it knows; unknown codes leave it unchanged.
     */
    private int characterSet = 0;
    /**
     * Reported as is by getCharacterSetList; setCharacterSet does not consult it and only handles
     * 437, 858 and DISP_CS_ASCII.
     */
    private String characterSetList = "437,858,998";
    private boolean nowcd7220un = false;
    /**
     * Physical display size; open sets the row count from the product name, and the column count
     * stays 20 to match the fixed 20-wide buffers.
     */
    private int deviceRows = 4;
    private int deviceColumns = 20;
    /**
     * Size of the current window; popwindow reloads these, and the text, scroll and cursor code
     * keeps positions below them.
     */
    private int rows = 4;
    private int columns = 20;
    /**
     * Index into the per-window arrays; window 0 covers the whole display and cannot be destroyed.
     */
    private int currentWindow = 0;
    private int cursorColumn = 0;
    private int cursorRow = 0;
    private int capcursorType = LineDisplayConst.DISP_CCT_UNDERLINE;
    private int cursorType = 0;
    private int viewportColumn = 0;
    private int viewportRow = 0;
    private int viewportHeight = 2;
    private int viewportWidth = 20;
    private int windowHeight = 2;
    private int windowWidth = 20;
    /**
     * When true, displayText leaves the cursor after the written text; when false, displayTextAt
     * puts the old position back.
     */
    private boolean cursorUpdate = false;
    private int deviceBrightness = 70;
    private int deviceDescriptors = 0;
    /**
     * Slot 0 plus ten slots (1 to 10) that createWindow can hand out; the 3-D buffers have one
     * more slot, index WINDOWSIZE, that holds window 0's saved buffers.
     */
    public static final int WINDOWSIZE = 11;
    private int deviceWindows = 10;
    private int interCharacterWait = 0;
    private int marqueeFormat = 0;
    private int marqueeRepeatWait = 0;
    private int marqueeType = 0;
    private int marqueeUnitWait = 0;
    private String myProductName = "";
    private String myCOM = "";
    private String myBAUD = "";
    private String myDATAB = "";
    private String myPARITY = "";
    private String myFLOWIN = "";
    private String myFLOWOUT = "";
    private String mySTOP = "";
    /**
     * Null until open creates it; every byte sent to the display and every byte read back goes
     * through it.
     */
    private SimpleWrite SW = null;
    private String temp = "";
    char st1_1[] = { (char) 0x1b, 'Q', 'A' };
    char st1_2[] = { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };
    char st1_3[] = { (char) 0x0D };
    char st2_1[] = { (char) 0x1b, 'Q', 'B' };
    char st2_2[] = { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };
    char st2_3[] = { (char) 0x0D };
    char intemp[] = { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };
    /**
     * Desired content of each physical row and column, filled by updateline; real holds what was
     * last sent, and update compares the two.
     */
    char line[][] = new char[4][20];
    char real[][] = new char[4][20];
    int lineattribute[][] = new int[4][20];
    int realattribute[][] = new int[4][20];
    private int wmarqueetype[] = new int[WINDOWSIZE];
    private int wmarqueeformat[] = new int[WINDOWSIZE];
    private boolean wcursorupdate[] = new boolean[WINDOWSIZE];
    private int wrows[] = new int[WINDOWSIZE];
    private int wcolumns[] = new int[WINDOWSIZE];
    private int wcursortype[] = new int[WINDOWSIZE];
    private int wcurrentrow[] = new int[WINDOWSIZE];
    private int wcurrentcolumn[] = new int[WINDOWSIZE];
    private int wmarqueeunitwait[] = new int[WINDOWSIZE];
    private int wmarqueerepeatwait[] = new int[WINDOWSIZE];
    private int wintercharacterwait[] = new int[WINDOWSIZE];
    /**
     * 1 marks a slot in use and 0 a free one; open leaves only slot 0 in use.
     */
    private int windowstatus[] = new int[WINDOWSIZE];
    private int viewportrow[] = new int[WINDOWSIZE];
    private int viewportcolumn[] = new int[WINDOWSIZE];
    private int viewportheight[] = new int[WINDOWSIZE];
    private int viewportwidth[] = new int[WINDOWSIZE];
    private int windowheight[] = new int[WINDOWSIZE];
    private int windowwidth[] = new int[WINDOWSIZE];
    /**
     * Slot 0 is the working buffer of the current window in window coordinates; slots 1 to 10 hold
     * saved windows and slot WINDOWSIZE holds window 0 while another window is current.
     */
    private char windowdata[][][] = new char[WINDOWSIZE + 1][4][20];
    private char viewportdata[][][] = new char[WINDOWSIZE + 1][4][20];
    private int windowattribute[][][] = new int[WINDOWSIZE + 1][4][20];
    private int viewportattribute[][][] = new int[WINDOWSIZE + 1][4][20];
    private int usedwindows = 0;
    /**
     * Blink rate in milliseconds as the caller gave it; setBlinkRate turns it into device units of
     * 125 ms.
     */
    private int mblinkRate = 1000;
    /**
     * Reply buffer for a read-id exchange; a reply counts as complete only when all 17 bytes are
     * in and the last one is a carriage return.
     */
    private byte[] readidstr = new byte[17];
    /**
     * Bytes collected so far; after a complete reply it is set to the count before the carriage
     * return and sent as the event's data.
     */
    public int readlen;
    public String directioobject;
    private Timer timer;
    /**
     * 1 while a read-id exchange is polling; RemindTask does nothing on a tick while it is 0.
     */
    int actionflag;

//getCap
    public int getCapBlink() throws JposException {
        return 2;
    }

    public int getCapPowerReporting() throws JposException {
        return JposConst.JPOS_PR_NONE;
    }

    public boolean getCapBrightness() throws JposException {
        return false;
    }

    public int getCapCharacterSet() throws JposException {
        return 998;
    }

    public boolean getCapDescriptors() throws JposException {
        return false;
    }

    public boolean getCapHMarquee() throws JposException {
        return false;
    }

    public boolean getCapICharWait() throws JposException {
        return false;
    }

    public boolean getCapVMarquee() throws JposException {
        return false;
    }

    public boolean getCapBlinkRate() throws JposException {
        return false;
    }

    public int getCapCursorType() throws JposException {
        return capcursorType;
    }

    public boolean getCapCustomGlyph() throws JposException {
        return false;
    }

    public int getCapReadBack() throws JposException {
        return 1;
    }

    public int getCapReverse() throws JposException {
        return 2;
    }

    public boolean getCapBitmap() throws JposException {
        return false;
    }

    public boolean getCapMapCharacterSet() throws JposException {
        return false;
    }

    public boolean getCapScreenMode() throws JposException {
        return false;
    }

    /**
     * Fires a DirectIOEvent with command 0, readlen as data and directioobject as object. Any
     * exception is caught and printed, so the Timer thread that calls this keeps running.
     */
    public void dosenddirectioevent(){
    	int command=0;
      DirectIOEvent ed;
      try {
    		 ed = new DirectIOEvent(this,command, readlen, directioobject);	
    		 eventCallbacks.fireDirectIOEvent(ed);
       } catch (Exception e) {
    		  System.out.println("direct io exception");
       }  		
		
    }
    /**
     * Static nested task that reaches the service's fields through owner. issuereadid schedules it
     * to run at once and then every second on the Timer's own thread.
     */
    static class RemindTask extends TimerTask {
    	private final LineDisplayService owner;    	
        RemindTask(LineDisplayService owner) {
    		this.owner = owner;    		
        }

        /**
         * Each tick reads up to 100 bytes and appends them to readidstr. Example: 10 bytes then 7
         * bytes gives readlen 10 and then 17; if byte 16 is 0x0d, the event fires. With 10 then 8
         * bytes, 18 would exceed the buffer, so polling stops with no event.
         */
        public void run() {
        	if(owner.actionflag==1) {
        		byte[] readstr = new byte[100];
                int strlen=0;
                strlen=owner.SW.getcom(readstr);
                if(strlen>0){
                	// Stops the exchange rather than overrun the 17-byte buffer; no event is sent
                	// in this case.
                	if((owner.readlen+strlen)>17){//not good string
                		owner.actionflag=0;
                		owner.timer.cancel();
                	}else{
                		for(int i=0;i<strlen;i++)	{
                			owner.readidstr[i+owner.readlen]=readstr[i];                		  		
                		}
                		owner.readlen=owner.readlen+strlen;
                		// Both tests are always evaluated with &, but index 16 is always inside
                		// the 17-byte buffer.
                		if ((owner.readlen>=17) & (owner.readidstr[16]==0x0d)){
                			//complete id string received, terminated by CR
                			char[] temp1 = new char[owner.readlen];
          
                			// Copies every byte except the trailing carriage return into temp1.
                			for(int i=0;i<owner.readlen-1;i++)	{
                				temp1[i]=(char)owner.readidstr[i];
                			}
                			owner.readlen=owner.readlen-1;
                			//send as direct io event
                			StringBuffer strMessage = new StringBuffer();
                			strMessage.append(temp1);
                			owner.directioobject=strMessage.toString();            			
                			// Clears the flag and cancels the timer before firing the event, so a
                			// later tick cannot deliver the same reply twice.
                			owner.actionflag=0;
                    		owner.timer.cancel();
                    		owner.dosenddirectioevent();
                		}
                	}
                	
                }
        	}
        }

    }
    /**
     * Starts a read-id exchange and returns at once; the reply comes back later as a
     * DirectIOEvent. A cancelled java.util.Timer cannot schedule again, so a new Timer is made
     * each time.
     */
    public void issuereadid() throws JposException{
    	actionflag=1;
    	// an earlier exchange that is still polling stops first
    	if (timer != null)
    		timer.cancel();
    	timer = new Timer();
    	timer.schedule(new RemindTask(this), 0, 1000);
    	// Resets the collection state so the new reply does not append to bytes left from an
    	// earlier exchange.
    	readlen=0;
    	for(int i=0;i<17;i++)	{
    		readidstr[i]=0;
    	}
    	//the timer task collects the reply
    	readid();
    }
    /**
     * Enabling or disabling both need a prior claim; the base class then records the new state.
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        if (claimed == false) {
            throw new JposException(JposConst.JPOS_E_FAILURE, " Not claim  LineDisplay");
        }
        super.setDeviceEnabled(deviceEnabled);
    }

//Power
    public int getPowerNotify() throws JposException {
        return JposConst.JPOS_PN_DISABLED;
    }

    /**
     * The value is ignored; getPowerNotify always reports notification disabled.
     */
    public void setPowerNotify(int powerNotify) throws JposException {
    }

    public int getPowerState() throws JposException {
        return JposConst.JPOS_PS_UNKNOWN;
    }

    public int getCharacterSet() throws JposException {
        return characterSet;
    }

    /**
     * Needs the device claimed and enabled. 437 and DISP_CS_ASCII send the same sequence. Example:
     * 1252 matches no case, so data stays empty, SW.send gets an empty string, and the stored
     * character set keeps its old value.
     */
    public void setCharacterSet(int characterSet) throws JposException {
    	// claimed & deviceEnabled is false if either flag is false, so one check covers both.
    	if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }
        String data = "";
        switch (characterSet) {
        case 437:
            data = (char) 0x1b + "cA";
            break;
        case 858:
            data = (char) 0x1b + "cP";
            break;
        case LineDisplayConst.DISP_CS_ASCII:
            data = (char) 0x1b + "cA";
            break;
       }
        SW.send(data, myCOM);
        if (data.length() > 0)
            this.characterSet = characterSet;
    }

/**
 *
 * @return String
 * @throws JposException
 */
    public String getCharacterSetList() throws JposException {
        return characterSetList;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getColumns() throws JposException {
        return columns;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getCurrentWindow() throws JposException {
    	if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }
        return currentWindow;
    }

/**
 *
 * @param ccurrentWindow int
 * @throws JposException
 */
    public void setCurrentWindow(int ccurrentWindow) throws JposException {
    	// Saves the live state into the old window's slot and loads the new one. Nothing is sent
    	// to the display; refreshWindow does the redraw.
    	if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }
        // Accepts indexes up to deviceWindows (10); the slot must also be marked in use.
        if (ccurrentWindow>deviceWindows){
            throw new JposException(JposConst.JPOS_E_FAILURE,"Window Bigger than Device Window");
        }
        if (windowstatus[ccurrentWindow]==0){
            throw new JposException(JposConst.JPOS_E_FAILURE,"No Such Window ");
        }
        pushwindow(currentWindow);
        currentWindow = ccurrentWindow;
        popwindow(currentWindow);
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getCursorColumn() throws JposException {
        return cursorColumn;
    }

    /**
     * Works in window coordinates plus the viewport offset. When cursorType is nonzero, the cursor
     * is hidden if it falls outside the window or the device. The position is then sent 1-based:
     * cursorColumn 3, viewportColumn 5, cursorRow 0, viewportRow 1 gives bytes 9 and 2.
     */
    private void setCursor() throws JposException {
    	if(cursorType!=0) {
    		if((cursorRow>=rows)|(cursorColumn>=columns)|(cursorColumn+viewportColumn>=deviceColumns)|(cursorRow+viewportRow>=deviceRows))
    		   disablecursor();
    		else
    			enablecursor();
    	}
    	
    	byte[] cc = new byte[4];
    	cc[0]=0x1b;
    	cc[1]=0x6c;
    	cc[2]=(byte) (cursorColumn+1+viewportColumn);
    	cc[3]=(byte) (cursorRow+1+viewportRow);
    	SW.send(cc,myCOM);
    	
    }
    
    /**
     * Takes 0-based device coordinates, x being the column, and sends them 1-based with no
     * viewport offset, using the same command as setCursor.
     */
    private void gotoxy(int x,int y) throws JposException {
    	byte[] cc = new byte[4];
    	cc[0]=0x1b;
    	cc[1]=0x6c;
    	cc[2]=(byte) (x+1);
    	cc[3]=(byte) (y+1);
    	SW.send(cc,myCOM);
    }
    /**
     * Sends nothing when open has set the nowcd7220un flag; setreverse and setblinkrate follow the
     * same rule.
     */
    private void setblink(int x) throws JposException {
    	byte[] cc = new byte[3];
    	cc[0]=0x1b;
    	cc[1]=0x42;
    	cc[2]=(byte) x;
    	if (nowcd7220un==false){
    	  SW.send(cc,myCOM);
    	}
    	
    }
    private void setreverse(int x) throws JposException {
    	byte[] cc = new byte[3];
    	cc[0]=0x1b;
    	cc[1]=0x52;
    	cc[2]=(byte) x;
    	if (nowcd7220un==false){
    	  SW.send(cc,myCOM);
    	}
    }

    private void setblinkrate(int x) throws JposException {
    	byte[] cc = new byte[3];
    	cc[0]=0x1b;
    	cc[1]=0x48;
    	cc[2]=(byte) x;
    	if (nowcd7220un==false){
    	  SW.send(cc,myCOM);
    	}
    }
    
    /**
     * Sends the request whose reply RemindTask collects; it is skipped under the same flag as the
     * attribute commands.
     */
    private void readid() throws JposException {
    	byte[] cc = new byte[2];
    	cc[0]=0x1b;
    	cc[1]=0x53;
    	if (nowcd7220un==false){
      	  SW.send(cc,myCOM);
      	}
    }        
    /**
     *
     * @param cursorColum int
     * @throws JposException
     */
    public void setCursorColumn(int cursorColum) throws JposException {
        // Only an upper bound against the current window width is checked, and there is no claim
        // check. The new position is sent to the display at once.
        if (cursorColum >= columns){
            throw new JposException(JposConst.JPOS_E_FAILURE,"Bigger then Windows Column");
        }
        cursorColumn = cursorColum;
     setCursor();
    }

    /**
     *
     * @return int
     * @throws JposException
     */
    public int getCursorRow() throws JposException {
        return cursorRow;
    }

    /**
     *
     * @param cursoRow int
     * @throws JposException
     */
    public void setCursorRow(int cursoRow) throws JposException {
        // Same rules as setCursorColumn, checked against the current window height.
        if (cursoRow >= rows){
            throw new JposException(JposConst.JPOS_E_FAILURE,"Bigger then Windows Row");
        }
        cursorRow = cursoRow;
        setCursor();
    }

    /**
     *
     * @return boolean
     * @throws JposException
     */
    public boolean getCursorUpdate() throws JposException {
        return cursorUpdate;
    }

    /**
     *
     * @param Cursor1 boolean
     * @throws JposException
     */
    public void setCursorUpdate(boolean Cursor1) throws JposException {
        // Only the flag is stored; it takes effect on the next displayText or displayTextAt.
        cursorUpdate = Cursor1;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getDeviceBrightness() throws JposException {
    	if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }
        return deviceBrightness;
    }
    
    private void clearScreen() throws JposException {
    	byte[] cc = new byte[1];
    	cc[0]=0x0c;
    	
    	SW.send(cc,myCOM);
    }
    
/**
 *
 * @param deviceBrightness int
 * @throws JposException
 */
    public void setDeviceBrightness(int deviceBrightness) throws JposException {
        // The device has two levels. Requests of 70 or below send level 3 and higher ones send
        // level 4, while the stored property keeps the exact number: 50 sends 3 and
        // getDeviceBrightness then returns 50.
        if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }
        
        byte[] cc = new byte[3];
        if (deviceBrightness <= 70){
        	cc[0]=0x1b;
        	cc[1]=0x2a;
        	cc[2]=0x03;
        	SW.send(cc,myCOM);
        	}else if (deviceBrightness > 70){ 
        	cc[0]=0x1b;
          	cc[1]=0x2a;
        	cc[2]=0x04;
        	SW.send(cc,myCOM);
        	}        
        this.deviceBrightness = deviceBrightness;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getDeviceColumns() throws JposException {
        return deviceColumns;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getDeviceDescriptors() throws JposException {
        if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }
        return deviceDescriptors;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getDeviceRows() throws JposException {
        return deviceRows;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getDeviceWindows() throws JposException {
        return deviceWindows;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getInterCharacterWait() throws JposException {
        return interCharacterWait;
    }

/**
 *
 * @param interCharacterWait int
 * @throws JposException
 */
    public void setInterCharacterWait(int interCharacterWait) throws JposException {
    	//not support
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getMarqueeFormat() throws JposException {
        // The marquee getters and setters all throw JPOS_E_ILLEGAL, so marqueeType keeps its
        // default of 0, which scrollText depends on.
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                                new StringBuffer().append("MarqeeType is not supported by the com.").
                                append(myCOM).append(".jpos.LineDisplayService").toString());
    }

/**
 *
 * @param marqueeFormat int
 * @throws JposException
 */
    public void setMarqueeFormat(int marqueeFormat) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                new StringBuffer().append("MarqeeType is not supported by the com.").
                append(myCOM).append(".jpos.LineDisplayService").toString());
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getMarqueeRepeatWait() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                new StringBuffer().append("MarqeeType is not supported by the com.").
                append(myCOM).append(".jpos.LineDisplayService").toString());
    }

/**
 *
 * @param marqueeRepeatWait int
 * @throws JposException
 */
    public void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                new StringBuffer().append("MarqeeType is not supported by the com.").
                append(myCOM).append(".jpos.LineDisplayService").toString());
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getMarqueeType() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                new StringBuffer().append("MarqeeType is not supported by the com.").
                append(myCOM).append(".jpos.LineDisplayService").toString());
    }

/**
 *
 * @param marqueeType int
 * @throws JposException
 */
    public void setMarqueeType(int marqueeType) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                new StringBuffer().append("MarqeeType is not supported by the com.").
                append(myCOM).append(".jpos.LineDisplayService").toString());
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getMarqueeUnitWait() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                new StringBuffer().append("MarqeeUnitWait is not supported by the com.").
                append(myCOM).append(".jpos.LineDisplayService").toString());
    }

/**
 *
 * @param marqueeUnitWait int
 * @throws JposException
 */
    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                new StringBuffer().append("MarqeeUnitWait is not supported by the com.").
                append(myCOM).append(".jpos.LineDisplayService").toString());
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getRows() throws JposException {
        return rows;
    }

    /**
     * Whatever the command, the base class handles it first and then a read-id exchange starts.
     * The reply comes back later as a DirectIOEvent, not through data or object.
     */
    public void directIO(int command, int[] data, Object object) throws JposException {
 	    super.directIO(command, data, object);
       	issuereadid();
    }

    public void defineGlyph(int glyphCode, byte[] glyph) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not Supported");
    }

    public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not Supported");
    }

/**
 *
 * @return boolean
 * @throws JposException
 */
    public boolean getMapCharacterSet() throws JposException{
        return false;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getMaximumX() throws JposException {
        return 0;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getMaximumY() throws JposException {
        return 0;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getScreenMode() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not Supported");
    }

/**
 *
 * @return String
 * @throws JposException
 */
    public String getScreenModeList() throws JposException {
    	throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not Supported");
    }

    public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not Supported");
    }

/**
 *
 * @param mapCharacterSet boolean
 * @throws JposException
 */
    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not Supported");
    }

/**
 *
 * @param screenMode int
 * @throws JposException
 */
    public void setScreenMode(int screenMode) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not Supported");
    }

    /**
     * Needs myPN and the myRS* setters first, because the port settings and product name are read
     * here. The base open runs before the port is opened, and a failed port open throws.
     */
    public void open(String logicalName, EventCallbacks cb) throws JposException {
    	int who=0;
    	
    	// For this product name, who is 1 in SW.open and the flag is set that suppresses the
    	// blink, reverse, blink-rate and read-id commands.
    	if (myProductName.equals("CD7220UN"))	{
    	  who=1;
    	  nowcd7220un=true;
    	}
    	super.open(logicalName, myProductName, cb);
        SW = new SimpleWrite().create(logicalName);
        if (SW.open(logicalName, myCOM, myBAUD, myDATAB, myPARITY, mySTOP, myFLOWIN, myFLOWOUT,who) == false)
            throw new JposException(JposConst.JPOS_E_FAILURE, "Could not create LineDisplay");
    	cursorRow=0;
    	cursorColumn=0;
    	// The product name picks the row count: one name gives 4 rows, two others give 2 rows, and
    	// any other name throws.
    	if(myProductName.equals("CD6420"))	{
    	   deviceRows=4;
    	   rows=4;
    	   windowHeight=4;
    	   viewportHeight=4;
        }
        else if(myProductName.equals("CD7220")|myProductName.equals("CD7220UN"))	{
        	deviceRows=2;
        	rows=2;
         	windowHeight=2;
        	viewportHeight=2;
        }
       else   {
       	 throw new JposException(JposConst.JPOS_E_FAILURE, "Unknow Product Name ");
       }
        
    	// Marks every window slot free but window 0, the whole display, which is always there.
    	for (int i=0;i<WINDOWSIZE;i++){
    		windowstatus[i]=(i==0)?1:0;
    	}
    	// Starts with the cursor hidden. cursorUpdate true makes displayText advance the cursor by
    	// default.
    	disablecursor();
        cursorUpdate=true;
    }

    /**
     * A second claim waits up to timeout milliseconds on this object's monitor and then claims
     * anyway.
     */
    public synchronized void claim(int timeout) throws JposException {
        if (claimed) {
            try {
                wait(timeout);
            } catch (InterruptedException _e) {
                throw new JposException(JposConst.JPOS_E_FAILURE, "Device has already claimed.");
            }
        }
        claimed = true;
    }

/**
 *
 * @throws JposException
 */
    public void close() throws JposException {
        // Refuses only when the device is both claimed and enabled; in any other state, close goes
        // ahead.
        if ((claimed & deviceEnabled) == true) {
            //claim or enable
            throw new JposException(JposConst.JPOS_E_FAILURE, "claimed or enabled LineDisplay");
        }
        super.close();
        // a read-id exchange still waiting for its reply stops polling
        if (timer != null)
            timer.cancel();
        //close
        SW.close();
    }

    /**
     * Sends carriage return then line feed straight to the port, bypassing the screen model.
     */
    public void sendcrlf() throws JposException {
    	byte[] cc = new byte[2];
    	cc[0]=0x0d;
    	cc[1]=0x0a;
    	SW.send(cc,myCOM);	
    }
    
    /**
     * Last attribute sent to the device, kept across sendline calls so blink and reverse commands
     * go out only when a cell's attribute differs. clearText sets it to 999, which matches no
     * cell, so the next redraw sends the attribute again.
     */
    int nowattribute=0; 
    /**
     * Writes the 20 cells of one physical row from line, not real, so callers run update first.
     * Each char is cast to a byte, so only its low 8 bits are sent. An attribute outside the four
     * known values still updates nowattribute but sends no command.
     */
    public void sendline(int row) throws JposException {  
    	//move to the start of the row
    	gotoxy(0,row);
    	byte[] ll = new byte[1];
    	for (int i=0;i<20;i++){
    		ll[0]=(byte) line[row][i];
    		if (nowattribute!=lineattribute[row][i]){
    		   nowattribute=lineattribute[row][i];
               switch (nowattribute){
               case LineDisplayConst.DISP_DT_NORMAL:
            	   setblink(0);
            	   setreverse(0);
            	   break;
               case LineDisplayConst.DISP_DT_BLINK:
            	   setblink(1);
            	   setreverse(0);
            	   break;
               case LineDisplayConst.DISP_DT_REVERSE:
            	   setblink(0);
            	   setreverse(1);
            	   break;
               case LineDisplayConst.DISP_DT_BLINK_REVERSE:
            	   setblink(1);
            	   setreverse(1);
            	   break;
               default:
            	   break;
               }
    		}  
    		SW.send(ll,myCOM);
    	}
    	
    }

    /**
     * Copies every differing cell of row r from line into real and reports whether any cell
     * differed. Example: only column 5 changed, so it returns true and real's row then matches
     * line.
     */
    public boolean update(int r){
    	boolean answer=false;
    	for (int i=0;i<deviceColumns;i++){
    		if((line[r][i]!=real[r][i])|(lineattribute[r][i]!=realattribute[r][i])){
    			 answer=true;
    	    	 real[r][i]=line[r][i];
    	    	 realattribute[r][i]=lineattribute[r][i];
    		}
    	}
    	return answer;
    }
    
    /**
     * With job 1, every row is synced and resent. With job 0, only rows that update reports as
     * changed are resent. The cursor is hidden while rows are written, then setCursor puts it back
     * in place. Example: job 0 with only row 1 changed sends one move and 20 bytes.
     */
    public void sendscreen(int job) throws JposException {
     gotoxy(0,0);
     disablecursor();
    //check diff
     for (int i=0;i<deviceRows;i++){
    	//compare with line/lineattribute
    	 if (job==1){
    		 update(i);
    		 sendline(i);
    	 } else if ((update(i)==true) & (job==0) ){
    		 sendline(i);
    	 }
     }         
     setCursor();
    }

    /**
     * Shifts the working window up one row within rows by columns and blanks the last row with
     * attribute 0. displayText calls it when text runs past the last row.
     */
    public void moveup(){
    	for (int l=0;l<rows-1;l++){
          	for (int k=0;k<columns;k++){
        		windowdata[0][l][k] = windowdata[0][l+1][k];
        		windowattribute[0][l][k] = windowattribute[0][l+1][k];
        	}
        }
       	for (int k=0;k<columns;k++){
        		windowdata[0][rows-1][k] = ' ';
        		windowattribute[0][rows-1][k] = 0;
       	}
        return ;
    }

    /**
     * Copies the top-left viewportHeight by viewportWidth cells of the working window into line at
     * the viewport's offset. Example: a viewport at row 1, column 5, 1 high and 10 wide puts
     * window cells [0][0..9] into line[1][5..14].
     */
    public void updateline(){
    	for (int i = 0; i < viewportHeight; i++) {
            for (int j = 0; j < viewportWidth; j++) {
            	line[viewportRow + i][viewportColumn + j]=windowdata[0][i][j];
            	lineattribute[viewportRow + i][viewportColumn + j]=windowattribute[0][i][j];
            }
        }
    	
    }
    
    /**
     * Writes at the cursor in window coordinates and wraps to the next row at columns, scrolling
     * up when more text remains below the last row. Example: 20 columns, cursor at row 0 column
     * 15, 10 characters: 5 land in columns 15 to 19, 5 in row 1 columns 0 to 4, and the cursor
     * ends at row 1 column 5.
     */
    public void displayText(String data, int attribute) throws JposException {
        if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }
        char[] stnew=data.toCharArray();
        
        //添加到现在的screen
        
        int cc=cursorColumn;
        int cr = cursorRow;
        int count=0;
        //第一行要显示东西，先把屏幕向上翻一格
        if (cr>=rows){
            cr--;	//换到最后一行，并且要往上翻一格
            moveup();
        }
        cc=cc+data.length();
        int cc2=cursorColumn;
        if (cc>=columns)//需要跨到后一格的时候
        {
           	//先写完这一行
                while (cc>=columns) {
                	for (int k=cc2; k<columns; k++){
                		windowdata[0][cr][k] = stnew[count];
                		windowattribute[0][cr][k] = attribute;
                		count++;
                	}
                    //下一格
                    cr++;
                    cc=cc-columns;
                    cc2=0;
                    // Scrolls only when characters remain. Example: 2 rows, cursor at row 1 column
                    // 10, 10 characters: the row fills exactly, cr becomes 2 and cc 0, and there
                    // is no scroll yet. The next call then scrolls first.
                    if((cr>=rows) & (cc >0)){
                    	moveup();
                    	cr=rows-1;
                    }
        	}
            
        }
        //添加到最后一格
        for (int k=cc2; k<cc; k++){
    		windowdata[0][cr][k] = stnew[count];
    		windowattribute[0][cr][k] = attribute;
    		count++;
    	}
        // Moves the window text into line, then sends only the rows that changed.
        updateline();
        if (cursorUpdate == true) {
        	cursorColumn = cc;
        	cursorRow = cr;
        }
        sendscreen(0);
    }
/**
 *
 * @throws JposException
 */
    public void clearDescriptors()	throws JposException
    {
        //not support
    }

    /**
     * Blanks the working window with attribute 0, puts the cursor at the window's top-left, and
     * forces a full redraw with sendscreen(1).
     */
    public void clearText()	throws JposException
    {
        if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }
        temp="";
        cursorColumn=cursorRow=0;
        for (int i = 0; i < rows; i++) {
    		for (int k=0;k<columns;k++){
    			windowdata[0][i][k]=' ';
    			windowattribute[0][i][k] = 0;
    		}
        }
        nowattribute=999;
        updateline();
        sendscreen(1);
        return;
    }

    /**
     * Stores the product name that open uses to pick the display layout; it must be set before
     * open, like the myRS* port setters below.
     */
    public void myPN(String e) throws JposException
    {
    	myProductName=e;
    }
    
    public void myRS(String e) throws JposException
    {
    	myCOM=e;
    }
    public void myRSdatab(String e) throws JposException
    {
    	myDATAB=e;
    }
    public void myRSbaud(String e) throws JposException
    {
    	myBAUD=e;
    }
    /**
     * Maps the flow-control choice to separate in and out values. "Xon/Xoff" gives "Xon/Xoff In"
     * and "Xon/Xoff Out", "Hardware" gives "RTS/CTS In" and "RTS/CTS Out", and any other text is
     * used as is for both.
     */
    public void myRSflow(String e) throws JposException
    {
       	if(e.equals("Xon/Xoff"))   {
    		myFLOWIN=e+" In";
    		myFLOWOUT=e+" Out";
    	} else if(e.equals("Hardware"))   {
    		myFLOWIN="RTS/CTS In";
    		myFLOWOUT="RTS/CTS Out";
    	}else {//none
    		myFLOWIN=e;
    		myFLOWOUT=e;
    	}
    }
    public void myRSstop(String e) throws JposException
    {
    	mySTOP=e;
    }
    public void myRSparity(String e) throws JposException
    {
    	myPARITY=e;
    }
    
    /**
     * Saves the live window settings and window 0's buffers into slot i; slot 0 is the working
     * copy for whichever window is current, so window 0's own buffers are kept in the spare slot
     * WINDOWSIZE.
     */
    public void pushwindow(int i)
    {//backup
		int s = (i == 0) ? WINDOWSIZE : i;
		viewportrow[i]=viewportRow;
		viewportcolumn[i]=viewportColumn;
		viewportheight[i]=viewportHeight;
		viewportwidth[i]=viewportWidth;
		windowheight[i]=windowHeight;
		windowwidth[i]=windowWidth;
		wmarqueetype[i]=marqueeType;
		wmarqueeunitwait[i]=marqueeUnitWait;
		wmarqueeformat[i]=marqueeFormat;
		wcursorupdate[i]=cursorUpdate;
		wrows[i]=rows;
		wcolumns[i]=columns;
		wcursortype[i]=cursorType;
		wcurrentrow[i]=cursorRow;
		wcurrentcolumn[i]=cursorColumn;
		wmarqueerepeatwait[i]=marqueeRepeatWait;
		wintercharacterwait[i]=interCharacterWait;
        // Copies the full 4 by 20 buffers whatever the window size, so every cell of the slot is
        // replaced.
        for (int j=0;j<4;j++){
          for (int k=0;k<20;k++){
    		windowdata[s][j][k]=windowdata[0][j][k];
    		viewportdata[s][j][k]=viewportdata[0][j][k];
    		windowattribute[s][j][k]=windowattribute[0][j][k];
    		viewportattribute[s][j][k]=viewportattribute[0][j][k];
          }
        }
    }
    
    /**
     * Reverse of pushwindow. It loads window i's settings into the live fields and its buffers
     * into slot 0 (from slot WINDOWSIZE for window 0). Nothing is sent to the display.
     */
    public void popwindow(int i)
    {//revert
		int s = (i == 0) ? WINDOWSIZE : i;
		viewportRow=viewportrow[i];
		viewportColumn=viewportcolumn[i];
		viewportHeight=viewportheight[i];
		viewportWidth=viewportwidth[i];	
		windowHeight=windowheight[i];
		windowWidth=windowwidth[i];
		marqueeType=wmarqueetype[i];
		marqueeUnitWait=wmarqueeunitwait[i];
		marqueeFormat=wmarqueeformat[i];
		cursorUpdate=wcursorupdate[i];
		rows=wrows[i];
		columns=wcolumns[i];
		cursorType=wcursortype[i];
		cursorRow=wcurrentrow[i];
		cursorColumn=wcurrentcolumn[i];
		marqueeRepeatWait=wmarqueerepeatwait[i];
		interCharacterWait=wintercharacterwait[i];
        for (int j=0;j<4;j++){
          for (int k=0;k<20;k++){
    		windowdata[0][j][k]=windowdata[s][j][k];
    		viewportdata[0][j][k]=viewportdata[s][j][k];
    		windowattribute[0][j][k]=windowattribute[s][j][k];
    		viewportattribute[0][j][k]=viewportattribute[s][j][k];
          }
        }
    }
    
    /**
     * Takes the lowest free slot from 1 to 10 and makes it current. The arguments are checked only
     * once a free slot is found, so with every slot in use the error is "No Windows Available"
     * even for bad sizes. Example on a 2 by 20 display: (1,0,1,20,1,20) passes, because 1+1 <= 2
     * and 0+20 <= 20.
     */
    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth)
		throws JposException 
		{
		if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"claimed or enabled LineDisplay");
        }
		int find=0;
		for (int i=1;i<WINDOWSIZE;i++){
			// find stops later free slots from being taken, though the loop still runs to the end.
			if ((find==0) & (windowstatus[i]==0)){
			//if not in size	    
			if (viewportRow >= deviceRows)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Bad viewportRow !! ");

			if (viewportColumn >= deviceColumns)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Bad viewportColumn !! ");

			if (viewportRow+viewportHeight>deviceRows)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Bad viewport Height !! ");

			if (viewportColumn+viewportWidth>deviceColumns)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Bad viewport Width  !! ");

			if (windowHeight>deviceRows)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Bad Window Height !! ");

			if (windowWidth>deviceColumns)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Bad Window Width !! ");

			if (viewportHeight>windowHeight)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Bad Windows !! ");

			if (viewportWidth>windowWidth)
				throw new JposException(JposConst.JPOS_E_FAILURE,"Bad Windows !! ");
			find=1;
			//copy new window size
			viewportrow[i]=viewportRow;
			viewportcolumn[i]=viewportColumn;
			viewportheight[i]=viewportHeight;
			viewportwidth[i]=viewportWidth;
			windowheight[i]=windowHeight;
			windowwidth[i]=windowWidth;
			for (int j=0;j<4;j++){
				for (int k=0;k<20;k++){
					windowdata[i][j][k]=' ';
					viewportdata[i][j][k]=' ';
					windowattribute[i][j][k]=0;
					viewportattribute[i][j][k]=0;
				}
			}
			//copy default
			wmarqueetype[i]=0;
			wmarqueeunitwait[i]=0;
			wmarqueeformat[i]=0;
			// A new window starts with cursor updating on, its rows and columns equal to the
			// window size, and the cursor at 0,0.
			wcursorupdate[i]=true;
			wrows[i]=windowHeight;
			wcolumns[i]=windowWidth;
			wcursortype[i]=0;
			wcurrentrow[i]=0;
			wcurrentcolumn[i]=0;
			wmarqueerepeatwait[i]=0;
			wintercharacterwait[i]=0;
			
			// Saves the old current window before currentWindow changes, so its state can be
			// restored later.
			pushwindow(currentWindow);
			 currentWindow=i;
			 windowstatus[currentWindow]=1;
			 // gotoxy takes the column first, so this places the device cursor at the viewport's
			 // top-left corner.
			 gotoxy(viewportColumn,viewportRow);
			 popwindow(i);
			}
		}
		if (find==0){
			throw new JposException(JposConst.JPOS_E_FAILURE,"No Windows Available !! ");
		}
		return;
    }

    /**
     * Frees the current slot and loads window 0's saved state; the destroyed window's state is not
     * saved. Nothing is redrawn until a later display call.
     */
    public void destroyWindow() throws JposException
    {
		if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"claimed or enabled LineDisplay");
        }
    	//destroy current windows
		if (currentWindow==0){
			throw new JposException(JposConst.JPOS_E_FAILURE,"Windows 0 Can't be destroy");
		}
		windowstatus[currentWindow]=0;
		currentWindow=0;
		popwindow(0);
		return;
    }

    /**
     * Moves the cursor to row and column in window coordinates and writes there with displayText.
     * With cursorUpdate false, the old position is put back afterwards; with it true, the cursor
     * stays after the text.
     */
    public void displayTextAt(int row, int column, String data, int attribute) throws JposException
    {
		if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }

		int tmpcolumn=cursorColumn;
		int tmprow=cursorRow;
		
		cursorColumn=column;
		cursorRow=row;
		displayText(data,attribute);
		if (cursorUpdate == false) {
        	cursorColumn = tmpcolumn;
        	cursorRow = tmprow;
        }		
       return;
    }

    /**
     * Makes the given window current and then redraws its viewport, sending only the rows whose
     * content changed.
     */
    public void refreshWindow(int window) throws JposException
    {
        if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }
		if (window>deviceWindows){
			throw new JposException(JposConst.JPOS_E_FAILURE,"Bigger than Device Window ");
		}
		if (windowstatus[window]==0){
			throw new JposException(JposConst.JPOS_E_FAILURE,"No Such Window ");
		}
		
		pushwindow(currentWindow);
		currentWindow = window;
		popwindow(currentWindow);	
		updateline();
		sendscreen(0);
		return;
	}    

    /**
     * Shifts the whole working window by units cells in the given direction, then redraws changed
     * rows. Cells emptied by the shift get attribute 0x20, not the 0 used by moveup. Example: 4
     * columns, "ABCD", DISP_ST_LEFT with 2 units gives "CD" followed by two blanks. An unknown
     * direction only redraws.
     */
    public void scrollText(int direction, int units) throws JposException
    {
        if ((claimed & deviceEnabled) == false) {
            //No Claim
            throw new JposException(JposConst.JPOS_E_FAILURE,"Could not claim or not enable LineDisplay");
        }
        // Both values are read from window settings; | evaluates each side, and either one being
        // set rejects the call.
        if (marqueeType != LineDisplayConst.DISP_MT_NONE |
                interCharacterWait != 0){
          throw new JposException(JposConst.JPOS_E_FAILURE,"Not Immediate mode");
        }
        switch(direction){
        case LineDisplayConst.DISP_ST_UP:
        	for (int k=0;k<units;k++){
            	for (int i=0;i<rows-1;i++){
                	for (int j=0;j<columns;j++){
                		windowdata[0][i][j] = windowdata[0][i+1][j];
                		windowattribute[0][i][j] = windowattribute[0][i+1][j];
                	}
                }
               	for (int i=0;i<columns;i++){
                		windowdata[0][rows-1][i] = ' ';
                		windowattribute[0][rows-1][i] = 0x20;
               	}
        	}
        	break;
        case LineDisplayConst.DISP_ST_DOWN:
           	for (int k=0;k<units;k++){
            	for (int i=rows-1;i>0;i--){
                	for (int j=0;j<columns;j++){
                		windowdata[0][i][j] = windowdata[0][i-1][j];
                		windowattribute[0][i][j] = windowattribute[0][i-1][j];
                	}
                }
               	for (int i=0;i<columns;i++){
                		windowdata[0][0][i] = ' ';
                		windowattribute[0][0][i] = 0x20;
               	}
              	
        	}
        	break;
        case LineDisplayConst.DISP_ST_LEFT:
        	for (int k=0;k<units;k++){
        		for (int i=0;i<rows;i++){
        			int j;
                	for (j=0;j<columns-1;j++){
                		windowdata[0][i][j] = windowdata[0][i][j+1];
                		windowattribute[0][i][j] = windowattribute[0][i][j+1];
                	}
                	windowdata[0][i][j] = ' ';
                	windowattribute[0][i][j] = 0x20;
                }
        	}
        	break;
        case LineDisplayConst.DISP_ST_RIGHT:
        	for (int k=0;k<units;k++){
        		for (int i=0;i<rows;i++){
        			int j;
                	for (j=columns-1;j>0;j--){
                		windowdata[0][i][j] = windowdata[0][i][j-1];
                		windowattribute[0][i][j] = windowattribute[0][i][j-1];
                	}
                	windowdata[0][i][j] = ' ';
                	windowattribute[0][i][j] = 0x20;
                }
        	}
        	break;
        
        }
		updateline();
		sendscreen(0);
       return;
    }

    public void setDescriptor(int descriptor, int attribute) throws JposException
    {
        //not support
    }
/**
 *
 * @return int
 * @throws JposException
 */
    public int getBlinkRate() throws JposException {
        return mblinkRate;
    }

/**
 *
 * @param blinkRate int
 * @throws JposException
 */
    public void setBlinkRate(int blinkRate) throws JposException {
  	// br is the rate in 125 ms units, rounded down. Example: 1000 gives 8, 5000 gives 40 and is
  	// accepted, 5125 gives 41 and throws. Below 125 ms, br is 0 and is raised to 1 before sending.
  	mblinkRate=blinkRate;
  	  int br=mblinkRate/125;
  	  if (br>40){
  		  throw new JposException(JposConst.JPOS_E_FAILURE,"Too Big blink Rate");
  	  }
      	byte[] cc = new byte[3];
      	cc[0]=0x1b;
      	cc[1]=0x48;
      	if(br==0) br=1;
      	cc[2]=(byte) br;
      	SW.send(cc,myCOM);
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getCursorType() throws JposException {
        return cursorType;
    }

    /**
     * Sends the same three bytes that setCursorType sends for DISP_CT_UNDERLINE, without changing
     * cursorType.
     */
    public void enablecursor(){
    	
    	byte[] cc = new byte[3];
      	cc[0]=0x1b;
    	cc[1]=0x5f;
    	cc[2]=(byte) 0x01;
    	
    	SW.send(cc,myCOM);
    }

    /**
     * Sends the same three bytes that setCursorType sends for DISP_CT_NONE, without changing
     * cursorType.
     */
    public void disablecursor(){
    	
    	byte[] cc = new byte[3];
      	cc[0]=0x1b;
    	cc[1]=0x5f;
    	cc[2]=(byte) 0x00;
    	
    	SW.send(cc,myCOM);
    }
    
    /**
     * capcursorType is fixed at DISP_CCT_UNDERLINE, so only DISP_CT_NONE and DISP_CT_UNDERLINE are
     * accepted. The stored type later decides whether setCursor shows or hides the cursor.
     */
    public void setCursorType(int scursorType) throws JposException {
    	if(capcursorType==LineDisplayConst.DISP_CCT_NONE){
    		throw new JposException(JposConst.JPOS_E_FAILURE,"No Cursor Type Capibility ");  		
    	}

    	byte[] cc = new byte[3];
      	cc[0]=0x1b;
      	cc[1]=0x5f;
      	switch (scursorType){
      			    case LineDisplayConst.DISP_CT_NONE:
      			  cc[2]=(byte) 0x00;
      			  break;
      			    case LineDisplayConst.DISP_CT_UNDERLINE:
      			  cc[2]=(byte) 0x01;
      			  break;
      			    default:
      			  throw new JposException(JposConst.JPOS_E_FAILURE,"No Such Cursor Type Support "); 			
      	}
      	SW.send(cc,myCOM);
     	cursorType=scursorType;
     
    }
   /**
    *
    * @return String
    * @throws JposException
    */
       public String getCustomGlyphList() throws JposException {
      return "";
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getGlyphHeight() throws JposException {
        return 0;
    }

/**
 *
 * @return int
 * @throws JposException
 */
    public int getGlyphWidth() throws JposException {
        return 0;
    }

    /**
     * Accepts and ignores the call; the two-argument defineGlyph throws instead.
     */
    public void defineGlyph(int glyphCode, byte[] glyph, int a) throws JposException {
    }

    public void readCharacterAtCursor(int[] aChar) throws JposException {
    	// Reads from the current window's text, not from the device; past the last row, where the
    	// next text scrolls in, the cell is blank.
    	aChar[0] = (cursorRow < rows) ? windowdata[0][cursorRow][cursorColumn] : ' ';
        return;
    }


}
