/*
 * Stand-in for the USB host layer (the real one reaches the kernel through native code): one bus
 * whose root hub has one port. When the system property peltanex.usb is VVVV:PPPP=TCPPORT (hex
 * ids), a device with those ids sits there, its interface connected to 127.0.0.1 on TCPPORT.
 */
package com.peltanex.core;

import com.peltanex.linux.USBException;

import java.io.IOException;
import java.net.Socket;

/** The interface with one IN and one OUT endpoint; claim connects to the device, release closes. */
public class Interface {
	private final int tcpPort;
	private Socket socket;

	Interface(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public int getNumEndpoints() {
		return 2;
	}

	public Endpoint getEndpoint(int index) {
		return new Endpoint(this, index == 0);
	}

	public void claim() throws IOException {
		try {
			socket = new Socket("127.0.0.1", tcpPort);
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(10);
		} catch (IOException e) {
			throw new USBException("claim: " + e.getMessage(), 16);
		}
	}

	public void release() throws IOException {
		if (socket != null)
			socket.close();
	}

	Socket socket() throws USBException {
		if (socket == null)
			throw new USBException("interface not claimed", 1);
		return socket;
	}
}
