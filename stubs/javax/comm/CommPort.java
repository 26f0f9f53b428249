/*
 * Stand-in for Sun's javax.comm (its jar is not served): only the members this project calls.
 * There is no serial hardware here, so a port is a TCP connection to a device on this machine.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {
	protected String name;

	public String getName() {
		return name;
	}

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void close();
}
