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
import alpha.xtractorxm360.android.android.viewmodels.SiteAssignmentsViewModel_;
import alpha.xtractorxm360.android.android.xtractor.DeviceTestSupport;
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
import androidx.appcompat.widget.Toolbar;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.TransponderStandIn;

/** Job 4: the Dashboard's auto-detect, connection status item, vibration and system overview; demo mode. */
@RunWith(RobolectricTestRunner.class)
public class DashboardOverviewTest {
  private ActivityController<DashboardActivity_> controller;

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
    DeviceTestSupport.dropSingleton(SiteAssignmentsViewModel_.class);
    DeviceTestSupport.freshXtractor();
    controller = Robolectric.buildActivity(DashboardActivity_.class).setup();
    return controller.get();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static int drawable(View image) {
    return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
  }

  /**
   * Clicks the connection status item (detect now; the monitor loop would wait 10 s) until shown holds. A click
   * while a pass runs (the monitor's first pass starts as the screen resumes) is skipped as busy, so it waits.
   */
  private static void detectNow(DashboardActivity_ activity, BooleanSupplier shown) throws InterruptedException {
    MenuItem status = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
        .findItem(R.id.miConnectionStatus);
    DeviceTestSupport.await("detection", () -> {
      if (shown.getAsBoolean()) return true;
      if (!activity.atomicIsBusy.get()) activity.onOptionsItemSelected(status);
      return false;
    });
  }

  private static String statusTitle(DashboardActivity_ activity) {
    return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
        .findItem(R.id.miConnectionStatus).getTitle().toString();
  }

  @Test public void overviewAfterDetection() throws Exception {
    try (TransponderStandIn device = new TransponderStandIn("DSM3")) {
      TestSupport.setting("transponder_url", device.url());
      DashboardActivity_ activity = startDashboard(false);
      View screen = activity.getWindow().getDecorView();
      detectNow(activity, () -> text(screen, R.id.transponderTitle).equals("ALPHA XM3-HP - DSM3")
          && statusTitle(activity).equals(activity.getString(R.string.WaitingToRunFullXtraction)));
      // A new transponder vibrates 2 s.
      assertEquals(2000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
      assertEquals("8.4 89.6 45.2 1.5 36.5", String.join(" ", text(screen, R.id.dashValueOutputCurrent),
          text(screen, R.id.dashValueOutputVoltage), text(screen, R.id.dashValueTx),
          text(screen, R.id.dashValueRx), text(screen, R.id.dashValueSnr)));
      assertEquals(R.drawable.transponder_xm3, drawable(activity.findViewById(R.id.imageTransponder)));

      ListView alarms = activity.findViewById(R.id.listAlarms);
      assertEquals(2, alarms.getAdapter().getCount());
      View minor = alarms.getAdapter().getView(1, null, alarms);
      assertEquals("Tamper", text(minor, R.id.textAlarmType));
      assertEquals(R.drawable.alarm_minor, drawable(minor.findViewById(R.id.imageAlarmSeverity)));

      ViewGroup batteries = activity.findViewById(R.id.batteriesRoot);
      assertEquals(2, batteries.getChildCount()); // strings A and B, a row each
      assertEquals(3, ((ViewGroup) batteries.getChildAt(1)).getChildCount());
      assertEquals("SITE-42 1 Main St Gate code 1234", String.join(" ", text(screen, R.id.btnSiteId),
          text(screen, R.id.editAddress), text(screen, R.id.editAddressNotes)));
      controller.pause().stop().destroy();
    }
  }

  @Test public void demoModeTakesTheChosenAsset() throws Exception {
    TestSupport.setting("transponder_url", "http://127.0.0.1:9/"); // demo mode reads no device
    DashboardActivity_ activity = startDashboard(true);
    View screen = activity.getWindow().getDecorView();
    Spinner demos = activity.findViewById(R.id.spinnerDemoMode);
    assertEquals(View.VISIBLE, demos.getVisibility());
    demos.setSelection(4); // XM3.1
    shadowOf(Looper.getMainLooper()).idle(); // the spinner reports the choice after its layout pass
    detectNow(activity, () -> text(screen, R.id.transponderTitle).equals("ALPHA XM3.1-918-HP - DM3.1"));
    assertEquals("8.6 89.7 36.8", String.join(" ", text(screen, R.id.dashValueOutputCurrent),
        text(screen, R.id.dashValueOutputVoltage), text(screen, R.id.dashValueSnr)));
    assertEquals(R.drawable.transponder_xm31, drawable(activity.findViewById(R.id.imageTransponder)));
    assertEquals(2, ((ViewGroup) activity.findViewById(R.id.batteriesRoot)).getChildCount());
    controller.pause().stop().destroy();
  }
}
