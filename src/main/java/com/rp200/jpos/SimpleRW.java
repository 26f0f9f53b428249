/*
 * Drives one serial port through static state shared by every caller: open finds the named port,
 * applies the parsed settings and registers a PortListener, after which the send methods write to
 * the port and readcom moves received bytes into a 512-byte ring buffer that getcom and clearbuf
 * consume. The ring is inputbuf, with outptr as read index, inptr as write index and bufcnt as the
 * unread count, and every step keeps (outptr + bufcnt) mod 512 equal to inptr. send, readcom,
 * iscts, isdsr and the flow-control setters dereference serialPort, outputStream, parameters or
 * portListener, so they need a successful open first. Nothing here is synchronized, and readcom
 * and getcom update the same indexes without locks.
 */
package com.rp200.jpos;

import com.pt.jpos.Sleep;
import com.serial.SerialParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;

class SimpleRW {

    /**
     * Set by open's scan to each identifier in turn; after a successful open it names the chosen
     * port.
     */
    static CommPortIdentifier portId;
    static Enumeration portList;
    /**
     * Shared with the PortListener built in open, so readcom and the listener check the same
     * stream.
     */
    static InputStream inputStream;


    /**
     * Null until open finds and opens the port; close closes it but keeps the reference.
     */
    static SerialPort serialPort;
    Thread readThread;
    static OutputStream outputStream;




    static String BR="";

    static String myCOM;

    /**
     * Staging area for one inputStream.read call, so a single read takes at most 256 bytes before
     * readcom copies them into the ring.
     */
    static byte[] tempbuf=new byte[256];

    /**
     * Capacity of the ring; inptr and outptr wrap to 0 when they reach it.
     */
    static int BUFSIZE=512;

    static byte[] inputbuf=new byte[BUFSIZE];

    /**
     * inptr is where readcom stores the next byte; bufcnt counts unread bytes, from 0 up to
     * BUFSIZE.
     */
    static int inptr=0;
    static int bufcnt=0;

    /**
     * Index of the oldest unread byte, advanced by adjustbuffercnt and by the skip loop in getcom.
     */
    static int outptr=0;


    /**
     * Guards close, so a close before a successful open, or a second close, does nothing.
     */
    static boolean open=false;

    /**
     * Created in open and woken by the port's data-available events; readcom blocks on it.
     */
    private static PortListener portListener=null;

    /**
     * Settings parsed in open; the send methods compare the port's current flow mode with the
     * In|Out mask built from them to decide whether to wait for CTS.
     */
    static SerialParameters parameters=null;

    private static Sleep sprw;

    public SimpleRW create(String name){
        SimpleRW SW=null;

        return SW;
    }

    /**
     * Blocks while CTS is low and the port still runs in the configured flow mode, polling every
     * 100 ms; after the 101st poll (about 10.1 s) it throws JPOS_E_ILLEGAL. Whenever the port's
     * mode differs from the configured mask the wait is skipped. The & operator evaluates both
     * sides on every check.
     */
    public static void send(String MSGN) throws JposException{
        try {
            if (((!serialPort.isCTS())&
                    (serialPort.getFlowControlMode()==(parameters.getFlowControlIn() |
                            parameters.getFlowControlOut())))){
                int sleepcount=0;
                while (((!serialPort.isCTS())&
                        (serialPort.getFlowControlMode()==(parameters.getFlowControlIn() |
                                parameters.getFlowControlOut())))){
                    sleeprw(100);
                    sleepcount ++;
                    if (sleepcount >100) throw new JposException(JposConst.JPOS_E_ILLEGAL,"Can not output"); 	

                }
            }

            // getBytes uses the platform default charset, so the bytes sent for non-ASCII text
            // depend on the JVM's settings.
            outputStream.write(MSGN.getBytes());
        } catch(IOException e)  {
            throw new JposException(JposConst.JPOS_E_FAILURE,"Write Error");
        }



    }
    /**
     * Same CTS wait and time limit as the String overload, for a single byte.
     */
    public static void send(byte MSGN) throws JposException{
        try {
            if (((!serialPort.isCTS())&
                    (serialPort.getFlowControlMode()==(parameters.getFlowControlIn() |
                            parameters.getFlowControlOut())))){
                int sleepcount=0;
                while (((!serialPort.isCTS())&
                        (serialPort.getFlowControlMode()==(parameters.getFlowControlIn() |
                                parameters.getFlowControlOut())))){
                    sleeprw(100);
                    sleepcount ++;
                    if (sleepcount >100) throw new JposException(JposConst.JPOS_E_ILLEGAL,"Can not output"); 	

                }
            }
            outputStream.write(MSGN);
        } catch(IOException e)  {
            throw new JposException(JposConst.JPOS_E_FAILURE,"Write Error");
        }
    }

