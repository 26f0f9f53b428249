/*
 * Checks that the JavaPOS loader turns each registry entry into its service. The first test
 * connects every entry through the loader, compares the built service's class and physical device
 * name with the entry's serviceClass and productName, and counts the entries. The second strips
 * serviceClass from the Keylock entry, calls its factory directly and expects the no-service error
 * code.
 */
package com.pt.jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Enumeration;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceInstanceFactory;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;

import org.junit.Test;

/** Job 1: the JavaPOS loader builds every service of jpos.xml through its factory. */
public class LoaderTest {

    @Test
    public void everyEntryLoadsItsServiceThroughItsFactory() throws Exception {
        Enumeration entries = JposServiceLoader.getManager().getEntryRegistry().getEntries();
        int count = 0;
        while (entries.hasMoreElements()) {
            JposEntry entry = (JposEntry) entries.nextElement();
            JposServiceConnection connection = JposServiceLoader.findService(entry.getLogicalName());
            connection.connect();
            BaseService service = (BaseService) connection.getService();
            assertEquals(entry.getPropertyValue("serviceClass"), service.getClass().getName());
            assertEquals(entry.getPropertyValue("productName"), service.getPhysicalDeviceName());
            connection.disconnect();
            count++;
        }
        // This pins the registry at eight entries, so adding or removing one in the configuration
        // means changing this number.
        assertEquals(8, count);
    }

    @Test
    public void entryWithoutServiceClassGivesNoService() throws Exception {
        JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry("Keylock");
        // The removed value is kept so the finally block can put it back. The registry comes from
        // the loader's shared manager, so without that step later tests would see the stripped
        // entry.
        Object serviceClass = entry.removeProperty("serviceClass");
        try {
            JposServiceInstanceFactory factory = (JposServiceInstanceFactory)
                    Class.forName((String) entry.getPropertyValue(JposEntry.SI_FACTORY_CLASS_PROP_NAME)).newInstance();
            factory.createInstance("Keylock", entry);
            fail("created a service without a serviceClass");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_NOSERVICE, e.getErrorCode());
        } finally {
            entry.addProperty("serviceClass", serviceClass);
        }
    }
}
