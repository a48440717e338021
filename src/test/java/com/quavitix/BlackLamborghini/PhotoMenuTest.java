/*
 * Tests of the long-press menu on index thumbnails: its two entries; saving a photo into a
 * Pictures subfolder and offering it through an ACTION_ATTACH_DATA chooser; the storage-permission
 * flow with its rationale dialog; the direct WallpaperManager path when no app takes the chooser;
 * and sharing through a content URI. The helpers long-press a cell, pick a menu entry by its label
 * and drain the main looper so queued work runs. Expected bytes come from the asset photo_N.jpg,
 * where N is the position plus one.
 */
package com.quavitix.BlackLamborghini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The long-press menu, Set as wallpaper and Share. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {

  /**
   * The one permission that these tests grant, deny or expect to be requested.
   */
  private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Folder where the wallpaper flow saves its copies; the tests read the files there directly.
   */
  private final File folder = new File(Environment.getExternalStoragePublicDirectory(
      Environment.DIRECTORY_PICTURES), "Black Lamborghini wallpaper");

  private static Gallery120017 open() {
    return Robolectric.buildActivity(Gallery120017.class).setup().get();
  }

  /** Long-presses the thumbnail and returns the menu that shows. */
  private static AlertDialog longPress(Gallery120017 gallery, int position) {
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
    // Idles so that the dialog opened by the long-press is showing before it is fetched.
    shadowOf(Looper.getMainLooper()).idle();
    // Takes the most recent dialog, which is the menu because nothing newer has opened yet.
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private void choose(Gallery120017 gallery, int position, int label) {
    AlertDialog menu = longPress(gallery, position);
    // Entries are matched by label rather than index, so the tests keep working if the menu order
    // changes; a label that is not found clicks nothing.
    ListAdapter items = menu.getListView().getAdapter();
    for (int i = 0; i < items.getCount(); i++) {
      if (items.getItem(i).toString().equals(app.getString(label))) {
        shadowOf(menu).clickOnItem(i);
      }
    }
    // Idles again so the work that the chosen entry queued runs before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private byte[] bytes(InputStream in) throws Exception {
    // Closes the given stream after reading all of it.
    try (InputStream stream = in) {
      return stream.readAllBytes();
    }
  }

  private byte[] photo(int position) throws Exception {
    // Position 0 maps to photo_1.jpg and position 2 to photo_3.jpg.
    return bytes(app.getAssets().open("Gallery120017/gallery_0/photo_" + (position + 1) + ".jpg"));
  }

  @Test
  public void longPressMenuHoldsWallpaperAndShare() {
    AlertDialog menu = longPress(open(), 0);
    assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
    ListAdapter items = menu.getListView().getAdapter();
    assertEquals(2, items.getCount());
    assertEquals(app.getString(R.string.photo_context_menu_wallpaper), items.getItem(0).toString());
    assertEquals(app.getString(R.string.photo_context_menu_share), items.getItem(1).toString());
  }

  @Test
  public void grantedWallpaperCopiesPhotoAndStartsSetAsChooser() throws Exception {
    // Granting first lets the save go ahead without any dialog.
    shadowOf(app).grantPermissions(STORAGE);
    Gallery120017 gallery = open();
    choose(gallery, 0, R.string.photo_context_menu_wallpaper);
    // The first save in the folder is named wallpaper.jpg.
    assertArrayEquals(photo(0), bytes(new FileInputStream(new File(folder, "wallpaper.jpg"))));
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(app.getString(R.string.set_as_chooser_title),
        chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    // The chooser's data is a MediaStore images URI, not a file path.
    assertTrue(attach.getData().toString()
        .startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

    // A second save gets the next name, wallpaper1.jpg, instead of reusing wallpaper.jpg.
    choose(gallery, 1, R.string.photo_context_menu_wallpaper);
    assertArrayEquals(photo(1), bytes(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
  }

  @Test
  public void withoutPermissionDialogAsksAndOnlyGrantResumes() throws Exception {
    // With the rationale flag set and no grant, the wallpaper entry shows an explanation dialog
    // before any system request.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    Gallery120017 gallery = open();
    choose(gallery, 1, R.string.photo_context_menu_wallpaper);
    android.support.v7.app.AlertDialog dialog =
        (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.file_save_permission_request),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // The negative button must not lead to a permission request, which the null check below
    // confirms.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(gallery).getLastRequestedPermission());

    // Tries again; this time the positive button must request the storage permission alone.
    choose(gallery, 1, R.string.photo_context_menu_wallpaper);
    ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
    assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
    // A denial must save nothing; the folder is not even created.
    gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    assertFalse(folder.exists());

    // The shadow grant is set too, so any permission check inside the app agrees with the result
    // delivered next.
    shadowOf(app).grantPermissions(STORAGE);
    gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    // The photo chosen before the request, position 1, is saved once the grant arrives; it takes
    // the first name because nothing was saved before.
    assertArrayEquals(photo(1), bytes(new FileInputStream(new File(folder, "wallpaper.jpg"))));
  }

  @Test
  public void withoutChooserAppPhotoBecomesWallpaperWithOneToast() throws Exception {
    shadowOf(app).grantPermissions(STORAGE);
    // checkActivities(true) makes startActivity throw when no activity resolves the intent, which
    // sends the gallery down its WallpaperManager path.
    shadowOf(app).checkActivities(true);
    choose(open(), 2, R.string.photo_context_menu_wallpaper);
    // Compares the system wallpaper with photo_3.jpg, the asset for position 2.
    assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)
        .sameAs(GalleryTest.asset("Gallery120017/gallery_0/photo_3.jpg")));
    // Two change broadcasts yet one toast: the success message appears once per wallpaper set, not
    // once per broadcast.
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    // Idles so the broadcast receivers run before the toasts are counted.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, shadowOf(app).getShownToasts().size());
    assertEquals(app.getString(R.string.wallpaper_set_successfully),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void shareStreamOpensToThatPhoto() throws Exception {
    Gallery120017 gallery = open();
    choose(gallery, 2, R.string.photo_context_menu_share);
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // The JPEG type matches the .jpg assets.
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The shared URI must open through the content resolver to the exact bytes of the asset.
    assertArrayEquals(photo(2), bytes(app.getContentResolver().openInputStream(stream)));
  }
}
