/*
 * Shared Version constants for 1.2.0 and 1.3.0, parsed from strings.
 */
package com.xiaomi.analytics.loader;

class VersionConstants {
	static final Version VERSION_1_2_0 = new Version("1.2.0");
	static final Version VERSION_1_3_0 = new Version("1.3.0");
}
