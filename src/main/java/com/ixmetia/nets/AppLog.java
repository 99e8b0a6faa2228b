/*
 * Routes untagged log messages through logTagged using the shared default TAG.
 */
package com.ixmetia.nets;

class AppLog {
	static String TAG = "SAMPLE";

	public static void logMessage(String s) {
		logTagged(TAG, s);
	}

	public static void logTagged(String tag, String s) {
	}

}
