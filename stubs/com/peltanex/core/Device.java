/*
 * Stand-in for the USB host layer (the real one reaches the kernel through native code): one bus
 * whose root hub has one port. When the system property peltanex.usb is VVVV:PPPP=TCPPORT (hex
 * ids), a device with those ids sits there, its interface connected to 127.0.0.1 on TCPPORT.
 */
package com.peltanex.core;

/** A root hub (with one port, holding the attached device or nothing) or the device itself. */
public class Device {
	private final DeviceDescriptor descriptor;
	private final int tcpPort;
	private final Device child;

	Device(int vendorId, int productId, int tcpPort, Device child) {
		this.descriptor = new DeviceDescriptor(vendorId, productId);
		this.tcpPort = tcpPort;
		this.child = child;
	}

	public DeviceDescriptor getDeviceDescriptor() {
		return descriptor;
	}

	public int getNumPorts() {
		return tcpPort == 0 ? 1 : 0;
	}

	public Device getChild(int port) {
		return port == 1 ? child : null;
	}

	public Configuration getConfiguration() {
		return new Configuration(tcpPort);
	}
}
