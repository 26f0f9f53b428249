/*
 * Stand-in for Sun's javax.comm (its jar is not served): only the members this project calls.
 * There is no serial hardware here, so a port is a TCP connection to a device on this machine.
 */
package javax.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The ports are listed by the system property javax.comm.ports as NAME=TCPPORT pairs
 * separated by commas, e.g. COM1=9101,COM2=9102.
 */
public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;
	public static final int PORT_PARALLEL = 2;

	private final String name;
	private final int tcpPort;

	private CommPortIdentifier(String name, int tcpPort) {
		this.name = name;
		this.tcpPort = tcpPort;
	}

	public static Enumeration getPortIdentifiers() {
		Vector ports = new Vector();
		for (String pair : System.getProperty("javax.comm.ports", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				ports.add(new CommPortIdentifier(pair.substring(0, eq).trim(),
						Integer.parseInt(pair.substring(eq + 1).trim())));
		}
		return ports.elements();
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		// Always serial here, whereas javax.comm reports each port's actual type.
		return PORT_SERIAL;
	}

	/** Connects to the device; nothing listening on its port means the port cannot be had. */
	public CommPort open(String owner, int timeout) throws PortInUseException {
		try {
			return new SerialPort(name, tcpPort, timeout);
		} catch (IOException e) {
			throw new PortInUseException(name + ": " + e.getMessage());
		}
	}
}
