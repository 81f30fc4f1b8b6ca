package com.android.kstone.http;

import android.os.Handler;
import android.os.Looper;

/**
 * 请求结果回调，onSuccess/onFailure都在主线程执行，content不为null
 */
public class AsyncHttpResponseHandler {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	void sendSuccess(final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(content == null ? "" : content);
			}
		});
	}

	void sendFailure(final Throwable error, final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(error, content == null ? String.valueOf(error) : content);
			}
		});
	}
}