    public static   boolean iscts(){
        return  serialPort.isCTS();
    }

    public static   boolean isdsr(){
        return  serialPort.isDSR();
    } 



    /**
     * Each call makes a fresh Sleep and drops it afterwards; the static sprw field holds it only
     * during the pause.
     */
    private static void sleeprw(int time) {	
        sprw = new Sleep();
        sprw.pauseMilliseconds(time);
        sprw = null;

    }


    /**
     * With mode NONE the send methods no longer wait for CTS, as long as the configured mask is
     * not NONE itself. If the driver rejects the change, the port is closed and the caller is not
     * told.
     */
    public static void setflowcontroloff(){
        try {
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        } catch (UnsupportedCommOperationException e) {
            serialPort.close();
        }
    }


    /**
     * Restores the configured mask, which makes the send methods honor CTS again; a rejected
     * change closes the port without telling the caller.
     */
    public static void setflowcontrolon(){
        try {
            serialPort.setFlowControlMode(parameters.getFlowControlIn() |
                    parameters.getFlowControlOut());
        } catch (UnsupportedCommOperationException e) {
            serialPort.close();
        }
    }


    /**
     * The first check uses a snapshot of CTS and both flow values; the loop then re-reads them on
     * each poll, with the same 100 ms step and 101-poll limit.
     */
    public static void send(byte[] MSGN) throws JposException{
        try {
            boolean cts=serialPort.isCTS();
            int flow= parameters.getFlowControlIn() | parameters.getFlowControlOut();
            int gflow= serialPort.getFlowControlMode(); 	
            if (((!cts)&
                    (flow==gflow))){
                int sleepcount=0;
                while (((!serialPort.isCTS())&
                        (serialPort.getFlowControlMode()==(parameters.getFlowControlIn() |
                                parameters.getFlowControlOut())))){
                    sleeprw(100);
                    sleepcount ++;
                    if (sleepcount >100) throw new JposException(JposConst.JPOS_E_ILLEGAL,"Can not output"); 	

                }
            }

            outputStream.write(MSGN);
        } catch(IOException e)  {
            throw new JposException(JposConst.JPOS_E_FAILURE,"Write Error");
        }
    }

    /**
     * write(int) keeps only the low 8 bits of the char, so a char such as 0x20AC goes out as the
     * byte 0xAC.
     */
    public static void send(char MSGN) throws JposException{
        try {
            if (((!serialPort.isCTS())&
                    (serialPort.getFlowControlMode()==(parameters.getFlowControlIn() |
                            parameters.getFlowControlOut())))){
                int sleepcount=0;
                while (((!serialPort.isCTS())&
                        (serialPort.getFlowControlMode()==(parameters.getFlowControlIn() |
                                parameters.getFlowControlOut())))){
                    sleeprw(100);
                    sleepcount ++;
                    if (sleepcount >100) throw new JposException(JposConst.JPOS_E_ILLEGAL,"Can not output"); 	

                }
            }
            outputStream.write(MSGN);


        } catch(IOException e)  {
            throw new JposException(JposConst.JPOS_E_FAILURE,"Write Error");
        }
    }

    public static int getbufcnt(){
        return bufcnt;
    }


