// Stand-in for the ad network's banner loader: this build has no ad network, so the
// banner container stays empty and the request is only logged.
package com.quavitix.BlackLamborghini;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

public final class AdBannerLoader {

  private AdBannerLoader() {
  }

  public static void load(Activity activity, LinearLayout container) {
    Log.d("AdBannerLoader", "No ad network: banner of "
        + activity.getLocalClassName() + " left empty");
  }
}
