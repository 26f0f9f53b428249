/*
 * Loads the native library "Keydllold" once when the class initializes; callhook calls the native
 * setArgs, and callback prints kvalue.
 */
package com.lantavel.jpos;

public class Arguments{
	static {
    System.loadLibrary("Keydllold");
    	}
	public native void setArgs();
	public native void endhook();
	public void callback(){
		System.out.println("Print the kvalue : "+kvalue);
	}
	public void callhook(){
		setArgs();
	}
	public int kvalue;
	public byte keybyte;
}
