/*
 * Drives the report screen's table sections through ReportScreenSupport and checks that each row
 * edit lands in the view model as a numbered answer. The profile is loaded first with the shared
 * fields, the project text and a work-item list. The screen then opens at section 2 for alarms and
 * at section 5 for work items and battery mats. Rows are found by a cell they hold rather than by
 * position, so each table's rows can be counted after adds and deletes. Those counts check the
 * caps: fourteen alarms, ten work items, six mats.
 */
package alpha.xtractorxm360.android.android.activities;

import static alpha.xtractorxm360.android.TestSupport.*;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.*;
import static org.junit.Assert.*;

import alpha.xtractorxm360.android.R;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9's tables: alarms, battery mats and work items, edited inline, with their limits. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class ReportTablesTest {
  @org.junit.Rule public final org.junit.rules.TestRule app = freshApp();
  @Rule public final TestRule spinners = deviceSpinners();

  /**
   * Work-item list in the profile's text format: an item number, then key--->value lines for the
   * short and long names, the per unit and any part numbers, with a dashed line closing each item.
   * Item 1 has two parts, so its row offers a part spinner; item 2 has none, so its part number is
   * typed.
   */
  static final String WORK_ITEMS = "1\nshort--->Install tap\nlong--->Install a new tap\nper--->each\npart--->TAP-100\npart--->TAP-200\n"
      + "-----------------\n2\nshort--->Clear alarms\nlong--->Clear all alarms\nper--->site\n-----------------\n";

  @Test public void alarmsMatsAndWorkItemsAreAddedEditedAndCapped() throws Exception {
    profile(FIELDS, PROJECT, WORK_ITEMS);
    ReportScreenSupport r = open(null);
    r.vm().setAnswer("Alarm1", "Door Open", true); // as the extractor leaves a device alarm
    // Section 2 holds the alarm table, which already has one row from the preset Alarm1 answer.
    r.section(2, 0);
    List<TableRow> alarms = rows(r, R.id.spinnerAlarmType);
    assertFalse(alarms.get(0).findViewById(R.id.spinnerAlarmType).isEnabled()); // extracted type locked
    r.add(R.string.grp_alarms_header);
    TableRow alarm = rows(r, R.id.spinnerAlarmType).get(1);
    // The new row is the second, so its answers use index 2, and choosing a type also sets the
    // severity: Inverter Failure gives Major, Door Open gives Minor.
    select((Spinner) alarm.findViewById(R.id.spinnerAlarmType), "Inverter Failure");
    assertEquals("Inverter Failure", r.answer("Alarm2"));
    assertEquals("Major", r.answer("MajorMinor2"));
    assertEquals("MAJOR", ((TextView) alarm.findViewById(R.id.texAlarmSeverity)).getText().toString());
    select((Spinner) alarm.findViewById(R.id.spinnerAlarmType), "Door Open");
    assertEquals("Minor", r.answer("MajorMinor2"));
    select((Spinner) alarm.findViewById(R.id.spinnerAlarmAction), "Reset alarm");
    assertEquals("Reset alarm", r.answer("TechNotes2"));
    ((RadioButton) alarm.findViewById(R.id.radioAlarmClearedOnSiteYes)).performClick();
    assertEquals("YES", r.answer("AlarmCleared2"));
    // Adds 3 to 14 fill the table to its cap of 14; the next add leaves the count unchanged and
    // shows the alarms_validation toast.
    for (int i = 3; i <= 14; i++) r.add(R.string.grp_alarms_header);
    assertEquals(14, rows(r, R.id.spinnerAlarmType).size());
    r.add(R.string.grp_alarms_header);
    assertEquals(14, rows(r, R.id.spinnerAlarmType).size());
    assertEquals(r.s(R.string.alarms_validation), ShadowToast.getTextOfLatestToast());
    delete(rows(r, R.id.spinnerAlarmType).get(13)); // the last row
    // Deleting a row also removes its answer.
    assertNull(r.vm().getAnswer("Alarm14"));

    r.section(5, 0); // work items and battery mats
    r.add(R.string.grp_workitems_header);
    TableRow item = rows(r, R.id.spinnerWorkItemTypes).get(0);
    select((Spinner) item.findViewById(R.id.spinnerWorkItemTypes), "1 - Install tap");
    // The per label shows the item's per value from WORK_ITEMS in brackets.
    assertEquals("(each)", ((TextView) item.findViewById(R.id.perLabel)).getText().toString());
    Spinner parts = item.findViewById(R.id.spinnerPartNumbers);
    assertEquals(View.VISIBLE, parts.getVisibility());
    select(parts, "TAP-200");
    ((EditText) item.findViewById(R.id.editQuantity)).setText("3");
    assertEquals("1 - Install tap", r.answer("WorkItem1"));
    assertEquals("TAP-200", r.answer("WorkItemPartNum1"));
    // The quantity is stored as a number, not as the typed text.
    assertEquals(3, r.answer("WorkItemQty1"));
    r.add(R.string.grp_workitems_header);
    TableRow item2 = rows(r, R.id.spinnerWorkItemTypes).get(1);
    select((Spinner) item2.findViewById(R.id.spinnerWorkItemTypes), "2 - Clear alarms");
    ((EditText) item2.findViewById(R.id.editPartNumber)).setText("X9"); // no parts: typed
    assertEquals("X9", r.answer("WorkItemPartNum2"));
    // Nine more adds, up to 11, still leave ten rows, which is the work-item cap.
    for (int i = 3; i <= 11; i++) r.add(R.string.grp_workitems_header);
    assertEquals(10, rows(r, R.id.spinnerWorkItemTypes).size());

    r.add(R.string.grp_batterymats_header);
    TableRow mat = rows(r, R.id.spinnerTypes).get(0);
    select((Spinner) mat.findViewById(R.id.spinnerTypes), "Heater Mat");
    select((Spinner) mat.findViewById(R.id.spinnerTypes), "Other");
    press(DialogInterface.BUTTON_NEGATIVE); // no free text: back to the mat's type
    assertEquals("Heater Mat", ((Spinner) mat.findViewById(R.id.spinnerTypes)).getSelectedItem());
    // Choosing Other again opens the free-text dialog, and confirming stores the typed text as the
    // mat's type.
    select((Spinner) mat.findViewById(R.id.spinnerTypes), "Other");
    dialogEdit().setText("Foam pad");
    press(DialogInterface.BUTTON_POSITIVE);
    ((EditText) mat.findViewById(R.id.editQuantity)).setText("2");
    assertEquals("Foam pad", r.answer("BattMatType1"));
    assertEquals(2, r.answer("BattMatQty1"));
    // Six further adds leave six rows, and no seventh mat answer is written.
    for (int i = 2; i <= 7; i++) r.add(R.string.grp_batterymats_header);
    assertEquals(6, rows(r, R.id.spinnerTypes).size());
    assertNull(r.vm().getAnswer("BattMatType7"));
  }

  /**
   * Keeps the table rows that contain the given cell, in the order views returns them, so one
   * table's rows can be counted while other tables share the screen.
   */
  static List<TableRow> rows(ReportScreenSupport r, int cellId) {
    List<TableRow> out = new ArrayList<>();
    for (TableRow row : r.views(TableRow.class))
      if (row.findViewById(cellId) != null) out.add(row);
    return out;
  }

}
