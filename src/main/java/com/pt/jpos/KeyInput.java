/*
 * Loads the KeyPressed library once, then each new instance gets a native peer handle from create.
 */
package com.pt.jpos;

public class KeyInput {
	private long peer = create();

	static {
		System.loadLibrary("KeyPressed");
}

	private native long create ();

	private native void destroy (long peer);

	public synchronized void destroy() {}

	protected void finalize() {}
	
	private void keyPressed (int key) {}

}
