/*
 * Creates JavaPOS service objects for the loader: it reads a class name from the entry's
 * serviceClass property, builds that class through its public no-argument constructor, and hands
 * it the entry plus its product and serial-port settings through DeviceService setters before
 * returning it.
 */
package com.rp200.jpos;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class printerJposServiceInstanceFactory implements JposServiceInstanceFactory { 

	public  JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {

		// We make sure that the "serviceClass" property exists.
		if (entry.hasPropertyWithName("serviceClass") == false) {

			throw new JposException(JposConst.JPOS_E_NOSERVICE,"The JposEntry " + "does not contain the 'serviceClass' property");
		}

		JposServiceInstance serviceInstance = null;

		// We create the instance using the class name retrieved from the
		// "serviceClass" property.
		try {

			String serviceClassName = (String) entry.getPropertyValue("serviceClass");
			// Class.forName loads through this class's own loader; an unknown name ends in the
			// catch below.
			Class serviceClass = Class.forName(serviceClassName);
			Class params[] = new Class[0];

			System.out.println("get class in factory "+logicalName+" "+params+" "+serviceClassName);

			// An empty parameter array asks for the public no-argument constructor; a class
			// without one fails here.
			Constructor ctor = serviceClass.getConstructor(params);
			System.out.println("get ctor in factory "+logicalName+" "+params+" "+serviceClassName);

			String ProductName = (String)entry.getPropertyValue("productName");
			System.out.println("get productname in factory "+logicalName+" "+params+" "+serviceClassName+" "+ProductName);

			serviceInstance = (JposServiceInstance) ctor.newInstance(params);
			System.out.println("get serviceinstance  in factory "+logicalName+" "+params+" "+serviceClassName+" "+ProductName);
			// The instance must also be a DeviceService; the setters below pass it the entry and
			// its product, port, baud rate, data bits, parity, stop bits, flow control and command
			// properties as strings.
			DeviceService ds=(DeviceService)serviceInstance;

			ds.setJposEntry(entry);
			ds.myPN(ProductName);
			ds.myRS((String)entry.getPropertyValue("portName"));
			ds.myRSbaud((String)entry.getPropertyValue("baudRate"));
			ds.myRSdatab((String)entry.getPropertyValue("dataBits"));
			ds.myRSparity((String)entry.getPropertyValue("parity"));
			ds.myRSstop((String)entry.getPropertyValue("stopBits"));
			ds.myRSflow((String)entry.getPropertyValue("flowControl"));
			ds.myepson((String)entry.getPropertyValue("command"));

			return serviceInstance;

		} catch (Exception e) {

			throw new JposException(JposConst.JPOS_E_NOSERVICE,"Could not create the service instance!", e);
		}
	}
}
