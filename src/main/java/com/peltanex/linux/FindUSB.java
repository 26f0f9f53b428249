/*
 * Finds a USB device by vendor and product id across every bus and its hub tree, then opens byte
 * streams for reading and writing it. FindtheUSB starts at each bus root hub and calls finddevice,
 * which recurses into hubs and asks findproduct to match the device and claim an interface. The
 * claimed interface and its two streams live in static fields, so only one device is open at a
 * time. FindtheUSB must succeed before ReadTheUSB, WriteTheUSB or Usbclose is called. Errors print
 * a message and return false.
 */
package com.peltanex.linux;

import com.peltanex.core.Bus;
import com.peltanex.core.Configuration;
import com.peltanex.core.Device;
import com.peltanex.core.DeviceDescriptor;
import com.peltanex.core.Endpoint;
import com.peltanex.core.Host;
import com.peltanex.core.HostFactory;
import com.peltanex.core.Interface;
import com.peltanex.core.PortIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FindUSB
{
	/**
	 * Set only by findproduct on a match, and shared by the read, write and close methods.
	 */
	private static InputStream in ;
	private static OutputStream out;
	private static Interface myitf;
	/**
	 * When true, each search step prints what it inspects; the constructor turns it off again.
	 */
	static boolean debugf = false;

	public FindUSB()
	{
		debugf = false;
	}

	/**
	 * Returns true only when both ids match and an interface was claimed; any exception is printed
	 * and gives false.
	 */
	private static boolean findproduct(Device device, DeviceDescriptor dd, int venderid, int productid)
	{
		try
		{
			if (debugf) {
				System.out.println("Vernder id " + dd.getVendorId() + "   Productid " + dd.getProductId());
			}
			
			boolean ismy = (dd.getVendorId() == venderid)
			& (dd.getProductId() == productid);
			if (ismy) {
				Configuration config = device.getConfiguration();
				int total_interface = config.getNumInterfaces();
				if (debugf) {
					System.out.println("total interface " + total_interface);
				}
				for (int k = 0; k < total_interface; k++)
				{
					Interface itf = config.getInterface(k, 0);
					int total_ep = itf.getNumEndpoints();
					if (debugf) {
						System.out.println("Total End Point " + total_ep);
					}
					// Claim the first interface with exactly two endpoints (one in, one out)
					if (total_ep == 2) {
						itf.claim();
						// Each endpoint's direction decides whether it fills in or out, so the
						// endpoint order does not matter.
						for (int l = 0; l < total_ep; l++)
						{
							Endpoint ep = itf.getEndpoint(l);
							myitf = itf;
							if (ep.isInput()) {
								in = ep.getInputStream();
								if (debugf) {
									System.out.println("Input Stream ");
								}
							}
							else
							{
								out = ep.getOutputStream();
								if (debugf) {
									System.out.println("Output Stream ");
								}
							}
						}
						return true;
					}
				}
				return false;
			}
			return false;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return false;
	}

	private static boolean finddevice(int total_port, Device root, int venderid, int productid)
	{
		try {
			// Child ports are numbered from 1, so a hub with 4 ports is probed at children 1 to 4;
			// an empty port gives null and is skipped.
			for (int j = 1; j <= total_port; j++) {
				Device device = root.getChild(j);
				if (debugf) {
					System.out.println("Device " + device);
				}
				if (device != null) {
					PortIdentifier pi = new PortIdentifier(device);
					if (debugf) {
						System.out.println("bus id : " + pi.busId);

						System.out.println("port length : " + pi.port.length);
						for (int k = 0; k < pi.port.length; k++) {
							System.out.println("Port : " + pi.port[k]);
						}
					}
					DeviceDescriptor dd = device.getDeviceDescriptor();
					if (findproduct(device, dd, venderid, productid)) {
						return true;
					}
					// Checked only after the device itself failed to match, so a matching hub is
					// claimed before its children are searched.
					int portnumber = device.getNumPorts();
					if (debugf) {
						System.out.println("Hub port number : " + portnumber);
					}
					// Recurse into hubs
					if ((portnumber > 0) &&
							finddevice(portnumber, device, venderid, productid)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return false;
	}

	public static boolean FindtheUSB(int venderid, int productid)
	{
		try
		{
			Host host = HostFactory.getHost();
			Bus[] bus = host.getBusses();
			int total_bus = bus.length;
			for (int i = 0; i < total_bus; i++) {
				Device root = bus[i].getRootHub();
				int total_port = root.getNumPorts();
				if (debugf) {
					System.out.println("Number of port " + total_port);
				}
				if (finddevice(total_port, root, venderid, productid)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return false;
	}

	public static int ReadTheUSB(byte[] data, int len)
	{
		int returnlen = 0;
		try {
			// The result is the count the stream's read reports; if the read throws, the method
			// returns 0.
			returnlen = in.read(data, 0, len);
		} catch (IOException e) {
			USBException usbException = (USBException)e;
			usbException.getErrno();
		}
		return returnlen;
	}

	public static int WriteTheUSB(byte[] data, int len)
	{
		try
		{
			out.write(data, 0, len);
		} catch (IOException e) {
			System.out.println("Usb I/O exception write :" + e);
			// nothing counts as written when the write threw
			return 0;
		}
		// Reports the full requested length, since OutputStream.write either writes all len bytes
		// or throws.
		return len;
	}

	public static void Usbclose()
	{
		try
		{
			// Releases the claim taken in findproduct before the streams are closed.
			myitf.release();
			in.close();
			out.close();
		} catch (IOException e) {
			System.out.println("I/O exception Close : " + e);
		}
	}
}
