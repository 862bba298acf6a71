/*
 * Robolectric test of a report photo's whole life, with legacy graphics. It registers a camera
 * activity and grants the camera permission. It adds a photo through the name dialog, then plays
 * the camera by writing a JPEG to the requested URI and returning RESULT_OK. It then checks the
 * scaled file, the grid entry, the view intent, the rotate-and-save preview and the delete,
 * including the temporary image list. Each step works on the file and grid entry made by the step
 * before.
 */
package alpha.xtractorxm360.android.android.activities;

import static alpha.xtractorxm360.android.TestSupport.*;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.report.ImageList;
import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.RadioButton;
import java.io.File;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Job 10: photos through the name dialog and an outside camera app, scaled, listed, rotated and deleted. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ReportPhotosTest {
  @org.junit.Rule public final org.junit.rules.TestRule app = freshApp();
  @Test public void photoIsTakenScaledListedRotatedAndDeleted() throws Exception {
    profile(null, PROJECT, null);
    ReportScreenSupport r = open(null);
    ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
    // Registers an activity that takes ACTION_IMAGE_CAPTURE and grants the CAMERA permission, so
    // the capture intent can be started.
    shadowOf(r.activity.getPackageManager()).addActivityIfNotPresent(camera);
    IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
    capture.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(r.activity.getPackageManager()).addIntentFilterForActivity(camera, capture);
    shadowOf(r.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

    // On section 6, add opens the photo name dialog, and choosing After sets the category and
    // file-name prefix checked below.
    r.section(6, 0);
    r.add(R.string.grp_images_header);
    ((RadioButton) dialog().findViewById(R.id.radioAfter)).setChecked(true);
    press(DialogInterface.BUTTON_POSITIVE);

    // the camera app: it writes its JPEG where the intent says and answers RESULT_OK
    ShadowActivity.IntentForResult shot = shadowOf(r.activity).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
    // The capture result comes back under request code 100, and the output URI is a FileProvider
    // URI.
    assertEquals(100, shot.requestCode);
    Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    assertEquals("alpha.xtractorxm360.android.fileprovider", out.getAuthority());
    // (the descriptor is left open: closing one trips Robolectric's FileDescriptor interceptor on this JDK)
    OutputStream o = new java.io.FileOutputStream(r.activity.getContentResolver().openFileDescriptor(out, "w").getFileDescriptor());
    // A 1600 × 1200 JPEG at quality 90 stands for the camera's photo.
    Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
    shadowOf(r.activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
    idle();

    ImageList images = r.vm().getImageList();
    assertEquals(1, images.size());
    assertEquals("After Site Visit", images.get(0).category);
    File photo = new File(images.get(0).imageFilePath);
    // The name is the category prefix, digits and .jpg.
    assertTrue(photo.getName().matches("After_\\d+\\.jpg"));
    // 1600 × 1200 is stored scaled to 400 × 300, a quarter on each side, which keeps the 4:3
    // shape.
    assertSize(photo, 400, 300);
    GridView grid = r.views(GridView.class).get(0);
    assertEquals(1, grid.getAdapter().getCount());

    // a tap opens the JPEG in a viewer, which may read it
    grid.performItemClick(grid.getChildAt(0), 0, 0);
    Intent view = shadowOf(r.activity).getNextStartedActivity();
    assertEquals("image/jpeg", view.getType());
    assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

    // preview: rotate a quarter turn and save over the file
    grid.getChildAt(0).findViewById(R.id.imageView).performClick();
    idle();
    dialog().findViewById(R.id.btnRotate).performClick();
    press(DialogInterface.BUTTON_POSITIVE);
    assertSize(photo, 300, 400);

    // Deleting after confirming removes the file and the list entry. It also drops the path from
    // the temporary image list file.
    grid.getChildAt(0).findViewById(R.id.btnDelete).performClick();
    idle();
    press(DialogInterface.BUTTON_POSITIVE);
    assertFalse(photo.exists());
    assertEquals(0, r.vm().getImageList().size());
    File list = new File(alpha.xtractorxm360.android.android.common.FileUtils.getTemporaryImageListPath(r.activity));
    assertFalse(new String(java.nio.file.Files.readAllBytes(list.toPath())).contains(photo.getPath())); // not restored on the next load
  }

  /**
   * Decodes only the JPEG's bounds, not its pixels, and compares width and height as one string
   * such as 400x300.
   */
  static void assertSize(File f, int w, int h) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(f.getPath(), o);
    assertEquals(w + "x" + h, o.outWidth + "x" + o.outHeight);
  }
}
