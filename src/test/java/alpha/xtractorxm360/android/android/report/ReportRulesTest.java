/*
 * Tests the rules the report screens depend on, each test running under a fresh application and an
 * Activity context built before it. check wraps a validator in a Validate bound to an EditText, so
 * every validator case also checks the error text the field shows. The row-model test writes
 * through WorkItemRow, AlarmDetails and BatteryString into a Report and reads the answers back
 * under indexed keys such as WorkItemQty3 or BattA1Type. The template test walks every section,
 * page, group and question and checks that each resource they name exists; the conductance test
 * feeds temperatures and readings into a battery row view and reads the corrected text.
 */
package alpha.xtractorxm360.android.android.report;

import static alpha.xtractorxm360.android.TestSupport.freshApp;
import static alpha.xtractorxm360.android.TestSupport.profile;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.FIELDS;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.PROJECT;
import static org.junit.Assert.*;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.questionViews.AddBatteryStringRowView;
import alpha.xtractorxm360.android.android.questionViews.AddBatteryStringRowView_;
import alpha.xtractorxm360.android.android.validators.DateCodeValidator;
import alpha.xtractorxm360.android.android.validators.RangeValidator;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.androidvalidator.AbstractValidator;
import alpha.xtractorxm360.android.androidvalidator.EmailValidator;
import alpha.xtractorxm360.android.androidvalidator.NotEmptyValidator;
import alpha.xtractorxm360.android.androidvalidator.PhoneValidator;
import alpha.xtractorxm360.android.androidvalidator.RegExpValidator;
import alpha.xtractorxm360.android.androidvalidator.Validate;
import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the report jobs rest on: validators, the row models' keys and checks, the template, the conductance correction. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class ReportRulesTest {
  /**
   * The rule from freshApp wraps every test, so report and profile state set up in one test does
   * not carry over to the next.
   */
  @org.junit.Rule public final org.junit.rules.TestRule app = freshApp();
  Context ctx;

  @org.junit.Before public void screen() {
    // A bare Activity is built and set up before each test, so validators and views are created
    // with an activity context.
    ctx = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * Returns the validator's verdict and also asserts that the field shows the validator's own
   * message exactly when the text is invalid, and no error when it is valid; "call me" must put
   * PhoneValidator's message on the field.
   */
  boolean check(AbstractValidator v, String text) {
    EditText field = new EditText(ctx);
    field.setText(text);
    Validate validate = new Validate(field);
    validate.addValidator(v);
    boolean ok = validate.isValid();
    assertEquals(ok ? null : v.getMessage(), field.getError() == null ? null : field.getError().toString());
    return ok;
  }

  @Test public void validatorsJudgeTheTextAndShowTheirMessage() throws Exception {
    assertTrue(check(new PhoneValidator(ctx), "503-555-1234"));
    assertFalse(check(new PhoneValidator(ctx), "call me"));
    assertTrue(check(new EmailValidator(ctx), "tech@example.com"));
    assertFalse(check(new EmailValidator(ctx), "tech@"));
    assertEquals(ctx.getString(R.string.validator_email), new EmailValidator(ctx).getMessage());
    RegExpValidator digits = new RegExpValidator(ctx);
    // Four to six digits from start to end: "12345" passes, "12" is too short.
    digits.setPattern("^[0-9]{4,6}$");
    assertTrue(check(digits, "12345"));
    assertFalse(check(digits, "12"));
    assertFalse(check(new NotEmptyValidator(ctx), ""));
    // The first two digits are a month: "0724" passes, while "1324" (month 13) and "0024" (month
    // 0) fail, as do codes with a letter in either half.
    assertTrue(check(new DateCodeValidator(ctx), "0724"));
    assertFalse(check(new DateCodeValidator(ctx), "1324"));
    assertFalse(check(new DateCodeValidator(ctx), "AB24"));
    assertFalse(new DateCodeValidator(ctx).isValid("AB24")); // a code with a letter is invalid, not an exception
    assertFalse(DateCodeValidator.checkValid("0024"));
    assertFalse(DateCodeValidator.checkValid("07A4"));
    // The range includes its ends: 12.5 is inside 0 to 18 and 18.1 is not, and checkValid(2550, 0,
    // 2550) accepts the upper bound while -1 is rejected below 0.
    RangeValidator volts = new RangeValidator(ctx, 0, 18, "0 to 18");
    assertTrue(check(volts, "12.5"));
    assertFalse(check(volts, "18.1"));
    assertTrue(RangeValidator.checkValid(2550, 0, 2550));
    assertFalse(RangeValidator.checkValid(-1f, 0, 18));

    // the report's validator is a fragment argument: it takes null and views, and still serializes
    ReportValidator form = new ReportValidator();
    form.addValidates(null);
    form.addValidates(new Validate(new EditText(ctx)));
    // writeObject throws NotSerializableException if the validator holds anything that cannot be
    // serialized, so finishing without an exception is the check.
    new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(form);
  }

  @Test public void rowModelsKeepTheirKeysAndCheckTheirFields() throws Exception {
    profile(FIELDS, PROJECT, null);
    Report report = new Report();

    // The index 3 becomes the suffix of every answer key the row writes, giving WorkItem3,
    // WorkItemQty3 and WorkItemPartNum3.
    WorkItemRow third = new WorkItemRow(3, report);
    int[] notified = {0};
    third.addObserver((o, arg) -> notified[0]++);
    third.createNew();
    third.setQuantity(2);
    assertEquals("", report.getAnswer("WorkItem3").getValue());
    assertEquals(2, report.getAnswer("WorkItemQty3").getValue());
    // createNew and setQuantity together are expected to notify the observer twice.
    assertEquals(2, notified[0]);
    ValidationInfo v = third.validate();
    // Two fields are checked, the type and the quantity, and only the quantity is filled at this
    // point.
    assertEquals(2, v.total);
    assertEquals(1, v.invalidCount); // the type is still empty
    third.setItemType("1 - Install tap");
    third.setPartNumber("TAP-100");
    assertEquals("TAP-100", report.getAnswer("WorkItemPartNum3").getValue());
    assertEquals(2, third.validate().validCount);
    new WorkItemRow(1, report).createNew();
    // Row 1 is created after row 3 but comes back first, so getWorkItems orders the rows by index.
    List<WorkItemRow> items = WorkItemRow.getWorkItems(report);
    assertEquals(1, items.get(0).workItemIndex);
    assertEquals(3, items.get(1).workItemIndex);
    // delete removes the row's answers from the report, so its keys read back as null.
    assertTrue(third.delete());
    assertNull(report.getAnswer("WorkItem3"));
    assertNull(report.getAnswer("WorkItemQty3"));

    AlarmDetails alarm = AlarmDetails.create(2, report);
    alarm.createNew();
    alarm.setAlarmType("Door Open");
    assertEquals(1, alarm.validate().invalidCount); // AlarmCleared is required
    alarm.setClearedOnSite(true);
    // The cleared flag is stored as the string "YES", under the alarm's index 2.
    assertEquals("YES", report.getAnswer("AlarmCleared2").getValue());
    assertEquals(1, alarm.validate().validCount);
    assertEquals(2, AlarmDetails.getReportAlarms(report).get(0).alarmIndex);
    assertTrue(alarm.isDeletable());
    report.setAnswer("Alarm2", new Answer("Alarm2", "Door Open", true));
    assertFalse(alarm.isDeletable()); // a device alarm stays
    alarm.delete();
    assertTrue(AlarmDetails.getReportAlarms(report).isEmpty());

    BatteryString a = new BatteryString("A", report);
    // String A comes with three batteries before any is set, and createBatteryString gives null
    // for B, which has nothing stored.
    assertEquals(3, a.getBatteries().size()); // string A always has its three
    assertFalse(a.isDeletable());
    assertNull(BatteryString.createBatteryString("B", report));
    for (BatteryInfo b : a.getBatteries()) {
      b.setBattType("EnerSys");
      b.setDateCode("0724");
      b.setMeterReading(1000);
      b.setvNoLoad(12.5f);
    }
    a.getBatteries().get(0).setDateCode("1324"); // no such month
    a.setStringFused(true);
    a.save();
    assertEquals("EnerSys", report.getAnswer("BattA1Type").getValue());
    assertEquals(1000, report.getAnswer("BattA3Mhos").getValue());
    assertEquals("YES", report.getAnswer("StringAFused").getValue());
    // 37.5 is the sum of the three batteries' no-load voltages, 3 × 12.5.
    assertEquals(37.5f, (Float) report.getAnswer("StringAVNoLoad").getValue(), 0.001);
    ValidationInfo s = new BatteryString("A", report).validate(); // read back from the answers
    // Five required fields for each of three batteries give 15; the invalid 4 are A1's month-13
    // date code plus the replacement reason missing on all three.
    assertEquals(15, s.total); // type, date, mhos, no-load and replacement reason are required, for 3 batteries
    assertEquals(4, s.invalidCount); // A1's date and the three missing reasons
    a.delete();
    // Deleting the string removes both the per-battery answers and the string's own answers such
    // as StringAFused.
    assertNull(report.getAnswer("BattA1Type"));
    assertNull(report.getAnswer("StringAFused"));
  }

  @Test public void templateGivesTheSectionsAndResourcesTheScreensLookUp() throws Exception {
    profile(null, PROJECT, null);
    ReportViewModel vm = new ReportViewModel(ctx);
    // createNew builds the sections from the template and fills MSOName from the profile's
    // project, hence "Acme Cable".
    vm.createNew();
    List<Section> sections = vm.getModel().getSections();
    assertEquals("section_battery", sections.get(0).getSectionId());
    assertEquals("section_site", sections.get(7).getSectionId()); // the save reads index 7
    assertEquals("section_generator", sections.get(sections.size() - 1).getSectionId()); // dropped last, no shift
    assertEquals("Acme Cable", vm.getAnswer("MSOName").getValue());
    // These sets gather every question id, input type, data type and group id across the template,
    // so the containsAll checks below can confirm each kind appears at least once somewhere.
    Set<String> ids = new HashSet<>(), inputs = new HashSet<>(), types = new HashSet<>(), groups = new HashSet<>();
    for (Section section : sections) {
      // Each section needs a header string and an icon drawable, each group a header string, each
      // question a label, options questions an array of choices and datatables an array of
      // headers.
      assertRes(section.getSectionId() + "_header", "string");
      assertRes("icon_" + section.getSectionId(), "drawable");
      for (Page page : section.getPages())
        for (QuestionGroup group : page.getQuestionGroup()) {
          assertRes(group.getGroupId() + "_header", "string");
          groups.add(group.getGroupId());
          for (Question q : group.getQuestions()) {
            assertRes(q.getQuestionId() + "_label", "string");
            ids.add(q.getQuestionId());
            inputs.add(q.getInputType());
            types.add(q.getDataType());
            if (q.getInputType().equals("options")) assertRes(q.getQuestionId() + "_options", "array");
            // Every datatable must be editable and let its group add rows; it edits inline for
            // every data type except battery.
            if (q.getInputType().equals("datatable")) {
              assertRes(q.getQuestionId() + "_headers", "array");
              assertTrue(q.isEditable());
              assertEquals(!q.getDataType().equals("battery"), q.isInlineEdit());
              assertTrue(group.isCanAdd());
            }
          }
        }
    }
    assertTrue(ids.containsAll(List.of("SiteID", "MSOName", "StateOrProvince", "batteries", "alarms", "batterymats",
        "workitems", "images", "bat_selftest_group", "gps_button", "ReportDate", "ReportTime")));
    assertTrue(groups.containsAll(List.of("bat_selftest_group", "grp_bat_generator_selftest")));
    assertTrue(sections.stream().anyMatch(x -> x.getSectionId().equals("section_interior")));
    assertTrue(inputs.containsAll(List.of("text", "multitext", "options", "choice", "button", "datatable", "selftest",
        "infogrid", "graph", "grid")));
    assertTrue(types.containsAll(List.of("decimal", "int", "bool", "shortmonthdate", "zip", "datecode", "name", "tempf",
        "tempc", "phone", "email", "macaddress", "ipaddress", "string", "battery", "alarm", "batterymat", "workitem",
        "most_recent_self_test", "recent_outage")));
    assertFalse(vm.validate().isEmpty()); // the verdict stays set after validate stores the new percentage
    assertFalse(vm.getModel().isValid());
  }

  void assertRes(String name, String type) {
    // getIdentifier returns 0 when no resource has that name and type, and the name is the failure
    // message, so a template id without its resource is reported by name.
    assertNotEquals(name, 0, ctx.getResources().getIdentifier(name, type, ctx.getPackageName()));
  }

  @Test public void conductanceIsCorrectedToTwentyFiveDegrees() throws Exception {
    profile(FIELDS, PROJECT, null);
    Report report = new Report();
    AddBatteryStringRowView row = AddBatteryStringRowView_.build(ctx, BatteryInfo.create("A1", report), true);
    // Each case is temperature, raw reading, expected text; 35 C takes 7% off, 1000 to 930, 15 C
    // adds 7%, 1000 to 1070, 25 C leaves 812 as it is, and a reading that is not a number shows 0.
    String[][] cases = {{"35", "1000", "930"}, {"15", "1000", "1070"}, {"25", "812", "812"}, {"35", "reading", "0"}};
    for (String[] c : cases) {
      // The temperature is set on the report before each reading, so the row uses the report's
      // current BatteryTemp when setMhosCorrectedValue runs.
      report.setAnswer("BatteryTemp", new Answer("BatteryTemp", c[0], false));
      row.setMhosCorrectedValue(c[1]);
      assertEquals(c[2], ((TextView) row.findViewById(R.id.textCorrectedReading)).getText().toString());
    }
    report.removeAnswer("BatteryTemp"); // no temperature reads as 0 C: 0.007 per degree below 25
    row.setMhosCorrectedValue("1000");
    // 25 degrees below 25 C at 0.007 each adds 17.5%, so 1000 becomes 1175.
    assertEquals("1175", ((TextView) row.findViewById(R.id.textCorrectedReading)).getText().toString());
  }
}
