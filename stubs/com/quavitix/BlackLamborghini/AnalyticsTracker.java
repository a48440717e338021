// Stand-in for the analytics service: events are logged, not sent.
package com.quavitix.BlackLamborghini;

import android.util.Log;

public final class AnalyticsTracker {

  private AnalyticsTracker() {
  }

  public static void trackEvent(String category, String action, String label) {
    Log.i("AnalyticsTracker", category + " / " + action + " / " + label);
  }
}
