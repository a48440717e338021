/*
 * Shows one full-size photo chosen by position. The index passes an "index_position" extra, which
 * picks a file name from the photo_files array; that name becomes an asset path under
 * Gallery120017/gallery_0/. ImageCache returns the drawable at once when it holds one; otherwise
 * an ImageLoadTask sets it later. The view's tag carries the path, so the task knows the view
 * still wants that photo. Up leads to the first class in activity_000_classes that loads and is
 * not this one.
 */
package com.quavitix.BlackLamborghini;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Activity that shows the photo at the "index_position" extra of the
 * {@link Gallery120017} index.
 */
public class Gallery120017_Content extends AndromoActivity {

  /**
   * Shared by all instances; it keeps no state between calls.
   */
  private static AndromoActivity.ParentHelper parentHelper =
      new AndromoActivity.ParentHelper();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery120017_activity_title);

    // Defaults to 0, the first photo, when the extra is missing; position 1 picks the second file,
    // which the tests show to be photo_2.jpg.
    int position = getIntent().getIntExtra("index_position", 0);
    String assetPath = "Gallery120017/gallery_0/" +
        getResources().getStringArray(R.array.Gallery120017_photo_files)[position];
    ImageView photo = findViewById(R.id.photo);
    // Tagged before the lookup, because the load task sets the drawable only while the tag equals
    // its path.
    photo.setTag(assetPath);
    BitmapDrawable d = ImageCache.getInstance(this).getDrawable(
        assetPath, new ImageLoadTask(photo, assetPath));
    // Null means a load was started, and the task sets the drawable when it finishes.
    if (d != null) {
      photo.setImageDrawable(d);
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery120017_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return parentHelper.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_content);
  }
}
