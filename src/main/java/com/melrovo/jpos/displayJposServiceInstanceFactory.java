/*
 * Builds a JavaPOS service instance from a registry entry by reading its "serviceClass" property,
 * loading that class by name and calling its public no-argument constructor. The new object is
 * cast to DeviceService and is handed the entry, the productName value and the serial settings
 * portName, baudRate, dataBits, parity, stopBits and flowControl, each as a string, before it is
 * returned. Any failure in loading, constructing, casting or configuring is wrapped in a
 * JposException with JPOS_E_NOSERVICE, so the caller sees one error code.
 */
package com.melrovo.jpos;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class displayJposServiceInstanceFactory implements JposServiceInstanceFactory {

    public JposServiceInstance createInstance(String logicalName,
            JposEntry entry) throws JposException {
        // A missing class name fails here with JPOS_E_NOSERVICE, before any reflection is tried.
        if (!entry.hasPropertyWithName("serviceClass")) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE,
                    "The JposEntry does not contain the 'serviceClass' property");
        }
        JposServiceInstance serviceInstance = null;
        try {
            // A value that is not a String throws ClassCastException, which the catch below turns
            // into JPOS_E_NOSERVICE.
            String serviceClassName = (String) entry.getPropertyValue("serviceClass");

            Class serviceClass = Class.forName(serviceClassName);
            Class params[] = new Class[0];
            // The empty parameter array selects the public no-argument constructor; a class
            // without one throws NoSuchMethodException, which is caught below.
            Constructor ctor = serviceClass.getConstructor(params);
			
            String ProductName = (String) entry.getPropertyValue("productName");
            
            serviceInstance = (JposServiceInstance) ctor.newInstance(params);
            
            // The loaded class must implement DeviceService as well as JposServiceInstance, or the
            // cast fails and is reported as JPOS_E_NOSERVICE.
            DeviceService ds_st = (DeviceService) serviceInstance;
     // store jposentry method setJposEntry 簡單取中Reg登錄後的值
            ds_st.setJposEntry(entry);
	
	    // JPOS-controlled Service Method 一開始的第一行要需要用到
            ds_st.myPN(ProductName);
		
	    // Device-Dependent COM Port Method
                   
            ds_st.myRS((String) entry.getPropertyValue("portName"));
            // Port values are passed on as the strings read from the entry, with no parsing here.
            ds_st.myRSbaud((String) entry.getPropertyValue("baudRate"));
            ds_st.myRSdatab((String) entry.getPropertyValue("dataBits"));
            ds_st.myRSparity((String) entry.getPropertyValue("parity"));
            ds_st.myRSstop((String) entry.getPropertyValue("stopBits"));
            ds_st.myRSflow((String) entry.getPropertyValue("flowControl"));          

            } catch (Exception e) {
                throw new JposException(JposConst.JPOS_E_NOSERVICE,
                        "Could not create the service instance!", e);
            }
            return serviceInstance;
      }
}
