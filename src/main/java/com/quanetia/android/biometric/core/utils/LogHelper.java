/*
 * Writes SDK log lines under one tag, dropping any below a level that can be changed at run time.
 */
package com.quanetia.android.biometric.core.utils;

import android.util.Log;

/**
 * SDK 日志输出，低于所设级别（android.util.Log 的 VERBOSE..ASSERT）的日志不输出
 */
public class LogHelper
{
	private static final String TAG = "QuanetiaBiometric";
	/**
	 * Volatile so a level set on one thread is seen by loggers on other threads. The default
	 * VERBOSE lets everything through.
	 */
	private static volatile int level = Log.VERBOSE;

	public static void setLevel(int logLevel)
	{
		level = logLevel;
	}

	public static void d(String msg)
	{
		// The Log priorities rise from VERBOSE through DEBUG and INFO to ERROR. Setting the level
		// to INFO drops d but keeps i and e.
		if (level <= Log.DEBUG)
		{
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg)
	{
		if (level <= Log.INFO)
		{
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg)
	{
		if (level <= Log.ERROR)
		{
			Log.e(TAG, msg);
		}
	}
}
