/*
 * Checks under Robolectric that starting the app leaves everything wired: the context is the
 * application instance, the application's profile manager is the generated bean for that context,
 * and the UserProfile table holds a row. It then takes the network away and checks that the
 * package's launch intent names the generated splash activity, which must get through its whole
 * start without throwing.
 */
package alpha.xtractorxm360.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.activities.SplashScreenActivity_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.common.UserProfile;
import android.content.Context;
import android.content.Intent;
import com.activeandroid.query.Select;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1's start: the application wires its beans and creates the profile row; the launcher is the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test public void applicationCreatesProfileAndLauncherOpensSplash() {
    Context ctx = RuntimeEnvironment.getApplication();
    assertSame(ctx, AlphaApplication_.getInstance());
    assertSame(ProfileManager_.getInstance_(ctx), AlphaApplication_.getInstance().getProfileManager());
    // With limit(1), executeSingle gives null on an empty table, so the non-null check shows a
    // profile was stored during the application's start and not by this test.
    UserProfile row = new Select().from(UserProfile.class).limit(1).executeSingle();
    assertNotNull(row);

    TestSupport.network(false); // offline: the splash goes no further than its exit dialog
    Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    assertEquals(SplashScreenActivity_.class.getName(), launch.getComponent().getClassName());
    // setup() runs create, start, post-create, resume and visible in turn, so this fails if any of
    // those steps throws while offline.
    assertNotNull(Robolectric.buildActivity(SplashScreenActivity_.class, launch).setup().get());
  }
}
