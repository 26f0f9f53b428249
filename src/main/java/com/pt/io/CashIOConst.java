package com.pt.io;

/**
 * Property names for the handling of IO devices, such as a cash drawer.<P>
 **/ 	
public interface CashIOConst {
/**
 * port address name for writing<br>
 **/
String CASH_PORT_ADDRESS_NAME = "port";
/**
 * open command bit name<br>
 **/
String CASH_OPEN_BIT_NAME = "openbit";
/**
 * open command on value name<br>
 **/
String CASH_OPEN_VALUE_NAME = "openvalue";
/**
 * open command on portmask name<br>
 **/
String CASH_PORT_MASK_NAME = "portmask";
/**
 * open command on closevalue name<br>
 **/
String CASH_CLOSE_VALUE_NAME = "closevalue";
/**
 * open command on openwaitms name<br>
 **/
String CASH_OPEN_WAIT_MS_NAME = "openwaitms";
/**
 * port address name for status<br>
 **/
String CASH_STATUS_PORT_ADDRESS_NAME = "statusport";
/**
 * status mask name<br>
 **/
String CASH_STATUS_MASK_NAME = "statusmask";
/**
 * status open bit name<br>
 **/
String CASH_STATUS_OPEN_BIT_NAME = "statusopenbit";
/**
 * supervisor name<br>
 **/
String CASH_SUPERVISOR_NAME = "supervisor";
/**
 * Holds all ten keys in declaration order; a key added above is in this array only if it is listed
 * here too.
 */
String[] CashIO_PROPS = {CASH_PORT_ADDRESS_NAME, 
	                       CASH_OPEN_BIT_NAME, 
			       CASH_OPEN_VALUE_NAME,
	                       CASH_PORT_MASK_NAME, 
			       CASH_CLOSE_VALUE_NAME,
			       CASH_OPEN_WAIT_MS_NAME, 			       			   
			       CASH_STATUS_PORT_ADDRESS_NAME, 
	                       CASH_STATUS_MASK_NAME, 
			       CASH_STATUS_OPEN_BIT_NAME,			       			   
			       CASH_SUPERVISOR_NAME};
}
