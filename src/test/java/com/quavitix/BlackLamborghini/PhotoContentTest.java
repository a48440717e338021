/*
 * Follows a tap to the photo screen and back. The index shows no Up, and a tap on the second cell
 * starts Gallery120017_Content with index_position 1. That screen loads photo_2.jpg, and Up starts
 * the index again and finishes the photo screen.
 */
package com.quavitix.BlackLamborghini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tap shows that photo, and Up returns to the index. */
@RunWith(RobolectricTestRunner.class)
public class PhotoContentTest {

  @Test
  public void tapShowsThatPhotoAndUpReturnsToIndex() throws Exception {
    Gallery120017 gallery = Robolectric.buildActivity(Gallery120017.class).setup().get();
    // Masks DISPLAY_HOME_AS_UP; zero means the index has no parent to go Up to.
    assertEquals(0, gallery.getSupportActionBar().getDisplayOptions()
        & ActionBar.DISPLAY_HOME_AS_UP);
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
    // The intent is captured rather than run, then used to build the photo screen below, so its
    // extras arrive as the system would deliver them.
    Intent intent = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery120017_Content.class.getName(), intent.getComponent().getClassName());
    assertEquals(1, intent.getIntExtra("index_position", -1));

    Gallery120017_Content content =
        Robolectric.buildActivity(Gallery120017_Content.class, intent).setup().get();
    ImageView photo = content.findViewById(R.id.photo);
    // The photo loads through ImageLoadTask unless an earlier test cached it, so this waits either
    // way.
    GalleryTest.waitFor(() -> photo.getDrawable() != null);
    assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap()
        .sameAs(GalleryTest.asset("Gallery120017/gallery_0/photo_2.jpg")));

    assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
    assertEquals(Gallery120017.class.getName(),
        shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    // isFinishing confirms finish was called after the parent was started.
    assertTrue(content.isFinishing());
  }
}
