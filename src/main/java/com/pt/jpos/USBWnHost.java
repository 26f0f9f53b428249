/*
 * Same nineteen methods as USBLxHost, grouped differently; UsbWindow implements it with native
 * code, and UsbWinFactory hands it out as one shared instance.
 */
package com.pt.jpos;

public interface USBWnHost { 

    // Factory Calls
   int switchopos(int operation);
   int clearqueue ();

    // Keyboard calls   
   boolean openusbkeykb(int vendorID, int productID);
   boolean openusbmsrkb(int vendorID, int productID);
   boolean openusbtonekb(int vendorID, int productID);
   boolean openusbklkb(int vendorID, int productID);
   boolean writeusb(int[] data, int len);
//
   int readusb(int[] data, int size, int checkfa);   
   int readusbkb(int[] data, int size, int checkfa);
   int readusbkeylock(int[] data, int size, int checkfa);
   int readusbmsr(int[] data, int size, int checkfa);
   int readtrack1(int[] data, int size);
   int readtrack2(int[] data, int size);
   int readtrack3(int[] data, int size);
   int readjis2(int[] data, int size);
//
   boolean closeusbkeykb();
   boolean closeusbmsrkb();
   boolean closeusbtonekb();
   boolean closeusbklkb();
    }
