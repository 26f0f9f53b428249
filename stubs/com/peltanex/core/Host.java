/*
 * Stand-in for the USB host layer (the real one reaches the kernel through native code): one bus
 * whose root hub has one port. When the system property peltanex.usb is VVVV:PPPP=TCPPORT (hex
 * ids), a device with those ids sits there, its interface connected to 127.0.0.1 on TCPPORT.
 */
package com.peltanex.core;

import java.io.IOException;

public class Host {
	private final Device rootHub;

	Host() {
		Device attached = null;
		String spec = System.getProperty("peltanex.usb");
		if (spec != null && spec.matches("\\p{XDigit}{4}:\\p{XDigit}{4}=\\d+"))
			attached = new Device(Integer.parseInt(spec.substring(0, 4), 16),
					Integer.parseInt(spec.substring(5, 9), 16), Integer.parseInt(spec.substring(10)), null);
		rootHub = new Device(0, 0, 0, attached);
	}

	public Bus[] getBusses() {
		return new Bus[] { new Bus() {
			public Host getHost() {
				return Host.this;
			}

			public Device getRootHub() {
				return rootHub;
			}

			public Device getDevice(int idDevice) throws IOException {
				return idDevice == 1 ? rootHub : rootHub.getChild(1);
			}

			public String getBusId() {
				return "usb1";
			}
		} };
	}
}
