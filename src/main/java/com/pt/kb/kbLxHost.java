/*
 * Declares the device operations that kbLinux implements natively: open, enable, read, clear,
 * disable and close calls for the keyboard, keylock, msr and tone, plus eep transfers and a raw
 * command call. Every method returns an int.
 */
package com.pt.kb;

public interface kbLxHost {

	
	int open_kbkeyboard() ;  
	int open_kbkeylock() ;   
	int open_kbmsr();   // 开启磁条读卡器
	int open_kbtone(); 
	int close_kbkeyboard();
	int close_kbmsr();
	int close_kbkeylock();

	int close_tone() ; 
	int Enable_keyboard() ;  
	int Disable_keyboard() ; 
	int Enable_msr();    
	int Disable_msr();  
	int Enable_Keylock();  
	int Disable_Keylock(); 
	int Enable_tone();   
	int Disable_tone();  
	int set_tone(int []mypara,int mylen) ;  
	int read_tk1(int[] mypara,int mylen);
	int read_tk2(int[] mypara,int mylen);
	int read_tk3(int[] mypara,int mylen);
	int read_tk4(int[] mypara,int mylen);
	int read_keyboard(); 
	int read_keylock(); 
	int clear_msr();   
	int clear_keyboard();
	int clear_keylock();  
	int clear_tone() ;   
	int upload_eep(int[] data,int int1,int int2);
	int download_eep(int[] data,int int1,int int2); 
	int reset_eep() ;
	int kb_command(int[]data,int count);
	int readkey();
	int read_msr(int[] buffer,int len) ;

	int nowKB68() ;
	int nowkb78() ;
}
