/*
 * A Swing window that gathers key listeners into one AWT multicaster chain and passes selected key
 * events on to it. processKeyEvent uses the ftkey and fthshift latch to decide whether an F1..F6
 * event is forwarded or instead clears the latch. The event type is not checked, so a key's press
 * and its release both count. The window also holds one bound string property, reported through
 * PropertyChangeSupport.
 */
package com.galdato.jpos;

import java.awt.AWTEventMulticaster;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JTextArea;

public class KeyDemo extends JFrame implements Serializable{
	
	 private static final String PROP_SAMPLE_PROPERTY = "SampleProperty";
	 private String sampleProperty;
	 private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	 
	 public KeyDemo(){
         super( "Keylock Events" );
         textArea = new JTextArea( 10, 15 );
         textArea.setText( "Switch keylock on the board.." );
         textArea.setEnabled( false );
         getContentPane().add( textArea );
         setSize( 350, 100 );
         setVisible(true);
	 }
	 
	 private transient KeyListener keyListener = null;
	 public synchronized void addKeyListener(KeyListener l) {
		 // AWTEventMulticaster.add returns l itself while the chain is empty and otherwise links
		 // it in, so a single listener is called directly.
		 keyListener = AWTEventMulticaster.add(keyListener, l);
	 }
	 
	 public synchronized void removeKeyListener(KeyListener k) {
		 keyListener = AWTEventMulticaster.remove(keyListener, k);
	 }
	 private boolean ftkey=false;
	 private boolean sdkey=false;
	 private int fthshift=0;
	 // Keylock positions arrive as F1..F6; every other such event is forwarded.
	 protected void processKeyEvent(KeyEvent e) {
		 // With no listener, nothing is forwarded and the latch stays as it is; keys outside
		 // F1..F6 never touch it.
		 if (keyListener != null) {
			 if(e.getKeyCode()>=KeyEvent.VK_F1
					 &&e.getKeyCode()<=KeyEvent.VK_F6){			 
				 // Trace: the first F3 event sees fthshift 0 and ftkey false, so it is forwarded
				 // and the latch is set to true and 1; the next F-key event only resets the latch;
				 // the third is forwarded again.
				 if(fthshift<1&&!ftkey){
					 ftkey=true;fthshift++;
					 keyListener.keyPressed(e);
				 }else{
					 ftkey=false;fthshift=0;
				 }
			 }
		 }
	 }
	 private JTextArea textArea;
	 private void fireKeyEvent(KeyEvent e) {
	 }
	 public String getSampleProperty() {
		 return sampleProperty;
	 }
	
	 public void setSampleProperty(String value) {
		 String oldValue = sampleProperty;
		 sampleProperty = value;
		 // PropertyChangeSupport sends no event when the old and new values are equal and not
		 // null.
		 propertySupport.firePropertyChange(PROP_SAMPLE_PROPERTY, oldValue, sampleProperty);
	 }
	
	 public void addPropertyChangeListener(PropertyChangeListener listener) {
		 propertySupport.addPropertyChangeListener(listener);
	 }
	
	 public void removePropertyChangeListener(PropertyChangeListener listener) {
		 propertySupport.removePropertyChangeListener(listener);
	 }
}
