/*
 * Checks that removing a key also removes its value from the reverse, value-to-key lookup, and
 * leaves other pairs unchanged.
 */
package com.lanlazo.stp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Reverse lookup after remove: remove drops both directions. */
public class DoubleHashMapTest {

    @Test
    public void removeDropsReverseLookup() {
        DoubleHashMap<String, String> map = new DoubleHashMap<String, String>();
        map.put("client-1", "virtual-1");
        map.put("client-2", "virtual-2");
        assertEquals("client-1", map.getKey("virtual-1"));

        map.remove("client-1");
        // With the key gone, the value finds no key in the reverse lookup.
        assertNull(map.getKey("virtual-1"));
        assertFalse(map.containsValue("virtual-1"));
        // The second pair is still found from its value.
        assertEquals("client-2", map.getKey("virtual-2"));
    }
}
