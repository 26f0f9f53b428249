package com.melvevo;

import java.io.InputStream;

/**
 * An input stream that can be positioned; the type that ImageDecoder.getInputStream names.
 */
public abstract class SeekableStream extends InputStream {
}
