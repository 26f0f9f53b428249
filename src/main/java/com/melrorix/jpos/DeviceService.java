package com.melrorix.jpos;

import com.pt.jpos.DeviceServiceBase;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * Base of the CashDrawer service: the JavaPOS state and BaseService members of DeviceServiceBase,
 * the setters the factory calls, and the version the JavaPOS control picks its interface by.
 */
public abstract class DeviceService extends DeviceServiceBase {
	/**
	 * The setters take the jpos.xml text as is.
	 */
	public abstract void myPN(String value) throws JposException;

	public abstract void myDBS(String value) throws JposException;

	public abstract void myRS(String value) throws JposException;

	public abstract void myRSbaud(String value) throws JposException;

	public abstract void myRSdatab(String value) throws JposException;

	public abstract void myRSparity(String value) throws JposException;

	public abstract void myRSstop(String value) throws JposException;

	public abstract void myRSflow(String value) throws JposException;

	public abstract void myIOport(String value) throws JposException;

	public abstract void myIOopenbit(String value) throws JposException;

	public abstract void myIOopenvalue(String value) throws JposException;

	public abstract void myIOmask(String value) throws JposException;

	public abstract void myIOclose(String value) throws JposException;

	public abstract void myIOopenwaitms(String value) throws JposException;

	public abstract void myIOstatusport(String value) throws JposException;

	public abstract void myIOstatusopenbit(String value) throws JposException;

	public abstract void myIOstatusmask(String value) throws JposException;

	public abstract void starteventqueue();

	/** Unfreezing hands on to the service's own event queue, so frozen events are delivered. */
	public void setFreezeEvents(boolean freeze) throws JposException {
		super.setFreezeEvents(freeze);
		// The base stores the flag first, so getFreezeEvents already reports false when the queue
		// starts.
		if (!freeze)
			starteventqueue();
	}

	/**
	 * productName is not used here; only the two-argument base open runs, recording the callbacks
	 * and going to IDLE.
	 */
	public void open(String logicalName, String productName, EventCallbacks cb) throws JposException {
		super.open(logicalName, cb);
	}

	public String getDeviceServiceDescription() throws JposException {
		return "CashDrawer service";
	}

	/**
	 * 1007000 is JavaPOS 1.7.0; the CashDrawer control picks its interface level by it.
	 */
	public int getDeviceServiceVersion() throws JposException {
		return 1007000;
	}
}
