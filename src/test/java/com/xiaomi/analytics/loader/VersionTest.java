package com.xiaomi.analytics.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void parsesComparesAndChecksCompatibility() {
        Version version = new Version("1.3.2");
        assertEquals("1.3.2", version.toString());
        assertTrue(version.compareTo(VersionConstants.VERSION_1_3_0) > 0);
        assertTrue(VersionConstants.VERSION_1_2_0.compareWith(version) < 0);
        assertTrue(new Version(2, 0, 0).compareWith(version) > 0);
        assertEquals(1, version.compareWith(null));
        assertTrue(version.isCompatibleWith(VersionConstants.VERSION_1_3_0));
        assertFalse(version.isCompatibleWith(VersionConstants.VERSION_1_2_0));
        assertFalse(version.isCompatibleWith(null));
    }

    @Test
    public void malformedStringKeepsTheDefaultParts() {
        assertEquals("1.0.0", new Version("one").toString());
        assertEquals("2.0.0", new Version("2.x.5").toString());
    }
}
