/*
 * Tests that one Xtractor, pointed at a local device by URL, detects and extracts five device
 * types in turn, each into a new report. For each type the test switches the device's type,
 * detects again, extracts, then delivers a GPS fix and waits for one more EXTRACTION_COMPLETE
 * broadcast before reading any answers, so the date and coordinates are checked only after
 * completion. Expected answers are written as key=value strings and rebuilt from the report in the
 * same order for a single comparison. Last, demo mode is checked: a chosen demo asset's answers
 * reach a report with no device detection.
 */
package alpha.xtractorxm360.android.android.xtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import standin.TransponderStandIn;

/** Job 6 (device side): Xtractor.extract fills a new report from each detected device, then EXTRACTION_COMPLETE. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ExtractionTest {
  /**
   * Each test gets a freshly set up application through this rule.
   */
  @Rule public final TestRule app = TestSupport.freshApp();

  @Test public void extractsEachTypeIntoANewReport() throws Exception {
    Map<String, String> expected = new LinkedHashMap<>();
    expected.put("DSM3", "PSMakeModel=ALPHA XM3-HP Alarm1=Self Test Fail MajorMinor1=Major Alarm2=Tamper MajorMinor2=Minor BattB3VNoLoad=13.49"
        + " InputVoltage=121  XM3SAGLifeMaximumDuration=2 TamperSwitch=true PSSerial=0419XM3A123 TxPower=45.2");
    expected.put("DM3", "PSMakeModel=ALPHA XM2 BattA3VNoLoad=13.61 TamperSwitch=false XM3SAGLifeMaximumDuration=0 CMIPAddress=10.20.30.41");
    // An empty value such as "Alarm2=" expects getAnswerString to return an empty string for that
    // key.
    expected.put("IDH3", "PSMakeModel=ALPHA XM2-300HP Alarm1=Low Battery MajorMinor1=Minor Alarm2= BattA2VNoLoad=13.28 RxPower=2.8 TamperSwitch=true");
    expected.put("IDH4", "TransponderType=IDH4 Alarm1=Over Temp MajorMinor1=Major Alarm2=AC Fail MajorMinor2=Minor BattB3VNoLoad=13.37 SNR=35.8 TamperSwitch=false");
    expected.put("XM3.1", "TransponderType=DM3.1 OutputVoltage=89.5 Alarm1=Battery Low MajorMinor1=Minor Alarm2= BattA2VNoLoad=13.48 ChargerMode=float"
        + " TamperSwitch=true BatteryTemp=25.0 CMMacAddress=00:90:EA:0A:0B:0C webDefaultLanguage=English");

    Application app = RuntimeEnvironment.getApplication();
    TestSupport.network(true);
    // The location permission and an enabled GPS provider let the extraction ask for a fix, which
    // simulateLocation below delivers.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // The returned list collects each EXTRACTION_COMPLETE broadcast, so its size counts finished
    // extractions.
    List<String> completions = TestSupport.listen(XTractorBroadcastManager.EXTRACTION_COMPLETE);

    Xtractor xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
    try (TransponderStandIn device = new TransponderStandIn("DSM3")) {
      xtractor.setDetectUri(device.url());
      for (Map.Entry<String, String> type : expected.entrySet()) {
        device.setType(type.getKey());
        // The device's type has just changed, so it is detected again before extracting; false
        // takes the device path, true is used for demo mode below.
        xtractor.autoDetect(false);
        ReportViewModel report = new ReportViewModel(app);
        report.createNew();
        // Taking the count before extract means the wait below needs exactly one new completion
        // for this type.
        int before = completions.size();
        assertTrue(xtractor.extract(report, true));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-122.6);
        shadowOf(locations).simulateLocation(fix);
        TestSupport.waitFor(() -> completions.size() == before + 1);

        StringBuilder actual = new StringBuilder();
        // Splits only at a space followed by a word and "=", so values with spaces stay whole:
        // "Alarm1=Self Test Fail MajorMinor1=Major" gives "Alarm1=Self Test Fail" and
        // "MajorMinor1=Major".
        for (String answer : type.getValue().split(" (?=\\w+=)")) {
          String key = answer.substring(0, answer.indexOf('='));
          actual.append(actual.length() > 0 ? " " : "").append(key).append('=').append(report.getAnswerString(key));
        }
        // The device type is the failure message, so a mismatch shows which type's answers differ.
        assertEquals(type.getKey(), type.getValue(), actual.toString());
        assertEquals(DateFormat.format("yyyy-MM-dd", new Date()).toString(), report.getAnswerString("ReportDate"));
        assertEquals("45.5 -122.6", report.getAnswerString("GPSLat") + " " + report.getAnswerString("GPSLong"));
      }
      // Demo mode: the chosen demo asset's answers are copied into the report.
      xtractor.setDemoTransponder("DM3");
      // With a demo transponder chosen, autoDetect(true) takes the demo path, and extract returns
      // without waiting for a GPS fix or a completion broadcast.
      xtractor.autoDetect(true);
      ReportViewModel demo = new ReportViewModel(app);
      demo.createNew();
      assertTrue(xtractor.extract(demo, true));
      assertEquals("ALPHA XM2 13.61", demo.getAnswerString("PSMakeModel") + " " + demo.getAnswerString("BattA2VNoLoad"));
    }
  }
}
