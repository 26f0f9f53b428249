package com.melvevo;

/**
 * A run of bytes in an underlying stream: where it starts and how long it is.
 */
public class StreamSegment {
    public long startPos;
    /**
     * The length is an int, so one segment holds at most Integer.MAX_VALUE bytes, though startPos
     * is a long.
     */
    public int segmentLength;
}
