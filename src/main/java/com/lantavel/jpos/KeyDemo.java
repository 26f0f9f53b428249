/*
 * A Swing window that gathers key listeners into one AWT multicaster chain and forwards key
 * presses to it in Alt/Ctrl-led pairs. processKeyEvent keeps its state in ftkey, sdkey and
 * fthshift. A first Alt or Ctrl press arms the state and is forwarded, the first other press after
 * it is forwarded, and a repeated Alt or Ctrl press clears all three fields. The window also holds
 * one bound string property, reported through PropertyChangeSupport.
 */
package com.lantavel.jpos;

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
         super( "Keystroke Events" );
         textArea = new JTextArea( 10, 15 );
         textArea.setText( "Press any key on the keyboard.." );
         textArea.setEnabled( false );
         getContentPane().add( textArea );
         setSize( 350, 100 );
         setVisible(true);
	 }
	 
	 private transient KeyListener keyListener = null;
	 public synchronized void addKeyListener(KeyListener l) {
		 // AWTEventMulticaster.add returns l itself while the chain is empty and otherwise links
		 // it in.
		 keyListener = AWTEventMulticaster.add(keyListener, l);
	 }
	 
	 public synchronized void removeKeyListener(KeyListener k) {
		 keyListener = AWTEventMulticaster.remove(keyListener, k);
	 }
	 private boolean ftkey=false;
	 private boolean sdkey=false;
	 private int fthshift=0;
	 // An Alt/Ctrl press arms the sequence; only the first following key is forwarded.
	 protected void processKeyEvent(KeyEvent e) {
		 // With no listener, events are neither forwarded nor allowed to change the arming state;
		 // only presses count.
		 if (keyListener != null && e.getID() == KeyEvent.KEY_PRESSED) {
			 if(e.getKeyCode()==KeyEvent.VK_ALT||e.getKeyCode()==KeyEvent.VK_CONTROL){			 
				 // Trace: pressing Ctrl forwards it and sets ftkey to true and fthshift to 1;
				 // pressing 'A' forwards it and sets sdkey; pressing 'B' is dropped; pressing Ctrl
				 // again forwards nothing and clears the state, so a further Ctrl arms it anew.
				 if(fthshift<1&&!ftkey){
					 ftkey=true;fthshift++;
					 keyListener.keyPressed(e);
				 }else{
					 ftkey=false;sdkey=false;fthshift=0;
				 }
			 }else
				 if(ftkey&&!sdkey){
					 keyListener.keyPressed(e);
					 sdkey=true;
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
		 propertySupport.firePropertyChange(PROP_SAMPLE_PROPERTY, oldValue, sampleProperty);
	 }
	
	 public void addPropertyChangeListener(PropertyChangeListener listener) {
		 propertySupport.addPropertyChangeListener(listener);
	 }
	
	 public void removePropertyChangeListener(PropertyChangeListener listener) {
		 propertySupport.removePropertyChangeListener(listener);
	 }
}
