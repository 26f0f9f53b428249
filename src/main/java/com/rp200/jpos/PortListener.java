package com.rp200.jpos;

import java.io.IOException;
import java.io.InputStream;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

public class PortListener implements SerialPortEventListener {
    /** true if data is available in the buffered stream */
    boolean dataAvailable = false;
    private InputStream inputStream;


    /**
     * Constructs the listener.
     * @param inputStream the stream from which to read the data
     */
    public PortListener(InputStream inputStream) {
	this.inputStream = inputStream;
    }


    /**
     * Listens to events on the serial port.  This method is called
     * by the comm library when an event occurs on the serial port.
     * @param ev the {@link SerialPortEvent} object, identifying the
     *    event that occurred
     */
    public void serialEvent(SerialPortEvent ev) {
	// Only DATA_AVAILABLE events wake waiters; other serial events are ignored.
	if(ev.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
	    synchronized(this) {
		try {
		    // The flag is recomputed from the stream instead of being set true, so a wakeup after
		    // the bytes were already read reports false.
		    dataAvailable = (inputStream.available() > 0);
		} catch(IOException ex) {
		    dataAvailable = false;
		}
		// Waking every waiter is harmless because each caller rechecks the flag on return.
		notifyAll();
	    }
	}
    }


    /**
     * Called from the user thread to start listening for data.  If
     * data is already available when the method is called, it simply
     * returns.  If no data is available, the method will block until
     * data becomes available or the specified amount of time has
     * elapsed.
     * @param waitTime the number of milliseconds to block until data
     *    becomes available
     * @return true if data is available, false otherwise
     */
    public synchronized boolean waitForDataAvailable(int waitTime) {
	try {
	    dataAvailable = (inputStream.available() > 0);
	} catch(IOException ex) {
	    dataAvailable = false;
	}
	// Zero or negative wait times never block, so the call then just polls the stream.
	if(!dataAvailable && waitTime > 0) {
	    try {
		// A wakeup caused by a timeout, a spurious wakeup or an interrupt all return the current
		// flag without retrying.
		wait(waitTime);
	    } catch(InterruptedException ex) {
	    }
	}
	return dataAvailable;
    }
}
