/*
 * Serves requests that already carry a Bitmap: canHandleRequest accepts any Request whose bitmap
 * field is non-null, and load hands that bitmap back as a Result marked as loaded from memory,
 * without any I/O.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

class BitmapRequestHandler extends RequestHandler {
  public BitmapRequestHandler(Context context) {}

  @Override public boolean canHandleRequest(Request data) {

      return data.bitmap != null;
  }

  @Override public Result load(Request data) throws IOException {

      Downloader.Response response = new Downloader.Response(data.bitmap, true, data.bitmap.getByteCount());
      Bitmap bitmap = response.getBitmap();
      return bitmap != null ? new Result(bitmap, Picasso.LoadedFrom.MEMORY) : null;

  }
}
