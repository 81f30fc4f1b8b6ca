// Stand-in for the xUtils library: one file download. It runs on a background thread (at most three
// at a time), resumes a partly written file with a Range request when asked to, and calls its
// RequestCallBack on the main thread. A cancelled download calls nothing more after onCancelled.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHandler<T> {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final long LOADING_INTERVAL = 300;

	private final String url;
	private final String target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private State state = State.WAITING;

	public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public synchronized State getState() {
		return state;
	}

	/** Queues the download. */
	public void start() {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
	}

	/** Stops a waiting or running download; onCancelled follows. */
	public void cancel() {
		if (moveTo(State.CANCELLED)) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onCancelled();
				}
			});
		}
	}

	/** Moves to a new state unless the download has already ended. */
	private synchronized boolean moveTo(State next) {
		if (state == State.CANCELLED || state == State.SUCCESS || state == State.FAILURE) {
			return false;
		}
		state = next;
		return true;
	}

	/** Runs a callback on the main thread, unless the download has been cancelled by then. */
	private void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getState() != State.CANCELLED) {
					r.run();
				}
			}
		});
	}

	private void postLoading(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void download() {
		if (!moveTo(State.STARTED)) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			final File file = new File(target);
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			long current = autoResume && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (current > 0) {
				conn.setRequestProperty("Range", "bytes=" + current + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && current > 0) {
				// The whole file is there already.
				finish(file);
				return;
			}
			if (code == HttpURLConnection.HTTP_OK) {
				current = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			long length = conn.getContentLengthLong();
			long total = length < 0 ? -1 : current + length;
			in = conn.getInputStream();
			out = new FileOutputStream(file, current > 0);
			if (!moveTo(State.LOADING)) {
				return;
			}
			postLoading(total, current);
			long lastPost = System.currentTimeMillis();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				// Checked before each write, so a cancelled download leaves the file to a resumed one.
				if (getState() == State.CANCELLED) {
					return;
				}
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - lastPost >= LOADING_INTERVAL) {
					lastPost = now;
					postLoading(total, current);
				}
			}
			out.close();
			out = null;
			postLoading(total, current);
			finish(file);
		} catch (final Exception e) {
			if (moveTo(State.FAILURE)) {
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), e.getMessage());
					}
				});
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void finish(final File file) {
		if (moveTo(State.SUCCESS)) {
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>((T) file));
				}
			});
		}
	}
}
