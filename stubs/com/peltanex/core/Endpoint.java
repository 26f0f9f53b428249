/*
 * Stand-in for the USB host layer (the real one reaches the kernel through native code): one bus
 * whose root hub has one port. When the system property peltanex.usb is VVVV:PPPP=TCPPORT (hex
 * ids), a device with those ids sits there, its interface connected to 127.0.0.1 on TCPPORT.
 */
package com.peltanex.core;

import com.peltanex.linux.USBException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

/**
 * An interrupt endpoint. A read on IN gives one whole 64-byte report, or 0 when none came within
 * about 10 ms; a write on OUT sends the report as written. Failures are USBExceptions.
 */
public class Endpoint {
	static final int REPORT = 64;

	private final Interface itf;
	private final boolean input;

	Endpoint(Interface itf, boolean input) {
		this.itf = itf;
		this.input = input;
	}

	public boolean isInput() {
		return input;
	}

	public InputStream getInputStream() throws IOException {
		final InputStream in = itf.socket().getInputStream();
		return new InputStream() {
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
			}

			public int read(byte[] data, int off, int len) throws IOException {
				byte[] report = new byte[REPORT];
				int got = 0;
				try {
					while (got < REPORT) {
						try {
							int n = in.read(report, got, REPORT - got);
							if (n < 0)
								return got == 0 ? -1 : copy(report, data, off, len);
							got += n;
						} catch (SocketTimeoutException e) {
							if (got == 0)
								return 0;
						}
					}
				} catch (IOException e) {
					throw new USBException("read: " + e.getMessage(), 5);
				}
				return copy(report, data, off, len);
			}

			public void close() throws IOException {
				in.close();
			}
		};
	}

	private static int copy(byte[] report, byte[] data, int off, int len) {
		int n = Math.min(len, REPORT);
		System.arraycopy(report, 0, data, off, n);
		return n;
	}

	public OutputStream getOutputStream() throws IOException {
		final OutputStream out = itf.socket().getOutputStream();
		return new OutputStream() {
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] data, int off, int len) throws IOException {
				try {
					out.write(data, off, len);
					out.flush();
				} catch (IOException e) {
					throw new USBException("write: " + e.getMessage(), 5);
				}
			}

			public void close() throws IOException {
				out.close();
			}
		};
	}
}
