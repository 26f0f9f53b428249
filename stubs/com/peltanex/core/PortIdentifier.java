/*
 * Stand-in for the USB host layer (the real one reaches the kernel through native code): one bus
 * whose root hub has one port. When the system property peltanex.usb is VVVV:PPPP=TCPPORT (hex
 * ids), a device with those ids sits there, its interface connected to 127.0.0.1 on TCPPORT.
 */
package com.peltanex.core;

/** Where a device sits: its bus and the chain of hub ports that lead to it. */
public class PortIdentifier {
	public String busId = "usb1";
	public int[] port;

	public PortIdentifier(Device device) {
		port = new int[] { 1 };
	}
}
