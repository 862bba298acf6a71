/*
 * Drives one new report through its site, technician, power supply and inspection sections, and
 * checks how each plain question view takes input, validates it, normalises the stored value and
 * locks or unlocks prefilled values. Every step goes through ReportScreenSupport: section taps a
 * list row and turns the pager, field finds the visible widget whose content description matches
 * the label, type focuses, sets and blurs, and answer reads the value held by the report's view
 * model. All steps run in order on one screen, so later steps see the answers and the location
 * permission set earlier.
 */
package alpha.xtractorxm360.android.android.activities;

import static alpha.xtractorxm360.android.TestSupport.*;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.R;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the plain question views of a new report, their validators, read-only and extracted values. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class ReportPlainQuestionsTest {
  @org.junit.Rule public final org.junit.rules.TestRule app = freshApp();
  @Test public void plainQuestionsTakeCheckAndLockTheirAnswers() throws Exception {
    // The fields text makes SiteID required and Hub unavailable, and PROJECT supplies the project
    // header whose MSO is prefilled below.
    profile("SiteID--->SiteID--->Required\nHub--->Hub--->Unavailable\n", PROJECT, null);
    ReportScreenSupport r = open(null);

    r.section(7, 0); // site
    EditText siteId = r.field(EditText.class, r.s(R.string.SiteID_label));
    assertEquals(r.s(R.string.Required), siteId.getHint().toString());
    // An empty value in a required field is flagged once focus leaves it.
    type(siteId, "");
    assertNotNull(siteId.getError()); // required
    // Hub is unavailable in the profile, so no visible view on the page carries "Hub" as its
    // content description.
    assertTrue(r.views(View.class).stream().noneMatch(v -> "Hub".contentEquals(String.valueOf(v.getContentDescription())) && v.getVisibility() == View.VISIBLE));
    EditText zip = r.field(EditText.class, r.s(R.string.Zip_label));
    // The zip answer is left-padded to five digits, so "501" is stored as "00501".
    type(zip, "501");
    assertEquals("00501", r.answer("Zip"));
    EditText hubNotes = r.field(EditText.class, r.s(R.string.AddressNotes_label));
    // Notes are stored upper-cased.
    type(hubNotes, "gate code 4");
    assertEquals("GATE CODE 4", r.answer("AddressNotes"));

    // the profile's MSO is prefilled as extracted: greyed until a long press unlocks it
    EditText mso = r.field(EditText.class, r.s(R.string.MSOName_label));
    // The prefilled MSO starts not focusable; a long press makes it focusable in touch mode and
    // clears the answer's extracted flag, so the value then counts as entered by hand.
    assertFalse(mso.isFocusable());
    mso.performLongClick();
    assertTrue(mso.isFocusableInTouchMode());
    assertFalse(r.vm().getAnswer("MSOName").getIsExtracted());
    // a locked field with no value yet (Latitude before a fix) unlocks too, and takes a typed value
    EditText latitude = r.field(EditText.class, r.s(R.string.GPSLat_label));
    latitude.performLongClick();
    assertTrue(latitude.isFocusableInTouchMode());
    type(latitude, "45.25");
    assertEquals("45.25", r.answer("GPSLat"));

    // GPS: without the permission the settings dialog, with it a fix fills the coordinates
    r.field(Button.class, r.s(R.string.gps_button_label)).performClick();
    assertTrue(dialog().isShowing());
    press(DialogInterface.BUTTON_NEGATIVE);
    shadowOf(r.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    r.field(Button.class, r.s(R.string.gps_button_label)).performClick();
    // Idling after the second click lets the location request register before the simulated fix
    // arrives.
    idle();
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(45.5);
    fix.setLongitude(-122.6);
    shadowOf((LocationManager) r.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    idle();
    // The fix is stored as the Double 45.5 and the field is refilled with its text, replacing the
    // 45.25 typed earlier.
    assertEquals(45.5, r.answer("GPSLat"));
    assertEquals("45.5", r.field(EditText.class, r.s(R.string.GPSLat_label)).getText().toString());

    r.section(7, 1); // technician
    // The report date cannot be edited, and its answer is formatted as four digits, two digits and
    // two digits joined by dashes.
    assertFalse(r.field(EditText.class, r.s(R.string.ReportDate_label)).isEnabled());
    assertTrue(r.answer("ReportDate").toString().matches("\\d{4}-\\d\\d-\\d\\d"));
    EditText phone = r.field(EditText.class, r.s(R.string.ContactNum_label));
    type(phone, "call me");
    // Text that is not a number fails the phone validator, while ten digits pass.
    assertEquals(r.s(R.string.validator_phone), phone.getError().toString());
    type(phone, "5035551234");
    assertNull(phone.getError());
    EditText mail = r.field(EditText.class, r.s(R.string.TechEmail_label));
    type(mail, "tech@");
    assertEquals(r.s(R.string.validator_email), mail.getError().toString());
    EditText techNum = r.field(EditText.class, r.s(R.string.PMServiceTechNum_label));
    type(techNum, "12");
    // "12" is rejected and "1234" is accepted and stored as text.
    assertNotNull(techNum.getError());
    type(techNum, "1234");
    assertNull(techNum.getError());
    assertEquals("1234", r.answer("PMServiceTechNum"));

    r.section(1, 0); // power supply: options with "Other", choice from options
    Spinner make = r.field(Spinner.class, r.s(R.string.PSMakeModel_label));
    // The first spinner entry is blank, so no option starts chosen.
    assertEquals("", make.getItemAtPosition(0).toString());
    select(make, "XM3");
    assertEquals("XM3", r.answer("PSMakeModel"));
    // The spinner is looked up again before the second choice rather than reusing the earlier
    // reference.
    make = r.field(Spinner.class, r.s(R.string.PSMakeModel_label));
    // Choosing "Other" opens a dialog with a text field, and its positive button stores the typed
    // text as the answer in place of "Other".
    select(make, "Other");
    dialogEdit().setText("ACME 900");
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("ACME 900", r.answer("PSMakeModel"));
    RadioGroup condition = r.field(RadioGroup.class, r.s(R.string.CabinetCondition_label));
    ((RadioButton) condition.getChildAt(1)).performClick();
    // The second radio button of the condition group stores "Fair".
    assertEquals("Fair", r.answer("CabinetCondition"));

    r.section(4, 0); // inspection: YES/NO fallback, value definitions with numbers and ranges
    // The ground question shows YES and NO options, and the chosen text is stored as it is.
    RadioGroup ground = r.field(RadioGroup.class, r.s(R.string.SiteGround_label));
    assertEquals("YES", ((RadioButton) ground.getChildAt(0)).getText());
    ((RadioButton) ground.getChildAt(0)).performClick();
    assertEquals("YES", r.answer("SiteGround"));
    RadioGroup strings = r.field(RadioGroup.class, r.s(R.string.NumberOfBatteryStrings_label));
    assertEquals("2", ((RadioButton) strings.getChildAt(1)).getText());
    ((RadioButton) strings.getChildAt(1)).performClick();
    // The option labelled "2" is stored as the number 2.0, not as text.
    assertEquals(2.0, r.answer("NumberOfBatteryStrings"));
    // A numeric value of 45 set on the model is mapped through the question's value definitions to
    // the option "OK", which becomes both the checked button and the stored answer.
    r.vm().setAnswer("CableSimValue", "45", true);
    idle();
    RadioGroup sim = r.field(RadioGroup.class, r.s(R.string.CableSimValue_label));
    assertEquals("OK", ((RadioButton) sim.findViewById(sim.getCheckedRadioButtonId())).getText());
    assertEquals("OK", r.answer("CableSimValue"));
  }
}
