/*
 * Robolectric tests of the dashboard's pending and archived report lists and of the Report queries
 * behind them. setUp runs with no network, points the transponder at an unreachable address,
 * stores a profile and registers a PDF viewer so view intents resolve. Reports are saved through
 * SaveSupport before the dashboard opens. grid then finds the right page's table by its column
 * count, and the assert helpers click a row to check the PDF intent and the delete flow.
 */
package alpha.xtractorxm360.android.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.save.SaveSupport;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import com.activeandroid.query.Select;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 13: the Dashboard's pending and archived lists: open a row's PDF, edit, delete; the queries behind them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReportListsTest {
  @Rule public final TestRule app = TestSupport.freshApp();
  /**
   * The application context, set in setUp and used by the helpers to check started activities and
   * resources.
   */
  android.app.Application ctx;

  @Before public void setUp() throws Exception {
    ctx = RuntimeEnvironment.getApplication();
    TestSupport.network(false);
    TestSupport.setting("transponder_url", "http://127.0.0.1:9/"); // no transponder
    TestSupport.storeActivatedProfile("KEY-LISTS");
    // A PDF viewer on the phone.
    ComponentName viewer = new ComponentName("viewer.pdf", "viewer.pdf.ViewActivity");
    // Registers an activity that takes ACTION_VIEW of application/pdf, so opening a row's PDF has
    // somewhere to go.
    shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(viewer);
    IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
    pdf.addCategory(Intent.CATEGORY_DEFAULT);
    pdf.addDataType("application/pdf");
    shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
  }

  @After public void tearDown() {
    SaveSupport.closeDashboards();
  }

  /** The grid of the pending (7 columns) or archived (4 columns) page. */
  static TableLayout grid(DashboardActivity_ activity, int columns) {
    // Fragments whose view is not yet created are skipped. The page is told apart by the child
    // count of the table's row 0, its header.
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      TableLayout table = f.getView() == null ? null : f.getView().findViewById(R.id.reportTable);
      if (table != null && ((TableRow) table.getChildAt(0)).getChildCount() == columns) return table;
    }
    throw new AssertionError("no grid of " + columns + " columns");
  }

  /**
   * Row 0 is the header, so report rows start at index 1.
   */
  static String siteOf(TableLayout grid, int row) {
    return ((TextView) grid.getChildAt(row).findViewById(R.id.btnSiteId)).getText().toString();
  }

  /** A row opens its PDF in a viewer through the FileProvider. */
  void assertOpensPdf(TableLayout grid, int row, ReportViewModel report) throws Exception {
    // A click on the row itself opens the PDF. The intent is taken from the activities the
    // application has started.
    grid.getChildAt(row).performClick();
    Intent view = shadowOf(ctx).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("application/pdf", view.getType());
    File file = new File(report.getPdfFilePath());
    assertTrue(file.isFile());
    // The data URI must come from the FileProvider authority for that same file, and the
    // read-permission flag must be set so the viewer can open it.
    assertEquals(FileProvider.getUriForFile(ctx, "alpha.xtractorxm360.android.fileprovider", file), view.getData());
    assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  /** Delete asks first; OK removes the row, its PDF and, through REPORT_UPDATED, the grid row. */
  void assertDeletes(TableLayout grid, int row, ReportViewModel report) throws Exception {
    // The row count is taken before the delete so the wait below can expect exactly one row fewer.
    int rows = grid.getChildCount();
    grid.getChildAt(row).findViewById(R.id.btnDelete).performClick();
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(ctx.getString(R.string.DeleteReportAreYouSure) + " " + report.getModel().getSiteId(),
        shadowOf(ask).getMessage().toString());
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The grid changes only after the REPORT_UPDATED round trip, so the test polls instead of
    // checking at once.
    TestSupport.waitFor(() -> grid.getChildCount() == rows - 1);
    assertNull(new Select().from(Report.class).where("Id=?", report.getModel().getId()).executeSingle());
    assertFalse(new File(report.getPdfFilePath()).exists());
  }

  @Test public void pendingListOpensEditsAndDeletes() throws Exception {
    ReportViewModel older = SaveSupport.savedReport("P-1");
    ReportViewModel newer = SaveSupport.savedReport("P-2");
    DashboardActivity_ activity = SaveSupport.dashboard();
    // Page 1 of the view pager is the pending list.
    activity.mViewPager.setCurrentItem(1);
    TableLayout pending = grid(activity, 7);
    // A header row plus the two saved reports.
    TestSupport.waitFor(() -> pending.getChildCount() == 3);
    assertEquals("P-2 P-1", siteOf(pending, 1) + " " + siteOf(pending, 2)); // newest first

    // The older report sits in row 2 because the list is newest first.
    assertOpensPdf(pending, 2, older);

    pending.getChildAt(1).findViewById(R.id.btnViewEdit).performClick();
    Intent edit = shadowOf(ctx).getNextStartedActivity();
    assertEquals(ReportActivity_.class.getName(), edit.getComponent().getClassName());
    assertEquals(newer.getModel().getId(), edit.getSerializableExtra(ReportActivity_.REPORT_ID_EXTRA));
    // The default passed is true, so the check fails both when the extra is missing and when it is
    // true.
    assertFalse(edit.getBooleanExtra(ReportActivity_.AUTO_EXTRACT_EXTRA, true));

    // After deleting P-2, the remaining report moves up into row 1.
    assertDeletes(pending, 1, newer);
    assertEquals("P-1", siteOf(pending, 1));
  }

  @Test public void archivedListOpensAndDeletes() throws Exception {
    ReportViewModel archived = SaveSupport.savedReport("A-1");
    archived.getModel().setIsArchived(true);
    archived.getModel().save();
    SaveSupport.savedReport("P-3");
    DashboardActivity_ activity = SaveSupport.dashboard();
    // Page 2 is the archived list. The pending report P-3 is left out, so the list holds a header
    // row and one row.
    activity.mViewPager.setCurrentItem(2);
    TableLayout archive = grid(activity, 4);
    TestSupport.waitFor(() -> archive.getChildCount() == 2);
    assertEquals("A-1", siteOf(archive, 1));
    // Archived rows hide the view/edit button.
    assertEquals(android.view.View.GONE, archive.getChildAt(1).findViewById(R.id.btnViewEdit).getVisibility());
    assertOpensPdf(archive, 1, archived);
    assertDeletes(archive, 1, archived);
  }

  @Test public void pendingAndArchivedQueries() throws Exception {
    SaveSupport.savedReport("Q-1");
    ReportViewModel archived = SaveSupport.savedReport("Q-2");
    archived.getModel().setIsArchived(true);
    archived.getModel().save();
    // A short pause so Q-3 is saved later than Q-1 and Q-2. getPending is expected newest first
    // and to leave out the archived Q-2.
    Thread.sleep(5);
    SaveSupport.savedReport("Q-3");
    assertEquals(List.of("Q-3", "Q-1"), sites(Report.getPending()));
    assertEquals(List.of("Q-2"), sites(Report.getArchived()));
  }

  /**
   * Loads each Report into a view model to read its site id, keeping the query's order.
   */
  static List<String> sites(List<Report> reports) {
    return reports.stream().map(r -> ReportViewModel.loadFrom(r, RuntimeEnvironment.getApplication()).getModel().getSiteId())
        .collect(java.util.stream.Collectors.toList());
  }
}
