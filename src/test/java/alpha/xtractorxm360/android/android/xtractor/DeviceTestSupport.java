package alpha.xtractorxm360.android.android.xtractor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** Test code's part for the transponder tests: fresh app singletons, a bounded wait on the UI. */
public final class DeviceTestSupport {
  private DeviceTestSupport() {}

  /**
   * The `_` singletons outlive a test's application under Robolectric; dropping one makes the next
   * getInstance_ build it for this test's application, with no state from an earlier test.
   */
  public static void dropSingleton(Class<?> bean) throws Exception {
    java.lang.reflect.Field instance = bean.getDeclaredField("instance_");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  public static Xtractor freshXtractor() throws Exception {
    dropSingleton(Xtractor_.class);
    Xtractor.isSelfTestStarted = false;
    Xtractor.selfTestCanceled = false;
    return Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
  }

  /** Runs the main looper until done holds, for at most 20 s. */
  public static void await(String what, BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
      Thread.sleep(20);
    }
  }
}
