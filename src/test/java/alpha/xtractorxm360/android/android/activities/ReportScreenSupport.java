package alpha.xtractorxm360.android.android.activities;

import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.xtractor.Xtractor_;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the report screen as a user does: behind the licence gate, offline, through its list, pager and dialogs. */
public final class ReportScreenSupport {
  final ActivityController<ReportActivity_> controller;
  final ReportActivity_ activity;

  private ReportScreenSupport(ActivityController<ReportActivity_> controller) {
    this.controller = controller;
    this.activity = controller.get();
  }

  /** project.txt: the project header and one site, S100 at 12 Main St. */
  public static final String PROJECT = "Project--->P7\nMSO--->Acme Cable\nRegion--->West\nCountry--->US\nSite\n"
      + "SiteID--->S100\nGPSLat--->45.5\nGPSLong--->-122.6\nStreet--->12 Main St\nNotes--->Back gate\nCity--->Portland\n"
      + "State--->OR\nZip--->97201\nSystem--->Sys1\nHub--->H1\nNode--->N1\nPwrMeter--->M1\nAccount--->A1\nMeter--->UM1\n"
      + "Pole--->P1\nTransformer--->T1\nTicket--->11\nMap--->22\n";

  /** fields.txt making the battery, replacement, string and alarm fields shown (some required). */
  public static final String FIELDS = "BattType--->BattType--->Required\nBattDate--->BattDate--->Required\nBattID--->BattID--->Optional\n"
      + "BattMhos--->BattMhos--->Required\nBattVNoLoad--->BattVNoLoad--->Required\nBattVLoad--->BattVLoad--->Optional\n"
      + "StringFused--->StringFused--->Optional\nStringBattSeparator--->StringBattSeparator--->Optional\n"
      + "BattReplacementReason--->BattReplacementReason--->Required\nBattReplacementNote--->BattReplacementNote--->Optional\n"
      + "AlarmCleared--->AlarmCleared--->Required\nSiteID--->SiteID--->Required\n";

  /** A new report as the Dashboard's New item starts it (manual: no transponder), or an existing one by its id. */
  static ReportScreenSupport open(Long reportId) {
    return open(reportId, false);
  }

  /** autoExtract: the Dashboard's New with a transponder connected. */
  static ReportScreenSupport open(Long reportId, boolean autoExtract) {
    Intent intent = ReportActivity_.intent(RuntimeEnvironment.getApplication()).autoExtract(autoExtract).get();
    if (reportId != null) intent = ReportActivity_.intent(RuntimeEnvironment.getApplication()).reportId(reportId).get();
    ReportScreenSupport s = new ReportScreenSupport(Robolectric.buildActivity(ReportActivity_.class, intent).setup());
    TestSupport.waitFor(() -> !Xtractor_.getInstance_(s.activity).isExtracting());
    idle();
    return s;
  }

  static void idle() {
    for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
  }

  /** Spinners report a selection on layout and only when it changes, as on a device (not at once, as Robolectric's default). */
  static org.junit.rules.TestRule deviceSpinners() {
    return new org.junit.rules.ExternalResource() {
      @Override protected void before() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }
      @Override protected void after() { System.clearProperty("robolectric.useRealSpinnerSelection"); }
    };
  }

  ReportViewModel vm() { return activity.reportViewModel; }

  Object answer(String key) {
    Answer a = vm().getAnswer(key);
    return a == null ? null : a.getValue();
  }

  /** Taps the section's row in the list; page turns the details pager. */
  void section(int index, int page) {
    ListView list = activity.findViewById(R.id.list_sections);
    list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    idle();
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
    idle();
  }

  /** The views of a type on the shown page of the details pager (the pager keeps its neighbours too). */
  <T extends View> List<T> views(Class<T> type) {
    ViewPager pager = activity.findViewById(R.id.pager);
    View page = null;
    for (int i = 0; i < pager.getChildCount(); i++)
      if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
    List<T> out = new ArrayList<>();
    collect(page, type, out);
    return out;
  }

  /** The shown value widget of a question, found by its label as a screen reader finds it. */
  <T extends View> T field(Class<T> type, String label) {
    for (T v : views(type))
      if (label.contentEquals(String.valueOf(v.getContentDescription())) && v.getVisibility() == View.VISIBLE) return v;
    throw new AssertionError("no " + type.getSimpleName() + " " + label);
  }

  /** The add button of a question group, found by its header. */
  void add(int groupHeader) {
    for (TextView t : views(TextView.class))
      if (t.getId() == R.id.title && s(groupHeader).toUpperCase().contentEquals(t.getText())) {
        ((View) t.getParent()).findViewById(R.id.add_question_record).performClick();
        idle();
        return;
      }
    throw new AssertionError("no group " + s(groupHeader));
  }

  String s(int res) { return activity.getString(res); }

  static <T extends View> void collect(View v, Class<T> type, List<T> out) {
    if (v == null) return;
    if (type.isInstance(v)) out.add(type.cast(v));
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
  }

  /** Types into a field the way a user does: focus it, type, move on. */
  static void type(EditText field, String text) {
    field.requestFocus();
    field.setText(text);
    field.clearFocus();
    idle();
  }

  /** Picks a spinner entry by its text. */
  static void select(android.widget.Spinner spinner, String text) {
    for (int i = 0; i < spinner.getCount(); i++)
      if (text.equals(spinner.getItemAtPosition(i).toString())) {
        spinner.setSelection(i);
        idle();
        return;
      }
    throw new AssertionError("no entry " + text);
  }

  static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

  static void press(int which) {
    ((AlertDialog) dialog()).getButton(which).performClick();
    idle();
  }

  static String title() { return shadowOf((AlertDialog) dialog()).getTitle().toString(); }

  /** The first text field of the latest dialog. */
  static EditText dialogEdit() {
    List<EditText> edits = new ArrayList<>();
    collect(dialog().getWindow().getDecorView(), EditText.class, edits);
    return edits.get(0);
  }

  /** The row's delete button (its last image button), confirmed. */
  static void delete(View row) {
    List<ImageButton> buttons = new ArrayList<>();
    collect(row, ImageButton.class, buttons);
    buttons.get(buttons.size() - 1).performClick();
    idle();
    press(android.content.DialogInterface.BUTTON_POSITIVE);
  }

  /** Background and back: the saved state is parcelled as the system does it. */
  Bundle background() {
    Bundle state = new Bundle();
    controller.pause().saveInstanceState(state).stop();
    android.os.Parcel p = android.os.Parcel.obtain();
    state.writeToParcel(p, 0);
    p.setDataPosition(0);
    Bundle back = p.readBundle(getClass().getClassLoader());
    p.recycle();
    return back;
  }
}
