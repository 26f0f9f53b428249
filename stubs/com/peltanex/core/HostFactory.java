/*
 * Stand-in for the USB host layer (the real one reaches the kernel through native code): one bus
 * whose root hub has one port. When the system property peltanex.usb is VVVV:PPPP=TCPPORT (hex
 * ids), a device with those ids sits there, its interface connected to 127.0.0.1 on TCPPORT.
 */
package com.peltanex.core;

public class HostFactory {
	public static Host getHost() {
		return new Host();
	}
}
