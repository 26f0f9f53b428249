/*
 * Wraps one javax.comm serial port in static state shared by every caller. open finds the port by
 * name, applies its line settings and keeps its streams; the send methods write to it; readcom
 * drains waiting bytes into a 512-byte ring buffer; getcom and clearbuf take bytes back out. open
 * must succeed before send, iscts or readcom, since the port and streams are only set there. In
 * the ring, inptr is the next write slot, outptr the next read slot, and bufcnt the unread count,
 * from 0 to BUFSIZE.
 */
package com.melrorix.jpos;

import com.serial.SerialParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

class SimpleRW 
{

    static CommPortIdentifier portId;
    static Enumeration portList;

    static InputStream inputStream;
    static SerialPort serialPort;
    Thread readThread;
    static OutputStream outputStream;
    static String BR = "";
    static String myCOM;
    static byte[] tempbuf = new byte[256];
    static int BUFSIZE = 512;
    static byte[] inputbuf = new byte[BUFSIZE];
    static int inptr = 0;
    static int bufcnt = 0;
    static int outptr = 0;
    static boolean open = false;

    static SerialParameters parameters;

	public SimpleRW create(String name)
	{
	SimpleRW SW = null;
	return SW;
	
	}

	public static void send(String MSGN)
	{

	try
	    {
	    outputStream.write(MSGN.getBytes());
	    }
	catch (IOException e)
	    {
	    }
	}

	public static void send(byte MSGN)
	{

	try
	    {
	    outputStream.write(MSGN);
	    }
	catch (IOException e)
	    {
	    }
	}

       public static boolean iscts()
       {
       return serialPort.isCTS();
       } 

	public static void send(byte[] MSGN)
	{

	try
	    {
	    outputStream.write(MSGN);
	    }
	catch (IOException e)
	    {
	    }
	}

	public static void send(char MSGN)
	{

	try
	    {
	    outputStream.write(MSGN);
	    }
	catch (IOException e)
	    {
	    }
	}
	public static int getbufcnt()
	{
	return bufcnt;
	}

	public static void readcom() 
	{
	int numBytes;
		try
            {
            while (inputStream.available() > 0) 
               {
               numBytes = inputStream.read(tempbuf);
               if (numBytes > 0)
               {
               for (int i = 0; i < numBytes; i++)
                   {
                   // Writes wrap at BUFSIZE. With 512 unread bytes the oldest one is dropped first, so
                   // bufcnt never exceeds what the buffer holds.
                   if (bufcnt >= BUFSIZE)
                       adjustbuffercnt();
                   inputbuf[inptr] = tempbuf[i];
                   inptr++;
                   bufcnt++;
                   if (inptr >= BUFSIZE)
                      {
                      inptr = 0;
                       }
                  }
               }
            }
            }
		catch (IOException e) {}
	}

	/**
	 * Consumes one byte by moving the read slot forward, wrapping from 511 to 0, and lowering the
	 * count. Callers first make sure bufcnt is above zero.
	 */
	private static void adjustbuffercnt()
	{
	outptr++;
	bufcnt--;
	if (outptr >= BUFSIZE)
		{
		outptr = 0;
		}
	}



	/**
	 * Empties the ring by taking single raw bytes until getcom reports none left. It only discards
	 * what readcom has already stored, not bytes still waiting on the port.
	 */
	public static void clearbuf()
	{
    	byte[] readBuffer = new byte[100];
	boolean answer = true;
	while (answer)
	{
	answer = getcom(readBuffer, 1, 3) ;
	}
	}

	// Takes "want" bytes from the ring buffer; "ascii" selects how bytes are filtered
	public static boolean getcom(byte[] databuf, int want, int ascii) 
	{
	// Returns false without consuming anything when fewer than want bytes are buffered. In modes 1
	// and 3, want is also how many bytes are copied into databuf, starting at index 0.
	if (bufcnt < want)
	{
	return false;
	}
		
	int w1;
	w1 = want;
	int data;
	int i1;
	int i = 0;
              while (w1 > 0)
              {
              switch (ascii)
              {
              case 1:
              data = inputbuf[outptr];
              // The byte is signed, so values 0x80 to 0xFF are negative and fail the first test.
              // Only 'A' (65) through 127 pass: for example, 0x41 is copied while 0x30, a digit,
              // is skipped.
              if ((data >= 'A') & (data <= 127))
              {
              databuf[i] = inputbuf[outptr];
	        adjustbuffercnt();
              i++;
              if (--w1 == 0)
                 {
		   return true;
                 }
              }
		else
		{
		// A rejected byte is still consumed. If too few bytes remain for the rest of the request,
		// false is returned and the bytes already copied stay consumed.
		adjustbuffercnt();
		if (bufcnt < w1)
		{
	      return false;
		}
		}
		break;

		case 2: //data,intv,intv,intv

		i1 = 0;
		// Frame check: the first byte needs bit 0x10 set, the second must clear 0x88, the third
		// 0x90 and the fourth 0x80. For example, 0x10 then 0x08 fails at the second byte with i1 =
		// 2: the 0x10 is already consumed and the 0x08 is dropped below.
		if ((inputbuf[outptr] & 0x10) != 0x10)
		{
		i1 = 1;
		
		}
		else
		{
		databuf[0] = inputbuf[outptr];
	        adjustbuffercnt();
		if ((inputbuf[outptr] & 0x88) != 0)
		{
		i1 = 2;
		
		}
		else
		{
		databuf[1] = inputbuf[outptr];
	        adjustbuffercnt();
		if ((inputbuf[outptr] & 0x90) != 0)
		{
		i1 = 3;
		
		}
		else
		{
		databuf[2] = inputbuf[outptr];
	        adjustbuffercnt();
		if ((inputbuf[outptr] & 0x80) != 0)
		{
		i1 = 4;
		
		}
		else
		{
		databuf[3] = inputbuf[outptr];
	        adjustbuffercnt();
		// A full frame returns true at once, filling databuf[0] to databuf[3] whatever want was.
		return true;
		}
		}
		}
		}

		// i1 counts the bytes to discard: the ones already consumed in this attempt plus the
		// offending byte. The first i1 - 1 went as they were checked, so only the offending
		// byte is left. This lets the next pass start after the bad frame.
		if (i1 != 0)
		{
		for (i = i1 - 1; i < i1; i++)
		{
		bufcnt--;
		outptr++;
		if (outptr >= BUFSIZE)
		{
		outptr = 0;
		}
		}
		// w1 is never lowered in this mode, so the loop retries from the next byte as long as at
		// least want bytes remain.
		if (bufcnt < w1)
		{
	      return false;
		}
		}
		break;

		case 3: //data only

		databuf[i] = inputbuf[outptr];
	        adjustbuffercnt();
              i++;
              w1--;
		break;

		}

              }
		return true;
	}
	public static void clearlen()
	{
	return;
	}

