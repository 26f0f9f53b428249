/*
 * Builds a JavaPOS device service for a logical device from its registry entry. The class named by
 * the entry's serviceClass property is loaded and created through its public no-argument
 * constructor. It is then cast to DeviceService and given the entry, the product name, the device
 * bus, and either serial or port settings read from the same entry. After the serviceClass check,
 * any failure comes back as a JposException with the JPOS_E_NOSERVICE code and the cause attached,
 * including a class that is not a DeviceService.
 */
package com.melrorix.jpos;

import com.pt.io.CashIOConst;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class CashDrawerJposServiceInstanceFactory implements JposServiceInstanceFactory
    , CashIOConst
{
public JposServiceInstance createInstance(String logicalName, JposEntry entry)throws JposException 
{
	// Check the JposEntry
if (!entry.hasPropertyWithName("serviceClass"))
throw new JposException(JposConst.JPOS_E_NOSERVICE
, "The JposEntry does not contain the 'serviceClass' property");
JposServiceInstance serviceInstance = null;
try {
// Get the value of the "serviceClass" property
String serviceClassName = (String)entry.getPropertyValue("serviceClass");
// Get loader
	Class serviceClass = Class.forName(serviceClassName);
// Get constructor information
			Class[] params = new Class[0];
// An empty parameter array selects the public no-argument constructor. If there is none,
// getConstructor throws NoSuchMethodException, which the catch below turns into JPOS_E_NOSERVICE.
Constructor ctor = serviceClass.getConstructor(params);
// Create the JPOS device service
String ProductName = (String)entry.getPropertyValue("productName");
	serviceInstance = (JposServiceInstance)ctor.newInstance(params);
// Set necessary properties
	DeviceService ds;
	ds = (DeviceService)serviceInstance;
	ds.setJposEntry(entry);
	ds.myPN(ProductName);
	String devbus;
	ds.myDBS((String)entry.getPropertyValue("deviceBus"));

	devbus = (String)entry.getPropertyValue("deviceBus");
	// Bus names compare case-sensitively. A value other than RS232 or IO leaves the device with
	// only its entry, product name and bus set.
	if (devbus.equals("RS232"))
	{
	   ds.myRS((String)entry.getPropertyValue("portName"));
	   ds.myRSbaud((String)entry.getPropertyValue("baudRate"));
	   ds.myRSdatab((String)entry.getPropertyValue("dataBits"));
	   ds.myRSparity((String)entry.getPropertyValue("parity"));
	   ds.myRSstop((String)entry.getPropertyValue("stopBits"));
	   ds.myRSflow((String)entry.getPropertyValue("flowControl"));
	}

	if (devbus.equals("IO"))
	{
	   ds.myIOport((String)entry.getPropertyValue("port"));
	   ds.myIOopenbit((String)entry.getPropertyValue("openbit"));
	   ds.myIOopenvalue((String)entry.getPropertyValue("openvalue"));
	   ds.myIOmask((String)entry.getPropertyValue("portmask"));
	   ds.myIOclose((String)entry.getPropertyValue("closevalue"));
	   ds.myIOopenwaitms((String)entry.getPropertyValue("openwaitms"));
	   ds.myIOstatusport((String)entry.getPropertyValue("statusport"));
	   ds.myIOstatusopenbit((String)entry.getPropertyValue("statusopenbit"));
	   ds.myIOstatusmask((String)entry.getPropertyValue("statusmask"));
	}

}
catch (Exception e) 
{
		throw new JposException
		(JposConst.JPOS_E_NOSERVICE, "Could not create the service instance!", e);
}
return serviceInstance;
}
}
