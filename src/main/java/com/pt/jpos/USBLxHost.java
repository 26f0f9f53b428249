/*
 * Contract for USB device access: switchopos and clearqueue act on the device, four open and close
 * pairs select sub-devices by vendor and product ID, writeusb sends a length-bounded int buffer,
 * and the read calls fill a caller array and return an int.
 */
package com.pt.jpos;

public interface USBLxHost 
    { 

   int switchopos(int operation);
   int clearqueue ();
   int readusb(int[] data, int size, int checkfa);   
   int readusbkb(int[] data, int size, int checkfa);
   int readusbkeylock(int[] data, int size, int checkfa);
   int readusbmsr(int[] data, int size, int checkfa);
   /**
    * Track reads take no checkfa argument, unlike the readusb family.
    */
   int readtrack1(int[] data, int size);
   int readtrack2(int[] data, int size);
   int readtrack3(int[] data, int size);
   int readjis2(int[] data, int size);
   //
   boolean openusbkeykb(int vendorID, int productID);
   boolean openusbmsrkb(int vendorID, int productID);
   boolean openusbtonekb(int vendorID, int productID);
   boolean openusbklkb(int vendorID, int productID);
   boolean writeusb(int[] data, int len);
   //
   boolean closeusbkeykb();
   boolean closeusbmsrkb();
   boolean closeusbtonekb();
   boolean closeusbklkb();
    }
