/*
 * One long Robolectric test that walks battery strings through the report screen. It covers the
 * battery table's summary rows, the edit and add dialogs made of AddBatteryStringRowView rows, and
 * the warranty, date-code, replace-reason and new-install dialogs. The steps depend on each other
 * in order. String A is edited and saved, cancels are shown to keep saved values, string B is
 * added and then deleted, string A's batteries are changed, and an extraction adds strings. Static
 * helpers open a summary row's edit dialog, list the summary views and collect a dialog's rows,
 * and results are checked as view-model answers by key.
 */
package alpha.xtractorxm360.android.android.activities;

import static alpha.xtractorxm360.android.TestSupport.*;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.*;
import static org.junit.Assert.*;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.questionViews.AddBatteryStringRowView;
import alpha.xtractorxm360.android.android.questionViews.BatteryStringSummaryView;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.readystatesoftware.viewbadger.BadgeView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: battery strings through the battery table and its full-screen dialog. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class ReportBatteryStringsTest {
  @org.junit.Rule public final org.junit.rules.TestRule app = freshApp();
  @org.junit.Rule public final org.junit.rules.TestRule spinners = deviceSpinners();

  @Test public void stringsAreAddedEditedChangedAndDeleted() throws Exception {
    profile(FIELDS, PROJECT, null);
    // Site S100 also names the old-answers file read after the battery change.
    AlphaApplication_.getInstance().getProfileManager().setSelectedSite("S100", true);
    ReportScreenSupport r = open(null);
    r.section(0, 0);
    type(r.field(EditText.class, r.s(R.string.BatteryTemp_label)), "35");
    // 35 typed as the battery temperature is stored in Fahrenheit: 35 × 9/5 + 32 = 95.0, checked
    // to within 0.01.
    assertEquals(95.0, (Double) r.answer("BatteryTempF"), 0.01);

    // edit string A: an old date code gives the warranty warning before the save
    Dialog edit = openEdit(r, 0);
    // The edit dialog for string A holds three rows, one per battery.
    List<AddBatteryStringRowView> rows = rows(edit);
    assertEquals(3, rows.size());
    List<BadgeView> badges = new ArrayList<>();
    collect(rows.get(0), BadgeView.class, badges);
    assertEquals(4, badges.size()); // the required type, date code, conductance and no-load
    // The date badge is the second child of the date label's parent. It is red while no valid date
    // code has been typed.
    BadgeView dateBadge = (BadgeView) ((android.view.ViewGroup) rows.get(0).findViewById(R.id.labelDate).getParent()).getChildAt(1);
    assertEquals(android.graphics.Color.RED, dateBadge.getCurrentTextColor());
    // Choosing a manufacturer on the first row also sets it on the third row.
    select((Spinner) rows.get(0).findViewById(R.id.spinnerManufacturers), "EnerSys");
    assertEquals("EnerSys", ((Spinner) rows.get(2).findViewById(R.id.spinnerManufacturers)).getSelectedItem());
    String[] dates = {"0118", "0222", "0323"};
    // Row i gets dates[i] and a no-load of 12.(6 − i), so 12.6, 12.5 and 12.4 are entered, adding
    // up to 37.5.
    for (int i = 0; i < 3; i++) {
      type(rows.get(i).findViewById(R.id.textDateCode), dates[i]);
      type(rows.get(i).findViewById(R.id.textNoLoad), "12." + (6 - i));
    }
    assertEquals(android.graphics.Color.BLUE, dateBadge.getCurrentTextColor()); // a valid date code
    type(rows.get(0).findViewById(R.id.textMeterReading), "1000");
    assertEquals("930", ((TextView) rows.get(0).findViewById(R.id.textCorrectedReading)).getText().toString()); // 1000 at 35 C
    // The dialog's no-load total is the sum 12.6 + 12.5 + 12.4 = 37.50, shown to two decimals.
    assertEquals("37.50", ((TextView) edit.findViewById(R.id.textNoLoadTotal)).getText().toString());
    // Row 0 still holds the old date code 0118, so OK brings up the warranty dialog instead of
    // saving.
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(r.s(R.string.battery_warrenty_title), title());
    dialog().cancel(); // back: the old date code is corrected, then OK saves without the warning
    type(rows.get(0).findViewById(R.id.textDateCode), "0124");
    ((android.app.AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // After the main looper runs, the edit dialog has closed and the corrected date code is saved
    // under BattA1Date.
    idle();
    assertFalse(edit.isShowing());
    assertEquals("0124", r.answer("BattA1Date"));

    // Cancel of the edit dialog keeps the saved values
    type(rows(openEdit(r, 0)).get(0).findViewById(R.id.textDateCode), "0125");
    // Cancel drops the typed 0125. The earlier saves stay: the date, the copied manufacturer on
    // battery 3, the corrected reading as an integer and the string's no-load as a float.
    press(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("0124", r.answer("BattA1Date"));
    assertEquals("EnerSys", r.answer("BattA3Type"));
    assertEquals(930, r.answer("BattA1MhosCorrect"));
    assertEquals(37.5f, (Float) r.answer("StringAVNoLoad"), 0.001);
    assertEquals("37.50", summary(r).get(0).<TextView>findViewById(R.id.textNoLoad).getText().toString());

    // Cancel of the edit dialog keeps one row per string
    openEdit(r, 0);
    press(DialogInterface.BUTTON_NEGATIVE);
    // Opening and cancelling the edit dialog again still leaves a single summary row.
    assertEquals(1, summary(r).size());

    // Cancel of the add dialog saves nothing
    r.add(R.string.grp_batteries_header);
    type(rows(dialog()).get(0).findViewById(R.id.textNoLoad), "12.2");
    press(DialogInterface.BUTTON_NEGATIVE);
    // The add dialog was cancelled, so string B's first no-load answer stays null.
    assertNull(r.vm().getAnswer("BattB1VNoLoad"));

    // add string B, then delete it (the last one) after confirming
    r.add(R.string.grp_batteries_header);
    type(rows(dialog()).get(0).findViewById(R.id.textNoLoad), "12.1");
    // OK saves string B, which adds a second summary row and stores its no-load as a float.
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(2, summary(r).size());
    assertEquals(12.1f, (Float) r.answer("BattB1VNoLoad"), 0.001);
    // Deleting the last string after confirming removes its row and clears its answer.
    delete(summary(r).get(1));
    assertEquals(1, summary(r).size());
    assertNull(r.vm().getAnswer("BattB1VNoLoad"));

    // change battery: warranty, then reason and note, the old data kept, the rows cleared
    Dialog change = openEdit(r, 0);
    // An old date code plus an empty no-load on row 2 makes the form incomplete, so the first
    // change attempt only shows the date-code validation dialog, whose OK just closes it.
    type(rows(change).get(0).findViewById(R.id.textDateCode), "0118");
    type(rows(change).get(2).findViewById(R.id.textNoLoad), ""); // incomplete: its OK only closes
    ((Button) change.findViewById(R.id.btnChangeBattery)).performClick();
    idle();
    assertEquals(r.s(R.string.validate_datecode), title());
    press(DialogInterface.BUTTON_POSITIVE);
    assertFalse(dialog().isShowing());
    // With the no-load filled back in, the change goes on to the warranty dialog and then the
    // replace-reason dialog.
    type(rows(change).get(2).findViewById(R.id.textNoLoad), "12.4");
    ((Button) change.findViewById(R.id.btnChangeBattery)).performClick();
    idle();
    assertEquals(r.s(R.string.battery_warrenty_title), title());
    press(DialogInterface.BUTTON_POSITIVE);
    Dialog replace = dialog();
    // OK with no reason chosen keeps the replace dialog open, and so does the reason Other without
    // a note.
    press(DialogInterface.BUTTON_POSITIVE); // no reason yet
    assertTrue(replace.isShowing());
    select((Spinner) replace.findViewById(R.id.spinReplaceReason), "Other");
    press(DialogInterface.BUTTON_POSITIVE); // "Other" needs a note
    assertTrue(replace.isShowing());
    ((EditText) replace.findViewById(R.id.textReplaceNotes)).setText("cracked case");
    press(DialogInterface.BUTTON_POSITIVE);
    // After the note, the new-install dialog comes up. Its OK clears the rows and keeps the old
    // values under keys with the old prefix, plus LoggedReplace.
    assertEquals(r.s(R.string.new_battery_install_title), title());
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("", ((EditText) rows(change).get(0).findViewById(R.id.textDateCode)).getText().toString());
    assertEquals("0118", r.answer("oldBattA1Date"));
    assertEquals("cracked case", r.answer("oldBattAReplacementNote"));
    assertEquals(true, r.answer("LoggedReplace"));
    // The path is the files directory plus the suffix, so the file sits beside that directory with
    // a name ending in _S100_oldAnswers.json, not inside it.
    File old = new File(r.activity.getFilesDir() + "_S100_oldAnswers.json");
    assertTrue(new String(java.nio.file.Files.readAllBytes(old.toPath())).contains("\"oldBattA1Date\""));

    // an extraction that brings string B (as the extractor sets it): the table shows it when extraction completes
    r.vm().setAnswer("BattB1VNoLoad", 12.7f, true);
    r.vm().setAnswer("BattD1VNoLoad", 12.6f, true); // and D, with no C before it
    alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_.getInstance_(r.activity).postExtractionCompleted();
    idle();
    assertEquals(3, summary(r).size());
  }

  /**
   * Clicks the first ImageButton found in the given summary row, which is expected to be the edit
   * button, then returns the dialog it opens.
   */
  static Dialog openEdit(ReportScreenSupport r, int row) {
    List<ImageButton> buttons = new ArrayList<>();
    collect(summary(r).get(row), ImageButton.class, buttons);
    buttons.get(0).performClick();
    idle();
    return dialog();
  }

  static List<BatteryStringSummaryView> summary(ReportScreenSupport r) {
    return r.views(BatteryStringSummaryView.class);
  }

  /**
   * Collects every AddBatteryStringRowView under the dialog's decor view, top to bottom as collect
   * finds them.
   */
  static List<AddBatteryStringRowView> rows(Dialog d) {
    List<AddBatteryStringRowView> out = new ArrayList<>();
    collect(d.getWindow().getDecorView(), AddBatteryStringRowView.class, out);
    return out;
  }

}
