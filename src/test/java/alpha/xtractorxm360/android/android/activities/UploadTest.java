package alpha.xtractorxm360.android.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.activation.ActivationManager_;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ExceptionManager_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.xtractor.DeviceTestSupport;
import alpha.xtractorxm360.android.save.SaveSupport;
import android.view.MenuItem;
import android.widget.TableLayout;
import androidx.appcompat.widget.Toolbar;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.WebServiceStandIn;

/** Job 14: Upload on the pending page sends each pending report to the web service; error code 0 archives it. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  WebServiceStandIn service;

  @Before public void setUp() throws Exception {
    service = WebServiceStandIn.start(folder.getRoot());
    TestSupport.setting("api_url", service.url());
    TestSupport.setting("internet_check_url", service.root());
    TestSupport.setting("transponder_url", "http://127.0.0.1:9/"); // no transponder
    TestSupport.network(true);
    TestSupport.storeActivatedProfile("KEY-UPLOAD");
    DeviceTestSupport.freshXtractor();
    for (Class<?> bean : new Class<?>[] {ActivationManager_.class, AlphaLogger_.class, ExceptionManager_.class})
      DeviceTestSupport.dropSingleton(bean); // bound to this test's application
  }

  @After public void tearDown() {
    SaveSupport.closeDashboards();
    service.stop();
  }

  DashboardActivity_ pendingPage() {
    DashboardActivity_ activity = SaveSupport.dashboard();
    activity.mViewPager.setCurrentItem(1);
    return activity;
  }

  /** The Upload item, shown on the pending page. */
  void upload(DashboardActivity_ activity) {
    MenuItem upload = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.miUpload);
    assertTrue(upload.isVisible());
    activity.onOptionsItemSelected(upload);
  }

  @Test public void uploadSendsPendingReportsAndArchivesThem() throws Exception {
    ReportViewModel report = SaveSupport.savedReport("UP-1");
    List<String> broadcasts = SaveSupport.listen(XTractorBroadcastManager.REPORTS_UPLOADING, XTractorBroadcastManager.REPORTS_UPLOADED);
    DashboardActivity_ activity = pendingPage();
    TableLayout pending = ReportListsTest.grid(activity, 7);
    SaveSupport.waitFor(() -> pending.getChildCount() == 2);

    upload(activity);
    SaveSupport.waitFor(() -> broadcasts.contains(XTractorBroadcastManager.REPORTS_UPLOADED) && pending.getChildCount() == 1);
    assertEquals(List.of(XTractorBroadcastManager.REPORTS_UPLOADING, XTractorBroadcastManager.REPORTS_UPLOADED), broadcasts);
    activity.mViewPager.setCurrentItem(2);
    TableLayout archive = ReportListsTest.grid(activity, 4);
    SaveSupport.waitFor(() -> archive.getChildCount() == 2);
    assertEquals("UP-1", ReportListsTest.siteOf(archive, 1));

    File pdf = new File(report.getPdfFilePath());
    File sent = new File(service.uploads(), "1/" + pdf.getName());
    assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(sent.toPath()));
    String json = new String(Files.readAllBytes(new File(service.uploads(), "1/upload.json").toPath()), "UTF-8");
    assertTrue(json, json.contains("\"SiteID\"") && json.contains("UP-1"));
  }

  @Test public void errorCodesAndMissingInternetKeepReportsPending() throws Exception {
    ReportViewModel refused = SaveSupport.savedReport("UP-2");
    Files.write(new File(refused.getPdfFilePath()).toPath(), new byte[0]); // the service answers error code 1
    DashboardActivity_ activity = pendingPage();
    TableLayout pending = ReportListsTest.grid(activity, 7);
    SaveSupport.waitFor(() -> pending.getChildCount() == 2);

    upload(activity);
    File log = new File(AlphaApplication_.getInstance().getApplicationExternalPath(), "xtractor.log");
    String failed = activity.getString(R.string.SendErrorReportFailed) + ": The request has no PDF file.";
    SaveSupport.waitFor(() -> log.isFile() && new String(readAll(log)).contains(failed));
    SaveSupport.waitFor(() -> !activity.isUploading);
    assertEquals(List.of("UP-2"), ReportListsTest.sites(Report.getPending()));
    assertEquals(0, Report.getArchived().size());

    TestSupport.network(false);
    upload(activity);
    SaveSupport.waitFor(() -> "No Internet connection".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(List.of("UP-2"), ReportListsTest.sites(Report.getPending()));
  }

  static byte[] readAll(File f) {
    try {
      return Files.readAllBytes(f.toPath());
    } catch (java.io.IOException e) {
      return new byte[0];
    }
  }
}
