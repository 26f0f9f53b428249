package com.pt.io;

/**
 * This class provides the native call to the i/o library.<br>
 *
 **/ 	
 public final class iolinux implements ioLxHost
  { 
  
  // load the library
     static 
     { System.loadLibrary("io"); }
  
  
  public native int open_io (); 
  public native int close_io (); 
  public native int out_io(int port, int mask, int value);
  public native int in_io(int port, int mask);
  /**
   * opencash and cashstatus are reachable only through iolinux itself, not through ioLxHost.
   */
  public native int opencash(int cashNumber);
  public native int cashstatus(int cashNumber);
  }
