/*
 * Adapts the LoggerFile.Log4jWrapper level methods to android.util.Log, writing every message
 * under the single tag fixed at construction. Trace maps to verbose priority, and both error and
 * fatal use error priority; nothing is written to a file.
 */
package com.android.kstone.v2.logs;

import android.util.Log;

public class LogNotToFile extends LoggerFile.Log4jWrapper{
	private String mTag = "";
	public LogNotToFile( String tag ){
		mTag = tag;
	}
	@Override
	public void trace(Object message) {
		// Every message-taking method calls toString on the message, so a null message throws
		// NullPointerException instead of being logged.
		Log.v(mTag, message.toString());
	}

	@Override
	public void trace(Object message, Throwable t) {
		Log.v(mTag, message.toString(), t);
	}

	@Override
	public void debug(Object message) {
		Log.d(mTag, message.toString());
	}

	@Override
	public void debug(Object message, Throwable t) {
		Log.d(mTag, message.toString(), t);
	}

	@Override
	public void info(Object message) {
		Log.i(mTag, message.toString());
	}

	@Override
	public void info(Object message, Throwable t) {
		Log.i(mTag, message.toString(), t);
	}

	@Override
	public void warn(Object message) {
		Log.w(mTag, message.toString());
	}

	@Override
	public void warn(Object message, Throwable t) {
		Log.w(mTag, message.toString(), t);
	}

	@Override
	public void warn(Throwable t) {
		Log.w(mTag, t);
	}

	@Override
	public void error(Object message) {
		Log.e(mTag, message.toString());
	}

	@Override
	public void error(Object message, Throwable t) {
		Log.e(mTag, message.toString(), t);
	}

	@Override
	public void error(Throwable t) {
		// Throwable-only error and fatal calls log an empty message alongside the stack trace.
		Log.e(mTag, "", t);
	}

	@Override
	public void fatal(Object message) {
		Log.e(mTag, message.toString());
	}

	@Override
	public void fatal(Object message, Throwable t) {
		Log.e(mTag, message.toString(), t);
	}

	@Override
	public void fatal(Throwable t) {
		Log.e(mTag, "", t);
	}

}
