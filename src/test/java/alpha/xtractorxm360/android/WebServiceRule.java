package alpha.xtractorxm360.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.junit.rules.TemporaryFolder;
import standin.WebServiceStandIn;

/**
 * Issue 3's test setting: fresh app singletons, then the web-service stand-in running with `api_url` and
 * `internet_check_url` pointing at it. Test classes using it are @LazyApplication(ON), so the application is made
 * (by the first setting) only after the singletons of an earlier test are dropped.
 */
public class WebServiceRule extends TemporaryFolder {
  /** A key in the stand-in's users file. */
  public static final String KEY = "TECH-0001-AAAA-BBBB-CCCC-DDDD-EEEE";
  public WebServiceStandIn standIn;

  @Override protected void before() throws Throwable {
    super.before();
    // The generated beans keep their instance (and the application it holds) in statics, which outlive a test.
    for (String bean : new String[] {"ProfileManager_", "ExceptionManager_", "AlphaLogger_", "ZipUtils_"}) {
      reset(Class.forName("alpha.xtractorxm360.android.android.common." + bean));
    }
    reset(alpha.xtractorxm360.android.android.activation.ActivationManager_.class);
    standIn = WebServiceStandIn.start(newFolder("uploads"));
    TestSupport.setting("api_url", standIn.url());
    TestSupport.setting("internet_check_url", standIn.root());
  }

  private static void reset(Class<?> bean) throws IllegalAccessException {
    for (java.lang.reflect.Field f : bean.getDeclaredFields()) {
      if (f.getType() == bean) {
        f.setAccessible(true);
        f.set(null, null);
      }
    }
  }

  @Override protected void after() {
    standIn.stop();
    super.after();
  }

  /** Runs the main looper until the condition holds (background work posts to it), for at most 10 s. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
    }
  }
}
