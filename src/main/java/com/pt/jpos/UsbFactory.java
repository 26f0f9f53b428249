/*
 * Lazily builds one shared USBLxHost. getUsb caches this class object and locks on it. On the
 * first call it reflectively creates a UsbFactory whose createHost returns a new Usbkbdll; later
 * calls return the cached host.
 */
package com.pt.jpos;

public class UsbFactory
    {

	private static USBLxHost self;

	private static Usbkbdll usbIns;
	
	static Class usbFactoryClass;

	protected UsbFactory ()
	    {

	    }

	public USBLxHost createHost () throws Exception
	    {
		usbIns = new Usbkbdll ();
		return (usbIns);
	    }

	public static USBLxHost getUsb () throws Exception
	    {
		Class c; 
		if (usbFactoryClass == null)
		    {	
			c = loadClass ("com.pt.jpos.UsbFactory");
			usbFactoryClass = c;
		    }
		else
		    c = usbFactoryClass;
		synchronized (c)
		    {
			if (self != null)
			    return (self);
			try
			    {
				// A SecurityException passes out of mayGetUsb and ends in the catch below as Error
				// in getUSB; any other failure makes mayGetUsb return null and ends as USB support
				// is unavailable.
				self = mayGetUsb ("com.pt.jpos.UsbFactory");
				if (self != null)
				    return (self);
			    }
			catch (Exception e)
			    { 
				throw new Exception ("Error in getUSB");
			    }
			if (self == null)
			    {
				throw new Exception ("USB support is unavailable.");
			    }
			return (self);
		    }
	    }


	private static USBLxHost mayGetUsb (String classname) throws Exception, SecurityException
	    {
		try
		    {
			// We call the NEWINSTANCE directly so that we can throw
			// any SecurityExceptions that get thrown here
			Object/*Class*/ t = Class.forName (classname);
			t = ((Class) t).newInstance ();
			return ((UsbFactory) t).createHost ();
		    }
		catch (SecurityException e)
		    { // rethrow the security exception
			throw e;
		    }
		catch (Exception e)
		    { // eat all other exceptions
		    }
		return null;
	    }

	static Class loadClass (String className)
	    {
		try
		    {
			return Class.forName (className);
		    }
		catch (ClassNotFoundException e)
		    {
			// A missing class surfaces as an Error, which the catch (Exception) handlers here do
			// not catch.
			throw new NoClassDefFoundError (e.getMessage ());
		    }
	    }
    }
