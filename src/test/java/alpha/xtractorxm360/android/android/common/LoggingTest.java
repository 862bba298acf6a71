/*
 * Writes a debug, a warning and an error line through AlphaLogger_ and reads xtractor.log back
 * from the xtractor folder under getExternalFilesDir(null). The warning and the error must be
 * there, the error with its exception's message after a colon and the exception's class name. The
 * debug line, below WARN, must be absent.
 */
package alpha.xtractorxm360.android.android.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alpha.xtractorxm360.android.TestSupport;
import android.content.Context;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Job 15: AlphaLogger writes xtractor.log under the app's external files folder through log4j, from WARN up. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LoggingTest {
  @Rule public final TestRule app = TestSupport.freshApp();

  @Test public void warningsAndErrorsGoToXtractorLog() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    AlphaLogger logger = AlphaLogger_.getInstance_(ctx);
    // Debug is below the WARN threshold, so this line must not reach the file.
    logger.d("a debug line");
    logger.w("a warning line");
    logger.e("Upload failed", new IllegalStateException("timeout"));

    File log = new File(ctx.getExternalFilesDir(null), "xtractor/xtractor.log");
    String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
    assertTrue(text, text.contains("a warning line"));
    assertTrue(text, text.contains("Upload failed: timeout") && text.contains("IllegalStateException"));
    assertFalse(text, text.contains("a debug line"));
  }
}