    /**
     * A timeout of 0 or less skips the wait and only drains what is already there. The loop keeps
     * reading while available() reports bytes, so one call can take in more than 512 bytes, and
     * then only the newest 512 stay. An IOException ends the loop quietly and keeps the bytes
     * already copied.
     */
    public static void readcom(int timeout){
        // 	wait for data to become available
        portListener.waitForDataAvailable(timeout);
        try{
            int numBytes;
            // read data from serial port
            while ( inputStream.available() > 0 ) {
                numBytes = inputStream.read(tempbuf);
                if (numBytes > 0){
                    for (int i = 0; i <numBytes; i++ ){

                        // With 512 unread bytes the oldest one is dropped first, so bufcnt never
                        // grows beyond the buffer size.
                        if (bufcnt>=BUFSIZE) adjustbuffercnt();
                        inputbuf[inptr]=tempbuf[i];
                        inptr ++;
                        bufcnt++;	 
                        // Wrap the write index: after storing at 511, inptr returns to 0.
                        if (inptr>=BUFSIZE) {
                            inptr=0;
                        }
                    }
                }		
            }
        }catch (IOException e) {
        }
    }


    /**
     * Consumes the oldest byte by moving outptr on with wraparound and lowering bufcnt; it does
     * not test bufcnt itself, so callers check the count first.
     */
    private static void adjustbuffercnt(){
        outptr ++;
        bufcnt --;
        if (outptr >=BUFSIZE) outptr=0;
    }



    /**
     * Discards buffered bytes one at a time through getcom in copy mode until bufcnt reaches 0.
     * Because getcom first looks for a 4-byte status packet, the loop also stops as soon as one
     * sits at the head: getcom then returns 2 with the packet consumed, and bytes after it stay
     * buffered. readBuffer has room for the 4 bytes the peek writes.
     */
    public static void clearbuf(){
        int answer=0x03;
        int w1=1;
        byte[] readBuffer=new byte[10];
        int NOASCII=3;

        while (answer==3) {
            if  (bufcnt >0){
                answer=getcom(readBuffer,w1,NOASCII,16);
            } else answer=1;
        }

    }

    /*
   * getcom (databuf,want,ascii,check)
   * takes bytes from the receive buffer:
   * INPUT:
   *       ascii = 1 ignores bytes outside 65..127
   *             = 2 looks for a 4 byte status packet
   *             = 3 copies bytes as they are
   *       want = number of bytes to be read
   * OUTPUT:
   *       databuf = bytes received
   *       returns -1 if not enough bytes are buffered,
   *               2 if a status packet was found,
   *               otherwise ascii
   */

