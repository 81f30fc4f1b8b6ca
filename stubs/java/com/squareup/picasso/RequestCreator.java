// Stand-in for the Picasso image library: builds a request and loads it into an ImageView. The
// placeholder is shown at once; the image is fetched with HttpURLConnection and decoded off the main
// thread; the error image is shown when that fails.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestCreator {
	private final Picasso picasso;
	private final Uri uri;
	private int placeholderResId;
	private int errorResId;
	private Bitmap.Config config;

	RequestCreator(Picasso picasso, Uri uri) {
		this.picasso = picasso;
		this.uri = uri;
	}

	public RequestCreator placeholder(int placeholderResId) {
		this.placeholderResId = placeholderResId;
		return this;
	}

	public RequestCreator error(int errorResId) {
		this.errorResId = errorResId;
		return this;
	}

	/** The bitmap configuration to decode into; null leaves the decoder's default. */
	public RequestCreator config(Bitmap.Config config) {
		this.config = config;
		return this;
	}

	public void into(final ImageView target) {
		final Request request = new Request(uri, config);
		picasso.targets.put(target, request);
		if (placeholderResId != 0) {
			target.setImageResource(placeholderResId);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		picasso.executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(request);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (picasso.targets.get(target) != request) {
							return;
						}
						picasso.targets.remove(target);
						if (bitmap != null) {
							target.setImageBitmap(bitmap);
						} else if (errorResId != 0) {
							target.setImageResource(errorResId);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(Request request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (request.config != null) {
					options.inPreferredConfig = request.config;
				}
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("Picasso", "load failed: " + request.uri, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
