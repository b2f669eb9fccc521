package com.caltetec.android.utils.log;

import android.util.Log;

/**
 * Writes the application's messages to the Android log.
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
