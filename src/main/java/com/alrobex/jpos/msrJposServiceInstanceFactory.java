package com.alrobex.jpos;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * JavaPOS loader factory that builds the service named by the entry's serviceClass.
 */
public final class msrJposServiceInstanceFactory
    implements JposServiceInstanceFactory
{
    /**
     * Constructor
     */

    public msrJposServiceInstanceFactory() {
    }

    /**
     *
     *@param     logicalName   JposEntry name which must match.
     *@param     jposEntry     JposEntry with correct "serviceClass" attribute.
     *@return    JposServiceInstance constructed from the class named in the 
     *           jposEntry's serviceClass attribute.
     *@exception JposException if any exception occurs.
     */
    public  JposServiceInstance createInstance(String logicalName, 
						   JposEntry jposEntry)
	throws JposException
    {
	// Checked first so a missing class name gets its own message.
	if (!jposEntry.hasPropertyWithName("serviceClass"))
	    throw new JposException(JposConst.JPOS_E_NOSERVICE, "The JposEntry does not contain the 'serviceClass' property");

	JposServiceInstance jsi = null;
	try {
	    String serviceClassName = (String)jposEntry.getPropertyValue("serviceClass");
	    Class  serviceClass     = Class.forName(serviceClassName);
		
	    Class[] paramsClassArray = new Class[0];
	    // The service class needs a public no-argument constructor.
	    Constructor ctor         = serviceClass.getConstructor(paramsClassArray);
	    Object[]    paramsArray  = new Object[0];

            String ProductName = (String)jposEntry.getPropertyValue("productName");

	    // The instance must also be a DeviceService, or the casts below fail.
	    jsi = (JposServiceInstance)ctor.newInstance(paramsArray);
                        String DeviceBus = (String)jposEntry.getPropertyValue("deviceBus");

//   Push entry, product name and device bus to the service
      ((DeviceService)jsi).setJposEntry(jposEntry);
 
        ((DeviceService)jsi).myPN(ProductName);

        ((DeviceService)jsi).myDBS(DeviceBus);

	} catch (Exception e) {
	    // Any failure, such as a missing class, missing constructor or wrong type, becomes
	    // JPOS_E_NOSERVICE with the cause attached.
	    throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service instance!", e);
	}
	return jsi;
    }
}
