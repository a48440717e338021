/*
 * Gives fixed answers about how wallpapers are set in this build: isChooserPreferred is true, the
 * system picker reports itself unavailable, and show starts that picker directly.
 */
package com.quavitix.BlackLamborghini;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's wallpaper picker, as a fallback for the "set as" chooser. This
 * build does not offer it: when no app takes the chooser, the gallery writes
 * the photo with WallpaperManager itself.
 */
public final class WallpaperFallback {

  private WallpaperFallback() {
  }

  /**
   * Returns whether photos go through the "set as" chooser rather than
   * straight to WallpaperManager.
   */
  public static boolean isChooserPreferred() {
    return true;
  }

  public static boolean isAvailable() {
    return false;
  }

  public static void show(Activity activity) {
    // Checks nothing itself; callers decide through isAvailable whether to call this.
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }
}
