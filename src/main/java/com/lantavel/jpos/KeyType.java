/*
 * Holds a key's head, value and data as public ints; the constructor sets head and value and
 * leaves keyData at zero.
 */
package com.lantavel.jpos;

class KeyType {

	public int keyHead;
	public int keyValue;
	public int keyData;
	public KeyType(int kHead,int kValue){
		setkeyHead(kHead);
		setkeyValue(kValue);
	}
	
	public void setkeyHead(int kHead){
		this.keyHead=kHead;
	}
	
	public void setkeyValue(int kValue){
		this.keyValue=kValue;
	}

}
