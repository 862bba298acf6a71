/*
 * Exercises SelectSiteActivity_ against the web service run by WebServiceRule: the site list
 * grouped under day headings, a tap or a manual entry that opens the dashboard, a background
 * Refresh, and the date helpers behind the headings. online() prepares the profile before each
 * test. The tests then either load the profile before building the activity, or build it empty and
 * load or refresh it afterwards. Each site choice is checked through the next started activity and
 * the site id the profile manager holds.
 */
package alpha.xtractorxm360.android.android.activities;

import static alpha.xtractorxm360.android.TestSupport.waitFor;
import static alpha.xtractorxm360.android.WebServiceRule.online;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.WebServiceRule;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.UserProfile;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: the site list under its day headers, a tap, the manual entry and Refresh, on the stand-in's project. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SelectSiteTest {
  @Rule public WebServiceRule ws = new WebServiceRule();

  /**
   * Reads each row as the adapter renders it, headings included, and turns the sixteen-space gap
   * between site id and address into " | " so rows compare as short strings. A list with no
   * adapter gives an empty result.
   */
  private static List<String> rows(ListView list) {
    List<String> rows = new ArrayList<>();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      rows.add(((TextView) adapter.getView(i, null, list)).getText().toString().replaceAll(" {16}", " | "));
    }
    return rows;
  }

  /**
   * Joins the started activity's short class name with the selected site id, for example
   * ".android.activities.DashboardActivity_ NE1005". It throws if nothing was started, because
   * getNextStartedActivity then returns null.
   */
  private static String started(SelectSiteActivity_ activity) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    return next.getComponent().getShortClassName() + " " + AlphaApplication_.getInstance().getProfileManager().getSelectedSiteId();
  }

  @Test public void assignmentsUnderDayHeadersAndATapOpensTheDashboard() throws Exception {
    online();
    // The profile is loaded before the activity is built, so the list is filled during setup.
    assertTrue(AlphaApplication_.getInstance().getProfileManager().load());
    SelectSiteActivity_ activity = Robolectric.buildActivity(SelectSiteActivity_.class).setup().get();

    assertEquals("Select Your Site (NE-2024-PS)", activity.getTitle().toString());
    ListView list = activity.findViewById(R.id.listSiteAssignments);
    // Headings run from the earliest day to the latest, and sites without a date come last under
    // their own heading.
    assertEquals(Arrays.asList("3 days ago", "NE1004 | 301 Harbor Way, Riverton", "Yesterday", "NE1003 | 7 Oak Road, Riverton",
        "Today", "NE1001 | 12 Main Street, Springfield", "NE1002 | 48 Elm Avenue, Springfield", "Tomorrow",
        "NE1005 | 90 Market Street, Lakeside", "No Date Assigned", "NE1099"), rows(list));
    // Position 4 is the Today heading, which is not clickable.
    assertFalse(list.getAdapter().isEnabled(4));

    // Position 8 is NE1005, the only site under Tomorrow.
    list.performItemClick(null, 8, 8);
    assertEquals(".android.activities.DashboardActivity_ NE1005", started(activity));
  }

  @Test public void refreshReloadsTheListInTheBackground() throws Exception {
    online();
    SelectSiteActivity_ activity = Robolectric.buildActivity(SelectSiteActivity_.class).setup().get();
    ListView list = activity.findViewById(R.id.listSiteAssignments);
    // With no profile loaded, the list starts empty.
    assertTrue(rows(list).isEmpty());

    // Refresh reloads in the background, so the test waits for rows instead of checking right
    // away.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.miRefresh));
    waitFor(() -> !rows(list).isEmpty());
    // Eleven rows, headings included, the same as in the first test.
    assertEquals(11, rows(list).size());
    assertEquals("Select Your Site (NE-2024-PS)", activity.getTitle().toString());
  }

  /**
   * Types the id, presses the manual-entry button and returns the latest alert dialog, which is an
   * older one if the press opened none.
   */
  private static AlertDialog enter(SelectSiteActivity_ activity, String siteId) {
    ((EditText) activity.findViewById(R.id.editManualSiteId)).setText(siteId);
    activity.findViewById(R.id.btnManuallyEntered).performClick();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test public void manualEntryOpensTheDashboardOrThePickerWithUnknownSite() throws Exception {
    UserProfile profile = online();
    SelectSiteActivity_ activity = Robolectric.buildActivity(SelectSiteActivity_.class).setup().get();
    assertEquals("No Sites Available", shadowOf(enter(activity, "NE1002")).getTitle()); // nothing loaded yet
    assertTrue(AlphaApplication_.getInstance().getProfileManager().load());

    // A lowercase id that matches a loaded site goes straight to the dashboard, and the id is
    // stored in upper case.
    enter(activity, "ne1002");
    assertEquals(".android.activities.DashboardActivity_ NE1002", started(activity));

    // A partial id opens a picker with Unknown Site first, followed by the sites that contain the
    // text, ignoring case.
    AlertDialog picker = enter(activity, "e100");
    ListView sites = picker.findViewById(R.id.CustomSitesList);
    assertEquals("[Unknown Site, NE1001, NE1002, NE1003, NE1004, NE1005, NE1006]", items(sites).toString());
    // Choosing Unknown Site and pressing OK leads to a dialog asking for a description.
    sites.performItemClick(null, 0, 0);
    press(DialogInterface.BUTTON_POSITIVE);
    AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
    EditText description = describe.findViewById(R.id.editSiteDescriptionInput);
    description.setText("shd");
    // The description is upper-cased, and OK stays disabled for SHD. Appending " 7" leaves the
    // text as SHD. Only SHD-7 enables OK.
    assertFalse(describe.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    description.append(" 7");
    assertEquals("SHD", description.getText().toString());
    description.append("-7");
    assertTrue(describe.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(".android.activities.DashboardActivity_ SHD-7", started(activity));

    // Once undefined sites are disallowed, the picker drops Unknown Site and lists only the
    // matching site.
    profile.setDisallowUndefinedSites(true);
    assertEquals("[NE1003]", items(enter(activity, "1003").findViewById(R.id.CustomSitesList)).toString());
  }

  /**
   * Returns the adapter's items themselves rather than their rendered views.
   */
  private static List<Object> items(ListView list) {
    List<Object> items = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i));
    return items;
  }

  @Test public void dayGroupingCountsWholeDaysAndSortsTheHeaders() throws Exception {
    online();
    SelectSiteActivity_ activity = Robolectric.buildActivity(SelectSiteActivity_.class).setup().get();
    // Uses noon today as the reference point. For example, 23:59 two days back is only 36 hours
    // before it but still reads "2 days ago", which shows that calendar days are counted, not
    // 24-hour spans.
    DateTime now = DateTime.now().withTimeAtStartOfDay().plusHours(12);
    List<String> titles = new ArrayList<>();
    for (DateTime visit : new DateTime[] {now.minusDays(10), now.minusDays(2).withTime(23, 59, 0, 0),
        now.minusDays(1).withTime(0, 0, 0, 0), now.withTime(23, 59, 0, 0), now.plusDays(1), now.plusDays(2).withTime(0, 0, 0, 0)}) {
      titles.add(activity.getDateString(visit.toDate(), now));
    }
    titles.add(activity.getDateString(null, now));
    // Midnight two days ahead gives null, so no day past Tomorrow gets a heading. A null date
    // gives No Date Assigned.
    assertEquals(Arrays.asList("10 days ago", "2 days ago", "Yesterday", "Today", "Tomorrow", null, "No Date Assigned"), titles);
    // extractTotalDays turns a heading back into a signed day offset. No Date Assigned maps to 2,
    // one past Tomorrow's 1, and an unknown heading gives null.
    assertEquals(Arrays.asList(-10, -2, -1, 0, 1, 2), Arrays.asList(activity.extractTotalDays("10 days ago"),
        activity.extractTotalDays("2 days ago"), activity.extractTotalDays("Yesterday"), activity.extractTotalDays("Today"),
        activity.extractTotalDays("Tomorrow"), activity.extractTotalDays("No Date Assigned")));
    assertNull(activity.extractTotalDays("Someday"));
  }
}
