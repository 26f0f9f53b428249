/*
 * Lazily builds one shared USBWnHost backed by UsbWindow. getUsb caches this class object and
 * locks on it. On the first call it reflectively creates a UsbWinFactory whose createHost supplies
 * the host; later calls return the cached one.
 */
package com.pt.jpos;

public class UsbWinFactory
    {

	private static USBWnHost self;

	private static UsbWindow usbIns;
	
	static Class usbWinFactoryClass;

	public UsbWinFactory ()
	    {

	    }

	public USBWnHost createHost () throws Exception
	    {
		// Creating the first UsbWindow loads the native library; a failed load throws an Error,
		// which the catch (Exception) blocks pass on to the caller of getUsb.
		usbIns = new UsbWindow ();
		return (usbIns);
	    }

	public static USBWnHost getUsb () throws Exception
	    {
		Class c; 

		if (usbWinFactoryClass == null)
		    {
			c = loadClass ("com.pt.jpos.UsbWinFactory");
			usbWinFactoryClass = c;
		    }
		else
		    c = usbWinFactoryClass;
		synchronized (c)
		    {
			if (self != null)
			    return (self);
			try
			    {
				// Every Exception from mayGetUsb, SecurityException included, is dropped here, so
				// all such failures end as USB support is unavailable.
				self = mayGetUsb ("com.pt.jpos.UsbWinFactory");
				if (self != null)
				    return (self);
			    }
			catch (Exception e)
			    {
			    }
			if (self == null)
			    {
				throw new Exception ("USB support is unavailable.");
			    }
			return (self);
		    }
	    }


	private static USBWnHost mayGetUsb (String classname) throws Exception, SecurityException
	    {
		try
		    {
			// We call the NEWINSTANCE directly so that we can throw
			// any SecurityExceptions that get thrown here
			Object/*Class*/ t = Class.forName (classname);
			t = ((Class) t).newInstance ();
			return ((UsbWinFactory) t).createHost ();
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
			throw new NoClassDefFoundError (e.getMessage ());
		    }
	    }
    }
