package alpha.xtractorxm360.android.android.xtractor;

import static org.junit.Assert.assertEquals;

import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.transponder.TypeOfTransponder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.TransponderStandIn;

@RunWith(RobolectricTestRunner.class)
public class TransponderDetectionTest {
  @Test public void detectsEachType() throws Exception {
    TestSupport.network(true);
    Xtractor xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
    try (TransponderStandIn device = new TransponderStandIn("DSM3")) {
      xtractor.setDetectUri(device.url());
      for (String type : TransponderStandIn.TYPES) {
        device.setType(type);
        TransponderInfo<?> info = xtractor.autoDetect(false);
        ITransponderData d = info.getTransponderData();
        System.out.println(type + " " + info.getTypeOfTransponder() + " " + info.getTransponderType() + " " + d.getPowerSupplyModelName()
            + " / " + d.getTransponderModelName() + " I=" + d.getOutputCurrent() + " V=" + d.getOutputVoltage() + " tx=" + d.getTxPower()
            + " rx=" + d.getRxPower() + " snr=" + d.getSnr() + " alarms=" + xtractor.getAlarms() + " batts=" + d.getBatteries().size()
            + " gen=" + xtractor.getHasGenerator() + " status=" + xtractor.getConnectionStatus());
      }
    }
  }
}
