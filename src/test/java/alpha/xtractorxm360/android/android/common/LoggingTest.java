package alpha.xtractorxm360.android.android.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alpha.xtractorxm360.android.android.xtractor.DeviceTestSupport;
import android.content.Context;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: AlphaLogger writes xtractor.log under the app's external files folder through log4j, from WARN up. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
  @Test public void warningsAndErrorsGoToXtractorLog() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    DeviceTestSupport.dropSingleton(AlphaLogger_.class); // bound to this test's application
    AlphaLogger logger = AlphaLogger_.getInstance_(ctx);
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
