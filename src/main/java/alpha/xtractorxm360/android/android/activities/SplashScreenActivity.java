/*
 * Runs the startup licence check: once the views are ready it opens a logger session, checks
 * Internet access and asks the activation manager for the current profile's status. Depending on
 * that status it loads the profile and moves on, asks the user for a product key, or shows a
 * failure message and closes. Every step reports progress through updateProgressDialog, which
 * writes to one shared progress layout (title, message and visibility). Key entry repeats: a
 * rejected or failed key leads back to promptUserForKey until a key activates or the user cancels.
 * Which of these methods run on a worker thread and which on the UI thread is decided by the
 * subclass that overrides them.
 */
package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.activation.ActivationManager;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.common.UserProfile;
import alpha.xtractorxm360.android.android.controls.MaskedWatcher;
import alpha.xtractorxm360.android.android.services.XTractor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SplashScreenActivity extends XTBaseActivity {

    /**
     * The views and managers are assigned from outside this class before onAfterViews runs; the
     * views stay null until a layout has been set.
     */
    ProgressBar progressBar;

    LinearLayout progressLayout;

    TextView progressTitle;

    TextView progressMessage;

    ActivationManager activationManager;

    ProfileManager profileManager;

    /**
     * Kept so onStop can dismiss the key prompt; each promptUserForKey call replaces it with the
     * newest dialog.
     */
    private AlertDialog splashScreenAlert = null;
    private AlertDialog noInternetAlert = null;

    @Override
    protected void onAfterViews() {

        logger.openSession(getIntent());

        run();
    }

    /**
     * Entry point of the check. The Internet result is stored on the application, and
     * checkExistingKey reads it back through AlphaApplication_.getInstance(). An exception thrown
     * before checkExistingKey returns falls back to the key prompt and reports a registration
     * failure.
     */
    void run() {

        try {

            updateProgressDialog("Checking Internet connections...", "Loading...", false, 10);

            application.checkInternetAvailability();

            // The message is only shown and the check carries on; checkExistingKey decides what a
            // missing connection means.
            if (!application.isInternetAvailable) {

                updateProgressDialog("No Internet connections...", "Loading...", false, 10);
            }

            checkExistingKey();
        }
        catch (Exception ex) {

            promptUserForKey();

            exceptionManager.handleError(this, String.format("%s %s.", getString(R.string.RegistrationFailed1),
                getString(R.string.app_name)), ex);
        }
    }

    void updateProgressDialog(final String message, final String title, final boolean hide, final int time) {

        // Returns without touching any view once the activity is finishing, so late background
        // callbacks do not write to a closing screen.
        if (isFinishing()) {

            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        progressTitle.setText(title);
        progressMessage.setText(message);

        // The layout is made visible above, and hide then turns it off. For example,
        // showDelayedMessage calls this with hide false, sleeps, and calls it again with hide true
        // to clear the text.
        if (hide) {

            progressLayout.setVisibility(View.GONE);
        }
        else {

            progressLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shown only when no key is activated and there is no connection. The dialog is not
     * cancelable, so its single OK button is the way out; it finishes the activity and ends the
     * process with System.exit(0).
     */
    void promptUserNoInternet() {

        LinearLayout layout = new LinearLayout(this);
        layout.setFocusableInTouchMode(true);
        layout.setFocusable(true);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        noInternetAlert = new AlertDialog.Builder(this)
            .setTitle(R.string.LicenseChangedTitle)
            .setView(layout)
            .setCancelable(false)
            .setMessage(String.format("%s %s %s",
                "Error.",
                "You must have an Internet connection to register this software for the first time.",
                "The program will now exit.")).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    finish();

                    System.exit(0);
                }
            }).create();
        noInternetAlert.show();
    }

    /**
     * Builds a non-cancelable dialog with one masked text field whose pattern, seven groups of
     * four separated by hyphens, matches the hint. OK hands the field's text to checkKey. Cancel
     * builds a registration-failed message and passes it to promptExit.
     */
    void promptUserForKey() {

        LinearLayout layout = new LinearLayout(this);
        layout.setFocusableInTouchMode(true);
        layout.setFocusable(true);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final EditText prodKeyText = new EditText(this);
        prodKeyText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        prodKeyText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        prodKeyText.setHint("####-####-####-####-####-####-####");
        prodKeyText.addTextChangedListener(new MaskedWatcher("AAAA-AAAA-AAAA-AAAA-AAAA-AAAA-AAAA"));
        layout.addView(prodKeyText);

        splashScreenAlert = new AlertDialog.Builder(this)
            .setTitle(R.string.LicenseChangedTitle)
            .setView(layout)
            .setCancelable(false)
            .setMessage(String.format("%s %s. %s",
                getString(R.string.EnterRegistrationKey1),
                getString(R.string.app_name),
                getString(R.string.EnterRegistrationKey2))).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String message = String.format("%s %s. %s %s",
                        getString(R.string.RegistrationFailed1), getString(R.string.app_name), getString(R.string.app_name),
                        getString(R.string.RegistrationFailed2));

                    promptExit(message);
                }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    checkKey(prodKeyText.getText().toString());
                }
            }).create();

        splashScreenAlert.show();
    }

    /**
     * Leaves the failure message on screen for 3000 ms and then finishes. The sleep blocks
     * whichever thread calls this method, and the subclass runs it on a background task. An
     * interrupt only cuts the wait short.
     */
    void promptExit(String message) {

        updateProgressDialog(message, getString(R.string.RegistrationFailedTitle), false, 10);

        try {

            Thread.sleep(3000);
        }
        catch (InterruptedException e) {

            e.printStackTrace();
        }

        finish();
    }

    /**
     * Shows the message, sleeps for time milliseconds and then hides the progress layout; for
     * example, a time of 2000 keeps the text up for two seconds. Like promptExit, it blocks the
     * calling thread for the whole wait.
     */
    void showDelayedMessage(String message, String title, int time) {

        updateProgressDialog(message, title, false, time);

        try {

            Thread.sleep(time);
        }
        catch (InterruptedException e) {

            e.printStackTrace();
        }

        updateProgressDialog(message, title, true, time);
    }

    /**
     * Activates the current profile with the entered key and branches on the returned status.
     * Activated loads the profile and navigates on; Revoked shows a message and exits;
     * NotActivated shows an error dialog whose OK reopens the key prompt.
     */
    void checkKey(String prodKey) {

        try {

            ActivationManager.ActivationStatus status = activationManager.activateProfile(profileManager.getCurrentProfile(), prodKey);

            if (status == ActivationManager.ActivationStatus.Activated) {

                updateProgressDialog("Loading profile...", "Loading...", false, 10);

                profileManager.load();

                // In the subclass this call returns at once, so navigation does not wait out the
                // two seconds.
                showDelayedMessage("Successfully Activated", "Activated", 2000);

                navigateToNextActivity();

                return;
            }
            else if (status == ActivationManager.ActivationStatus.Revoked) {

                String message = String.format("%s. %s %s, %s", getString(R.string.IsGenuineFailTitle),
                    getString(R.string.RegistrationFailed1), getString(R.string.app_name), getString(R.string.RegistrationFailed2));

                promptExit(message);

                return;
            }
            else if (status == ActivationManager.ActivationStatus.NotActivated) {

                showDialog("Invalid Activation Key", getString(R.string.activation_key_error));

                return;
            }
        }
        catch (Exception ex) {

            logger.e("checkKey exception: " + ex.getMessage(), ex);
        }

        // Reached only when no branch returned, that is for an unlisted status or an exception
        // that was caught and logged.
        showDelayedMessage("Failed to activate key", "Loading...", 2000);

        promptUserForKey();
    }

    /**
     * Its OK button sends the user back to promptUserForKey to try another key.
     */
    void showDialog(String title, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                promptUserForKey();
            }
        });
        builder.create().show();
    }

    /**
     * Asks for the stored profile's status without a new key. NotActivated prompts for a key when
     * the earlier connection check passed, and otherwise shows the exit dialog. Revoked exits with
     * a message. Every other status, including Cached and Activated, goes on to load the profile.
     */
    protected void checkExistingKey() {

        try {

            updateProgressDialog("Checking licenses...", "Loading...", false, 10);

            UserProfile profile = profileManager.getCurrentProfile();
            ActivationManager.ActivationStatus status = activationManager.isProfileActivated(profile);

            if (status == ActivationManager.ActivationStatus.NotActivated) {

                if (AlphaApplication_.getInstance().isInternetAvailable) {

                    promptUserForKey();
                }
                else {

                    promptUserNoInternet();
                }
            }
            else if (status == ActivationManager.ActivationStatus.Revoked) {

                String message = String.format("%s. %s %s, %s", getString(R.string.IsGenuineFailTitle),
                    getString(R.string.RegistrationFailed1), getString(R.string.app_name), getString(R.string.RegistrationFailed2));

                promptExit(message);
            }
            else {

                if (status == ActivationManager.ActivationStatus.Cached) {

                    updateProgressDialog("Found local activation.", "Loading...", false, 10);
                }
                else if (status == ActivationManager.ActivationStatus.Activated) {

                    updateProgressDialog("License verified", "Loading...", false, 10);
                }

                updateProgressDialog("Loading profile...", "Loading...", false, 10);

                // A profile without an email gets one from the XTractor service, looked up with
                // getPkey(), before load() runs.
                if (profile.getEmail() == null) {

                    XTractor service = new XTractor();
                    profile.setEmail(service.GetUserEmail(false, profile.getPkey()));
                }

                profileManager.load();

                navigateToNextActivity();
            }
        }
        catch (Exception e) {

            // Any failure, including one from the email lookup or from load, falls back to asking
            // for a key.
            promptUserForKey();
        }
    }

    /**
     * Picks the next screen from the loaded profile: site selection when a project is assigned,
     * the dashboard otherwise. finish() takes the splash screen off the back stack, so Back does
     * not return to it.
     */
    protected void navigateToNextActivity() {

        if (profileManager.getCurrentProfile().isProjectAssigned()) {

            startActivity(SelectSiteActivity_.intent(getApplicationContext()).get());
        }
        else {

            startActivity(DashboardActivity_.intent(getApplicationContext()).get());
        }

        finish();
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Dismisses the key prompt if one was ever created, so it is not left attached to a
        // stopped activity.
        if (splashScreenAlert != null) {

            splashScreenAlert.dismiss();
        }
    }
}
