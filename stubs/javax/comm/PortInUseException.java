/*
 * Stand-in for Sun's javax.comm (its jar is not served): only the members this project calls.
 * There is no serial hardware here, so a port is a TCP connection to a device on this machine.
 */
package javax.comm;

public class PortInUseException extends Exception {
	public PortInUseException(String message) {
		super(message);
	}
}
