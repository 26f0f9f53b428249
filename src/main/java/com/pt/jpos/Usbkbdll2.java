/*
 * Declares the driver's entry points as native methods whose bodies come from the usbkbdll native
 * library. The library is loaded once, when the class is initialized. Only the callback-taking
 * constructor stores the callbacks, and callbacky has an empty body.
 */
package com.pt.jpos;

public class Usbkbdll2 {
    private DllCallbacks dllCallbacks;

    static {
        // Loading in the static initializer means a missing library fails class initialization
        // before any instance can exist.
        System.loadLibrary("usbkbdll");
    }

    public Usbkbdll2(DllCallbacks ds)
    {
        dllCallbacks = ds;
    }

    public Usbkbdll2()
    {
    }

    public void callbacky()
    {
    }

    public native int switchopos(int operation);

    public native int clearqueue();

    public native boolean writeusb(int data[], int len);

    public native boolean openusbkb(int vid, int pid);

    public native boolean openusbkeykb(int vid, int pid);

    public native boolean openusbmsrkb(int vid, int pid);

    public native boolean openusbtonekb(int vid, int pid);

    public native boolean openusbklkb(int vid, int pid);

    public native int readusb(int data[], int size, int checkfa);

    public native int readusbkb(int data[], int size, int checkfa);

    public native int readusbkeylock(int data[], int size, int checkfa);

    public native int readusbmsr(int data[], int size, int checkfa);

    public native int readtrack1(int data[], int size);

    public native int readtrack2(int data[], int size);

    public native int readtrack3(int data[], int size);

    public native int readjis2(int data[], int size);

    public native boolean closeusbkeykb();

    public native boolean closeusbmsrkb();

    public native boolean closeusbtonekb();

    public native boolean closeusbklkb();

    public native boolean closeusbkb();
}
