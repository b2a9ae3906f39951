/*
 * Holds the library version string as a compile-time constant.
 */
package com.velronex.amjni;

public class Version {
	public final static String VERSION = "0.0.0.26";
}
