/*
 * Shows an index of photo thumbnails, read from asset files named in a string array, as a grid or
 * a list, and opens the detail activity at the tapped position. A long press offers "set as
 * wallpaper" and "share" through a context menu whose item id carries the adapter position and
 * whose group id picks the action. The wallpaper path runs from a storage permission check to
 * setAsWallpaper, then to setPictureAs. That copies the asset into the public Pictures folder,
 * finds or creates its media store entry, and hands it to a chooser. The pendingPosition and
 * permissionRequestCode fields carry the choice across the permission round trip. The
 * wallpaperPending flag, set before a direct wallpaper change, lets the broadcast receiver show a
 * success toast only for changes this activity started.
 */
package com.quavitix.BlackLamborghini;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Activity that shows an index of images to be displayed on the
 * {@link Gallery120017_Content} activity.
 */
public class Gallery120017 extends AndromoActivity implements PhotoClickListener {

  /**
   * Computed once when the class loads. It gates the wallpaper menu entry, setAsWallpaper and
   * setPictureAs alike.
   */
  private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  /**
   * Together with wallpaperEnabled, it decides whether thumbnail holders register a context menu
   * listener at all.
   */
  private static boolean shareEnabled = true;
  /**
   * Shared by every instance of the activity; only isParentReachable consults it.
   */
  private static AndromoActivity.ParentHelper parentHelper =
      new AndromoActivity.ParentHelper();

  /**
   * Supplies one square thumbnail per entry of the index file array. The position each cell
   * reports is later used to index Gallery120017_photo_files, so both arrays are read with the
   * same position.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {

    private ImageCache imageCache = null;
    /**
     * Array of thumbnail file names, relative to the gallery asset folder.
     */
    int photoFilesArrayId = R.array.Gallery120017_photo_index_files;
    private final LayoutInflater inflater;
    Resources resources;
    String[] photoFiles;
    private int thumbSize;
    private PhotoClickListener clickListener;

