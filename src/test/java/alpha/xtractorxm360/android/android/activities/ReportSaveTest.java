/*
 * Tests saving a new report from its menu. newReport starts the activity without auto extraction
 * and returns only after the EXTRACTION_COMPLETE broadcast, so each test starts after the startup
 * pass has finished. The first test forces the Xtractor's private extracting flag to show that
 * Save stays disabled during an extraction, then fills the answers, saves, and checks the
 * activity's result, the database row, the REPORT_UPDATED broadcast and the PDF's name and text.
 * The second test saves with the required answers missing one at a time, and checks each refusal
 * message and that no row is written.
 */
package alpha.xtractorxm360.android.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.xtractor.Xtractor;
import alpha.xtractorxm360.android.android.xtractor.Xtractor_;
import alpha.xtractorxm360.android.save.SaveSupport;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import com.activeandroid.query.Select;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12, save: the Save item writes the row and the PDF, broadcasts REPORT_UPDATED and returns the id; the required answers. */
@RunWith(RobolectricTestRunner.class)
public class ReportSaveTest {
  Context ctx = RuntimeEnvironment.getApplication();

  /**
   * Runs before each test: the network is off and an activated profile is stored, so the report
   * screen can open.
   */
  @Before public void profile() throws Exception {
    TestSupport.network(false);
    TestSupport.storeActivatedProfile("KEY-SAVE");
  }

  ReportActivity_ newReport() throws Exception {
    // The listener is registered before the activity is built, so a completion broadcast posted
    // during setup cannot be missed.
    List<String> done = TestSupport.listen(XTractorBroadcastManager.EXTRACTION_COMPLETE);
    ReportActivity_ activity = Robolectric.buildActivity(ReportActivity_.class,
        ReportActivity_.intent(ctx).autoExtract(false).get()).setup().get();
    TestSupport.waitFor(() -> !done.isEmpty());
    return activity;
  }

  @Test public void saveWritesRowAndPdfWithTheAnswers() throws Exception {
    ReportActivity_ activity = newReport();
    // the menu is made again while an extraction runs: Save is off until the extraction is done
    java.lang.reflect.Field extracting = Xtractor.class.getDeclaredField("isExtracting");
    extracting.setAccessible(true);
    extracting.setBoolean(Xtractor_.getInstance_(ctx), true);
    activity.invalidateOptionsMenu();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertFalse(activity.miSaveAndCloseItem.isEnabled());
    // The flag is cleared and the completion broadcast is posted, and that broadcast is what turns
    // Save on again.
    extracting.setBoolean(Xtractor_.getInstance_(ctx), false);
    XTractorBroadcastManager_.getInstance_(ctx).postExtractionCompleted();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(activity.miSaveAndCloseItem.isEnabled());
    activity.reportViewModel.setAnswer("SiteID", "SITE-7", false, false);
    activity.reportViewModel.setAnswer("MSOName", "Cable North", false, false);
    activity.reportViewModel.setAnswer("StateOrProvince", "Ontario", false, false);
    activity.reportViewModel.setAnswer("BattA1Mhos", "1234", true, false);
    // Listening starts only now, so only broadcasts caused by the save are counted.
    List<String> updates = TestSupport.listen(XTractorBroadcastManager.REPORT_UPDATED);

    shadowOf(activity).clickMenuItem(R.id.save_report);
    shadowOf(android.os.Looper.getMainLooper()).idle();

    assertTrue(activity.isFinishing());
    // The result carries the saved row's id under "viewmodelid"; the query matches both that id
    // and SITE-7, so a row saved under another id returns null and the next assertion fails.
    assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    long id = shadowOf(activity).getResultIntent().getLongExtra("viewmodelid", -1);
    Report row = new Select().from(Report.class).where("Id=? AND SiteId=?", id, "SITE-7").executeSingle();
    assertFalse(row.getIsArchived());
    assertFalse(updates.isEmpty());

    // The PDF name is built from the report date, the report time with colons turned into dashes
    // (10:15:30 becomes 10-15-30) and the site id.
    String date = activity.reportViewModel.getAnswerString("ReportDate");
    String time = activity.reportViewModel.getAnswerString("ReportTime").replace(':', '-');
    File pdf = new File(AlphaApplication_.getInstance().getApplicationReportPath(),
        "Alpha PMC - " + date + "--" + time + "-SITE-7.pdf");
    assertTrue(pdf.getPath(), pdf.isFile());
    // The bytes are read as ISO-8859-1, which maps each byte to one character, so the check only
    // needs the file to start with the PDF signature.
    assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
    List<String> text = SaveSupport.pdfText(pdf);
    // The MSO and the state appear upper-cased in the PDF text, while the site id, the reading and
    // the date appear as they were given.
    assertTrue(text.toString(), text.containsAll(List.of("SITE-7", "CABLE NORTH", "ONTARIO", "1234", date)));
  }

  /**
   * The checks run in order: with no answers, and with SiteID alone, the SiteID/MSO message is
   * shown; once both are set, the message becomes the state label followed by a space and the
   * Required text.
   */
  @Test public void siteIdMsoAndStateAreRequired() throws Exception {
    ReportActivity_ activity = newReport();
    shadowOf(activity).clickMenuItem(R.id.save_report);
    assertEquals(ctx.getString(R.string.UnableToSaveReportSiteIDMSO), message());

    activity.reportViewModel.setAnswer("SiteID", "SITE-8", false, false);
    shadowOf(activity).clickMenuItem(R.id.save_report);
    assertEquals(ctx.getString(R.string.UnableToSaveReportSiteIDMSO), message());

    activity.reportViewModel.setAnswer("MSOName", "Cable North", false, false);
    shadowOf(activity).clickMenuItem(R.id.save_report);
    assertEquals(ctx.getString(R.string.StateProvince) + " " + ctx.getString(R.string.Required), message());

    // None of the refused saves finishes the activity or writes a row for SITE-8.
    assertFalse(activity.isFinishing());
    assertEquals(0, new Select().from(Report.class).where("SiteId=?", "SITE-8").execute().size());
  }

  /**
   * Reads the latest alert's message and dismisses the alert, so that the next save's dialog is
   * the latest one.
   */
  private static String message() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    String text = shadowOf(dialog).getMessage().toString();
    dialog.dismiss();
    return text;
  }
}
