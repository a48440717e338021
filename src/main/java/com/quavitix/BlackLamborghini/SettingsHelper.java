/*
 * Reads the index layout choice from default shared preferences under LAYOUT_MODE, a key that
 * tests also write directly.
 */
package com.quavitix.BlackLamborghini;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the user's saved settings.
 */
public final class SettingsHelper {

  static final String LAYOUT_MODE = "layout_mode";

  private SettingsHelper() {
  }

  /**
   * Returns the saved layout of the photo index: 1 for the grid, the default,
   * and 0 for a single-column list.
   */
  public static int getLayoutMode(Context context) {
    // Returns 1 when nothing is stored, so a fresh install opens as a grid.
    return PreferenceManager.getDefaultSharedPreferences(context).getInt(LAYOUT_MODE, 1);
  }
}
