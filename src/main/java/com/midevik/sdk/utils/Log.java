/*
 * Both methods forward tag and message to android.util.Log only when UtilsMidevik reports logging
 * enabled for the given context. The setting is read on every call.
 */
package com.midevik.sdk.utils;

import android.content.Context;

/**
 * android.util.Log behind the SDK's logging setting (UtilsMidevik.enableLogs).
 */
public class Log
{
	public static void i(Context context, String tag, String msg)
	{
		if (UtilsMidevik.getInstance(context).isLogEnabled())
			android.util.Log.i(tag, msg);
	}
	
	public static void e(Context context, String tag, String msg)
	{
		if (UtilsMidevik.getInstance(context).isLogEnabled())
			android.util.Log.e(tag, msg);
	}
}
