/*
 * Runs SplashScreenActivity_ with the network flag set for each test and follows the dialogs it
 * raises: the activation prompt, the invalid-key message and the offline exit message. With a
 * stored activated profile, the splash finishes and starts the dashboard, or the site list once a
 * project id is saved. Dialogs appear from background work, so each step waits for the next dialog
 * instead of reading it at once. The last test checks MaskedWatcher on its own.
 */
package alpha.xtractorxm360.android.android.activities;

import static alpha.xtractorxm360.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.WebServiceRule;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.UserProfile;
import alpha.xtractorxm360.android.android.controls.MaskedWatcher;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the splash screen's network check and licence gate against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SplashScreenTest {
  @Rule public WebServiceRule ws = new WebServiceRule();

  /**
   * Waits until the latest dialog is a different one from previous and is showing, then returns
   * it; passing null accepts the first dialog. The comparison is needed because the old dialog
   * stays the latest until the new one appears.
   */
  private static AlertDialog nextDialog(AlertDialog previous) {
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
        && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test public void refusedKeyIsInvalidThenPromptedAgainAndCancelCloses() throws Exception {
    TestSupport.network(true);
    SplashScreenActivity_ splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();

    AlertDialog prompt = nextDialog(null);
    assertEquals("Product Activation", shadowOf(prompt).getTitle());
    // The key field is the first child of the prompt's custom layout.
    EditText key = (EditText) ((LinearLayout) shadowOf(prompt).getView()).getChildAt(0);
    key.setText("TECH0001AAAABBBBCCCCDDDDEEEE");
    // After MaskedWatcher reshapes the typed text, the field must hold exactly WebServiceRule.KEY.
    assertEquals(WebServiceRule.KEY, key.getText().toString());
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    AlertDialog invalid = nextDialog(prompt);
    assertEquals("Invalid Activation Key", shadowOf(invalid).getTitle());
    invalid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // OK on the invalid message brings the prompt back, and no key has been saved to the profile.
    AlertDialog again = nextDialog(invalid);
    assertEquals("Product Activation", shadowOf(again).getTitle());
    assertNull(AlphaApplication_.getInstance().getProfileManager().getCurrentProfile().getPkey());

    // Cancel ends registration: the splash finishes and shows the failure text in its progress
    // views.
    again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    waitFor(splash::isFinishing);
    assertEquals("Registration Failed", ((TextView) splash.findViewById(R.id.progressTitle)).getText().toString());
    assertEquals("Registration failed for Field Report. Field Report will now close.",
        ((TextView) splash.findViewById(R.id.progressMessage)).getText().toString());
  }

  @Test public void offlineWithoutActivationGivesTheExitDialog() throws Exception {
    TestSupport.network(false);
    // With no connection and no stored activation, the only outcome is the exit message.
    Robolectric.buildActivity(SplashScreenActivity_.class).setup();
    AlertDialog exit = nextDialog(null);
    assertEquals("Error. You must have an Internet connection to register this software for the first time. "
        + "The program will now exit.", shadowOf(exit).getMessage().toString());
  }

  @Test public void cachedActivationLoadsTheProfileAndGoesToSelectSiteOrDashboard() throws Exception {
    TestSupport.network(false);
    // The stored activation lets the splash go on with the network off.
    UserProfile profile = TestSupport.storeActivatedProfile(WebServiceRule.KEY);

    SplashScreenActivity_ splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
    waitFor(splash::isFinishing);
    // Without a project id, the splash goes straight to the dashboard.
    assertEquals(DashboardActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertEquals("tech.one@example.com", profile.getEmail());
    assertTrue(profile.fieldsMap.get("battType").isRequired()); // the asset fields.txt: nothing was downloaded

    // saveCommit stores the project id before the second splash reads the profile, and that
    // changes its target to the site list.
    profile.setProjectId("NE-2024-PS");
    profile.saveCommit();
    splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
    waitFor(splash::isFinishing);
    assertEquals(SelectSiteActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * Under the mask AAAA-AAAA-AAAA, letters and digits are kept, spaces, dots and misplaced dashes
   * are dropped, a dash is inserted once a group of four is followed by more text, and anything
   * past the mask's length is cut.
   */
  @Test public void maskedWatcherShapesTheKey() {
    EditText key = new EditText(RuntimeEnvironment.getApplication());
    key.addTextChangedListener(new MaskedWatcher("AAAA-AAAA-AAAA"));
    key.setText("ab");
    assertEquals("ab", key.getText().toString());
    key.setText("abcd");
    assertEquals("abcd", key.getText().toString());
    key.setText("ab-c d.e1");
    assertEquals("abcd-e1", key.getText().toString());
    key.setText("abcd-efgh-ijkl-mnop");
    assertEquals("abcd-efgh-ijkl", key.getText().toString());
    key.getText().delete(4, 5);
    assertEquals("abcd-efgh-ijkl", key.getText().toString()); // a deleted dash comes back
    key.getText().delete(13, 14);
    assertEquals("abcd-efgh-ijk", key.getText().toString());
  }
}
