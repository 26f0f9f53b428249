package com.pt.jpos;

/**
 * UsbWindow implements this and UsbWinFactory returns it; it omits openusbkb, closeusbkb and the
 * two extra queue clears that UsbWindow declares.
 */
public interface USBWnHost { 

    // Factory Calls
   int switchopos(int Oparm1);
   int clearqueue ();

    // Keyboard calls   
   boolean openusbkeykb(int vendorID, int productID);
   boolean openusbmsrkb(int vendorID, int productID);
   boolean openusbtonekb(int vendorID, int productID);
   boolean openusbklkb(int vendorID, int productID);
   boolean writeusb(int[] data2, int length);
//
   int readusb(int[] data, int wait, int size);   
   int readusbkb(int[] data, int wait, int size);
   int readusbkeylock(int[] data0, int wait, int size);
   int readusbmsr(int[] data1, int wait, int size);
   int readtrack1(int[] data2, int size);
   int readtrack2(int[] data3, int size);
   int readtrack3(int[] data4, int size);
   int readjis2(int[] data5, int size);
//
   boolean closeusbkeykb();
   boolean closeusbmsrkb();
   boolean closeusbtonekb();
   boolean closeusbklkb();
    }
