/*
 * A dotted major.minor.patch version. Ordering compares major, then minor, then patch, and two
 * versions count as compatible when major and minor match.
 */
package com.xiaomi.analytics.loader;

public class Version implements Comparable<Version> {
    public int major = 1;
    public int minor = 0;
    public int patch = 0;


	@Override
	public int compareTo(Version obj) {
		return compareWith(obj);
	}

	public Version(int aMajor, int aMinor,
			int aPatch) {
		major = aMajor;
		minor = aMinor;
		patch = aPatch;
	}

	/**
	 * Fields parsed before a failure keep their values and the rest keep the 1.0.0 defaults: "2.5"
	 * gives 2.5.0 and "abc" gives 1.0.0.
	 */
	public Version(String aVersionStr) {
		try {
			String[] vs = aVersionStr.split("\\.");
			major = Integer.parseInt(vs[0]);
			minor = Integer.parseInt(vs[1]);
			patch = Integer.parseInt(vs[2]);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Patch is ignored here, so 1.2.0 and 1.2.9 are compatible.
	 */
	public boolean isCompatibleWith(Version aVersion) {
		return aVersion != null && major == aVersion.major
				&& minor == aVersion.minor;
	}


	/**
	 * A null argument sorts below this version. Otherwise the result is the difference of the
	 * first unequal field, so 1.3.0 against 1.2.7 gives 1.
	 */
	public int compareWith(Version aVersion) {
        if (aVersion == null)
            return 1;
        if (major != aVersion.major)
            return major - aVersion.major;
        if (minor != aVersion.minor)
            return minor - aVersion.minor;
        else
            return patch - aVersion.patch;
	}


	@Override
	public String toString() {
        return major + "." + minor
                + "." + patch;
	}

}
