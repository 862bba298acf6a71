/*
 * Drives the dashboard's options menu under Robolectric by passing each item to
 * onOptionsItemSelected and checking what follows: toggled flags, vibration when auto-detect ends,
 * the manual-report dialog and report screen, the info titles, the log mail and feedback screen,
 * the language restart and the imported test reports. The rule drops singletons first. setUp then
 * stores an activated offline profile with a known e-mail and device id and opens the dashboard.
 * tearDown closes the dashboards and sets the default locale back to US.
 */
package alpha.xtractorxm360.android.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.UserProfile;
import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.transponder.ConnectionStatus;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.save.SaveSupport;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TableLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import java.io.File;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the Dashboard's menu items and what each one does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DashboardMenusTest {
  @Rule public final TestRule app = TestSupport.freshApp();
  Application ctx;
  DashboardActivity_ activity;

  @Before public void setUp() throws Exception {
    ctx = RuntimeEnvironment.getApplication();
    TestSupport.network(false);
    TestSupport.setting("transponder_url", "http://127.0.0.1:9/"); // no transponder
    UserProfile profile = TestSupport.storeActivatedProfile("KEY-MENU");
    profile.setEmail("tech@example.com");
    profile.setDeviceId("device-42"); // ANDROID_ID is null under Robolectric
    // Saved again because the e-mail and device id are set after storeActivatedProfile's own
    // commit.
    profile.saveCommit();
    activity = SaveSupport.dashboard();
    // Tests look items up by id, so this waits until the menu holds the connection-status item.
    TestSupport.waitFor(() -> item(R.id.miConnectionStatus) != null);
  }

  @After public void tearDown() {
    SaveSupport.closeDashboards();
    // Puts the locale back to US so a language a test picked does not reach later tests.
    Locale.setDefault(Locale.US);
  }

  MenuItem item(int id) {
    return SaveSupport.menuItem(activity, id);
  }

  void click(int id) {
    // Calls the handler directly with the menu's own item, as a tap would.
    activity.onOptionsItemSelected(item(id));
  }

  @Test public void testLocalAndVibrateToggle() {
    click(R.id.miTestMode);
    // Each click flips both the item's check mark and the application's isTestMode flag, so the
    // two must agree after the first click and after the second.
    assertTrue(item(R.id.miTestMode).isChecked() && AlphaApplication_.getInstance().isTestMode);
    click(R.id.miTestMode);
    assertFalse(item(R.id.miTestMode).isChecked() || AlphaApplication_.getInstance().isTestMode);

    click(R.id.miLocalMode);
    assertTrue(item(R.id.miLocalMode).isChecked() && activity.isLocalMode);

    Vibrator vibrator = (Vibrator) activity.getSystemService(VIBRATOR_SERVICE);
    click(R.id.miVibrate);
    // One click leaves the item unchecked, so vibration starts switched on.
    assertFalse(item(R.id.miVibrate).isChecked());
    activity.onEndAutoDetect(ConnectionStatus.NewTransponderConnected);
    // With vibration off, a new transponder at the end of auto-detect gives 0 ms; once it is back
    // on, the same event gives 2000 ms.
    assertEquals(0, shadowOf(vibrator).getMilliseconds());
    click(R.id.miVibrate);
    activity.onEndAutoDetect(ConnectionStatus.NewTransponderConnected);
    assertEquals(2000, shadowOf(vibrator).getMilliseconds());
  }

  static final String VIBRATOR_SERVICE = android.content.Context.VIBRATOR_SERVICE;

  @Test public void newItemWithoutTransponderOffersAManualReportAndOpensIt() {
    // The transponder address set in setUp is not answered, so this item offers a manual report
    // instead.
    click(R.id.miRunExtractor);
    AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.ManualReport), ((android.widget.TextView) manual.findViewById(android.R.id.message)).getText().toString());
    manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent report = shadowOf(activity).getNextStartedActivity();
    assertEquals(ReportActivity_.class.getName(), report.getComponent().getClassName());
    // The default is true, so this fails if the extra is missing as well as if it is true.
    assertFalse(report.getBooleanExtra(ReportActivity_.AUTO_EXTRACT_EXTRA, true));
    ReportActivity_ opened = Robolectric.buildActivity(ReportActivity_.class, report).setup().get();
    // More than seven rows in the sections list shows the report screen has loaded its sections.
    TestSupport.waitFor(() -> ((ListView) opened.findViewById(R.id.list_sections)).getCount() > 7);
  }

  @Test public void infoItemsShowDeviceEmailKeyAndVersion() {
    assertEquals("device-42", item(R.id.miDeviceId).getTitle().toString());
    assertEquals("tech@example.com", item(R.id.miTechEmail).getTitle().toString());
    assertEquals("KEY-MENU", item(R.id.miProductKey).getTitle().toString());
    assertEquals("v.4.8.1.580", item(R.id.miVersionNum).getTitle().toString());
  }

  @Test public void sendLogMailsTheLogFileAndFeedbackOpensItsScreen() throws Exception {
    click(R.id.miSendLog);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The chooser is started from the application context, so it is read from the application's
    // shadow and not the activity's.
    TestSupport.waitFor(() -> shadowOf(ctx).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(ctx).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    File log = new File(AlphaApplication_.getInstance().getApplicationExternalPath(), "xtractor.log");
    assertTrue(log.isFile());
    // The stream must be the content URI FileProvider makes for this authority and the log file,
    // not a plain file URI.
    assertEquals(FileProvider.getUriForFile(ctx, "alpha.xtractorxm360.android.fileprovider", log),
        (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));

    click(R.id.miSendFeedback);
    // Feedback opens its screen with no dialog, so its intent is the next started one at once.
    assertEquals(SubmitFeedback.class.getName(), shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void languageItemRestartsInThatLanguage() throws Exception {
    click(R.id.miGerman);
    assertTrue(activity.isFinishing());
    assertEquals(SelectSiteActivity_.class.getName(), shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());
    // German is kept under languageToLoad in the "language" preferences, and the dashboard
    // finishes and goes to site selection.
    assertEquals("de", ctx.getSharedPreferences("language", 0).getString("languageToLoad", null));
    DashboardActivity_ restarted = SaveSupport.dashboard();
    // A dashboard opened after that reads the stored language, so its pending page title and its
    // strings come out in German.
    assertEquals("AUSSTEHENDE BERICHTE", restarted.mSectionsPagerAdapter.getPageTitle(1));
    assertEquals("Hochladen", restarted.getString(R.string.Upload));
  }

  @Test public void importTestDataSavesTheTestReports() throws Exception {
    activity.mViewPager.setCurrentItem(1);
    TableLayout pending = ReportListsTest.grid(activity, 7);
    click(R.id.miImportTestData);
    // The pending table reaches four children once the import has been shown.
    TestSupport.waitFor(() -> pending.getChildCount() == 4);
    List<Report> saved = Report.getPending();
    // Pending reports come back in the order TEST-003, TEST-002, TEST-001, so saved.get(2) is the
    // TEST-001 report.
    assertEquals(List.of("TEST-003", "TEST-002", "TEST-001"), ReportListsTest.sites(saved));
    ReportViewModel first = ReportViewModel.loadFrom(saved.get(2), ctx);
    assertTrue(new File(first.getPdfFilePath()).getName().equals("Alpha PMC - 2024-01-15--09-30-00-TEST-001.pdf"));
    // The PDF name is checked whole, and its text must contain "100 FIRST AVE" from the imported
    // data.
    assertTrue(SaveSupport.pdfText(new File(first.getPdfFilePath())).contains("100 FIRST AVE"));
  }
}
