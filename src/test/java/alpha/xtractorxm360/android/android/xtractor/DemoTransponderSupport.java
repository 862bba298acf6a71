package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.report.SortedAnswersCollection;

/**
 * Test code's part of demo mode: it hands the Xtractor the demo values that setDemoTransponder would read from a demo
 * asset, then detects through the Xtractor's own demo path (no device, no HTTP).
 */
public final class DemoTransponderSupport {
  private DemoTransponderSupport() {}

  public static void connect(Xtractor xtractor, String config, SortedAnswersCollection values) {
    xtractor.selectedDemoConfig = config;
    xtractor.demoModeValues = values;
    xtractor.autoDetect(true);
  }

  /** The device's answer to a self-test status poll, as Xtractor.checkSelfTestStatus hands it to the listener. */
  public static void status(Xtractor xtractor, SelfTestStatusResult.EnumSelfTestStatus status) {
    SelfTestStatusResult result = new SelfTestStatusResult();
    result.status = status;
    xtractor.selfTestListener.onSelfTestStatus(result);
  }

  /** Nothing connected any more; a pending self-test timer is cancelled so that it cannot fire into a later test. */
  public static void disconnect(Xtractor xtractor) {
    xtractor.cancel();
    connect(xtractor, "", null);
  }
}
