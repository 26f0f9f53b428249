package com.alrobex.jpos;

import com.pt.jpos.DeviceServiceBase;

import jpos.JposException;

/**
 * Base of the MSR service: the JavaPOS state and BaseService members of DeviceServiceBase,
 * the setters the factory calls, and the version the JavaPOS control picks its interface by.
 */
public abstract class DeviceService extends DeviceServiceBase {
	public abstract void myPN(String value) throws JposException;

	public abstract void myDBS(String value) throws JposException;

	public String getDeviceServiceDescription() throws JposException {
		return "MSR service";
	}

	/**
	 * 1007000 is JavaPOS 1.7.0 (major*1000000 + minor*1000 + build), and the control picks its 1.7
	 * interface from it.
	 */
	public int getDeviceServiceVersion() throws JposException {
		return 1007000;
	}
}
