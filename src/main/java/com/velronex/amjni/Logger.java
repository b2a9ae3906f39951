/*
 * Sends log lines to Android's log when that class can be found, and otherwise prints an error to
 * the console.
 */
package com.velronex.amjni;

public final class Logger {
	/*
	* Log a message through android.util.Log (looked up by reflection);
	* on failure an error line is printed to the console.
	*/
	static void log (String severity, String tag, String text) {
		try {
			// severity must name a static Log method taking two strings, such as d or e; every
			// message uses the tag AMJNI.
			Class.forName("android.util.Log").getMethod(severity, String.class,String.class).invoke(null,"AMJNI", " <" + tag + "> " + text);
		} catch (Exception e) {
			System.out.println("Load Class/Metheod exception"+e.getMessage());
		}
	}
}
