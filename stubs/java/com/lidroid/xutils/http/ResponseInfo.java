// Stand-in for the xUtils library: the outcome of a finished request (for a download, the file).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
