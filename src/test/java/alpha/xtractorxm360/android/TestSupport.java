package alpha.xtractorxm360.android;

import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.UserProfile;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import java.util.Date;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test code's part of the host: the network Robolectric leaves out, the settings, a profile behind the licence gate. */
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
}
