package com.pt.jpos;

/**
 * Lists the full native set of UsbWindow, including clearkeylockqueue and clearmsrqueue, though
 * UsbWindow implements USBWnHost, not this.
 */
public interface UsbDll
    { 
    
    // Factory Calls
    int switchopos(int Oparm1);
    int clearqueue ();
    int clearkeylockqueue ();
    int clearmsrqueue ();
    boolean writeusb(int[] data2, int length);
    boolean openusbkb(int vendorID, int productID);
    boolean openusbkeykb(int vendorID, int productID);
    boolean openusbmsrkb(int vendorID, int productID);
    boolean openusbtonekb(int vendorID, int productID);
    boolean openusbklkb(int vendorID, int productID);

    /**
     * The second read argument is named offset here, where the host interfaces name it wait.
     */
    int readusb(int[] data, int offset, int length);

    int readusbkb(int[] data1, int offset, int length);
    int readusbkeylock(int[] data2, int offset, int length);
    int readusbmsr(int[] data3, int offset, int length);
    int readtrack1(int[] data3, int length);
    int readtrack2(int[] data3, int length);
    int readtrack3(int[] data3, int length);
    int readjis2(int[] data3, int length);
    boolean closeusbkeykb();
    boolean closeusbmsrkb();
    boolean closeusbtonekb();
    boolean closeusbklkb();
    boolean closeusbkb();
    } // end of UsbDll interface
