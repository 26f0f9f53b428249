/*
 * Stand-in for the USB host layer's error (the real one carries the kernel's errno).
 */
package com.peltanex.linux;

import java.io.IOException;

public class USBException extends IOException {
	private final int errno;

	public USBException(String message, int errno) {
		super(message);
		this.errno = errno;
	}

	public int getErrno() {
		return errno;
	}
}
