package alpha.xtractorxm360.android.android.xtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import standin.TransponderStandIn;

/** Job 12 (device side): the first save of a new DSM3 report provisions the device with the site's values. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProvisioningTest {
  @Rule public final TestRule app = TestSupport.freshApp();

  @Test public void firstSaveOfANewReportProvisionsTheDevice() throws Exception {
    TestSupport.network(true);
    try (TransponderStandIn device = new TransponderStandIn("DSM3")) {
      Xtractor xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
      xtractor.setDetectUri(device.url());
      xtractor.autoDetect(false);
      ReportViewModel report = new ReportViewModel(RuntimeEnvironment.getApplication());
      report.createNew();
      xtractor.extract(report, true);
      // The site's values (as the report screen fills them in) and the technician's battery entries.
      report.setAnswer("SiteID", "SITE-42", true, false);
      report.setAnswer("Street", "1 Main St", true);
      report.setAnswer("BattA1Type", "195GXL", false);
      report.setAnswer("BattA1Date", "0719", false);
      report.setAnswer("BattA1MhosCorrect", "1450", false);
      report.setAnswer("BattA2Date", "0303", false);
      report.setAnswer("BattMatType1", "Heater mat", false);
      report.save(false);

      List<String> expected = Arrays.asList("/goform/DSM3General systemname=SITE-42",
          "/goform/DSM3General systemlocation=1 Main St", "/goform/AppsOverview UserAuthorization=1",
          "/goform/AdvPS Battery Model_PS=7", "/goform/AdvPS Heater Mat Installed_PS=1",
          "/goform/BatteryManagement UserAuthorization=1", "/goform/BatteryManagement String A Battery 1_2=7/2019",
          "/goform/BatteryManagement String A Battery 1_1=1450");
      // 13 fields in 9 posts (the system name and location each with Connection, the PSdeviceId twice), each sent once.
      TestSupport.waitFor(() -> device.posts().size() >= 13);
      Thread.sleep(200);
      assertEquals(13, device.posts().size());
      assertTrue(device.posts().containsAll(expected));
      // A date before 2004 is not sent, and the device clock is set in seconds since 2000.
      assertTrue(device.posts().stream().noneMatch(p -> p.contains("String A Battery 2")));
      assertTrue(device.posts().stream().anyMatch(p -> p.matches("/goform/AppsOverview ApplicationClock=\\d{9}")));
    }
  }
}
