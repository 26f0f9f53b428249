package com.pt.jpos;

/**
 * This class provides a hook into capturing
 * user event keystrokes.
 * 
 */

public class Keydll {
/**
 * The native library loads on first class initialization, before any constructor runs.
 */
static
{
System.loadLibrary("Keydll");
}

//keyboard vars

public int kvalue;
private int count;
private DllCallbacks dllCallbacks;
private boolean    keyflag = false;
private boolean    lockflag = false;
private boolean    msrflag = false;

public Keydll ()
{
}

/**
 * callbacky needs this constructor; with the no-argument one, dllCallbacks is null and any fired
 * event throws NullPointerException.
 */
public Keydll (DllCallbacks ds)
{
	dllCallbacks = ds;
}

// KeyCallback
        
      public void callbacky () {  
        
        
        // this is the hook operating
        // \/ \/ \/ \/ \/ \/ \/ \/ \/ \/
        
        if ((kvalue == 18 || kvalue == 17) && keyflag == false) {
            // A 17 or 18 opens a two-call window: that value and the next one both go to
            // fireDllEvent.
            keyflag = true;
            count  =  0;
            }
        
        if (keyflag) {
        
        count++;
	dllCallbacks.fireDllEvent(kvalue);
       if (count == 2) {
               keyflag = false;
               count  =  0;
               }
     }
     
       // key lock function
       // identifies the key and fires off the
       // proper operation.
       
       if (kvalue >= 112 && kvalue <= 117) {
           
           // lockflag is set and cleared in the same call, so only 112 to 117 reach fireDllEvent2.
           lockflag = true;
           
       }
       
       if (lockflag) {
	   dllCallbacks.fireDllEvent2(kvalue);
           lockflag = false;
       }

       // msr fires from here
       // \/ \/ \/ \/ \/ \/
       
       if (kvalue == 16 && keyflag == false)  {
           // A 16 outside the window starts reader mode; every value, including the closing 13,
           // goes to fireDllEvent3.
           msrflag = true;
       }
       
       if (msrflag) {
	   dllCallbacks.fireDllEvent3(kvalue);
           // a carriage return ends the message
           if (kvalue == 13) {
               msrflag = false;
               
           }
           
       }
      }
       // sets the arguments of the native hook
       public native void setArgs ();
        
       // ends the native hook
       public native void endhook ();


}
