package alpha.xtractorxm360.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a unit test (no *Test suffix, so plain `mvn test` skips it): a way for a person to "run" the app.
 * `mvn -q test -Dtest=LaunchApp` starts the web-service stand-in, points the settings at it, gives the app a
 * network and starts the launcher activity under Robolectric. It prints the visible texts of the screen and of
 * the dialog it shows (the licence key prompt) and saves target/screenshots/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class LaunchApp {
  @Rule public WebServiceRule ws = new WebServiceRule();

  @Test public void launch() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    TestSupport.network(true);
    Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
    // The splash screen checks the network and the licence in the background, then shows its dialog.
    TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

    View root = activity.getWindow().getDecorView();
    System.out.println("=== " + cls.getSimpleName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    printTexts(root, "");
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);

    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      View window = dialog.getWindow().getDecorView();
      System.out.println("=== dialog (" + window.getWidth() + "x" + window.getHeight() + ")");
      if (dialog instanceof AlertDialog) {
        System.out.println("  title: " + shadowOf((AlertDialog) dialog).getTitle());
        System.out.println("  message: " + shadowOf((AlertDialog) dialog).getMessage());
      }
      printTexts(window, "  ");
      canvas.drawARGB(128, 0, 0, 0);
      canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
      window.draw(canvas);
    }
    File png = new File("target/screenshots/" + cls.getSimpleName() + ".png");
    png.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("=== screenshot: " + png.getAbsolutePath());
  }

  private static void printTexts(View v, String indent) {
    if (!v.isShown()) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
    } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
      System.out.println(indent + v.getClass().getSimpleName() + " (hint): " + ((TextView) v).getHint());
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent + "  ");
    }
  }
}
