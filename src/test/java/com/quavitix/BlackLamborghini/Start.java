/*
 * Command-line driver that runs one JUnit method under Robolectric, replays user actions and
 * prints what each one leaves on screen. main joins its arguments into the start.actions system
 * property, which the parameterless test method reads, and exits with 0 or 1 by the result. start
 * opens the launcher activity and then takes actions from a queue; tap, menu, wallpaper and share
 * also take the next token as a one-based thumbnail number. After each action, report drains the
 * main looper, follows started intents and prints only what changed since the last report, tracked
 * by the last* fields and the files set.
 */
package com.quavitix.BlackLamborghini;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, the host here; not a test. It opens the activity that the
 * manifest names MAIN/LAUNCHER, lets the thumbnails load, prints what the screen shows and writes
 * it to target/screen.png, then does what its arguments say, as a user would (thumbnails count
 * from 1):
 *   tap N, up            tap thumbnail N; press Up on the photo screen
 *   menu N               long-press thumbnail N and read the menu
 *   wallpaper N, share N long-press thumbnail N and pick "Set as wallpaper" or "Share"
 *   ok, cancel           press a button of the dialog shown
 *   grant, deny          answer the permission request
 *   rationale            the system asks the app to explain the storage permission first
 *   nochooser            no app takes a chooser
 * The storage permission starts ungranted, as after an install.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The first screen shown; thumbnail lookups and permission results always go to it.
   */
  private AppCompatActivity gallery;
  /**
   * The screen most recently passed to show; "up" is sent to it.
   */
  private AppCompatActivity screen;
  /**
   * Last dialog seen or acted on. report prints a dialog only when it differs from this one, and
   * "ok" and "cancel" press buttons on it, so they need a dialog shown first.
   */
  private Dialog lastDialog;
  /**
   * Last permission request printed; "grant" and "deny" answer it, so a request must exist before
   * either runs.
   */
  private PermissionsRequest lastRequest;
  /**
   * Compared by identity, so each new toast is printed once.
   */
  private Toast lastToast;
  /**
   * Compared by identity, so each new wallpaper bitmap is printed once.
   */
  private Bitmap lastWallpaper;
  /**
   * Names of saved files already printed; add returns false for a name seen before.
   */
  private final Set<String> files = new HashSet<>();

  public static void main(String[] args) {
    System.setProperty("start.actions", String.join(" ", args));
    // Request.method runs only the start method of this class.
    Result result = new JUnitCore().run(Request.method(Start.class, "start"));
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    // Exit status is 0 on success and 1 on any failure, so the caller can test the outcome.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity; show then waits
    // for its images and prints it.
    show(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    // show has just set screen; the first screen is kept here only now, because show uses gallery
    // == null to name target/screen.png and to skip the photo tag.
    gallery = screen;
    // trim and a split on runs of whitespace; with no arguments the property is empty, and the
    // split yields one empty string.
    Deque<String> actions = new ArrayDeque<>(Arrays.asList(
        System.getProperty("start.actions").trim().split("\\s+")));
    // That lone empty token ends the loop, so running with no arguments prints only the opening
    // screen.
    while (!actions.isEmpty() && !actions.peek().isEmpty()) {
      String action = actions.poll();
      View thumbnail = null;
      if (action.matches("tap|menu|wallpaper|share")) {
        // The number is one-based: "tap 2" takes child 1 of the recycler, the second cell.
        String number = actions.poll();
        // Folded into the action so the echo and the prefix checks below include the number.
        action += " " + number;
        thumbnail = ((RecyclerView) gallery.findViewById(R.id.recycler))
            .getChildAt(Integer.parseInt(number) - 1);
      }
      System.out.println("> " + action);
      // tap is checked first; every other numbered action long-presses the cell.
      if (action.startsWith("tap")) {
        thumbnail.performClick();
      } else if (thumbnail != null) {
        thumbnail.performLongClick();
        // Settles so the menu dialog is showing before it is fetched.
        settle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // "menu" leaves label null, so the loop below clicks nothing and report prints the menu
        // instead.
        String label = action.startsWith("share") ? app.getString(R.string.photo_context_menu_share)
            : action.startsWith("wallpaper") ? app.getString(R.string.photo_context_menu_wallpaper)
            : null;
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount() && label != null; i++) {
          if (items.getItem(i).toString().equals(label)) {
            // Recorded before the click, so report treats the menu as seen and prints only a new
            // dialog that the choice opens, such as the storage rationale.
            lastDialog = menu;
            shadowOf(menu).clickOnItem(i);
          }
        }
      } else if (action.equals("up")) {
        // Sent to the current screen, normally the photo screen after a tap.
        shadowOf(screen).clickMenuItem(android.R.id.home);
      } else if (action.equals("ok") || action.equals("cancel")) {
        ((android.support.v7.app.AlertDialog) lastDialog).getButton(action.equals("ok")
            ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
      } else if (action.equals("grant") || action.equals("deny")) {
        // The grant is set in the shadow before the result is delivered, so the app's own
        // permission check agrees with it.
        if (action.equals("grant")) {
          shadowOf(app).grantPermissions(lastRequest.requestedPermissions);
        }
        // Delivered to the first screen directly, because under Robolectric no system dialog
        // answers the request.
        gallery.onRequestPermissionsResult(lastRequest.requestCode,
            lastRequest.requestedPermissions, new int[] {action.equals("grant")
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
      } else if (action.equals("rationale")) {
        // Affects only later wallpaper choices, so it must come before "wallpaper N", as in
        // "rationale wallpaper 2 cancel".
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
      } else if (action.equals("nochooser")) {
        // Also affects only later actions: from here on, a chooser that no app takes makes
        // startActivity throw.
        shadowOf(app).checkActivities(true);
      } else {
        // An unknown word fails the run; main prints the trace and exits with 1.
        throw new IllegalArgumentException("Unknown action: " + action);
      }
      // Runs after every action, so each printed action is followed by what it changed.
      report();
    }
  }

  private static AppCompatActivity open(Intent intent) throws ClassNotFoundException {
    // Loads the activity class named by the intent's component and builds it through Robolectric's
    // full setup lifecycle with that intent, so extras such as index_position arrive.
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
        .asSubclass(AppCompatActivity.class), intent).setup().get();
  }

  /** Prints what the user now sees: new screens, dialogs, requests, files, wallpaper, toasts. */
  private void report() throws Exception {
    // Settles first so that background loads and posted work have finished before anything is
    // read.
    settle();
    // Takes every activity started since the last report, application-wide and in order.
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      // Choosers are described rather than opened; for a share, the stream is read back and
      // compared with the asset that its path names.
      if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = inner.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("Chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE)
            + "\" around " + inner.getAction() + " " + inner.getType() + " "
            + (stream != null ? stream : inner.getData()));
        if (stream != null) {
          byte[] shared = read(app.getContentResolver().openInputStream(stream));
          // Takes the URI path minus its leading slash as the asset path, the same mapping
          // FileAssetProvider uses.
          byte[] asset = read(app.getAssets().open(stream.getPath().substring(1)));
          System.out.println("  the receiving app opens it: " + shared.length
              + " bytes, the same as the asset: " + Arrays.equals(shared, asset));
        }
      } else if (intent.getComponent() != null) {
        // Only explicit intents are followed; an intent that is neither a chooser nor has a
        // component is passed over.
        String name = intent.getComponent().getClassName();
        System.out.println("Starts " + name.substring(name.lastIndexOf('.') + 1)
            + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        // Returning to the index reuses the first screen rather than building a new one, so
        // gallery and its dialogs stay the same objects.
        show(name.equals(gallery.getClass().getName()) ? gallery : open(intent));
      }
    }
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Prints a dialog only when it is new and still showing.
    if (dialog != lastDialog && dialog != null && dialog.isShowing()) {
      lastDialog = dialog;
      // A framework AlertDialog here is the long-press menu: it is printed with its entries and
      // then dismissed.
      if (dialog instanceof AlertDialog) {
        ListAdapter items = ((AlertDialog) dialog).getListView().getAdapter();
        System.out.print("Menu \"" + shadowOf((AlertDialog) dialog).getTitle() + "\":");
        for (int i = 0; i < items.getCount(); i++) {
          System.out.print(" [" + items.getItem(i) + "]");
        }
        System.out.println();
        dialog.dismiss();
      } else {
        // Any other dialog is taken as a support AlertDialog with a message and two buttons, the
        // permission rationale, and is left open for "ok" or "cancel".
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) dialog;
        System.out.println("Dialog: \"" + ((TextView) alert.findViewById(android.R.id.message))
            .getText() + "\" [" + alert.getButton(Dialog.BUTTON_POSITIVE).getText() + "] ["
            + alert.getButton(Dialog.BUTTON_NEGATIVE).getText() + "]");
      }
    }
    PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
    // Prints each new request once, compared by identity.
    if (request != lastRequest) {
      lastRequest = request;
      System.out.println("Asks for " + Arrays.toString(request.requestedPermissions));
    }
    File folder = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES), "Black Lamborghini wallpaper");
    // listFiles returns null while the folder does not exist, which is treated as no files.
    File[] saved = folder.listFiles();
    for (File file : saved != null ? saved : new File[0]) {
      if (files.add(file.getName())) {
        System.out.println("Saved Pictures/" + folder.getName() + "/" + file.getName()
            + " (" + file.length() + " bytes)");
      }
    }
    // The shadow keeps the bitmap last set as the system wallpaper; a new object means the app has
    // just set it.
    Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app))
        .getBitmap(WallpaperManager.FLAG_SYSTEM);
    if (wallpaper != lastWallpaper) {
      lastWallpaper = wallpaper;
      System.out.println("Wallpaper set: " + wallpaper.getWidth() + "x" + wallpaper.getHeight());
      // The system tells every app that the wallpaper changed.
      app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      // Settles so the app can react to the broadcast, for example with its toast, before the
      // toast check below.
      settle();
    }
    if (ShadowToast.getLatestToast() != lastToast) {
      lastToast = ShadowToast.getLatestToast();
      System.out.println("Toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
    }
  }

  /** Shows an activity: waits for its images, prints it and writes its picture. */
  private void show(AppCompatActivity activity) throws Exception {
    // Set first, so report and "up" act on the screen just shown.
    screen = activity;
    View root = activity.getWindow().getDecorView();
    int images = 0;
    // Settles up to 100 times, until every image view with an id has a drawable; with 9 of 12
    // drawn it keeps waiting, and images keeps the last drawn count for printing.
    for (int i = 0; i < 100 && (images = images(root, true)) < images(root, false); i++) {
      settle();
    }
    // Reads the Up flag from the display options, as the tests do.
    boolean up = (activity.getSupportActionBar().getDisplayOptions()
        & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0;
    String name = activity.getClass().getSimpleName();
    // Screens other than the index also print the photo view's tag, which is its asset path; while
    // gallery is still null, the screen is treated as the index.
    System.out.println(name + ": title \"" + activity.getSupportActionBar().getTitle()
        + "\", " + (up ? "Up shown" : "no Up") + ", " + images + " image(s) drawn"
        + (activity == gallery || gallery == null ? "" : ": "
            + activity.findViewById(R.id.photo).getTag()));
    // Drawn at the decor view's laid-out size; the class's NATIVE graphics mode makes the canvas
    // produce real pixels for the PNG.
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
        Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(picture));
    // The first screen writes target/screen.png and later ones add the class name, as in
    // target/screen-Gallery120017_Content.png; FileOutputStream throws if the target folder does
    // not exist.
    String file = gallery == null ? "target/screen.png" : "target/screen-" + name + ".png";
    try (FileOutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture of the screen: " + file);
  }

  /** Counts the image views that have an id, or only those that show a picture. */
  private static int images(View view, boolean drawn) {
    int count = view instanceof ImageView && view.getId() != View.NO_ID
        && (!drawn || ((ImageView) view).getDrawable() != null) ? 1 : 0;
    // Recurses depth-first through view groups and adds each child's count.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      count += images(((ViewGroup) view).getChildAt(i), drawn);
    }
    return count;
  }

  private static void settle() throws InterruptedException {
    // Five rounds of idle followed by a 20 ms sleep, about 100 ms in all, give AsyncTask work time
    // to finish and its posted results time to run.
    for (int i = 0; i < 5; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  private static byte[] read(InputStream in) throws Exception {
    // Closes the given stream after reading all of it.
    try (InputStream stream = in) {
      return stream.readAllBytes();
    }
  }
}
