/*
 * Keeps serial port settings as the text names used in the jpos.xml entries and converts each one
 * to a javax.comm SerialPort constant when it is set. The getters then return values ready for the
 * port calls. With no setter called, the settings are 9600 baud, 8 data bits, 1 stop bit, no
 * parity and no flow control.
 */
package com.serial;

import javax.comm.SerialPort;

/**
 * Serial settings as the jpos.xml entries name them, turned into the javax.comm values that
 * SerialPort.setSerialPortParams and setFlowControlMode take. A name it does not know throws.
 */
public class SerialParameters {
	private int baudRate = 9600;
	private int databits = SerialPort.DATABITS_8;
	private int stopbits = SerialPort.STOPBITS_1;
	private int parity = SerialPort.PARITY_NONE;
	private int flowControlIn = SerialPort.FLOWCONTROL_NONE;
	private int flowControlOut = SerialPort.FLOWCONTROL_NONE;

	public void setBaudRate(String baud) {
		// The text must be a decimal integer, such as "19200"; anything else throws
		// NumberFormatException.
		baudRate = Integer.parseInt(baud);
	}

	public void setDatabits(String bits) {
		databits = pick(bits, new String[] { "5", "6", "7", "8" }, new int[] {
				SerialPort.DATABITS_5, SerialPort.DATABITS_6, SerialPort.DATABITS_7, SerialPort.DATABITS_8 });
	}

	public void setStopbits(String bits) {
		// Stop bits are matched as text, so "1.5" maps to STOPBITS_1_5.
		stopbits = pick(bits, new String[] { "1", "2", "1.5" }, new int[] {
				SerialPort.STOPBITS_1, SerialPort.STOPBITS_2, SerialPort.STOPBITS_1_5 });
	}

	public void setParity(String name) {
		parity = pick(name, new String[] { "None", "Odd", "Even", "Mark", "Space" }, new int[] {
				SerialPort.PARITY_NONE, SerialPort.PARITY_ODD, SerialPort.PARITY_EVEN,
				SerialPort.PARITY_MARK, SerialPort.PARITY_SPACE });
	}

	/**
	 * Inbound and outbound flow control are kept in separate fields, each with its own set of
	 * names.
	 */
	public void setFlowControlIn(String name) {
		flowControlIn = pick(name, new String[] { "None", "RTS/CTS In", "Xon/Xoff In" }, new int[] {
				SerialPort.FLOWCONTROL_NONE, SerialPort.FLOWCONTROL_RTSCTS_IN, SerialPort.FLOWCONTROL_XONXOFF_IN });
	}

	public void setFlowControlOut(String name) {
		flowControlOut = pick(name, new String[] { "None", "RTS/CTS Out", "Xon/Xoff Out" }, new int[] {
				SerialPort.FLOWCONTROL_NONE, SerialPort.FLOWCONTROL_RTSCTS_OUT, SerialPort.FLOWCONTROL_XONXOFF_OUT });
	}

	/**
	 * Looks for an exact, case-sensitive match of name and returns the value at the same index.
	 * For example, "Even" gives PARITY_EVEN, while "even" or null matches nothing and throws
	 * IllegalArgumentException.
	 */
	private static int pick(String name, String[] names, int[] values) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return values[i];
		throw new IllegalArgumentException("unknown setting " + name);
	}

	public int getBaudRate() {
		return baudRate;
	}

	public int getDatabits() {
		return databits;
	}

	public int getStopbits() {
		return stopbits;
	}

	public int getParity() {
		return parity;
	}

	public int getFlowControlIn() {
		return flowControlIn;
	}

	public int getFlowControlOut() {
		return flowControlOut;
	}
}