    /**
     * Reads the file name array once, so later changes to it are not seen by this adapter. The
     * size argument is the edge length in pixels of every thumbnail.
     */
    public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
      inflater = LayoutInflater.from(context);
      imageCache = ImageCache.getInstance(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(photoFilesArrayId);
      thumbSize = size;
      clickListener = listener;
    }

    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public final void onBindViewHolder(
        RecyclerView.ViewHolder holder, int position) {
      // Loads each of the index images that need to be displayed through the cache.
      ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
      // Skips binding when the holder or its thumbnail view is missing, for example if the layout
      // has no R.id.thumbnail.
      if (thumbHolder != null && thumbHolder.thumbnail != null) {
        // Prefixes the gallery folder, so an entry "a.jpg" becomes
        // "Gallery120017/gallery_0/a.jpg".
        String assetPath = "Gallery120017/gallery_0/" + photoFiles[position];
        ImageLoadTask loadTask =
            new ImageLoadTask(thumbHolder.thumbnail, assetPath);
        // The path is stored as the view's tag before the lookup. On a cache hit the drawable is
        // applied at once and the tag cleared. Otherwise the tag stays and loadTask is handed to
        // the cache.
        thumbHolder.thumbnail.setTag(assetPath);
        BitmapDrawable d = imageCache.getDrawable(assetPath, loadTask);
        if (d != null) {
          thumbHolder.thumbnail.setImageDrawable(d);
          thumbHolder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
        ViewGroup parent, int viewType) {
      // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
      View v = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.index_grid_entry, parent, false);

      return new ThumbnailHolder(v, thumbSize, clickListener);
    }

    /**
     * View for each of the thumbnails of the index. Handles click callbacks for
     * launching the Gallery activity with the position of the selected
     * thumbnail.
     */
    public static final class ThumbnailHolder
        extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                   View.OnCreateContextMenuListener {

      ImageView thumbnail = null;
      private PhotoClickListener clickListener;

      /**
       * Registers itself for taps and, only when a menu action is enabled, for long-press context
       * menus. The size argument fixes a size by size square.
       */
      public ThumbnailHolder(View v, int size, PhotoClickListener listener) {
        super(v);
        clickListener = listener;
        v.setOnClickListener(this);
        if (wallpaperEnabled || shareEnabled) {
          v.setOnCreateContextMenuListener(this);
        }

        thumbnail = v.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Replaces whatever layout params the inflated layout gave the thumbnail.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        }
      }

      @Override
      public final void onClick(View view) {
        if (clickListener != null) {
          // It can be RecyclerView.NO_POSITION (-1) if the holder is not bound; that value is
          // passed on unchanged.
          final int position = getAdapterPosition();
          clickListener.onPhotoSelected(position);
        }
      }

      @Override
      public final void onCreateContextMenu(
          ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The position becomes each item's id and the group id encodes the action (1 wallpaper, 3
        // share), which onContextItemSelected switches on.
        final int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          menu.add(
              1, position, Menu.NONE,
              R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(
              3, position, Menu.NONE,
              R.string.photo_context_menu_share);
        }
      }
    }
  }

  /**
   * Runs on every ACTION_WALLPAPER_CHANGED broadcast. It toasts only when this activity set
   * wallpaperPending, then clears it so changes from elsewhere stay silent.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully,
                       Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  PhotoAdapter adapter;
  protected RecyclerView.LayoutManager layoutManager;
  protected RecyclerView recyclerView;
  /**
   * Set to 2 before a storage permission request. The dialog listener reads it, and
   * onRequestPermissionsResult matches that value.
   */
  int permissionRequestCode;
  /**
   * -1 means the layout setting has not yet been read from SettingsHelper.
   */
  int savedLayoutMode = -1;
  private int lastIndex = -1;
  /**
   * Holds the photo index while the permission request is outstanding, so the result handler can
   * finish the wallpaper action.
   */
  private int pendingPosition;
  /**
   * Set just before the wallpaper is changed directly, and reset on IOException.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver =
      new WallpaperChangeReceiver();
  private int columnWidth = 0;
  private int columnCount = 0;
  /**
   * 1 selects a grid with spacing; 0 and any other value select a vertical list.
   */
  private int layoutMode = 1;

  /**
   * Copies a photo from the application's assets directory to a new file in the
   * Pictures directory on the device's external storage. The name of the new
   * photo is based on the original file, or "wallpaper" if it is for setting as
   * wallpaper.
   *
   * @param photoId the index of the photo to copy
   * @param isWallpaper if the photo file will be set as wallpaper, the name is
   * "wallpaper" and the extension is taken from the original photo
   * @return URI of the new file, or null if the copy failed
   */
  private Uri copyPhotoToPictures(int photoId, boolean isWallpaper) {
    // The name comes from the last path segment of the asset path; an empty path yields null
    // without touching storage.
    String original = getPhotoAssetPath(photoId);
    Uri photoUri = null;
    if (original != "") {
      Uri uri = Uri.parse(original);
      if (uri != null) {
        String file = uri.getLastPathSegment();
        // The extension keeps its dot, so "car.png" gives ".png".
        String ext = file.substring(file.lastIndexOf("."));
        // Wallpaper copies are renamed "wallpaper" but keep the original extension, for example
        // "car.png" becomes "wallpaper.png", or "wallpaper1.png" if that exists.
        if (isWallpaper) {
          if (file == null || "".equals(file)) {
            file = "wallpaper";
            ext = ".jpg";
          } else {
            ext = file.substring(file.lastIndexOf("."));
            file = "wallpaper";
          }
        } else if (file == null || "".equals(file)) {
          file = "image";
          ext = ".jpg";
        }
        File pictureDir = null;
        File outputFile = null;
        // From FROYO on, the public Pictures directory is used; the leading separator in the child
        // name is absorbed by the File constructor. Older versions build the same path from the
        // storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          pictureDir =
              new File(Environment.getExternalStoragePublicDirectory(
                           Environment.DIRECTORY_PICTURES),
                       File.separator + "Black Lamborghini wallpaper");
        } else {
          pictureDir = new File(
              Environment.getExternalStorageDirectory() + File.separator +
              "Pictures" + File.separator + "Black Lamborghini wallpaper");
        }
        // Creates the folder and any missing parents on first use.
        if (!pictureDir.exists()) {
          pictureDir.mkdirs();
        }

        String path = pictureDir.getAbsolutePath();
        String uriStr = null;
        if (path != null) {
          uriStr =
              uniqueFileUri(path, file, ext);
        }
        if (uriStr != null) {
          photoUri = Uri.parse(uriStr);
          if (photoUri != null) {
            outputFile = new File(photoUri.getPath());
          }
        }
        if (outputFile != null) {
          AssetFileDescriptor fd = null;
          try {
            // Opens the asset by its full asset path, the same string returned by
            // getPhotoAssetPath.
            fd = getResources().getAssets().openFd(original);
            // If the copy throws, the scanner broadcast is skipped and null is returned.
            copyAssetToFile(fd, outputFile);
            // Asks the media scanner to index the new file so it shows up in gallery apps and the
            // media store.
            sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
          } catch (IOException e) {
            e.printStackTrace();
            photoUri = null;
          }
        }
      }
    }
    return photoUri;
  }

  /**
   * Returns a media store URI that maps to the {@code file}, inserting a new
   * media store entry if none exists yet.
   *
   * @return A media store URI for the file, or null if the file does not exist.
   */
  private static Uri getMediaStoreUri(Context context, File file) {
    // Looks for an existing media store row whose _data column equals the absolute path. The first
    // match's id is appended to the images base URI, so id 42 gives ".../images/media/42".
    String path = file.getAbsolutePath();
    Cursor c = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
        "_data=? ", new String[]{path}, null);

    try {
      if (c != null && c.moveToFirst()) {
        int id = c.getInt(c.getColumnIndex("_id"));
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return Uri.withAppendedPath(baseUri, String.valueOf(id));
      } else if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        return context.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    } finally {
      // Runs on every return path, including the insert and null branches.
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Returns a unique file name for the given directory and original name.
   *
   * @return file URI of a unique file.
   */
  private static String uniqueFileUri(String path, String original, String ext) {
    // Appends a counter before the extension until the name is free. If "wallpaper.jpg" exists, it
    // tries "wallpaper1.jpg", then "wallpaper2.jpg", and so on.
    String file = original;
    int num = 0;
    File photoFile = new File(path, file + ext);
    while (photoFile.exists()) {
      file = original + (++num);
      photoFile = new File(path, file + ext);
    }
    // Builds a file URI string by plain concatenation of the directory, name and extension.
    return "file://" + path + File.separator + file + ext;
  }

  /**
   * Reads an asset file into a new file on the filesystem.
   *
   * @throws IOException
   */
  private static void copyAssetToFile(
      AssetFileDescriptor fd, File outputFile) throws IOException {
    InputStream assetStream = null;
    BufferedOutputStream output = null;
    try {
      // Copies in 8 KB chunks and writes only the bytes each read returned, stopping when read
      // yields -1.
      byte[] buffer = new byte[8192];
      assetStream = new BufferedInputStream(fd.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(outputFile));
      int read = -1;
      while ((read = assetStream.read(buffer)) != -1) {
        output.write(buffer, 0, read);
      }
    } catch (IOException e1) {
      e1.printStackTrace();
      // Rethrown after logging so copyPhotoToPictures can null its result.
      throw e1;
    } finally {
      try {
        if (assetStream != null) {
          assetStream.close();
        }
        if (output != null) {
          output.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Returns the asset path of the photo based on its index in the
   * Gallery120017_photo_files string array.
   *
   * @return path to the photo asset.
   */
  private String getPhotoAssetPath(int position) {
    // The position must be within the array bounds; the array is read again on every call.
    String[] photoFiles =
        getResources().getStringArray(R.array.Gallery120017_photo_files);

    // Returns the asset path under the gallery folder, or the empty string that callers test for.
    return (photoFiles[position] != "") ? "Gallery120017/gallery_0/" +
                                              photoFiles[position]
                                        : "";
  }

  /**
   * Sets the photo as wallpaper directly from its asset, or hands it to the
   * system chooser through {@link #setPictureAs(int)}.
   *
   * @param photoId the index of the photo to set as wallpaper
   */
  private void setAsWallpaper(int photoId) {
    // On GINGERBREAD and later, or when WallpaperFallback prefers the chooser, the photo is routed
    // through setPictureAs. Otherwise the asset stream is fed directly to WallpaperManager.
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
          WallpaperFallback.isChooserPreferred()) {
        setPictureAs(photoId);
      } else {
        String original = getPhotoAssetPath(photoId);
        if (original != "") {
          try {
            // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that follows finds it
            // true and shows the success toast.
            wallpaperPending = true;
            InputStream stream = getResources().getAssets().open(original);
            try {
              WallpaperManager.getInstance(this).setStream(stream);
            } finally {
              // Closed in finally so the asset stream is released even when setStream throws.
              stream.close();
            }
            getActivityTitleForAnalytics();
            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", original);
          } catch (IOException e) {
            wallpaperPending = false;
            Toast
                .makeText(this, R.string.failed_to_set_wallpaper,
                          Toast.LENGTH_LONG)
                .show();
          }
        }
      }
    }
  }

  /**
   * Copies the photo out of the assets, resolves a media store URI for the copy, and offers it
   * through an ACTION_ATTACH_DATA chooser.
   */
  private void setPictureAs(int photoId) {
    if (wallpaperEnabled) {
      String original = getPhotoAssetPath(photoId);
      if (original != "") {
        // This runs only inside the wallpaperEnabled check, so the copy is always named
        // "wallpaper" plus the original extension.
        Uri fileUri = copyPhotoToPictures(photoId, wallpaperEnabled);
        Uri mediaUri = null;
        if (fileUri == null) {
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        } else if ((mediaUri = getMediaStoreUri(
                 this, new File(fileUri.getPath()))) != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(mediaUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Lets the receiving app read and write the media store entry.
          intent.addFlags(
              Intent.FLAG_GRANT_READ_URI_PERMISSION |
              Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          intent = Intent.createChooser(
              intent, getString(R.string.set_as_chooser_title));
          // Added to the chooser intent itself, after wrapping, so the chooser starts in a new
          // task.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          AnalyticsTracker.trackEvent("Photo", "Set picture as", original);
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            // No app can take the picture, so fall back to setting it directly.
            if (WallpaperFallback.isAvailable()) {
              // With no chooser handler, a WallpaperFallback is shown when available; otherwise
              // the asset is streamed straight to WallpaperManager with the same pending-flag
              // handling as setAsWallpaper.
              WallpaperFallback.show(this);
            } else {
              try {
                if (original != "") {
                  try {
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(original);
                    try {
                      WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                      stream.close();
                    }
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", original);
                  } catch (IOException e1) {
                    wallpaperPending = false;
                    Toast
                        .makeText(this, R.string.failed_to_set_wallpaper,
                                  Toast.LENGTH_LONG)
                        .show();
                  }
                }
              } catch (NullPointerException e1) {
                // Ignored.
              }
            }
          }
        }
      }
    }
  }

  /**
   * Launches a {@link Gallery120017_Content} activity for the photo at
   * {@code photoId} through {@link ActivityLauncher}.
   *
   * @param photoId the index of the photo to load in the Photo activity
   */
  @Override
  public final void onPhotoSelected(int photoId) {
    Intent intent;
    try {
      // The detail activity class is resolved by name at runtime, so a missing class ends in the
      // empty catch instead of a crash.
      Class<?> galleryActivityClass =
          Class.forName("com.quavitix.BlackLamborghini.Gallery120017_Content");
      intent = new Intent(this, galleryActivityClass);
      // Clear activities above an existing instance in the stack.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // Include the index position that the user selected so they can start in
      // the same place.
      intent.putExtra("index_position", photoId);
      // The index position extra is the adapter position, which also indexes
      // Gallery120017_photo_files in the detail activity.
      ActivityLauncher.launch(this, intent);
    } catch (ClassNotFoundException e) {
      // If the Photo activity is missing, nothing is launched.
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    // Used as the activity title for analytics and as the toolbar title in onCreate.
    return getString(R.string.Gallery120017_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    // Class names this activity may treat as its parent.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared helper with the "material" style key.
    return parentHelper.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item id is the adapter position set in onCreateContextMenu.
    final int position = item.getItemId();

    // A NO_POSITION id leaves the item to the superclass.
    if (position != RecyclerView.NO_POSITION) {
      switch (item.getGroupId()) {
      case 1: {
        // Set as wallpaper
        if (wallpaperEnabled) {
          // Both values are stored first, because the permission result arrives later in
          // onRequestPermissionsResult.
          permissionRequestCode = 2;
          pendingPosition = position;
          if (ContextCompat.checkSelfPermission(
                  this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
              PackageManager.PERMISSION_GRANTED) {
            // When the system advises a rationale, a dialog explains the request. Only its OK
            // button triggers the request; Cancel does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              String requestStr =
                  getString(R.string.file_save_permission_request);
              DialogInterface.OnClickListener listener =
                  new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(
                    DialogInterface dialog, int which) {
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                    ActivityCompat.requestPermissions(
                        Gallery120017.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
                  }
                }
              };
              new android.support.v7.app.AlertDialog.Builder(this)
                  .setMessage(requestStr)
                  .setPositiveButton(android.R.string.ok, listener)
                  .setNegativeButton(android.R.string.cancel, listener)
                  .create()
                  .show();
            } else {
              // Uses the literal 2, which matches permissionRequestCode and the case in
              // onRequestPermissionsResult.
              ActivityCompat.requestPermissions(
                  this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
          } else {
            // Permission already granted, so the wallpaper is set without a round trip.
            setAsWallpaper(pendingPosition);
          }
        }
        break;
      }
      // No menu entry uses group 2, so this case is never reached from the menu built here.
      case 2: {
        break;
      }
      case 3: {
        // Share through an external app
        if (shareEnabled) {
          Intent shareIntent = null;
          if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String original = getPhotoAssetPath(position);
            // The stream URI is the provider authority followed by the asset path, for example
            // ".../FileAssetProvider/Gallery120017/gallery_0/a.jpg". The MIME type is always
            // image/jpeg.
            if (original != "") {
              shareIntent.putExtra(
                  Intent.EXTRA_STREAM,
                  Uri.parse("content://com.quavitix.BlackLamborghini.provider.FileAssetProvider/" + original));
              shareIntent = Intent.createChooser(
                  shareIntent, getString(R.string.share_using));
            } else {
              shareIntent = null;
            }
          }

          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      }
      default: {
        return super.onContextItemSelected(item);
      }
      }
      // Groups 1 to 3 report the item as handled even when their feature flag is off.
      return true;
    } else {
      return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
    // receiver leaks or unregistering throws.
    registerReceiver(
        wallpaperReceiver,
        new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

    // Reads the saved layout setting only while the field still holds the -1 sentinel.
    if (savedLayoutMode == -1) {

      savedLayoutMode = SettingsHelper.getLayoutMode(this);
    }
    layoutMode = savedLayoutMode;

    setToolbarTitle(R.string.Gallery120017_activity_title);

    // This code sizes the index images to the recycler grid depending
    // on the screen width.
    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null) {
      WindowManager wm =
          (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      // Starts from a third of the shorter side, then rounds the column count up and recomputes
      // the width to fill the screen. At 1920×1080, min(640, 360) = 360; 1920/360 = 5, which is
      // less than 5.33, so 6 columns; the width becomes 1920/6 = 320.
      columnWidth =
          Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / columnWidth;
      if (columnCount < (double) display.getWidth() / columnWidth) {
        ++columnCount;
      }
      columnWidth = display.getWidth() / columnCount;
      // Making the RecyclerView a definite size allows for performance gains
      recyclerView.setHasFixedSize(true);
      // layoutMode, the saved setting, decides the layout manager.
      switch (layoutMode) {
      case 1: {
        layoutManager = new GridLayoutManager(this, columnCount);
        break;
      }
      case 0: {
        layoutManager = new LinearLayoutManager(this);
        break;
      }
      default: {
        layoutManager = new LinearLayoutManager(this);
        break;
      }
      }
      recyclerView.setLayoutManager(layoutManager);
      // The computed column width is passed as the thumbnail size in list mode as well.
      adapter = new PhotoAdapter(this, columnWidth, this);
      // Adds spacing between the cells of the grid layout.
      if (layoutMode == 1) {
        // Spacing of 4.0f is added only in grid mode.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
      }
      recyclerView.setAdapter(adapter);
    }

    // Loads a banner into contentAdLayout; onDelayedAdLoad repeats this call.
    AdBannerLoader.load(
        this, findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdBannerLoader.load(
        this, findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Balances the registerReceiver call in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] results) {
    switch (requestCode) {
    // Acts only when the first result is a grant. A denial or an empty results array, as in a
    // cancelled request, leaves the wallpaper unchanged.
    case 2: {
      // WRITE_EXTERNAL_STORAGE permission results - set selected file as
      // wallpaper
      if (results.length > 0 &&
          results[0] == PackageManager.PERMISSION_GRANTED) {
        setAsWallpaper(pendingPosition);
      }
      break;
    }
    default: {
      super.onRequestPermissionsResult(requestCode, permissions, results);
      break;
    }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  protected void setContentView() {
    // The layout must provide R.id.recycler and R.id.contentAdLayout, which onCreate looks up.
    setContentView(R.layout.photo_index_main);
  }
}
