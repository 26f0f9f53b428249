/*
 * Maps a stream offset and length to a StreamSegment, either returned new or written into a given
 * one.
 */
package com.melvevo;

public interface StreamSegmentMapper {


    StreamSegment getStreamSegment(long offset, int numBytes);


    void getStreamSegment(long offset, int numBytes, StreamSegment segment);
}
