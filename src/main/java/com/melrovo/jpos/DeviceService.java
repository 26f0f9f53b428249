package com.melrovo.jpos;

import com.pt.jpos.DeviceServiceBase;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * Base of the LineDisplay service: the JavaPOS state and BaseService members of DeviceServiceBase,
 * the setters the factory calls, and the version the JavaPOS control picks its interface by.
 */
public abstract class DeviceService extends DeviceServiceBase {
    public abstract void myPN(String value) throws JposException;

    public abstract void myRS(String value) throws JposException;

    public abstract void myRSbaud(String value) throws JposException;

    public abstract void myRSdatab(String value) throws JposException;

    public abstract void myRSparity(String value) throws JposException;

    public abstract void myRSstop(String value) throws JposException;

    public abstract void myRSflow(String value) throws JposException;

    /**
     * productName is not used here; only the base open runs, which records the callbacks and sets
     * the state to IDLE.
     */
    public void open(String logicalName, String productName, EventCallbacks cb) throws JposException {
        super.open(logicalName, cb);
    }

    public String getDeviceServiceDescription() throws JposException {
        return "LineDisplay service";
    }

    /**
     * 1007000 is JavaPOS 1.7.0, which the LineDisplay control reads.
     */
    public int getDeviceServiceVersion() throws JposException {
        return 1007000;
    }
}
