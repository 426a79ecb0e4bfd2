/*
 * Forwards debug, error and info messages to android.util.Log only while C.DEBUG is true, so every
 * call is a no-op in a non-debug build.
 */
package com.solletia.constants;

//------------------------------------------------------------------------------------------
// title : 앱 로그. C.DEBUG 일 때만 android.util.Log 로 넘긴다
//------------------------------------------------------------------------------------------
public class Log {

	public static void d(String sTag, String sMsg) {
		// String.valueOf turns a null message into the text "null" before it is handed to
		// android.util.Log.
		if (C.DEBUG) android.util.Log.d(sTag, String.valueOf(sMsg));
	}

	public static void e(String sTag, String sMsg) {
		if (C.DEBUG) android.util.Log.e(sTag, String.valueOf(sMsg));
	}

	public static void i(String sTag, String sMsg) {
		if (C.DEBUG) android.util.Log.i(sTag, String.valueOf(sMsg));
	}
}
