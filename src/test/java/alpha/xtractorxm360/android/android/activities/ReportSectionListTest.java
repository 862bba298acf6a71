/*
 * Checks the section list's rows: how many sections are listed, each row's name, its count badge
 * and its progress pie. It also checks how the site row's pie changes as the SiteID is checked
 * against the project's sites, and that rows stop updating after the screen is destroyed. A second
 * test shows that an out-of-range battery date code and meter reading lower the batteries row's
 * pie until they are corrected. pie draws a row's progress button off-screen and counts the pixels
 * of its fill colour, so comparing pie values compares completion. Native graphics mode is what
 * makes drawing into the bitmap produce real pixels.
 */
package alpha.xtractorxm360.android.android.activities;

import static alpha.xtractorxm360.android.TestSupport.*;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.*;
import static org.junit.Assert.*;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.questionViews.AddBatteryStringRowView;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Job 6's section list (completion badges and counts) and the SiteID check against the profile's sites. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportSectionListTest {
  @org.junit.Rule public final org.junit.rules.TestRule app = freshApp();
  @Test public void badgesFollowTheAnswersAndSiteIdIsCheckedAgainstTheSites() throws Exception {
    profile(FIELDS, PROJECT, null);
    ReportScreenSupport r = open(null);
    ListView list = r.activity.findViewById(R.id.list_sections);
    assertEquals(9, list.getCount()); // no generator: its section and the battery section's generator page are dropped
    assertEquals(3, r.vm().getModel().getSections().get(0).getPages().size());
    // The rows are built once here; later assertions on these same views show whether they follow
    // the report's changes.
    View site = row(r, 7), alarms = row(r, 2);
    assertEquals(r.s(R.string.section_site_header), ((TextView) site.findViewById(R.id.sectionName)).getText().toString());
    // The site row hides its count badge, while the alarms row hides its pie and shows a count of
    // 0.
    assertEquals(View.GONE, site.findViewById(R.id.textCount).getVisibility());
    assertEquals(View.GONE, alarms.findViewById(R.id.progressbutton).getVisibility());
    assertEquals("0", ((TextView) alarms.findViewById(R.id.textCount)).getText().toString());
    int oneOfThree = pie(site); // MSO from the profile; SiteID and state still missing

    r.section(7, 0);
    EditText siteId = r.field(EditText.class, r.s(R.string.SiteID_label));
    View needsVerify = ((View) siteId.getParent()).findViewById(R.id.imageNeedsVerify);
    type(siteId, "S999"); // not one of the project's sites
    // An unknown SiteID opens a dialog with this title; after its negative button the answer is
    // marked as an error, the needs-verify icon shows, and the pie still grows because SiteID now
    // has a value.
    assertEquals(r.s(R.string.NoProjectDataForSiteIDTitle), title());
    press(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(r.vm().getAnswer("SiteID").isError());
    assertEquals(View.VISIBLE, needsVerify.getVisibility());
    assertTrue(pie(site) > oneOfThree);

    type(siteId, "S100");
    // S100 is in PROJECT, so a verify dialog quotes its street, and its positive button copies
    // City and State from that site, clears the error and hides the icon.
    assertEquals(r.s(R.string.VerifyAddressTitle), title());
    assertEquals(r.s(R.string.VerifyAddress) + " 12 Main St",
        Shadows.shadowOf((AlertDialog) dialog()).getMessage().toString());
    press(DialogInterface.BUTTON_POSITIVE); // Correct
    assertEquals("Portland", r.answer("City"));
    assertEquals("OR", r.answer("StateOrProvince"));
    assertFalse(r.vm().getAnswer("SiteID").isError());
    assertEquals(View.GONE, needsVerify.getVisibility());
    assertEquals(pie(row(r, 1)), pie(site)); // 100%, like the power supply section with nothing required

    r.section(2, 0);
    // Adding one alarm record raises the count on the alarms row built earlier to 1.
    r.add(R.string.grp_alarms_header);
    assertEquals("1", ((TextView) alarms.findViewById(R.id.textCount)).getText().toString());

    // once the screen is closed its rows no longer follow the report's changes
    int full = pie(site);
    // After destroy, clearing SiteID and posting a refresh for the site section must leave the pie
    // unchanged; the loop waits and idles 25 times for 20 ms each (about half a second), so any
    // late update would already have run.
    r.controller.pause().stop().destroy();
    r.vm().setAnswer("SiteID", "", false, false);
    XTractorBroadcastManager_.getInstance_(r.activity).postSectionRefresh("section_site");
    for (int i = 0; i < 25; i++) { java.util.concurrent.locks.LockSupport.parkNanos(20_000_000); idle(); }
    assertEquals(full, pie(site));
  }

  @Test public void batteryChecksCountInTheBatteriesBadge() throws Exception {
    // Only BattDate and BattMhos are required, and S100 is chosen as the selected site before the
    // screen opens.
    profile("BattDate--->BattDate--->Required\nBattMhos--->BattMhos--->Required\n", PROJECT, null);
    AlphaApplication_.getInstance().getProfileManager().setSelectedSite("S100", true);
    ReportScreenSupport r = open(null);
    int full = pie(row(r, 1)); // nothing required there
    r.section(0, 0);
    String dateCode = new java.text.SimpleDateFormat("MMyy").format(new java.util.Date());
    Dialog edit = ReportBatteryStringsTest.openEdit(r, 0);
    List<AddBatteryStringRowView> rows = ReportBatteryStringsTest.rows(edit);
    // Every battery row first gets the current month's date code and a reading of 1000, and then
    // the first row alone gets bad values.
    for (AddBatteryStringRowView battery : rows) {
      type(battery.findViewById(R.id.textDateCode), dateCode);
      type(battery.findViewById(R.id.textMeterReading), "1000");
    }
    type(rows.get(0).findViewById(R.id.textDateCode), "1399"); // month 13
    type(rows.get(0).findViewById(R.id.textMeterReading), "2900"); // over 2550
    press(DialogInterface.BUTTON_POSITIVE);
    press(DialogInterface.BUTTON_POSITIVE); // past the warranty warning
    assertFalse(edit.isShowing());
    // The saved bad values lower the batteries pie below the full pie of the power supply row.
    assertTrue(pie(row(r, 0)) < full);

    edit = ReportBatteryStringsTest.openEdit(r, 0);
    rows = ReportBatteryStringsTest.rows(edit);
    type(rows.get(0).findViewById(R.id.textDateCode), dateCode);
    type(rows.get(0).findViewById(R.id.textMeterReading), "1000");
    press(DialogInterface.BUTTON_POSITIVE);
    waitFor(() -> pie(row(r, 0)) == full); // once the looper has run what the report's background pass posted
  }

  /**
   * Builds a new view from the adapter with no view to reuse, so each call shows the row's current
   * state.
   */
  static View row(ReportScreenSupport r, int i) {
    ListView list = r.activity.findViewById(R.id.list_sections);
    return list.getAdapter().getView(i, null, list);
  }

  /** Pixels of the progress pie: the more is complete, the more is filled. */
  static int pie(View row) {
    // The button is measured and laid out at exactly 100 by 100, so every pie is drawn at the same
    // size and the counts can be compared.
    View b = row.findViewById(R.id.progressbutton);
    b.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    b.layout(0, 0, 100, 100); // rows below the fold are not laid out
    Bitmap bmp = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
    b.draw(new Canvas(bmp));
    int n = 0;
    for (int x = 0; x < bmp.getWidth(); x++)
      for (int y = 0; y < bmp.getHeight(); y++) if (bmp.getPixel(x, y) == 0xFF33B5E5) n++;
    return n;
  }
}
