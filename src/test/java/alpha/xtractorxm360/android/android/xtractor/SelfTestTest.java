package alpha.xtractorxm360.android.android.xtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.xtractor.SelfTestStatusResult.EnumSelfTestStatus;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import standin.TransponderStandIn;

/** Job 11 (device side): the remote self test through Xtractor, as SelfTestQuestionView drives it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SelfTestTest {
  @Rule public final TestRule app = TestSupport.freshApp();

  private final List<SelfTestStatusResult> statuses = new CopyOnWriteArrayList<>();
  private Xtractor xtractor;
  private ReportViewModel report;

  /** Detects the device and extracts a new report from it, as a report screen opened on the site does. */
  private void connect(TransponderStandIn device) throws Exception {
    TestSupport.network(true);
    xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
    xtractor.setDetectUri(device.url());
    xtractor.autoDetect(false);
    report = new ReportViewModel(RuntimeEnvironment.getApplication());
    report.createNew();
    xtractor.extract(report, true);
    xtractor.setSelfTestListener(new Xtractor.ISelfTestListener() {
      @Override public void onCompleted() {}
      @Override public void onStopped() {}
      @Override public void onSelfTestStatus(SelfTestStatusResult result) {
        statuses.add(result);
      }
    });
  }

  @Test public void dsm3StartStatusAndStop() throws Exception {
    try (TransponderStandIn device = new TransponderStandIn("DSM3")) {
      connect(device);
      assertEquals(Integer.valueOf(Xtractor.SELFTEST_DURATION_MIN), xtractor.startSelfTest(report));
      assertTrue(device.isSelfTestRunning());
      xtractor.checkSelfTestStatus();
      assertEquals(EnumSelfTestStatus.IN_PROGRESS, statuses.get(0).status);
      assertTrue(statuses.get(0).getSecondsElapsed() >= 0);

      // The end of the test (the timer's stop): the device is stopped and the under-load voltages written.
      assertTrue(xtractor.stopSelfTest(false));
      assertFalse(device.isSelfTestRunning());
      assertEquals("13.52 13.49", report.getAnswerString("BattA1VLoad") + " " + report.getAnswerString("BattB3VLoad"));
      xtractor.checkSelfTestStatus();
      assertEquals(EnumSelfTestStatus.OFF, statuses.get(1).status);
      xtractor.cancel();
    }
  }

  @Test public void xm31StartStatusAndStop() throws Exception {
    try (TransponderStandIn device = new TransponderStandIn("XM3.1")) {
      connect(device);
      List<Integer> durations = new CopyOnWriteArrayList<>();
      xtractor.xm31SelfTest(report, -1, new SelfTestStatusResult(), durations::add);
      // The encrypted write starts the device's test; the status poll (520/607) follows at once.
      TestSupport.waitFor(() -> !statuses.isEmpty());
      assertEquals("[10]", durations.toString());
      assertEquals(EnumSelfTestStatus.IN_PROGRESS, statuses.get(0).status);
      assertEquals("10", statuses.get(0).getMinutesRemaining());
      assertTrue(device.posts().contains("/xm31/write psEquipmentControl.1=2"));

      // The question view restarts its countdown from the elapsed time the poll reported.
      xtractor.xm31SelfTest(report, statuses.get(0).getSecondsElapsed(), statuses.get(0), durations::add);
      assertEquals(600, (int) durations.get(1));
      xtractor.stopSelfTest(true);
      TestSupport.waitFor(() -> !device.isSelfTestRunning());
      assertEquals("/xm31/write psEquipmentControl.1=1", device.posts().get(device.posts().size() - 1));

      // A user stop straight after a fresh start (as the view starts it) stops the device too.
      Xtractor.selfTestCanceled = false;
      xtractor.xm31SelfTest(report, -1, new SelfTestStatusResult(), durations::add);
      TestSupport.waitFor(() -> durations.size() == 3 && device.isSelfTestRunning());
      xtractor.stopSelfTest(true);
      TestSupport.waitFor(() -> !device.isSelfTestRunning());

      // A start answered with an HTTP error and no body is reported as failed.
      xtractor.xm31Extractor.setRootUrl(device.url() + "/missing");
      List<Boolean> started = new CopyOnWriteArrayList<>();
      xtractor.xm31Extractor.startSelfTest(started::add);
      TestSupport.waitFor(() -> !started.isEmpty());
      assertEquals("[false]", started.toString());
    }
  }
}
