/*
 * Holds build switches as private constants read through static getters; here isWallpaperDisabled
 * returns false, so the wallpaper action stays on.
 */
package com.quavitix.BlackLamborghini;

/**
 * Features that this build turns off.
 */
public final class FeatureFlags {

  private static final boolean WALLPAPER_DISABLED = false;

  private FeatureFlags() {
  }

  /**
   * Returns whether "Set as wallpaper" is left out of the photo menu.
   */
  public static boolean isWallpaperDisabled() {
    return WALLPAPER_DISABLED;
  }
}
