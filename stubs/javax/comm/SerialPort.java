/*
 * Stand-in for Sun's javax.comm (its jar is not served): only the members this project calls.
 * There is no serial hardware here, so a port is a TCP connection to a device on this machine.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.TooManyListenersException;

/**
 * A serial port whose far end is a loopback connection. CTS and DSR are up while it is
 * connected; with notifyOnDataAvailable(true) the listener hears of each arrival of bytes.
 */
public class SerialPort extends CommPort {
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;
	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	private final Socket socket = new Socket();
	private int flowControlMode = FLOWCONTROL_NONE;
	private volatile SerialPortEventListener listener;
	private volatile boolean notifyData;

	SerialPort(String name, int tcpPort, int timeout) throws IOException {
		this.name = name;
		socket.connect(new InetSocketAddress("127.0.0.1", tcpPort), timeout);
		socket.setTcpNoDelay(true);
		Thread watch = new Thread("SerialPort " + name) {
			public void run() {
				watchData();
			}
		};
		watch.setDaemon(true);
		watch.start();
	}

	private void watchData() {
		int seen = 0;
		try {
			while (!socket.isClosed()) {
				int now = socket.getInputStream().available();
				SerialPortEventListener l = listener;
				if (now > seen && notifyData && l != null)
					l.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE, false, true));
				seen = now;
				Thread.sleep(5);
			}
		} catch (Exception e) {
			// the port was closed
		}
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		// Data bits, stop bits and parity are ignored here, whereas javax.comm sets them on the
		// line.
		if (baud <= 0)
			throw new UnsupportedCommOperationException("baud rate " + baud);
	}

	public void setFlowControlMode(int mode) throws UnsupportedCommOperationException {
		flowControlMode = mode;
	}

	public int getFlowControlMode() {
		return flowControlMode;
	}

	public boolean isCTS() {
		// Follows the loopback connection, whereas javax.comm reads the CTS line.
		return socket.isConnected() && !socket.isClosed();
	}

	public boolean isDSR() {
		return isCTS();
	}

	public void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
		if (listener != null)
			throw new TooManyListenersException();
		listener = l;
	}

	public void removeEventListener() {
		listener = null;
	}

	public void notifyOnDataAvailable(boolean enable) {
		notifyData = enable;
	}
}
