package alpha.xtractorxm360.android.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.UserProfile;
import alpha.xtractorxm360.android.android.configuration.Site;
import alpha.xtractorxm360.android.android.services.SiteAssignment;
import alpha.xtractorxm360.android.android.services.SiteAssignmentList;
import alpha.xtractorxm360.android.save.SaveSupport;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import standin.TransponderStandIn;

/** Job 4: the Dashboard's auto-detect, connection status item, vibration and system overview; demo mode. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DashboardOverviewTest {
  /**
   * A fresh application for each test, so one test's profile and settings do not carry into the
   * next.
   */
  @Rule public final TestRule app = TestSupport.freshApp();

  @After public void tearDown() {
    // Runs after every test, including one that failed part way, so no dashboard opened by
    // SaveSupport.dashboard stays alive.
    SaveSupport.closeDashboards();
  }

  /**
   * Turns the network on and stores an activated profile whose demo flag is the argument. Gives
   * the profile a single site assignment and selects a Site with the same id, so the site fields
   * later show SITE-42 with its address and notes. All of this is set before SaveSupport.dashboard
   * is called.
   */
  private DashboardActivity_ startDashboard(boolean demo) throws Exception {
    TestSupport.network(true);
    UserProfile profile = TestSupport.storeActivatedProfile("TEST-KEY");
    profile.setIsDemoMode(demo);
    profile.siteAssignments = new SiteAssignmentList();
    profile.siteAssignments.getSiteAssignments().add(new SiteAssignment("SITE-42"));
    Site site = new Site();
    site.siteId = "SITE-42";
    site.setAddressInfo("1 Main St", "Gate code 1234");
    AlphaApplication_.getInstance().getProfileManager().setSelectedSite(site);
    return SaveSupport.dashboard();
  }

  /**
   * Finds the view by id anywhere under root and returns its current text. A ClassCastException
   * here means the id does not belong to a TextView.
   */
  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /**
   * Returns the resource id that the ImageView's drawable was created from, read through its
   * Robolectric shadow, so tests compare it with R.drawable constants rather than pixels.
   */
  private static int drawable(View image) {
    return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
  }

  /**
   * Clicks the connection status item (detect now; the monitor loop would wait 10 s) until shown holds. A click
   * while a pass runs (the monitor's first pass starts as the screen resumes) is skipped as busy, so it waits.
   */
  private static void detectNow(DashboardActivity_ activity, BooleanSupplier shown) {
    MenuItem status = SaveSupport.menuItem(activity, R.id.miConnectionStatus);
    // The condition is checked before any click, so no extra click is made once it holds. A false
    // return makes waitFor poll again.
    TestSupport.waitFor(() -> {
      if (shown.getAsBoolean()) return true;
      if (!activity.atomicIsBusy.get()) activity.onOptionsItemSelected(status);
      return false;
    });
  }

  /**
   * Title of the connection status menu item, read fresh on each call because detection changes
   * it.
   */
  private static String statusTitle(DashboardActivity_ activity) {
    return SaveSupport.menuItem(activity, R.id.miConnectionStatus).getTitle().toString();
  }

  @Test public void overviewAfterDetection() throws Exception {
    try (TransponderStandIn device = new TransponderStandIn("DSM3")) {
      TestSupport.setting("transponder_url", device.url());
      DashboardActivity_ activity = startDashboard(false);
      View screen = activity.getWindow().getDecorView();
      // Waits until both the transponder title and the status title show, so the asserts below
      // read a finished detection.
      detectNow(activity, () -> text(screen, R.id.transponderTitle).equals("ALPHA XM3-HP - DSM3")
          && statusTitle(activity).equals(activity.getString(R.string.WaitingToRunFullXtraction)));
      // A new transponder vibrates 2 s.
      assertEquals(2000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
      // The five readings are joined with spaces in a fixed order (output current, output voltage,
      // Tx, Rx, SNR), so one failure message shows them all.
      assertEquals("8.4 89.6 45.2 1.5 36.5", String.join(" ", text(screen, R.id.dashValueOutputCurrent),
          text(screen, R.id.dashValueOutputVoltage), text(screen, R.id.dashValueTx),
          text(screen, R.id.dashValueRx), text(screen, R.id.dashValueSnr)));
      assertEquals(R.drawable.transponder_xm3, drawable(activity.findViewById(R.id.imageTransponder)));

      // The alarm list should have two entries. The entry at index 1 is built through the adapter
      // with no recycled view, then checked for its type text and its minor-severity icon.
      ListView alarms = activity.findViewById(R.id.listAlarms);
      assertEquals(2, alarms.getAdapter().getCount());
      View minor = alarms.getAdapter().getView(1, null, alarms);
      assertEquals("Tamper", text(minor, R.id.textAlarmType));
      assertEquals(R.drawable.alarm_minor, drawable(minor.findViewById(R.id.imageAlarmSeverity)));

      // One row per battery string. The second row is expected to hold three child views.
      ViewGroup batteries = activity.findViewById(R.id.batteriesRoot);
      assertEquals(2, batteries.getChildCount()); // strings A and B, a row each
      assertEquals(3, ((ViewGroup) batteries.getChildAt(1)).getChildCount());
      // Site id, address and notes all come from the Site selected in startDashboard.
      assertEquals("SITE-42 1 Main St Gate code 1234", String.join(" ", text(screen, R.id.btnSiteId),
          text(screen, R.id.editAddress), text(screen, R.id.editAddressNotes)));
    }
  }

  @Test public void demoModeTakesTheChosenAsset() throws Exception {
    // An unreachable address on loopback, so any device read would fail.
    TestSupport.setting("transponder_url", "http://127.0.0.1:9/"); // demo mode reads no device
    DashboardActivity_ activity = startDashboard(true);
    View screen = activity.getWindow().getDecorView();
    // The demo spinner must be visible when the profile's demo flag is set.
    Spinner demos = activity.findViewById(R.id.spinnerDemoMode);
    assertEquals(View.VISIBLE, demos.getVisibility());
    demos.setSelection(4); // XM3.1
    shadowOf(Looper.getMainLooper()).idle(); // the spinner reports the choice after its layout pass
    // The detection pass then shows the chosen demo asset's title instead of a device's.
    detectNow(activity, () -> text(screen, R.id.transponderTitle).equals("ALPHA XM3.1-918-HP - DM3.1"));
    // Only current, voltage and SNR are checked for the demo asset, in that order.
    assertEquals("8.6 89.7 36.8", String.join(" ", text(screen, R.id.dashValueOutputCurrent),
        text(screen, R.id.dashValueOutputVoltage), text(screen, R.id.dashValueSnr)));
    assertEquals(R.drawable.transponder_xm31, drawable(activity.findViewById(R.id.imageTransponder)));
    assertEquals(2, ((ViewGroup) activity.findViewById(R.id.batteriesRoot)).getChildCount());
  }
}
