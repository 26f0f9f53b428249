/*
 * Opens a USB connection through Usbkbdll, runs an empty counting loop, then shows an empty Swing
 * window with a vertical box layout.
 */
package com.peltanex;

import com.pt.jpos.Usbkbdll;

import javax.swing.BoxLayout;
import javax.swing.JFrame;

public class testusbdllthread extends JFrame{
   /**
    * Static handle, assigned in main before the window is created.
    */
   static Usbkbdll uk ;
   public testusbdllthread(){
           super("Sample example.keyboard. Test Application");
        getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
        
   }

    public static void main(String[] args) {
        uk=new  Usbkbdll();
        uk.openusb();
        for (int i=0;i<30000;i++) {}
       
       new testusbdllthread().setVisible(true);
    }
    
}
