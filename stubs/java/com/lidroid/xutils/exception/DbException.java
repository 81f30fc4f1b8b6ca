// Stand-in for the xUtils library: the error of a failed save of stored data.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(String message) {
		super(message);
	}
}
