/*
 * Builds a JavaPOS service object from a configuration entry. It reads the class name from the
 * entry's "serviceClass" property and instantiates that class reflectively. It then passes the
 * entry, the "productName" value and the "deviceBus" value to the new object through DeviceService
 * setters, and returns it. A missing "serviceClass" property, and any exception raised while
 * building the object, are reported as a JposException with code JPOS_E_NOSERVICE.
 */
package com.fenbefen.jpos;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class toneJposServiceInstanceFactory
        implements JposServiceInstanceFactory
{
    @Override
    public JposServiceInstance createInstance(String logicalName, JposEntry entry)
            throws JposException
    {
        // ensure that the serviceClass property is present
        if (entry.hasPropertyWithName("serviceClass") == false) {
            throw
                    new JposException(
                            JposConst.JPOS_E_NOSERVICE,
                            "The JposEntry does not contain the 'serviceClass' property");
        }

        // create an instance of the class identified by the serviceClass property
        JposServiceInstance serviceInstance = null;
        try {
            String serviceClassName = (String) entry.getPropertyValue("serviceClass");
            Class serviceClass = Class.forName(serviceClassName);

            Class[] params =
                    new Class[0];
            // The parameter array is empty, so only a public no-argument constructor matches;
            // without one, NoSuchMethodException is caught below.
            Constructor ctor = serviceClass.getConstructor(params);

            String productName = (String) entry.getPropertyValue("productName");

            serviceInstance = (JposServiceInstance) ctor.newInstance(params);
            // The loaded class must also implement DeviceService; otherwise this cast throws, and
            // the catch block below reports it as JPOS_E_NOSERVICE.
            DeviceService ds = (DeviceService) serviceInstance;

            ds.setJposEntry(entry);
            ds.myPN(productName);
            ds.myRS((String) entry.getPropertyValue("deviceBus"));

            return serviceInstance;
        } // if we run into an unexpected exception
        catch (Exception e) {
            throw
                    new JposException(
                            JposConst.JPOS_E_NOSERVICE,
                            "Could not create the service instance!", e);
        }
    }
}
