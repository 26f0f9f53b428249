/*
 * Binds each kbLxHost operation to native code: every method is declared native, so its int result
 * comes directly from a native library, and no state is kept on the Java side. A static
 * initializer loads that library once, when the class is first initialized, so no method can run
 * before the load has succeeded.
 */
package com.pt.kb;

public final class kbLinux implements kbLxHost {

	static {
		String os = System.getProperty("os.name");
		// Only os.name values ending in "Linux" load "kp"; every other value loads "kb2". A failed
		// load makes class initialization throw, which leaves the class unusable in this JVM.
		if (os.endsWith("Linux"))
			System.loadLibrary("kp");
		else
			System.loadLibrary("kb2");
	}

	// 	jni interface //
	public native int open_kbkeyboard();

	public native int open_kbkeylock();

	public native int open_kbmsr();

	public native int open_kbtone();

	public native int close_kbkeyboard();

	public native int close_kbmsr();

	public native int close_kbkeylock();

	public native int close_tone();

	public native int Enable_keyboard();

	public native int Disable_keyboard();

	public native int Enable_msr();

	public native int Disable_msr();

	public native int Enable_Keylock();

	public native int Disable_Keylock();

	public native int Enable_tone();

	public native int Disable_tone();

	public native int set_tone(int[] mypara, int mylen);

	public native int read_tk1(int[] mypara, int mylen);

	public native int read_tk2(int[] mypara, int mylen);

	public native int read_tk3(int[] mypara, int mylen);

	public native int read_tk4(int[] mypara, int mylen);

	public native int read_keyboard();

	public native int read_keylock();

	public native int clear_msr();

	public native int clear_keyboard();

	public native int clear_keylock();

	public native int clear_tone();

	public native int upload_eep(int[] data, int int1, int int2);

	public native int download_eep(int[] data, int int1, int int2);

	public native int reset_eep();

	public native int kb_command(int[] data, int count);

	public native int readkey();

	public native int read_msr(int[] buffer, int len);

	public native int nowKB68();

	public native int nowkb78();
}
