package alpha.xtractorxm360.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.UserProfile;
import alpha.xtractorxm360.android.android.xtractor.Xtractor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test code's part of the host: the network Robolectric leaves out, the settings, a profile behind the licence gate; and
 * what tests of every area share: fresh app state, a bounded wait on the main looper, local broadcasts.
 */
public final class TestSupport {
  private TestSupport() {}

  /** Gives the ConnectivityManager an active Wi-Fi network, as a phone on a site's Wi-Fi has, or takes it away. */
  public static void network(boolean connected) {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (!connected) {
      shadowOf(cm).setActiveNetworkInfo(null);
      return;
    }
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
  }

  /** Stores one of the app's settings (api_url, transponder_url, internet_check_url...). */
  public static void setting(String key, String value) {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString(key, value).commit();
  }

  /**
   * Test code stores the key and activation date itself (no key ever activates against the service stand-in), so that
   * a test can start a screen behind the licence gate directly.
   */
  public static UserProfile storeActivatedProfile(String key) throws Exception {
    UserProfile profile = AlphaApplication_.getInstance().getProfileManager().getCurrentProfile();
    profile.setPkey(key);
    profile.setLastActivatedDateTime(new Date());
    profile.setIsDemoMode(false);
    profile.saveCommit();
    return profile;
  }

  /** The profile behind the gate, offline, with a configuration as a download leaves it in the configs folder (null: none). */
  public static UserProfile profile(String fields, String project, String workItems) throws Exception {
    network(false);
    UserProfile profile = storeActivatedProfile("TEST-KEY");
    String dir = AlphaApplication_.getInstance().getApplicationConfigPath();
    new File(dir).mkdirs();
    String[][] files = {{"fields.txt", fields}, {"project.txt", project}, {"workItems.txt", workItems}};
    for (String[] f : files)
      if (f[1] != null) Files.write(new File(dir, f[0]).toPath(), f[1].getBytes());
    assertTrue(AlphaApplication_.getInstance().getProfileManager().load());
    AlphaApplication_.getInstance().getProfileManager().setSelectedSite((alpha.xtractorxm360.android.android.configuration.Site) null);
    return profile;
  }

  /** The generated beans that keep their one instance in a static field of their own type (named instance_ or instance). */
  private static final String[] SINGLETONS = {"XtractCIB_", "android.activation.ActivationManager_",
      "android.common.AlphaLogger_", "android.common.ExceptionManager_", "android.common.FileUtils_",
      "android.common.ProfileManager_", "android.common.XMReportFactory_", "android.common.XTractorBroadcastManager_",
      "android.common.ZipUtils_", "android.viewmodels.SiteAssignmentsViewModel_", "android.xtractor.Xtractor_"};

  /**
   * Fresh app state for each test: the `_` singletons keep their instance (and the application it holds) in statics,
   * which outlive a test under Robolectric, as do LocalBroadcastManager's instance (it hands receivers the application
   * it was made with), FileProvider's root cache (an earlier test's folders) and the Xtractor's self-test flags. Test
   * classes using it are @LazyApplication(ON), so that the application is made after the drop.
   */
  public static TestRule freshApp() {
    return new ExternalResource() {
      @Override protected void before() throws Exception { dropSingletons(); }
    };
  }

  /** What freshApp drops, for a rule that does more (WebServiceRule). */
  public static void dropSingletons() throws Exception {
    for (String name : SINGLETONS) {
      Class<?> bean = Class.forName("alpha.xtractorxm360.android." + name);
      for (Field instance : bean.getDeclaredFields())
        if (instance.getType() == bean) {
          instance.setAccessible(true);
          instance.set(null, null);
        }
    }
    Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
    broadcasts.setAccessible(true);
    broadcasts.set(null, null);
    Field roots = FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
    Xtractor.isSelfTestStarted = false;
    Xtractor.selfTestCanceled = false;
  }

  /** Idles the main looper until the condition holds (background methods run on real threads and post to it); fails after 30 s. */
  public static void waitFor(BooleanSupplier condition) {
    for (long end = System.currentTimeMillis() + 30000; ; LockSupport.parkNanos(20_000_000)) { // a 20 ms sleep
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
      assertTrue("timed out", System.currentTimeMillis() < end);
    }
  }

  /** Collects the local broadcasts of these actions, in order. */
  public static List<String> listen(String... actions) {
    List<String> got = new ArrayList<>();
    IntentFilter filter = new IntentFilter();
    for (String a : actions) filter.addAction(a);
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) { got.add(intent.getAction()); }
    }, filter);
    return got;
  }
}