	public static void sendbytes(byte MSGN, String myCOM)
	{

	try
	    {
	    outputStream.write(MSGN);
	    }
	catch (IOException e)
	    {
	    }
	}

	public static String status()
	{
	int i = bufcnt;
	if (i > 0)
	{
	return "abc";
	}
	else
	{
	return "";
	}
	}

	/**
	 * Returns true only when a serial port named exactly myCOM is found and every setting is
	 * applied. The first match is used, and false comes back if none matches.
	 */
	public static boolean open(String name, String myCOM, String myBAUD, String myDATAB,
	String myPARITY, String mySTOP, String myFLOWIN, String myFLOWOUT) 
	{

	portList = CommPortIdentifier.getPortIdentifiers();

	while (portList.hasMoreElements())
            {

            portId = (CommPortIdentifier) portList.nextElement();
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
               {
               if (portId.getName().equals(myCOM))
		     {
               // Each setting is parsed before the port is opened, so a bad value prints a message
               // and returns false with no port held.
               parameters = new SerialParameters();
               try
                   {
                   parameters.setBaudRate(myBAUD);
                   }  catch (Exception e)
                   {
                   System.out.println("Bad baud rate : " +
                   myBAUD + " /"+e+"/ :" + myCOM);
		   return false;
                   }
               try
                   {
                   parameters.setDatabits(myDATAB);
                   } catch (Exception e)
                   {
                   System.out.println("Data bits : " +
                   myDATAB + " / "+e+"/ :" + myCOM);
		   return false;
                   }
               try
                   {
                   parameters.setStopbits(mySTOP);
                   }  catch (Exception e)
                   {
                   System.out.println("Stop Bits : " +
                   mySTOP + " /"+e+"/ :" + myCOM );
		   return false;
                   }
               try
                   {
                   parameters.setParity(myPARITY);
                   } catch (Exception e)
                   {
                   System.out.println("Parity bit : " +
                   myPARITY + " /"+e+"/ :" + myCOM );
		   return false;
                   }
               try
                   {
                   parameters.setFlowControlOut(myFLOWOUT);
                   }  catch (Exception e)
                   {
                   System.out.println("Flow Control Out :" +
                   myFLOWOUT + " /"+e+"/ :" + myCOM);
		   return false;
                   }
               try
                   {
                   parameters.setFlowControlIn(myFLOWIN);
                   }  catch (Exception e)
                   {
                   System.out.println("Flow Control In : " +
                   myFLOWIN + " /"+e+"/ :" + myCOM);
		   return false;
                   }
		try
			{
			// The owner name and a 2000 ms wait are passed to javax.comm. If another owner keeps
			// the port that long, PortInUseException ends the attempt.
			serialPort = (SerialPort)
			   portId.open("SimpleWriteApp", 2000);
			}
		catch(PortInUseException e)
			{				
			return false;
			}

		try
			{
			outputStream = serialPort.getOutputStream();
			}
		catch(IOException e)
			{
			serialPort.close();
			return false;
			}
		try
			{
			inputStream = serialPort.getInputStream();
			}
		catch(IOException e)
			{
			serialPort.close();
			return false;
			}

		try 
			{
			serialPort.setSerialPortParams(parameters.getBaudRate(),
				parameters.getDatabits(),
				parameters.getStopbits(),
				parameters.getParity());
			} 
		catch (UnsupportedCommOperationException e) 
			{
			serialPort.close();
			return false;
			}

		try 
			{
			// The input and output modes are javax.comm bit flags, so OR-ing them enables both
			// directions at once.
			serialPort.setFlowControlMode(
			parameters.getFlowControlIn() |
			parameters.getFlowControlOut());
			} catch (UnsupportedCommOperationException e) 
			{
			serialPort.close();
			return false;
			}
		// Set until close(), and it is a static shared by every caller.
		open = true;
		return open;

		}
	}
            }
	return false;

}
	
	/**
	 * Does nothing unless open is set. Otherwise it closes both streams, ignoring IOException,
	 * then the port, and clears open so a later open can start again.
	 */
	public static void close() 
	{
	if (!open)
	{
	return;
	}
		if (serialPort != null) 
		{
		try 
			{
			outputStream.close();
			inputStream.close();
			} 
		catch (IOException e) 
			{}
			serialPort.close();
			}
		open = false;
		}
}
