package com.xiaomi.analytics.loader;

public class Version implements Comparable {
    public int major;
    public int minor;
    public int patch;


	@Override
	public int compareTo(Object obj) {
		return compareWith((Version) obj);
	}

	public Version(int aMajor, int aMinor,
			int aPatch) {
        major = 1;
        minor = 0;
        patch = 0;
		major = aMajor;
		minor = aMinor;
		patch = aPatch;
	}

	public Version(String aVersionStr) {
        major = 1;
        minor = 0;
        patch = 0;
		try {
			String[] vs = aVersionStr.split("\\.");
			major = Integer.parseInt(vs[0]);
			minor = Integer.parseInt(vs[1]);
			patch = Integer.parseInt(vs[2]);
		} catch (Exception ignored) {
		}
	}

	public boolean isCompatibleWith(Version aVersion) {
		return aVersion != null && major == aVersion.major
				&& minor == aVersion.minor;
	}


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
