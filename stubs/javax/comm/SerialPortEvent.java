/*
 * Stand-in for Sun's javax.comm (its jar is not served): only the members this project calls.
 * There is no serial hardware here, so a port is a TCP connection to a device on this machine.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
	public static final int DATA_AVAILABLE = 1;

	private final int eventType;

	public SerialPortEvent(SerialPort source, int eventType, boolean oldValue, boolean newValue) {
		super(source);
		// oldValue and newValue are dropped, unlike javax.comm.
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
