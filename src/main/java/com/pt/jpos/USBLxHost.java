package com.pt.jpos;

/**
 * Host contract that UsbFactory returns; the method set matches USBWnHost.
 */
public interface USBLxHost 
    { 

   int switchopos(int Oparm1);
   int clearqueue ();
   /**
    * The read calls fill the caller's int array.
    */
   int readusb(int[] data, int wait, int size);   
   int readusbkb(int[] data, int wait, int size);
   int readusbkeylock(int[] data0, int wait, int size);
   int readusbmsr(int[] data1, int wait, int size);
   /**
    * Track reads take no wait argument, unlike the readusb family.
    */
   int readtrack1(int[] data2, int size);
   int readtrack2(int[] data3, int size);
   int readtrack3(int[] data4, int size);
   int readjis2(int[] data5, int size);
   //
   boolean openusbkeykb(int vendorID, int productID);
   boolean openusbmsrkb(int vendorID, int productID);
   boolean openusbtonekb(int vendorID, int productID);
   boolean openusbklkb(int vendorID, int productID);
   boolean writeusb(int[] Odata2, int length);
   //
   boolean closeusbkeykb();
   boolean closeusbmsrkb();
   boolean closeusbtonekb();
   boolean closeusbklkb();
    }
