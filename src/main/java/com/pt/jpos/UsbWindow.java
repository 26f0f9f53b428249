/*
 * Native-backed USBWnHost: every device method is implemented in the usbkd library, which is
 * loaded once when the class initializes. It also declares clearkeylockqueue, clearmsrqueue,
 * openusbkb and closeusbkb, which covers every UsbDll signature. A DllCallbacks receiver can be
 * passed in and kept.
 */
package com.pt.jpos;

public final class UsbWindow implements USBWnHost {

    // load the native usb library
    static {
        // System.loadLibrary maps usbkd to the platform file name, such as usbkd.dll on Windows or
        // libusbkd.so on Linux; if no such file is on the library path, class initialization fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("usbkd"); 
    }

private DllCallbacks dllCallbacks;

        public UsbWindow (DllCallbacks ds) {
	    dllCallbacks = ds;
         }
       /**
        * UsbWinFactory.createHost uses this constructor, so its host has no DllCallbacks set.
        */
       public UsbWindow () {
         }

        // Generic keyboard callback
        
        public  void callbacky () {
        }

    // Generic ABS HID
    //

    public native int switchopos(int operation);
    public native int clearqueue ();
    public native int clearkeylockqueue ();
    public native int clearmsrqueue ();
    public native boolean writeusb(int[] data, int len);

    public native boolean openusbkb(int vendorID, int productID);
    public native boolean openusbkeykb(int vendorID, int productID);
    public native boolean openusbmsrkb(int vendorID, int productID);
    public native boolean openusbtonekb(int vendorID, int productID);
    public native boolean openusbklkb(int vendorID, int productID);

    public native int readusb(int[] data, int size, int checkfa);   
    public native int readusbkb(int[] data, int size, int checkfa);
    public native int readusbkeylock(int[] data, int size, int checkfa);
    public native int readusbmsr(int[] data, int size, int checkfa);
    public native int readtrack1(int[] data, int size);
    public native int readtrack2(int[] data, int size);
    public native int readtrack3(int[] data, int size);
    public native int readjis2(int[] data, int size);

    public native boolean closeusbkeykb();
    public native boolean closeusbmsrkb();
    public native boolean closeusbtonekb();
    public native boolean closeusbklkb();
    public native boolean closeusbkb();
  
}