    public static  int getcom(byte[] databuf,int want,int ascii,int check){
        int i=0;

        // Nothing is consumed when fewer than want bytes are buffered.
        if (bufcnt<want) return -1;

        // status packet at the head of the buffer?
        int w1=want;
        // The peek always takes four bytes into databuf[0..3], so databuf needs room for four
        // whenever bufcnt is 4 or more, even for want 1, and only the first three bytes are
        // tested. Example: 0x10, 0x00, 0x00, x passes (0x10 & 0x13 = 0x10, the other two mask to
        // 0), so 2 is returned with those four bytes consumed whatever ascii was asked for;
        // otherwise outptr and bufcnt are restored, leaving the bytes unread although databuf was
        // written.
        if (bufcnt >=4){
            int tmpbufcnt=bufcnt;
            int tmpoutptr=outptr;
            for (i=0;i<4;i++){
                databuf[i]=inputbuf[outptr];
                adjustbuffercnt();
            }
            if (((databuf[0] & 0x13)==0x10)&
                    ((databuf[1] & 0x88)==0)&
                    ((databuf[2] & 0x90)==0))
                return 2;
            outptr=tmpoutptr;
            bufcnt=tmpbufcnt;
        }
        // w1 counts bytes still wanted and i is the next slot in databuf; writing from slot 0
        // replaces what the peek left there.
        i=0;
        while (w1>0){
            switch(ascii){
            case 1:
                // inputbuf holds signed bytes, so 0x80..0xFF read as negative and fall under
                // data<65. Skipped bytes are gone, and so are accepted ones if -1 follows: with
                // want 2 and buffer 'A', 0x0D, 'A' is copied, 0x0D skipped, bufcnt is 0 < 1, so -1
                // is returned and 'A' survives only in databuf.
                int data=inputbuf[outptr];
                if ( (data<65 | data>127) ) { // unwanted
                    adjustbuffercnt();
                    if (bufcnt <w1) { //just not enough
                        return -1;
                    }
                } else {
                    databuf[i]=inputbuf[outptr];
                    adjustbuffercnt();
                    i++;w1--;
                    if (w1==0) return 1;// exit as soon as possible
                }
                break;
            // Copies want bytes unconditionally; the loop ends when w1 reaches 0 and 3 is
            // returned.
            case 3:
                databuf[i]=inputbuf[outptr];
                adjustbuffercnt();
                i++;w1--;
                break;
            // w1 is never lowered here, so the loop keeps scanning byte by byte until a packet
            // passes all four tests (return 2) or fewer than want bytes remain (return -1). Unlike
            // the peek, this path also requires the fourth byte's top bit to be clear.
            case 2:
                int i1=0;
                // check from char1
                if ((inputbuf[outptr] & 0x13)!=0x10) {
                    i1=1;
                } else {
                    databuf[0]=inputbuf[outptr];
                    adjustbuffercnt();
                    // Example: 0x10 then 0x80: the first byte passes and is consumed, 0x80 & 0x88
                    // is 0x80, so i1 = 2 and the skip below drops the 0x80.
                    if (((inputbuf[outptr] & 0x88)!=0)) {
                        i1=2;
                    } else {


                        // check from char2
                        databuf[1]=inputbuf[outptr];
                        adjustbuffercnt();
                        if (((inputbuf[outptr] & 0x90)!= 0)) {
                            i1=3;
                        } else {

                            // check from char3
                            databuf[2]=inputbuf[outptr];
                            adjustbuffercnt();
                            if (((inputbuf[outptr] & 0x80) ==0)) {
                                databuf[3]=inputbuf[outptr];
                                adjustbuffercnt();
                                return 2;
                            }
                            else {i1=4;
                            }
                        }
                    }
                }
                // i1 counts the bytes checked, the failing one included; all but the failing one
                // were consumed by adjustbuffercnt above, so only that one is left to skip.
                if (i1!=0){
                    //             		 adjust bufcnt *
                    for (i=i1-1;i<i1;i++){
                        bufcnt--;
                        outptr++;
                        if (outptr >=BUFSIZE) outptr=0;
                    }
                    // The scan stops here rather than reading past the buffered bytes; bytes
                    // skipped so far stay consumed.
                    if (bufcnt<w1) return -1; // next time
                }
                break;
            default :
                break;
            }
        }

        // Reached in copy mode after want bytes, or at once when want is 0 and no packet was
        // found.
        return ascii;
    }


    /*
   * Writes one byte without checking CTS; myCOM is not used.
   */
    public static void sendbytes(byte MSGN,String myCOM){

        try {

            outputStream.write(MSGN);


        } catch(IOException e)  {


        }
    }

