package alpha.xtractorxm360.android;

import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.UserProfile;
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
    TestSupport.dropSingletons();
    standIn = WebServiceStandIn.start(newFolder("uploads"));
    TestSupport.setting("api_url", standIn.url());
    TestSupport.setting("internet_check_url", standIn.root());
  }

  @Override protected void after() {
    standIn.stop();
    super.after();
  }

  /** Online against the stand-in, with the profile behind the licence gate. */
  public static UserProfile online() throws Exception {
    TestSupport.network(true);
    UserProfile profile = TestSupport.storeActivatedProfile(KEY);
    AlphaApplication_.getInstance().checkInternetAvailability();
    return profile;
  }
}
