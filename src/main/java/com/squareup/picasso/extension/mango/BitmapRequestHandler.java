/*
 * canHandleRequest accepts any Request with a non-null bitmap, and load wraps that bitmap in a
 * Downloader.Response sized by its byte count and returns it as a Result marked MEMORY, so neither
 * disk nor network is touched.
 */
package com.squareup.picasso.extension.mango;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * A {@link RequestHandler} which serves the bitmap carried by the request.
 */
public class BitmapRequestHandler extends RequestHandler {
  public BitmapRequestHandler(Context context) {}

  @Override public boolean canHandleRequest(Request data) {

      return data.bitmap != null;
  }

  @Override public Result load(Request data) throws IOException {

      // load depends on canHandleRequest having accepted the request; a null bitmap would throw
      // here at getByteCount.
      Downloader.Response response = new Downloader.Response(data.bitmap, true, data.bitmap.getByteCount());
      Bitmap bitmap = response.getBitmap();
      return bitmap != null ? new Result(bitmap, Picasso.LoadedFrom.MEMORY) : null;

  }
}
