// Stand-in for the Picasso image library: one image to load.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.net.Uri;

public final class Request {
	final Uri uri;
	final Bitmap.Config config;
	/** An image already in memory; requests made by RequestCreator carry none. */
	public Bitmap bitmap;

	Request(Uri uri, Bitmap.Config config) {
		this.uri = uri;
		this.config = config;
	}
}
