/*
 * Runs the self-test question against a demo IDH4 transponder that is connected before the screen
 * opens with auto extraction, so its answers arrive extracted and lock the question. The test goes
 * through a start, the countdown, a cancel, completion reported by the device side and by status
 * polls, reattaching the view, a start-failure broadcast and a disconnect, and checks the status
 * text and the self-test answers after each. startTest performs the three-step start and waits for
 * a start time, so each phase begins from a running test. The finally block disconnects the demo
 * so that the shared Xtractor instance is not left connected.
 */
package alpha.xtractorxm360.android.android.activities;

import static alpha.xtractorxm360.android.TestSupport.*;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.*;
import static org.junit.Assert.*;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.FileUtils;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.questionViews.SelfTestQuestionView;
import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.report.SortedAnswersCollection;
import alpha.xtractorxm360.android.android.xtractor.DemoTransponderSupport;
import alpha.xtractorxm360.android.android.xtractor.SelfTestStatusResult;
import alpha.xtractorxm360.android.android.xtractor.Xtractor;
import alpha.xtractorxm360.android.android.xtractor.Xtractor_;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 11 on the report screen: the self-test question with a demo IDH4 transponder (manual start, no device). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class ReportSelfTestTest {
  @org.junit.Rule public final org.junit.rules.TestRule app = freshApp();
  @Test public void selfTestStartsCountsDownCancelsCompletesAndDisconnects() throws Exception {
    // SelfTest is added as a required field next to FIELDS.
    profile(FIELDS + "SelfTest--->SelfTest--->Required\n", PROJECT, null);
    Xtractor x = Xtractor_.getInstance_(org.robolectric.RuntimeEnvironment.getApplication());
    SortedAnswersCollection demo = new SortedAnswersCollection();
    demo.putAnswer(new Answer("PSMakeModel", "IDH4 PS", true));
    demo.putAnswer(new Answer("BattA1VNoLoad", "12.8", true));
    DemoTransponderSupport.connect(x, "IDH4", demo);
    try {
      ReportScreenSupport r = open(null, true);
      assertEquals("IDH4 PS", r.answer("PSMakeModel")); // extracted from the demo transponder
      r.section(0, 1);
      Button start = r.activity.findViewById(R.id.btnSelfTestStart);
      TextView status = r.activity.findViewById(R.id.selfTestStatusView);
      assertTrue(start.isEnabled());
      RadioButton yes = r.activity.findViewById(R.id.radSelfTestPerformedYes);
      // The start button is enabled, but the Yes option stays disabled because the answers are
      // extracted.
      assertFalse(yes.isEnabled()); // extracted: the answer stays locked

      startTest(r, start);
      assertEquals(r.s(R.string.WaitingOnSelfTest), status.getText().toString());
      // Starting sets the status answer, SelfTest to YES, the executed flag to true and a start
      // time of two digits, two digits and two digits joined by colons.
      assertEquals("Remote Self Test", r.answer("SelfTestStatus"));
      assertEquals("YES", r.answer("SelfTest"));
      assertEquals(true, r.answer("SelfTestExecuted"));
      assertTrue(r.answer("SelfTestStartTime").toString().matches("\\d\\d:\\d\\d:\\d\\d"));
      // Two seconds on the main looper later the countdown reads 09:5 followed by one digit.
      Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      assertTrue(((TextView) r.activity.findViewById(R.id.selfTestCountDownTimer)).getText().toString().matches("09:5\\d"));

      ((Button) r.activity.findViewById(R.id.btnSelfTestCancel)).performClick();
      // Cancel clears SelfTest, leaves the start time empty, shows the canceled status, and an
      // aborted dialog then has to be confirmed.
      waitFor(() -> r.vm().getAnswer("SelfTest") == null);
      assertEquals("", java.util.Objects.toString(r.answer("SelfTestStartTime"), "")); // the cleared field writes ""
      assertEquals(r.s(R.string.SelfTestCanceled), status.getText().toString());
      press(DialogInterface.BUTTON_POSITIVE); // "aborted"

      startTest(r, start);
      // The voltage is written to the temp file before the test is stopped, and completion copies
      // 11.9 into BattA1VLoad as an extracted value.
      FileUtils.saveBatteryVoltageToTempFile(r.activity, "BattA1VLoad", 11.9f); // the reading the device side leaves
      x.stopXM31SelfTest(); // the device side reports the end of the test
      waitFor(() -> r.vm().getAnswer("SelfTestEndTime") != null);
      assertEquals(r.s(R.string.SelfTestCompleteTitle), status.getText().toString());
      assertTrue(((RadioButton) r.activity.findViewById(R.id.radSelfTestPerformedYes)).isChecked());
      assertEquals(11.9f, (Float) r.answer("BattA1VLoad"), 0.001);
      assertTrue(r.vm().getAnswer("BattA1VLoad").getIsExtracted());

      // the device's status poll reports the test complete, then (next test) off
      startTest(r, start);
      // A COMPLETE status sets the end time and checks Yes; stopSelfTest(false) resets the test
      // before the next start.
      DemoTransponderSupport.status(x, SelfTestStatusResult.EnumSelfTestStatus.COMPLETE);
      assertNotNull(r.answer("SelfTestEndTime"));
      assertTrue(yes.isChecked());
      x.stopSelfTest(false);
      startTest(r, start);
      // An OFF status while the test is running clears SelfTest and raises an aborted dialog.
      DemoTransponderSupport.status(x, SelfTestStatusResult.EnumSelfTestStatus.OFF);
      assertNull(r.vm().getAnswer("SelfTest"));
      press(DialogInterface.BUTTON_POSITIVE); // "aborted"
      x.stopSelfTest(false);

      // detached and attached again (a page swap), the view still takes the broadcasts
      android.view.View view = start;
      while (!(view instanceof SelfTestQuestionView)) view = (android.view.View) view.getParent();
      // Climbs from the button to its SelfTestQuestionView, removes it and re-adds it at the same
      // index; a start-failure broadcast posted afterwards must still update the status.
      android.view.ViewGroup parent = (android.view.ViewGroup) view.getParent();
      int index = parent.indexOfChild(view);
      parent.removeView(view);
      parent.addView(view, index);
      XTractorBroadcastManager_.getInstance_(r.activity).postSelfTestStartFailed();
      idle();
      assertEquals(r.s(R.string.SelfTestFailedToStart), status.getText().toString());

      startTest(r, start);
      // With the demo disconnected, the next battery read finds nothing, which clears SelfTest and
      // shows a connectivity error dialog.
      DemoTransponderSupport.disconnect(x);
      x.refreshBatteries(); // the next read finds no transponder
      waitFor(() -> r.vm().getAnswer("SelfTest") == null);
      assertEquals(r.s(R.string.SelfTestFailedTitle), status.getText().toString());
      assertEquals("Connectivity Error", title());
    } finally {
      DemoTransponderSupport.disconnect(x);
    }
  }

  /** Start, the duration dialog's Done, then the manual (IDH) confirmation. */
  static void startTest(ReportScreenSupport r, Button start) {
    // Start opens the duration dialog, Done confirms it, and then the manual start confirmation is
    // awaited, pressed, and followed by a wait for a start time.
    start.performClick();
    idle();
    press(DialogInterface.BUTTON_POSITIVE);
    waitFor(() -> dialog().isShowing() && r.s(R.string.StartSelfTestTitle).equals(title()));
    press(DialogInterface.BUTTON_POSITIVE);
    waitFor(() -> r.vm().getAnswer("SelfTestStartTime") != null);
  }
}
