/*
 * Wraps android.util.Log so that a call is dropped unless the shared isDebug flag is true. It also
 * adds helpers that report the caller's line, method, file or class from a fresh stack trace.
 */
package com.zalbevo.smartlock.api.utils;

import android.util.Log;

/**
 * 日志输出("'_')
 */
public class TLog {

	private TLog() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * This flag is public, static and mutable, and false by default, so nothing is logged until
	 * some code sets it to true.
	 */
	public static boolean isDebug = false;// 是否需要打印bug，可以在application的onCreate函数里面初始化
	private static final String TAG = TLog.class.getSimpleName();

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

	public static void v(String msg) {
		if (isDebug)
			Log.v(TAG, msg);
	}

	// 下面是传入自定义tag的函数
	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, msg);
	}

	// 获取行号
	public static String getLineNumber() {
		// Index 0 of the trace is this helper itself, so index 1 is the method that called it. The
		// three helpers below use the same index for the same reason.
		return Integer.toString(new Throwable().getStackTrace()[1]
				.getLineNumber());
	}

	// 获取方法名
	public static String getMethodName() {
		return new Throwable().getStackTrace()[1].getMethodName();
	}

	// 获取文件名
	public static String getFileName() {
		return new Throwable().getStackTrace()[1].getFileName();
	}

	// 获取类名
	public static String getClassName() {
		return new Throwable().getStackTrace()[1].getClassName();
	}

}
