/*
 * Lazily creates one process-wide LRU cache, keyed by asset path and sized in bytes from the
 * device's memory class. getDrawable either returns a hit or starts the caller's ImageLoadTask,
 * whose onPostExecute later calls put; the cache itself never loads anything.
 */
package com.quavitix.BlackLamborghini;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Keeps the photos that {@link ImageLoadTask} decoded, by asset path, within an
 * eighth of the app's memory class.
 */
public final class ImageCache {

  private static ImageCache instance;

  /**
   * Package-visible so that tests can clear it with evictAll.
   */
  final LruCache<String, BitmapDrawable> cache;

  private ImageCache(int maxBytes) {
    cache = new LruCache<String, BitmapDrawable>(maxBytes) {
      @Override
      protected int sizeOf(String path, BitmapDrawable drawable) {
        // Counting bitmap bytes makes the limit a byte budget rather than an entry count.
        return drawable.getBitmap().getByteCount();
      }
    };
  }

  public static synchronized ImageCache getInstance(Context context) {
    if (instance == null) {
      ActivityManager am =
          (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      // A memory class of 64 MB gives 64 × 1024 × 1024 / 8 = 8,388,608 bytes; only the first
      // caller's context is ever used.
      instance = new ImageCache(am.getMemoryClass() * 1024 * 1024 / 8);
    }
    return instance;
  }

  /**
   * Returns the cached drawable of the asset, or null after starting
   * {@code loadTask}, which caches it and shows it when it is loaded.
   */
  public BitmapDrawable getDrawable(String path, ImageLoadTask loadTask) {
    BitmapDrawable drawable = cache.get(path);
    if (drawable == null) {
      // The task runs only on a miss; on a hit it is never executed.
      loadTask.execute();
    }
    return drawable;
  }

  void put(String path, BitmapDrawable drawable) {
    cache.put(path, drawable);
  }
}
