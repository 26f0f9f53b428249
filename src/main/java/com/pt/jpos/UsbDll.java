/*
 * Widest of the USB contracts: it has every USBWnHost method plus clearkeylockqueue,
 * clearmsrqueue, and the openusbkb and closeusbkb pair. UsbWindow declares a native method for
 * each of its twenty-three signatures, though it implements only USBWnHost.
 */
package com.pt.jpos;

public interface UsbDll
    { 
    
    // Factory Calls
    int switchopos(int operation);
    int clearqueue ();
    int clearkeylockqueue ();
    int clearmsrqueue ();
    boolean writeusb(int[] data, int len);
    /**
     * openusbkb and its partner closeusbkb appear in neither USBLxHost nor USBWnHost.
     */
    boolean openusbkb(int vendorID, int productID);
    boolean openusbkeykb(int vendorID, int productID);
    boolean openusbmsrkb(int vendorID, int productID);
    boolean openusbtonekb(int vendorID, int productID);
    boolean openusbklkb(int vendorID, int productID);

    int readusb(int[] data, int size, int checkfa);

    int readusbkb(int[] data, int size, int checkfa);
    int readusbkeylock(int[] data, int size, int checkfa);
    int readusbmsr(int[] data, int size, int checkfa);
    int readtrack1(int[] data, int size);
    int readtrack2(int[] data, int size);
    int readtrack3(int[] data, int size);
    int readjis2(int[] data, int size);
    boolean closeusbkeykb();
    boolean closeusbmsrkb();
    boolean closeusbtonekb();
    boolean closeusbklkb();
    boolean closeusbkb();
    } // end of UsbDll interface
