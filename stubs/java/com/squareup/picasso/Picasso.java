// Stand-in for the Picasso image library (the app was written against a modified copy). It loads an
// image URL on a background thread and shows it in an ImageView on the main thread.
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Picasso {

	public enum LoadedFrom {
		MEMORY
	}

	private static Picasso singleton;

	final ExecutorService executor = Executors.newFixedThreadPool(3);
	/** The latest request for each ImageView (main thread only): a reused view shows only its newest image. */
	final Map<ImageView, Request> targets = new WeakHashMap<ImageView, Request>();

	private Picasso() {
	}

	/** The context is not needed by this stand-in: resources are taken from the ImageView. */
	public static synchronized Picasso with(Context context) {
		if (singleton == null) {
			singleton = new Picasso();
		}
		return singleton;
	}

	public RequestCreator load(String path) {
		return new RequestCreator(this, Uri.parse(path));
	}
}
