/*
 * Contract for raw port access: open, close, masked write and masked read.
 */
package com.pt.io;

public interface ioLxHost 
    { 
    int open_io ();
    int close_io ();
    int out_io(int port, int mask, int value);
    int in_io(int port, int mask);
    }
