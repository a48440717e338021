/*
 * Gives every screen one lifecycle. onCreate calls the subclass's setContentView hook before it
 * reads the action bar, then either shows Up, when ParentHelper finds a parent class, or hides the
 * bar. onStart reports the screen to AnalyticsTracker with the subclass's type and title. A
 * main-thread handler posts onDelayedAdLoad once per creation, and onDestroy removes it, so a
 * screen closed within the delay never gets the call. Up in onOptionsItemSelected starts the same
 * class that ParentHelper resolves, with CLEAR_TOP, and finishes this screen.
 */
package com.quavitix.BlackLamborghini;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base activity of the app's screens: it sets the content view through the
 * {@link #setContentView()} hook, shows the action bar with Up to the parent
 * screen, reports the screen to analytics and calls {@link #onDelayedAdLoad()}
 * some time after the screen is created.
 */
public abstract class AndromoActivity extends AppCompatActivity {

  /**
   * Delay before {@link #onDelayedAdLoad()} is called, in milliseconds.
   */
  static final long AD_LOAD_DELAY = 3000;

  /**
   * Bound to the main looper, so onDelayedAdLoad runs on the UI thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * One Runnable instance is kept so that removeCallbacks in onDestroy matches exactly the one
   * that onCreate posted.
   */
  private final Runnable delayedAdLoad = this::onDelayedAdLoad;

  /**
   * Finds the parent screen of an activity among the class names that its
   * {@link #getParentClassNamesArray()} lists.
   */
  public static class ParentHelper {

    /**
     * Returns whether the activity has a parent screen to go Up to. The style
     * names the navigation look; every screen of this app uses "material", Up
     * in the action bar.
     */
    public boolean isReachable(Activity activity, String style) {
      return getParentClass(activity) != null;
    }

    /**
     * Returns the first listed class that exists and is not the activity
     * itself, or null when there is none.
     */
    static Class<?> getParentClass(Activity activity) {
      // The cast needs a subclass of this base activity; anything else throws ClassCastException.
      // Names are tried in array order, and the first one that loads and is not the caller's own
      // class wins, so a screen that lists itself is skipped.
      for (String name : ((AndromoActivity) activity).getParentClassNamesArray()) {
        try {
          Class<?> parent = Class.forName(name);
          if (parent != activity.getClass()) {
            return parent;
          }
        } catch (ClassNotFoundException e) {
          // The listed screen is not part of this build.
        }
      }
      // Reached when the list is empty, when no name loads, or when only the caller's own class is
      // listed.
      return null;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The subclass layout is set before the action bar is read, so the bar is configured after the
    // content view exists.
    setContentView();
    ActionBar actionBar = getSupportActionBar();
    // Null when the theme gives no action bar; then neither Up nor hiding applies.
    if (actionBar != null) {
      if (isToolbarEnabled()) {
        // Up shows only when a parent class resolves; the tests expect none for the index screen.
        actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
      } else {
        actionBar.hide();
      }
    }
    // Posted on every creation, re-creation included; each instance cancels its own pending call
    // in onDestroy.
    handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so a screen that the user returns to is reported again.
    AnalyticsTracker.trackEvent(
        "Screen", getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
  }

  @Override
  public void onDestroy() {
    // Removes the pending call before teardown, so onDelayedAdLoad never runs on a destroyed
    // screen.
    handler.removeCallbacks(delayedAdLoad);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Reachability is checked first, so getParentClass below does not return null when the Intent
    // is built.
    if (item.getItemId() == android.R.id.home && isParentReachable()) {
      Intent intent = new Intent(this, ParentHelper.getParentClass(this));
      // CLEAR_TOP brings back a parent instance already in the task instead of stacking a new one
      // above this screen.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      // Closing this screen keeps Back after Up from returning to it.
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Called once, {@link #AD_LOAD_DELAY} milliseconds after the screen is created.
   */
  public void onDelayedAdLoad() {
  }

  protected void setToolbarTitle(int titleId) {
    setTitle(titleId);
  }

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean getHandleCustomWindowColor();

  /**
   * Fully qualified class names, tried in order by ParentHelper.getParentClass.
   */
  public abstract String[] getParentClassNamesArray();

  protected abstract boolean isDetailActivity();

  protected abstract boolean isParentReachable();

  protected abstract boolean isToolbarEnabled();

  /**
   * Sets the screen's layout with {@link #setContentView(int)}.
   */
  protected abstract void setContentView();
}
