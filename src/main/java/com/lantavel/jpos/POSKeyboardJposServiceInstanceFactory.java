/*
 * Builds the POSKeyboard service object that the JavaPOS loader asks for. It loads the class named
 * by the entry's serviceClass property and creates it through its public no-argument constructor.
 * It then hands that object the entry itself, the productName value and the deviceBus value
 * through the DeviceService setters before returning it.
 */
package com.lantavel.jpos;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class POSKeyboardJposServiceInstanceFactory implements JposServiceInstanceFactory {
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
        // An entry with no serviceClass fails here with JPOS_E_NOSERVICE, before any reflection is
        // tried.
        if (!entry.hasPropertyWithName("serviceClass"))
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "The JposEntry does not contain the 'serviceClass' property");
        JposServiceInstance serviceInstance = null;
        try {
            String serviceClassName = (String) entry.getPropertyValue("serviceClass");
            Class serviceClass = Class.forName(serviceClassName);
            Class[] params = {};
            Constructor ctor = serviceClass.getConstructor(params);
            String ProductName = (String) entry.getPropertyValue("productName");
            serviceInstance = (JposServiceInstance) ctor.newInstance(params);
            DeviceService ds = (DeviceService) serviceInstance;
            ds.setJposEntry(entry);
            ds.myPN(ProductName);
            ds.myRS((String) entry.getPropertyValue("deviceBus"));
        } catch (Exception e) {
            // Any failure in the block is rethrown as JPOS_E_NOSERVICE with the cause kept: an
            // unknown class, no public no-argument constructor, an object that is not a
            // DeviceService, or an exception from a setter.
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service instance!", e);
        }
        return serviceInstance;
    }
}
