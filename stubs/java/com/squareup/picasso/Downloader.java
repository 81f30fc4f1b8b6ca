// Stand-in for the Picasso image library: what a download gives back.
package com.squareup.picasso;

import android.graphics.Bitmap;

public interface Downloader {

	class Response {
		final Bitmap bitmap;

		/** loadedFromCache and contentLength describe where the bitmap came from; this stand-in keeps the bitmap only. */
		public Response(Bitmap bitmap, boolean loadedFromCache, long contentLength) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
