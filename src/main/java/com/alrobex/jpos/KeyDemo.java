/*
 * Shows a small frame with a disabled text area and passes key-pressed events to listeners kept in
 * its own AWT multicaster chain. addKeyListener and removeKeyListener replace the inherited
 * listener handling, and processKeyEvent dispatches to that chain. A separate string property
 * reports its changes through PropertyChangeSupport.
 */
package com.alrobex.jpos;

import java.awt.AWTEventMulticaster;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JTextArea;

public class KeyDemo extends JFrame implements Serializable {
    private static final String PROP_SAMPLE_PROPERTY = "SampleProperty";
    private String sampleProperty;
    private PropertyChangeSupport propertySupport;
    /**
     * Transient, so a deserialized frame starts with no listeners and dispatches nothing until one
     * is added again.
     */
    private transient KeyListener keyListener = null;
    private JTextArea textArea;

    public KeyDemo() {
        super("MSR Events");
        propertySupport = new PropertyChangeSupport(this);
	textArea = new JTextArea(10, 15);
        textArea.setText("MSR on the board..");
        // Disabled so the text area shows its message without accepting typed input.
        textArea.setEnabled(false);
        getContentPane().add(textArea);
        setSize(350, 100);
        setVisible(true);
                
    }
        
    /**
     * AWTEventMulticaster.add returns l itself when the chain is empty, so a single listener is
     * called directly.
     */
    public synchronized void addKeyListener(KeyListener l) {
	  keyListener = AWTEventMulticaster.add(keyListener, l);       
    }
    
    public synchronized void removeKeyListener(KeyListener k) {
         keyListener = AWTEventMulticaster.remove(keyListener, k);      
	 
	 // Removing any listener also hides the frame, even if other listeners remain in the chain.
	 setVisible(false);
	 
    }
    
    private boolean ftkey = false;
    private boolean sdkey = false;
    private int fthshift = 0;
    
    /**
     * Dispatches key-pressed events to the registered KeyListener objects;
     * all other key events are ignored.
    */
    
    protected void processKeyEvent(KeyEvent e) {
      if( keyListener != null )
      {
         if( e.getID() == KeyEvent.KEY_PRESSED )
          {
            keyListener.keyPressed(e);
          }
      }
    }



    private void fireKeyEvent (KeyEvent e) {}
    
    public String getSampleProperty() {
        return sampleProperty;
    }

    public void setSampleProperty(String value) {
        String oldValue = sampleProperty;
        sampleProperty = value;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the same string twice notifies once.
        propertySupport.firePropertyChange(PROP_SAMPLE_PROPERTY, oldValue, sampleProperty);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }

}
