package com.taltavik.riextensions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExtensionManagerTest {
    @Test
    public void euCountryMatchesCodeOrNameAndUnknownCounts() {
        assertTrue(ExtensionManager.isEuCountry("FR"));
        assertTrue(ExtensionManager.isEuCountry("UNITED KINGDOM"));
        assertTrue(ExtensionManager.isEuCountry(null));
        assertFalse(ExtensionManager.isEuCountry("IN"));
    }
}
