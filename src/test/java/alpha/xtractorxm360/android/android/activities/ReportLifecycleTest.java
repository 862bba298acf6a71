package alpha.xtractorxm360.android.android.activities;

import static alpha.xtractorxm360.android.TestSupport.*;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.*;
import static org.junit.Assert.*;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.report.Report;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import com.activeandroid.query.Select;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12's part on the report screen: autosave when sent to the background, restore, reopen by id, cancel and back. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class ReportLifecycleTest {
  @org.junit.Rule public final org.junit.rules.TestRule app = freshApp();
  @Test public void backgroundAutosavesRestoresAndBackAsksBeforeDeleting() throws Exception {
    profile(null, PROJECT, null);
    ReportScreenSupport r = open(null);
    r.section(7, 0);
    EditText notes = r.field(EditText.class, r.s(R.string.AddressNotes_label));
    notes.requestFocus();
    notes.setText("dog on site"); // still focused: the view model holds the unsaved field
    new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(r.vm()); // as a fragment argument

    Bundle state = r.background(); // the saved state parcels, with the view model in the fragment's arguments
    Long id = r.vm().getModel().getId();
    Report row = new Select().from(Report.class).where("Id=?", id).executeSingle();
    row.loadAnswers();
    assertEquals("TEMPORARY", row.getAnswer("saveStatus").getValue().toString());
    assertEquals("DOG ON SITE", row.getAnswer("AddressNotes").getValue());
    r.controller.restart().start().resume(); // and back
    idle();
    assertEquals("DOG ON SITE", r.field(EditText.class, r.s(R.string.AddressNotes_label)).getText().toString());

    // the process was dropped: the screen comes back from the parcelled state
    r.controller.destroy();
    ReportActivity_ again = Robolectric.buildActivity(ReportActivity_.class, r.activity.getIntent()).setup(state).get();
    waitFor(() -> again.reportViewModel.getModel().getId() != null);
    assertEquals("DOG ON SITE", again.reportViewModel.getAnswer("AddressNotes").getValue());

    // an existing report opened by its id shows its answers
    ReportScreenSupport byId = open(id);
    byId.section(7, 0);
    assertEquals("DOG ON SITE", byId.field(EditText.class, byId.s(R.string.AddressNotes_label)).getText().toString());

    byId.activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.cancel_report));
    press(DialogInterface.BUTTON_NEGATIVE); // stay
    assertFalse(byId.activity.isFinishing());
    byId.activity.onBackPressed();
    press(DialogInterface.BUTTON_POSITIVE); // close without saving: the draft goes
    assertTrue(byId.activity.isFinishing());
    assertNull(new Select().from(Report.class).where("Id=?", id).executeSingle());
  }
}
