// Stand-in for the Picasso image library: a source of images for requests it can serve.
package com.squareup.picasso;

import android.graphics.Bitmap;

import java.io.IOException;

public abstract class RequestHandler {

	public static final class Result {
		final Bitmap bitmap;
		final Picasso.LoadedFrom loadedFrom;

		public Result(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			this.bitmap = bitmap;
			this.loadedFrom = loadedFrom;
		}
	}

	public abstract boolean canHandleRequest(Request data);

	public abstract Result load(Request data) throws IOException;
}
