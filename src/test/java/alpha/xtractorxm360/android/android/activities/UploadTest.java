/*
 * Saves reports through SaveSupport, opens the dashboard's pending page and triggers its Upload
 * menu item, then checks where each report ends up. A successful send archives it; a refused send,
 * a missing connection or a failure to read the PDF keeps it pending. Before each test, the
 * transponder setting is pointed away, the network flag is raised and an activated profile is
 * stored. After each test, the dashboards are closed. Uploads run in the background, so the checks
 * wait on broadcasts, row counts, the log or isUploading.
 */
package alpha.xtractorxm360.android.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.WebServiceRule;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.save.SaveSupport;
import android.view.MenuItem;
import android.widget.TableLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** Job 14: Upload on the pending page sends each pending report to the web service; error code 0 archives it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UploadTest {
  @Rule public WebServiceRule ws = new WebServiceRule();

  @Before public void setUp() throws Exception {
    TestSupport.setting("transponder_url", "http://127.0.0.1:9/"); // no transponder
    TestSupport.network(true);
    TestSupport.storeActivatedProfile("KEY-UPLOAD");
  }

  @After public void tearDown() {
    SaveSupport.closeDashboards();
  }

  /**
   * Switches the pager to page 1, the pending list, where the Upload item is visible.
   */
  DashboardActivity_ pendingPage() {
    DashboardActivity_ activity = SaveSupport.dashboard();
    activity.mViewPager.setCurrentItem(1);
    return activity;
  }

  /** The Upload item, shown on the pending page. */
  void upload(DashboardActivity_ activity) {
    MenuItem upload = SaveSupport.menuItem(activity, R.id.miUpload);
    assertTrue(upload.isVisible());
    activity.onOptionsItemSelected(upload);
  }

  @Test public void uploadSendsPendingReportsAndArchivesThem() throws Exception {
    ReportViewModel report = SaveSupport.savedReport("UP-1");
    List<String> broadcasts = TestSupport.listen(XTractorBroadcastManager.REPORTS_UPLOADING, XTractorBroadcastManager.REPORTS_UPLOADED);
    DashboardActivity_ activity = pendingPage();
    // The pending grid holds one row more than there are reports, so two children mean one report
    // and one child means none.
    TableLayout pending = ReportListsTest.grid(activity, 7);
    TestSupport.waitFor(() -> pending.getChildCount() == 2);

    upload(activity);
    TestSupport.waitFor(() -> broadcasts.contains(XTractorBroadcastManager.REPORTS_UPLOADED) && pending.getChildCount() == 1);
    // The test expects exactly two broadcasts, uploading and then uploaded, in that order.
    assertEquals(List.of(XTractorBroadcastManager.REPORTS_UPLOADING, XTractorBroadcastManager.REPORTS_UPLOADED), broadcasts);
    activity.mViewPager.setCurrentItem(2);
    TableLayout archive = ReportListsTest.grid(activity, 4);
    TestSupport.waitFor(() -> archive.getChildCount() == 2);
    assertEquals("UP-1", ReportListsTest.siteOf(archive, 1));

    // The service stores each request in a numbered folder under uploads(). The first folder must
    // hold the PDF byte for byte and an upload.json naming SiteID and the site.
    File pdf = new File(report.getPdfFilePath());
    File sent = new File(ws.standIn.uploads(), "1/" + pdf.getName());
    assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(sent.toPath()));
    String json = new String(Files.readAllBytes(new File(ws.standIn.uploads(), "1/upload.json").toPath()), "UTF-8");
    assertTrue(json, json.contains("\"SiteID\"") && json.contains("UP-1"));
  }

  @Test public void uploadWorksAfterTheDashboardIsRecreated() throws Exception {
    SaveSupport.savedReport("UP-3");
    SaveSupport.savedReport("UP-4");
    // recreate() rebuilds the dashboard, and Upload must still work from the new instance.
    ActivityController<DashboardActivity_> turned = Robolectric.buildActivity(DashboardActivity_.class).setup().recreate();
    try {
      DashboardActivity_ activity = turned.get();
      activity.mViewPager.setCurrentItem(1);
      upload(activity);
      TestSupport.waitFor(() -> Report.getArchived().size() == 2);
      assertEquals(0, Report.getPending().size());
      // Two uploaded reports give two entries under uploads().
      assertEquals(2, ws.standIn.uploads().list().length);
    } finally {
      // The activity is torn down even when an assertion fails.
      turned.pause().stop().destroy();
    }
  }

  @Test public void errorCodesAndMissingInternetKeepReportsPending() throws Exception {
    ReportViewModel refused = SaveSupport.savedReport("UP-2");
    Files.write(new File(refused.getPdfFilePath()).toPath(), new byte[0]); // the service answers error code 1
    DashboardActivity_ activity = pendingPage();
    TableLayout pending = ReportListsTest.grid(activity, 7);
    TestSupport.waitFor(() -> pending.getChildCount() == 2);

    upload(activity);
    File log = new File(AlphaApplication_.getInstance().getApplicationExternalPath(), "xtractor.log");
    // The logged failure is the SendErrorReportFailed text, a colon and the service's message.
    String failed = activity.getString(R.string.SendErrorReportFailed) + ": The request has no PDF file.";
    TestSupport.waitFor(() -> log.isFile() && new String(readAll(log)).contains(failed));
    // Waiting for isUploading to clear ensures the lists are read after the upload run has ended.
    TestSupport.waitFor(() -> !activity.isUploading);
    assertEquals(List.of("UP-2"), ReportListsTest.sites(Report.getPending()));
    assertEquals(0, Report.getArchived().size());

    // With the network flag off, Upload only shows a toast and the report stays pending.
    TestSupport.network(false);
    upload(activity);
    TestSupport.waitFor(() -> "No Internet connection".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(List.of("UP-2"), ReportListsTest.sites(Report.getPending()));
  }

  @Test public void anUploadThatFailsWithAnExceptionCanBeRetried() throws Exception {
    ReportViewModel report = SaveSupport.savedReport("UP-5");
    // Refreshes the app's internet state before report.upload is called directly, bypassing the
    // menu.
    AlphaApplication_.getInstance().checkInternetAvailability();
    File pdf = new File(report.getPdfFilePath()), away = new File(pdf.getPath() + ".away");
    assertTrue(pdf.renameTo(away)); // reading the missing PDF throws
    // The failed attempt returns false instead of throwing. Once the PDF is back, the same report
    // uploads and is archived.
    assertFalse(report.upload(null));
    assertTrue(away.renameTo(pdf));
    assertTrue(report.upload(null));
    assertEquals(1, Report.getArchived().size());
  }

  /**
   * Gives an empty array when the log cannot be read yet, so the polling lambda has no checked
   * exception to handle.
   */
  static byte[] readAll(File f) {
    try {
      return Files.readAllBytes(f.toPath());
    } catch (java.io.IOException e) {
      return new byte[0];
    }
  }
}
