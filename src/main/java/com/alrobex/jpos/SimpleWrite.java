/*
 * Writes strings, bytes or chars to one serial port held in static fields, so all callers share a
 * single port and stream. open must succeed first, since it alone sets outputStream. Each send
 * overload then writes straight to that stream, and close releases the stream and the port.
 */
package com.alrobex.jpos;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

class SimpleWrite
      implements SerialPortEventListener,
		 CommPortOwnershipListener 
    {
        static Enumeration portList;
        static CommPortIdentifier portId;
        static SerialPort serialPort;
        static OutputStream outputStream;

	// set to true once open() has run
	
	static boolean open = false;	
	
    public SimpleWrite create(String name)
    {
	SimpleWrite SW = null;
	
	return SW;
    }
  
 
    /**
     * Method send
     *
     * @param    MSGN                a  String
     * @param    myCOM               a  String
     *
     */
    public static void send(String MSGN, String myCOM) {
        try {
            // getBytes uses the platform default charset, so non-ASCII text may encode to
            // different bytes on different hosts.
            outputStream.write(MSGN.getBytes());

            System.out.println(myCOM + " output " + MSGN);
        } catch ( IOException e ) {}
    }


  public static void send (byte MSGN, String myCOM) {
      try {
          outputStream.write(MSGN);
      } catch( IOException e ) {}
  }
  
    /**
     * Method send
     *
     * @param    MSGN                an array of  bytes
     * @param    myCOM               a  String
     *
     */
    public static void send(byte[] MSGN, String myCOM) {
      try {
        outputStream.write(MSGN);
      } catch( IOException e ) {}
    }

    /**
     * Method send
     *
     * @param    MSGN                a  char
     * @param    myCOM               a  String
     *
     */
    public static void send(char MSGN, String myCOM) {
      try {
        // OutputStream.write(int) keeps only the low eight bits, so 'A' (65) sends 0x41, and a
        // char above 255 such as 0x0141 also sends 0x41.
        outputStream.write(MSGN);
      } catch( IOException e ) {}
    }
  
  /**
   * Method open
   *
   * @param    name                a  String
   * @param    myCOM               a  String
   *
   */
  public static boolean open(String name, String myCOM) {
      portList = CommPortIdentifier.getPortIdentifiers();

      while (portList.hasMoreElements()) {
          portId = (CommPortIdentifier) portList.nextElement();

          if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
              // Ports are matched by exact, case-sensitive name; a non-serial port with that name
              // is skipped and the search goes on.
              if (portId.getName().equals(myCOM)) {
                  try {
                      // Waits up to 2000 ms for ownership under the owner name SimpleWriteApp; if
                      // the port stays in use, open returns false.
                      serialPort = (SerialPort) portId.open("SimpleWriteApp", 2000);
                  } catch(PortInUseException e) { return false; }

                  try {
                      outputStream = serialPort.getOutputStream();
                      } catch(IOException e) {}

                      try {
                          // Fixes the line at 9600 baud, 8 data bits, 1 stop bit and no parity.
                          serialPort.setSerialPortParams(9600, 8, 1, SerialPort.PARITY_NONE);
                      } catch (UnsupportedCommOperationException e) {}
                      open = true;
                      return open;
                  }
         }
      }   
		
       // No serial port has the name myCOM.
	  return false;
    }

    
  /**
   * Method close
   *
   */
   public static void close() {
       // Before a successful open there is nothing to release, since serialPort and outputStream
       // are set only there.
       if (!open) return;
       
       if (serialPort != null) {
           try {
               outputStream.close();
          } catch (IOException e) { System.err.println(e); }
          serialPort.close();
      }
   }
    public void ownershipChange ( int type ) {}

    public void serialEvent ( SerialPortEvent e ) {}

    public SimpleWrite() {}
}
