/*
 * Loads one asset image for one view. doInBackground opens and decodes the asset off the main
 * thread; onPostExecute, on the main thread, stores the result in ImageCache and shows it only if
 * the view's tag still equals the path. When the open or read fails, it logs a warning and yields
 * null, which leaves both the cache and the view untouched.
 */
package com.quavitix.BlackLamborghini;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset photo off the main thread, adds it to {@link ImageCache} and
 * sets it on the view, if the view's tag still names that asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

  private final ImageView view;
  private final String path;

  public ImageLoadTask(ImageView view, String path) {
    this.view = view;
    this.path = path;
  }

  @Override
  protected BitmapDrawable doInBackground(Void... params) {
    // try-with-resources closes the asset stream whether decoding succeeds or throws.
    try (InputStream stream = view.getContext().getAssets().open(path)) {
      return new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(stream));
    } catch (IOException e) {
      Log.w("ImageLoadTask", "Cannot load " + path, e);
      return null;
    }
  }

  @Override
  protected void onPostExecute(BitmapDrawable drawable) {
    if (drawable != null) {
      // Cached even when the view no longer wants this photo, so a later bind of the same path is
      // a hit.
      ImageCache.getInstance(view.getContext()).put(path, drawable);
      // A recycled view may wait for another photo by now.
      if (path.equals(view.getTag())) {
        view.setImageDrawable(drawable);
      }
    }
  }
}