    /**
     * Scans every port identifier for a serial port named myCOM and returns false if none matches.
     * The six settings are parsed first, and any bad one prints a message and returns false before
     * the port is opened; after opening, each failing step closes the port and returns false.
     */
    public static boolean open(String name,String myCOM,String myBAUD,String myDATAB,String myPARITY,String mySTOP,String myFLOWIN,String myFLOWOUT){


        int timeout = 2000;

        portList= CommPortIdentifier.getPortIdentifiers();
        while(portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
            if(portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                if (portId.getName().equals(myCOM)) {
                    parameters = new SerialParameters();
                    try {
                        parameters.setBaudRate(myBAUD);
                    } catch (Exception e) {
                        System.out.println("Bad baud rate : "+myBAUD+" /"+e+"/ :"+myCOM);
                        return false;
                    }
                    try {
                        parameters.setDatabits(myDATAB);
                    } catch (Exception e) {
                        System.out.println("Data bits : "+myDATAB+" / "+e+"/ :"+myCOM);
                        return false;
                    }
                    try {
                        parameters.setStopbits(mySTOP);
                    } catch (Exception e) {
                        System.out.println("Stop Bits : "+mySTOP+" /"+e+"/ :"+myCOM);
                        return false;
                    }
                    try {
                        parameters.setParity(myPARITY);
                    } catch (Exception e) {
                        System.out.println("Parity bit : "+myPARITY+" /"+e+"/ :"+myCOM);
                        return false;
                    }
                    try {
                        parameters.setFlowControlOut(myFLOWOUT);
                    } catch (Exception e) {
                        System.out.println("Flow Control Out :"+myFLOWOUT+" /"+e+"/ :"+myCOM);
                        return false;
                    }
                    try {
                        parameters.setFlowControlIn(myFLOWIN);
                    } catch (Exception e) {
                        System.out.println("Flow Control In : "+myFLOWIN+" /"+e+"/ :"+myCOM);
                        return false;
                    }
                    try {
                        // Waits up to 2000 ms for another owner to release the port;
                        // "SimpleWriteApp" is the owner name given to the comm library. A
                        // PortInUseException returns false with nothing opened.
                        serialPort = (SerialPort) portId.open("SimpleWriteApp", timeout);
                    } catch (PortInUseException e) {
                        return false;
                    }
                    try {
                        outputStream = serialPort.getOutputStream();
                    } catch (IOException e) {
                        serialPort.close();
                        return false;
                    }
                    try {
                        inputStream   = serialPort.getInputStream();
                    } catch (IOException e) {
                        serialPort.close();
                        return false;
                    }
                    try {
                        serialPort.setSerialPortParams(parameters.getBaudRate(),
                                parameters.getDatabits(),
                                parameters.getStopbits(),
                                parameters.getParity());
                    } catch (UnsupportedCommOperationException e) {
                        serialPort.close();
                        return false;
                    }
                    // The listener gets the same inputStream, so its available() check and
                    // readcom's reads see the same bytes.
                    portListener = new PortListener(inputStream);
                    try {
                        serialPort.addEventListener(portListener);
                    } catch (TooManyListenersException tmle) {
                        serialPort.close();
                        return false;
                    }
                    // Without this the listener receives no DATA_AVAILABLE events, and readcom
                    // would wait its whole timeout whenever the stream starts empty.
                    serialPort.notifyOnDataAvailable(true);
                    try {
                        // Flow control is set last, after the listener is in place; the send
                        // methods compare against this same mask.
                        serialPort.setFlowControlMode(parameters.getFlowControlIn()|
                                parameters.getFlowControlOut());
                    } catch (UnsupportedCommOperationException e1) {
                        serialPort.close();
                        return false;
                    }			  	  

                    // open stays true until close.
                    open=true;
                    return open;
                }
            }
        }
        return false;			 
    }


    public  static void  close(){

        if (open==false) return;

        if (serialPort != null) {
            try {
                // If outputStream.close throws, inputStream.close is skipped, but the listener
                // removal and port close below still run.
                outputStream.close();
                inputStream.close();

            } catch ( IOException ev) {}
            serialPort.notifyOnDataAvailable(false);
            serialPort.removeEventListener();
            serialPort.close();

        }
        // The ring indexes are not reset, so bytes left in inputbuf are still returned by getcom
        // after a later open.
        open=false;

    }
    public static void clearlen(){

    }

    /**
     * Reports only whether unread bytes exist: a non-empty marker string when bufcnt is above 0,
     * otherwise an empty one.
     */
    public static   String status(){
        if (bufcnt>0) return "abc";

        else return "";
    }


}
