package alpha.xtractorxm360.android.android.xtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.transponder.ConnectionStatus;
import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.TypeOfTransponder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import standin.TransponderStandIn;

/** Job 4's detection: the page title picks the type, whose extractor reads the device's basic data. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class TransponderDetectionTest {
  @Rule public final TestRule app = TestSupport.freshApp();

  @Test public void detectsEachType() throws Exception {
    String[] expected = {
        "DSM3: Indian ALPHA XM3-HP/DSM3 8.4A 89.6V alarms [Self Test Fail, Tamper] 6 batteries generator true",
        "DM3: DM3 ALPHA XM2/DM3 6.1A 60.2V alarms [] 3 batteries generator false",
        "IDH3: Cheetah ALPHA XM2-300HP/IDH3 7.2A 87.9V alarms [Low Battery] 3 batteries generator false",
        "IDH4: IDH4 ALPHA XM2/IDH4 7.9A 88.7V alarms [Over Temp, AC Fail] 6 batteries generator false",
        "XM3.1: XM31 ALPHA XM3.1-918-HP/DM3.1 8.4A 89.5V alarms [Battery Low] 3 batteries generator false"};
    TestSupport.network(true);
    Xtractor xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
    // A connection check while the first detection runs: nothing found yet.
    xtractor.detectingTransponderType = true;
    assertEquals(TypeOfTransponder.NotConnected, xtractor.checkTransponderConnection());
    xtractor.detectingTransponderType = false;
    try (TransponderStandIn device = new TransponderStandIn("DSM3")) {
      xtractor.setDetectUri(device.url());
      // (IDH3's status page has a one-cell header row.)
      for (int i = 0; i < expected.length; i++) {
        device.setType(TransponderStandIn.TYPES[i]);
        ITransponderData data = xtractor.autoDetect(false).getTransponderData();
        assertEquals(ConnectionStatus.NewTransponderConnected, xtractor.getConnectionStatus());
        assertEquals(expected[i], String.format("%s: %s %s/%s %sA %sV alarms %s %d batteries generator %s",
            TransponderStandIn.TYPES[i], xtractor.connectedTypeOfTransponder, data.getPowerSupplyModelName(),
            data.getTransponderModelName(), data.getOutputCurrent(), data.getOutputVoltage(), xtractor.getAlarms(),
            data.getBatteries().size(), xtractor.getHasGenerator()));
      }
      // The same device again merges its alarms into the list; it does not count as new.
      xtractor.autoDetect(false);
      assertEquals(ConnectionStatus.TransponderConnected, xtractor.getConnectionStatus());
      assertEquals("[Battery Low]", xtractor.getAlarms().toString());
      // A DSM3 whose data cannot be read this time: still the same transponder, now without data.
      device.setType("DSM3");
      xtractor.autoDetect(false);
      xtractor.dsm3Extractor.setRootUrl("http://127.0.0.1:1");
      assertNull(xtractor.autoDetect(false).getTransponderData());
      assertEquals(ConnectionStatus.TransponderConnected, xtractor.getConnectionStatus());
      assertEquals("[Self Test Fail, Tamper]", xtractor.getAlarms().toString());
    }
    // No device: not connected, and the last transponder and its alarms are dropped.
    assertNull(xtractor.autoDetect(false));
    assertEquals(ConnectionStatus.NotConnected, xtractor.getConnectionStatus());
    assertEquals(0, xtractor.getAlarms().size());
  }
}
