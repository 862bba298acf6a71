package alpha.xtractorxm360.android.android.xtractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.XXTEA;
import alpha.xtractorxm360.android.android.transponder.ConfigValueCollection;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.transponder.TransponderType;
import alpha.xtractorxm360.android.android.transponder.TypeOfTransponder;
import alpha.xtractorxm360.android.android.transponder.XM31GeneralData;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import com.google.gson.Gson;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import standin.TransponderStandIn;

/** The rules detection and extraction rest on: title order, XM3.1 crypto and conversions, the mapping. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class TransponderRulesTest {
  @Rule public final TestRule app = TestSupport.freshApp();

  @Test public void titleOrder() throws Exception {
    Xtractor xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
    // Each pair is a page title and the expected type name. A title naming several types resolves
    // to the first in the order DSM3, DM3, IDH4, XM3.1, so "DM3 IDH4" gives DM3. Lowercase "dsm3"
    // and the empty title both give Invalid, so matching is case sensitive.
    String[][] titles = {
        {"Transponder/EOL Configuration DSM3", "Cheetah"}, {"Alpha Transponder/EOL Configuration", "Invalid"},
        {"DSM3 DM3 IDH4 XM3.1", "Indian"}, {"DM3 IDH4", "DM3"}, {"IDH4 XM3.1", "IDH4"}, {"XM3.1", "XM31"},
        {"dsm3", "Invalid"}, {"", "Invalid"}};
    for (String[] title : titles) {
      // The title is the assertion message, so a failure names the title that was misread.
      assertEquals(title[0], title[1], xtractor.parseTransponderType(title[0]).toString());
    }
  }

  @Test public void xm31Conversions() throws Exception {
    TestSupport.network(true);
    Xtractor xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
    try (TransponderStandIn device = new TransponderStandIn("XM3.1")) {
      xtractor.setDetectUri(device.url());
      XM31GeneralData data = (XM31GeneralData) xtractor.xm31Extractor.getInfo().getTransponderData();
      // A TreeMap sorts the keys, so the toString below has a fixed order.
      Map<String, String> values = new TreeMap<>(data.getParsedValues());
      // Only the readings checked here are kept, so the device's other values cannot break the
      // comparison.
      values.keySet().retainAll(Arrays.asList("OutputVoltage", "BattA1VNoLoad", "OutputCurrent1", "OutputCurrent2",
          "TxPower", "CMIPAddress", "Trap1", "CMMacAddress", "ChargerMode", "TamperSwitch", "BattTempProbe",
          "DownstreamMod", "UpstreamMod", "webDefaultLanguage", "DownstreamChanID"));
      assertEquals("{BattA1VNoLoad=13.52, BattTempProbe=ok, CMIPAddress=10.20.30.40, CMMacAddress=00:90:EA:0A:0B:0C,"
          + " ChargerMode=float, DownstreamChanID=12, DownstreamMod=qam256, OutputCurrent1=8.4, OutputCurrent2=0.0,"
          + " OutputVoltage=89.5, TamperSwitch=closed, Trap1=10.20.0.5, TxPower=45.2, UpstreamMod=atdma,"
          + " webDefaultLanguage=English}", values.toString());
    }
    // Extraction: the tamper switch becomes a boolean, a battery temperature of 90.0 (no probe) is blank.
    XM31GeneralData data = new XM31GeneralData();
    data.setParsedValues("TamperSwitch", "open");
    data.setParsedValues("BatteryTemp", "90.0");
    ReportViewModel report = new ReportViewModel(RuntimeEnvironment.getApplication());
    report.createNew();
    xtractor.xm31Extractor.extract(new TransponderInfo<>(TransponderType.XM31, TypeOfTransponder.XM31, data, false), report);
    // The tamper switch reading "open" is expected to become the answer "false".
    assertEquals("false", report.getAnswerString("TamperSwitch"));
    // A battery temperature of 90.0 leaves the answer blank.
    assertEquals("", report.getAnswerString("BatteryTemp"));
  }

  @Test public void xxteaRoundTripWithTheDevice() throws Exception {
    Xtractor xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
    byte[] key = "0123456789abcdef".getBytes("UTF-8");
    // The lengths run from 8 to 64 bytes in steps of 4, always whole 32-bit words and at least
    // two. The ciphertext must keep the plaintext's length, differ from it, and decrypt back to
    // it.
    for (int length = 8; length <= 64; length += 4) {
      byte[] data = new byte[length];
      Arrays.fill(data, (byte) length);
      byte[] cipher = XXTEA.encrypt(data, key);
      assertEquals(length, cipher.length);
      assertFalse(Arrays.equals(data, cipher));
      assertArrayEquals(data, XXTEA.decrypt(cipher, key));
    }
    // The device's replies, whatever their length and last byte (some end in '0'), decode to the XML it sent.
    for (int i = 0; i < 300; i++) {
      String xml = "<read><item><name>psOutputVoltage.1</name><value>" + i + "</value></item></read>";
      assertEquals(xml, xtractor.xm31Extractor.decodeXM31Response(TransponderStandIn.encrypt(xml)));
    }
  }

  @Test public void mappingAndDsmAnswerRules() throws Exception {
    Xtractor xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
    // Each element's runtime type is checked, because generics are erased and a List<String> does
    // not enforce String at runtime.
    for (Map.Entry<String, List<String>> entry : xtractor.config_mappings.entrySet()) {
      for (Object answerKey : entry.getValue()) assertTrue(entry.getKey(), answerKey instanceof String);
    }
    // Every reading named in these three adjustment lists must also be a key of config_mappings
    // itself.
    for (String list : new String[] {"xm3_division_by_100_adjustment_fields", "xm3_division_by_10_adjustment_fields",
        "xm3_ip_adjustment_fields"}) {
      for (String reading : xtractor.config_mappings.get(list)) assertTrue(reading, xtractor.config_mappings.containsKey(reading));
    }
    ConfigValueCollection values = new Gson().fromJson("[{id:'Util_Sag Lifetime Max Duration_1', value:'01h:05m:40s'},"
        + "{id:'AdvPS_Input Voltage_1', value:'13.2 Volts'}, {id:'IO_Tamper Switch_1', value:'not installed'},"
        + "{id:'Unmapped_1', value:'x'}]", ConfigValueCollection.class);
    ReportViewModel report = new ReportViewModel(RuntimeEnvironment.getApplication());
    report.createNew();
    xtractor.dsm3Extractor.fillDsmDetails(values, report);
    // The duration 1 h 5 min 40 s, about 65.7 minutes, is expected as "66".
    assertEquals("66", report.getAnswerString("XM3SAGLifeMaximumDuration"));
    // The unit word is dropped, but the trailing space is kept.
    assertEquals("13.2 ", report.getAnswerString("InputVoltage"));
    assertEquals("false", report.getAnswerString("TamperSwitch"));
    // An id with no mapping leaves no answer in the report.
    assertNull(report.getAnswer("Unmapped_1"));
  }
}
