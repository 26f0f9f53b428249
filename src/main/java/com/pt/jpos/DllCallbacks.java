/*
 * Three int callbacks a key hook uses to pass each value to a listener.
 */
package com.pt.jpos;

public interface DllCallbacks
    { 
    
    // Dll callback identification method
   
    void fireDllEvent (int value);
    void fireDllEvent2 (int value);
    void fireDllEvent3 (int value);
    
    }
