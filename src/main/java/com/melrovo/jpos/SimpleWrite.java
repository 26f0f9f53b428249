package com.melrovo.jpos;

import com.serial.SerialParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * Static holder for a single serial port used to write raw data; all state is shared class-wide.
 */
class SimpleWrite implements SerialPortEventListener, CommPortOwnershipListener {
	
	static Enumeration 		portList;
	static CommPortIdentifier 	portId;
	static SerialPort 		serialPort;
	static OutputStream 	outputStream;
	static InputStream 	inputStream;
	static boolean 			open = false;
	
	/**
	 * Always returns null.
	 */
	public SimpleWrite create(String name) {
		SimpleWrite SW=null;		
		return SW;
	}
	
	/**
	 * Each send silently drops IOExceptions, and throws NullPointerException if open never
	 * assigned outputStream.
	 */
	public static void send(String MSGN, String myCOM){
		try {
			outputStream.write(MSGN.getBytes());
			System.out.println(myCOM + " output "+MSGN);
		} catch (IOException e) {}
	}
	public static void send(byte MSGN, String myCOM){
		try {
			outputStream.write(MSGN);
		} catch (IOException e) {}
	}
	public static void send(byte[] MSGN, String myCOM){
		try {
			outputStream.write(MSGN);
		} catch (IOException e) {}
	}
	public static void send(char MSGN, String myCOM){
		try {
			outputStream.write(MSGN);
		} catch (IOException e) {}
	}
	
	/**
	 * Opens the serial port named myCOM at 9600 baud, 8 data bits, 1 stop bit, no parity, waiting
	 * up to 2000 ms for ownership. Returns false when no port matched or opening failed.
	 */
	public static boolean open(String name, String myCOM) {
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				if ((portId.getName().equals(myCOM))) {
					

					try {
						serialPort =(SerialPort) portId.open("SimpleWriteApp", 2000);
					} catch (PortInUseException e) { return false; }
					try {
						outputStream = serialPort.getOutputStream();
					} catch (IOException e) { serialPort.close(); return false; }
					try {
						serialPort.setSerialPortParams(9600,SerialPort.DATABITS_8,SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
					} catch (UnsupportedCommOperationException e) { serialPort.close(); return false; }
					open=true;
					return open;
				}
			}
		}
		return false;
	}
	
	/**
	 * Opens the serial port named myCOM with the given settings, as the SimpleRW siblings do.
	 * Returns false when no port matches, a setting is unknown or the port cannot be had. who
	 * tells the display models apart and does not change the port.
	 */
	public static boolean open(String name, String myCOM, String myBAUD, String myDATAB, String myPARITY,
			String mySTOP, String myFLOWIN, String myFLOWOUT, int who) {
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL && portId.getName().equals(myCOM)) {
				// A failure below closes only a port this call opened, not one left from before.
				serialPort = null;
				try {
					SerialParameters parameters = new SerialParameters();
					parameters.setBaudRate(myBAUD);
					parameters.setDatabits(myDATAB);
					parameters.setStopbits(mySTOP);
					parameters.setParity(myPARITY);
					parameters.setFlowControlOut(myFLOWOUT);
					parameters.setFlowControlIn(myFLOWIN);
					serialPort = (SerialPort) portId.open("SimpleWriteApp", 2000);
					outputStream = serialPort.getOutputStream();
					inputStream = serialPort.getInputStream();
					serialPort.setSerialPortParams(parameters.getBaudRate(), parameters.getDatabits(),
							parameters.getStopbits(), parameters.getParity());
					serialPort.setFlowControlMode(parameters.getFlowControlIn() | parameters.getFlowControlOut());
				} catch (Exception e) {
					System.out.println("Could not open " + myCOM + " : " + e);
					if (serialPort != null)
						serialPort.close();
					return false;
				}
				open = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes what has arrived, without waiting; returns the number of bytes put in buf.
	 */
	public static int getcom(byte[] buf) {
		try {
			int n = Math.min(inputStream.available(), buf.length);
			return n > 0 ? inputStream.read(buf, 0, n) : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Closes only when open() ran and a port was actually obtained; the open flag is never reset.
	 */
	public static void close() {
		if (!open)
			return;
		if (serialPort != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				System.err.println(e);
			}
			serialPort.close();
		}
	}
	
	public void ownershipChange(int type) {
	}
	
	public void serialEvent(SerialPortEvent e) {
	} 

	public SimpleWrite() {
	}
}
