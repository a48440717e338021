/*
 * Robolectric tests of the index screen. They build Gallery120017 through its full lifecycle and
 * check the action bar title, one child per photo file, the grid's span and decoration, the saved
 * list mode, and a thumbnail's path from background load to cache hit. ImageCache is a
 * process-wide singleton, so each test starts by emptying it; otherwise a thumbnail cached by an
 * earlier test would skip the load under test. waitFor and asset are static so that
 * PhotoContentTest can reuse them.
 */
package com.quavitix.BlackLamborghini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gallery index opens as a grid and its thumbnails load. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void emptyImageCache() {
    ImageCache.getInstance(app).cache.evictAll();
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Polls up to 250 times, 20 ms apart, about five seconds, and drains the main looper each
    // round so a finished AsyncTask's onPostExecute can run.
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Fails the test if the condition is still false after the last poll.
    assertTrue(done.getAsBoolean());
  }

  static Bitmap asset(String path) throws IOException {
    try (InputStream stream = RuntimeEnvironment.getApplication().getAssets().open(path)) {
      // Decodes the expected bitmap the same way ImageLoadTask does, so sameAs compares like with
      // like.
      return BitmapFactory.decodeStream(stream);
    }
  }

  @Test
  public void indexOpensAsGridWithOneCellPerPhoto() {
    Gallery120017 gallery = Robolectric.buildActivity(Gallery120017.class).setup().get();
    assertEquals(app.getString(R.string.Gallery120017_activity_title),
        gallery.getSupportActionBar().getTitle());
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    // Counts attached children, so this equals the file count only while every cell fits on the
    // test screen.
    assertEquals(app.getResources().getStringArray(R.array.Gallery120017_photo_files).length,
        recycler.getChildCount());
    // The 320x470 screen: a third of its shorter side is 106, and 320 / 106 rounds up to four
    // columns of 80.
    assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    // Follows the four-column arithmetic above: 320 / 4 = 80.
    assertEquals(80, recycler.getChildAt(0).findViewById(R.id.thumbnail).getWidth());
    // Grid mode adds exactly one item decoration; the list-mode test below expects none.
    assertEquals(1, recycler.getItemDecorationCount());
  }

  @Test
  public void savedListModeGivesOneColumnWithoutSpacing() {
    // commit rather than apply, so the value is stored before the activity reads it.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putInt(SettingsHelper.LAYOUT_MODE, 0).commit();
    Gallery120017 gallery = Robolectric.buildActivity(Gallery120017.class).setup().get();
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    assertFalse(recycler.getLayoutManager() instanceof GridLayoutManager);
    assertEquals(0, recycler.getItemDecorationCount());
  }

  @Test
  public void thumbnailLoadsThenComesFromCache() throws Exception {
    Gallery120017 gallery = Robolectric.buildActivity(Gallery120017.class).setup().get();
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    ImageView thumbnail = recycler.getChildAt(0).findViewById(R.id.thumbnail);
    String path = "Gallery120017/gallery_0/thumb_1.jpg";
    // Waits for the background decode; the cache emptied in emptyImageCache guarantees a miss
    // here.
    waitFor(() -> thumbnail.getDrawable() != null);
    // The tag still names the path: the cache had nothing, and the load set the drawable.
    assertEquals(path, thumbnail.getTag());
    assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().sameAs(asset(path)));

    // Rebinding position 0 now finds the thumbnail in the cache; the bind leaves the tag null, so
    // a late task for this view would no longer replace the drawable.
    recycler.getAdapter().onBindViewHolder(
        recycler.getChildViewHolder(recycler.getChildAt(0)), 0);
    assertNull(thumbnail.getTag());
    // assertSame shows the view holds the cache's own instance, not a fresh decode.
    assertSame(ImageCache.getInstance(app).cache.get(path), thumbnail.getDrawable());
  }
}
