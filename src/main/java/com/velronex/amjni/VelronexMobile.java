/*
 * The bridge to the sensor's native client library (libamjni). The library is loaded once, in the
 * static initializer; a failure to load it is caught and reported by AM2ClientLibraryLoaded.
 * Each native call returns the library's status.
 */
package com.velronex.amjni;

import android.content.Context;

public final class VelronexMobile {
	private static boolean libraryLoaded = false;

	static {
		try {
			System.loadLibrary("amjni");
			libraryLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			Logger.log("e", "VelronexMobile", "client library not loaded: " + e.getMessage());
		}
	}

	private Context context;

	public VelronexMobile(Context context) {
		this.context = context;
	}

	public final boolean AM2ClientLibraryLoaded() {
		return libraryLoaded;
	}

	public native int AMApplication_LAP_Enroll();
	public native int AMApplication_LAP_Verify();
	public native int AMApplication_DatabaseAdministration();
	public native int AMApplication_Database_FactoryReset();
	public native int AMApplication_NavControlPanel();
	public native int AMApplication_SensorTest(int argc, String[] argv);
	public native int AMApplication_DriverTest(int argc, String[] argv);
}
