/*
 * Static logging helpers under the tag "BIOPAD".
 */
package au.com.miritra.biopad.bp800.Util;

import android.util.Log;

public class MyLog
{
	private static String AppID = "BIOPAD";
	
	public static void Debug(String message)
	{
		// Appending "" turns a null message into the text "null".
		Log.d(AppID, message + "");
	}
	
	public static void Error(String errorMessage)
	{
		Log.e(AppID, errorMessage);
	}
}
