package com.galdato.jpos;

import com.pt.jpos.DeviceServiceBase;

import jpos.JposException;

/**
 * Base of the Keylock service: the JavaPOS state and BaseService members of DeviceServiceBase,
 * the setters the factory calls, and the version the JavaPOS control picks its interface by.
 */
public abstract class DeviceService extends DeviceServiceBase {
    public abstract void myPN(String value) throws JposException;

    public abstract void myRS(String value) throws JposException;

    public abstract void starteventqueue();

    /** Unfreezing hands on to the service's own event queue, so frozen events are delivered. */
    public void setFreezeEvents(boolean freeze) throws JposException {
        // The base stores the flag first, so getFreezeEvents already reports false when the queue
        // starts.
        super.setFreezeEvents(freeze);
        if (!freeze)
            starteventqueue();
    }

    public String getDeviceServiceDescription() throws JposException {
        return "Keylock service";
    }

    /**
     * 1007000 is JavaPOS 1.7.0; the Keylock control picks its interface level from it.
     */
    public int getDeviceServiceVersion() throws JposException {
        return 1007000;
    }
}
