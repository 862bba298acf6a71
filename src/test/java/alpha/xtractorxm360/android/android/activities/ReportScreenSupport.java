package alpha.xtractorxm360.android.android.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.android.AlphaApplication_;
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
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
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

  /** The profile behind the gate, with a configuration as a download leaves it in the configs folder (null: none). */
  public static void profile(String fields, String project, String workItems) throws Exception {
    TestSupport.network(false);
    TestSupport.storeActivatedProfile("TEST-KEY");
    String dir = AlphaApplication_.getInstance().getApplicationConfigPath();
    new File(dir).mkdirs();
    String[][] files = {{"fields.txt", fields}, {"project.txt", project}, {"workItems.txt", workItems}};
    for (String[] f : files)
      if (f[1] != null) Files.write(new File(dir, f[0]).toPath(), f[1].getBytes());
    AlphaApplication_.getInstance().getProfileManager().load();
    AlphaApplication_.getInstance().getProfileManager().setSelectedSite((alpha.xtractorxm360.android.android.configuration.Site) null);
  }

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
    waitUntil(() -> !Xtractor_.getInstance_(s.activity).isExtracting());
    idle();
    return s;
  }

  static void idle() {
    for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
  }

  /**
   * Fresh app singletons for each test: the generated beans keep their instance (and the application it holds) in
   * statics, which outlive a test. Test classes using it are @LazyApplication(ON), so the application is made after.
   */
  public static org.junit.rules.TestRule freshApp() {
    return new org.junit.rules.ExternalResource() {
      @Override protected void before() throws Exception {
        for (String bean : new String[] {"android.activation.ActivationManager_", "android.common.XMReportFactory_",
            "android.common.ExceptionManager_", "android.common.FileUtils_", "android.common.AlphaLogger_",
            "android.common.ProfileManager_", "android.viewmodels.SiteAssignmentsViewModel_", "android.xtractor.Xtractor_",
            "XtractCIB_"}) {
          java.lang.reflect.Field f = Class.forName("alpha.xtractorxm360.android." + bean).getDeclaredField("instance_");
          f.setAccessible(true);
          f.set(null, null);
        }
        java.lang.reflect.Field lbm = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null); // it hands receivers the application it was made with
      }
    };
  }

  /** Spinners report a selection on layout and only when it changes, as on a device (not at once, as Robolectric's default). */
  static org.junit.rules.TestRule deviceSpinners() {
    return new org.junit.rules.ExternalResource() {
      @Override protected void before() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }
      @Override protected void after() { System.clearProperty("robolectric.useRealSpinnerSelection"); }
    };
  }

  /** Bounded poll: the background methods run on real threads and post to the main looper. */
  static void waitUntil(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      idle();
      if (done.getAsBoolean()) return;
      assertTrue("timed out", System.currentTimeMillis() < end);
      try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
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
    for (android.widget.TextView t : views(android.widget.TextView.class))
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
  static void type(android.widget.EditText field, String text) {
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
