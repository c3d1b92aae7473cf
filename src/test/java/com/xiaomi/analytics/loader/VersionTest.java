/*
 * Covers parsing a dotted string, ordering, compatibility and the fallback for malformed input.
 */
package com.xiaomi.analytics.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void parsesComparesAndChecksCompatibility() {
        Version version = new Version("1.3.2");
        assertTrue(version.compareTo(VersionConstants.VERSION_1_3_0) > 0);
        // Parts compare as numbers, so 1.10.0 ranks above 1.3.2 even though "10" sorts below "3"
        // as text.
        assertTrue(new Version(1, 10, 0).compareWith(version) > 0);
        // Any version compares above null and gives exactly 1.
        assertEquals(1, version.compareWith(null));
        assertTrue(version.isCompatibleWith(VersionConstants.VERSION_1_3_0));
        assertFalse(version.isCompatibleWith(VersionConstants.VERSION_1_2_0));
        // a malformed string keeps the default parts
        assertEquals("1.0.0", new Version("one").toString());
        // The 2 is kept, but the 5 after the bad middle part is dropped as well, leaving the
        // default 0 in both later places.
        assertEquals("2.0.0", new Version("2.x.5").toString());
    }
}
