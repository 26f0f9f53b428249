/*
 * Holds the JavaPOS state that every service's DeviceService shares and answers the BaseService
 * calls that the services do not override. The state field moves from JPOS_S_CLOSED to JPOS_S_IDLE
 * on open and back on close. claimed and deviceEnabled are set by claim and setDeviceEnabled and
 * cleared together by release. The physical device name comes from the productName property of the
 * entry given to setJposEntry.
 */
package com.pt.jpos;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * What the DeviceService of every service package shares: the common JavaPOS state (claimed,
 * enabled, frozen, callbacks) and the BaseService members the services leave to it.
 */
public abstract class DeviceServiceBase implements BaseService, JposServiceInstance {
    protected boolean claimed;
    protected boolean deviceEnabled;
    protected boolean freezeEvents;
    /**
     * A service that has never been opened reports JPOS_S_CLOSED.
     */
    protected int state = JposConst.JPOS_S_CLOSED;
    protected EventCallbacks eventCallbacks;
    protected JposEntry jposEntry;
    private String checkHealthText = "";

    public void setJposEntry(JposEntry entry) {
        jposEntry = entry;
    }

    /**
     * The callbacks are kept so that subclasses can deliver events through them; the logical name
     * is not stored.
     */
    public void open(String logicalName, EventCallbacks cb) throws JposException {
        eventCallbacks = cb;
        state = JposConst.JPOS_S_IDLE;
    }

    /**
     * Sets the flag at once; the timeout is not used, and a second claim simply leaves it set.
     */
    public void claim(int timeout) throws JposException {
        claimed = true;
    }

    /**
     * Releasing also disables, so the device is never left enabled without a claim.
     */
    public void release() throws JposException {
        deviceEnabled = false;
        claimed = false;
    }

    public void close() throws JposException {
        // Through release, a closed service is neither claimed nor enabled.
        release();
        state = JposConst.JPOS_S_CLOSED;
    }

    public void deleteInstance() throws JposException {
    }

    public void setDeviceEnabled(boolean enabled) throws JposException {
        deviceEnabled = enabled;
    }

    public void setFreezeEvents(boolean freeze) throws JposException {
        freezeEvents = freeze;
    }

    public void directIO(int command, int[] data, Object object) throws JposException {
    }

    /**
     * The text is the same for every level; before the first call, getCheckHealthText returns "".
     */
    public void checkHealth(int level) throws JposException {
        checkHealthText = "Internal HCheck: Successful";
    }

    public String getCheckHealthText() throws JposException {
        return checkHealthText;
    }

    public boolean getClaimed() throws JposException {
        return claimed;
    }

    public boolean getDeviceEnabled() throws JposException {
        return deviceEnabled;
    }

    public boolean getFreezeEvents() throws JposException {
        return freezeEvents;
    }

    public int getState() throws JposException {
        return state;
    }

    public String getPhysicalDeviceDescription() throws JposException {
        return getPhysicalDeviceName();
    }

    /**
     * Needs setJposEntry to have run first, as the shown factory does right after construction.
     */
    public String getPhysicalDeviceName() throws JposException {
        return (String) jposEntry.getPropertyValue("productName");
    }
}
