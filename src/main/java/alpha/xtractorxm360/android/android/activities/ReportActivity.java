/*
 * Drives the screen that creates or edits one report, with a section list and a details fragment
 * for the selected section. A new report is seeded from the profile's current site and then run
 * through the xtractor on a background task, while an existing one is loaded by id. Local
 * broadcasts feed extraction completion, GPS refreshes and question changes back into the shared
 * ReportViewModel. A SiteID answer is checked against the current profile's sites and, once
 * confirmed, the site's address and utility fields are copied into answers. Saving checks the
 * required answers and, before API 29, storage permission, then saves and returns the report id to
 * the caller. Closing without saving cancels extraction and deletes a report that is not
 * permanent, and the report id, selected section and progress title are carried across recreation
 * in the instance state.
 */
package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.FileUtils;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XMReportFactory;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.configuration.Site;
import alpha.xtractorxm360.android.android.connectivitymanager.ConnectivityReceiver;
import alpha.xtractorxm360.android.android.fragments.SectionDetailsFragment;
import alpha.xtractorxm360.android.android.fragments.SectionDetailsFragment_;
import alpha.xtractorxm360.android.android.fragments.SectionListFragment;
import alpha.xtractorxm360.android.android.questionViews.QuestionView;
import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.report.Section;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.SectionListItemView;
import alpha.xtractorxm360.android.android.xtractor.Xtractor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Registers itself as Observer of its ReportViewModel, both in onAfterInject and in onCreate, but
 * update ignores every notification.
 */
public class ReportActivity extends XTBaseFragmentActivity implements Observer {
    /**
     * Request code that binds onResult to camera capture results; any other request code never
     * reaches that method.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final String SERIALIZATION_ID = "REPORT_ACTIVITY_CLASS";
    public static final String TEST_USER = "test-user";

    /**
     * Null means a new report is being created. It is set again from the view model after saves,
     * so a recreated activity loads the stored report instead of creating another one.
     */
    @InstanceState
    Long reportId;

    @Bean
    FileUtils fileUtils;

    @Bean
    ReportValidator reportValidator;
    @Bean
    ProfileManager profileManager;
    @Bean
    XTractorBroadcastManager xTractorBroadcastManager;
    @Bean
    Xtractor xtractor;
    @Bean
    XMReportFactory reportFactory;

    @SystemService
    InputMethodManager inputMethodManager;

    SectionListFragment fragSectionList;

    @ViewById(R.id.ll_progress)
    LinearLayout progressLayout;

    @ViewById(R.id.txt_progressMessage)
    TextView progressMessage;

    @ViewById(R.id.txt_progressTitle)
    TextView progressTitle;

    /**
     * Holds the most recently shown dialog so onStop can dismiss it; each new dialog overwrites
     * the reference.
     */
    private transient AlertDialog alert = null;

    ReportViewModel reportViewModel;
    boolean hasGenerator;
    /**
     * Decides whether loading a new report runs a full extraction, and whether EXTRACTION_COMPLETE
     * changes the progress title and adjusts the battery probe answer.
     */
    boolean autoExtract;


    /**
     * Title restored from the saved state; onPrepareOptionsMenu applies it once and then sets this
     * back to null.
     */
    CharSequence mExtractProgressSavedTitle;

    /**
     * Both items stay null until onCreateOptionsMenu runs, which is why updateProgressTitle and
     * the receiver check them before use.
     */
    MenuItem miExtractProgress;
    MenuItem miSaveAndCloseItem;

    private transient String TAG;

    /* Broadcast receiver for question changes, extraction completion and GPS refreshes */
    private transient BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        /* Anything in this method will run on the UI thread so don't execute long-running operations here */

        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("question_name");
            Answer answer = reportViewModel.getAnswer(name);

            // While the xtractor is extracting, question changes are ignored, so SiteID values
            // filled in by extraction raise no verification dialog.
            if (!xtractor.isExtracting() && intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.QUESTION_CHANGED)) {
                /* If the site id was answered, verify it against the profile's sites */
                if ((answer != null && answer.getValue() != null && !answer.getValue().toString().isEmpty()) &&
                        name != null && name.equalsIgnoreCase("SiteID")) {
                    checkSiteId();
                }
            } else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.EXTRACTION_COMPLETE)) {
                // The save item is re-enabled here for every report, since onCreateOptionsMenu
                // disables it while any extraction (manual reports too) is running.
                if (autoExtract) {
                    updateProgressTitle(R.string.FinishedXtraction);
                    // Adjust the battery temp probe answer once extraction is done
                    reportViewModel.setBatteryTempProbeAfterExtraction();
                }
                if(miSaveAndCloseItem != null){
                    miSaveAndCloseItem.setEnabled(true);
                }
            } else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.REFRESH_GPS_COORDINATES)) {
                // The xtractor writes the refreshed location details straight into the view model.
                xtractor.fillSiteLocationDetails(reportViewModel);
            }

        }
    };

    /* Helper functions for handling address and SITE ID */
    void setSiteIdError(boolean error) {
        // Marks the SiteID answer and broadcasts its status so other views can show the error
        // state; does nothing when the report has no SiteID answer.
        Answer siteAnswer = reportViewModel.getAnswer("SiteID");

        if (siteAnswer != null)  {
            siteAnswer.setError(error);
            xTractorBroadcastManager.postSiteIdStatusUpdated("SiteID", error);
        }
    }

    void checkSiteId() {
        // Skipped while finishing, because a dialog would be built on an activity that is closing.
        if (isFinishing())
            return;
        Answer siteAnswer = reportViewModel.getAnswer("SiteID");

        if (siteAnswer != null && siteAnswer.getValue() != null) {
            // Trims the stored value before lookup, so " 1234 " is written back as "1234" and the
            // lookup uses the trimmed key.
            siteAnswer.setValue(siteAnswer.getValue().toString().trim());
            Site foundSite = null;
            // Sites are looked up by the SiteID text; a profile with no sites map is handled the
            // same as an unknown id.
            if(profileManager.getCurrentProfile().sites != null ) {
                foundSite = profileManager.getCurrentProfile().sites.get(siteAnswer.getValue().toString());
            }
            // Unknown site: Cancel flags the SiteID answer as an error, while Continue Anyway
            // leaves every answer as it is.
            if (foundSite == null) {
                alert = new AlertDialog.Builder(this)
                    .setTitle(R.string.NoProjectDataForSiteIDTitle)
                    .setMessage(R.string.NoProjectDataForSiteID)
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setSiteIdError(true);
                        }
                    })
                    .setCancelable(false)
                    .setPositiveButton(R.string.ContinueAnyway, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            } else {

                String msg = String.format("%s %s", getResources().getString(R.string.VerifyAddress),
                        foundSite.getStreet());
                // Find the site where the site id matches this one.  If the site id is not found
                // display a warning.  If it is found verify all the data is correct.  If not,
                // give the user a chance to edit the values in case of a mis-configured database.
                final Site site = foundSite;
                // Known site: the user confirms the street. Wrong Site ID flags the answer, while
                // the other two buttons copy the site's fields.
                alert = new AlertDialog.Builder(this)
                    .setTitle(R.string.VerifyAddressTitle)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(R.string.WrongSiteID, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setSiteIdError(true);
                        }
                    })
                    .setNeutralButton(R.string.Incorrect, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both Incorrect and Correct copy the site data and clear the error;
                            // setSiteId is false, so the SiteID the user typed stays as entered.
                            setSiteInfo(site, false, false);
                        }
                    })
                    .setPositiveButton(R.string.Correct, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setSiteInfo(site, true, false);
                        }
                    })
                    .show();
            }
        }
    }

    /**
     * Copies one Site into the address and utility answers. The setSiteId flag also overwrites
     * SiteID, which initialize uses when seeding a new report from the profile's current site.
     */
    void setSiteInfo(Site site, boolean valid, boolean setSiteId) {
        // Clears first so any field the site leaves null does not keep a value from a previously
        // verified site.
        clearSiteInfo();
        /* At creation time use the site ID verbatim but when verifying the address keep the site ID synced with the same value that was looked up */
        if (setSiteId) {
            // SiteID goes through the four-argument overload, with the site's isValidated flag as
            // the third argument and false as the fourth.
            reportViewModel.setAnswer("SiteID", site.siteId, site.isValidated, false);
        }

        // Every field passes isValidated && !isOverridden: a validated site that is not overridden
        // gives true, while an overridden or unvalidated site gives false.
        reportViewModel.setAnswer("Street", site.getStreet(),
                site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("AddressNotes", site.getAddressNotes(),
                site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("City", site.city, site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("StateOrProvince", site.stateOrProvince,
                site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("Zip", site.zip, site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("System", site.system, site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("Hub", site.hub, site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("PWRMeter", site.pwrMeter, site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("UtilityAccountNumber", site.utilityAccountNumber,
                site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("UtilityMeterNumber", site.utilityMeterNumber,
                site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("PoleNum", site.poleNum, site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("TransformerNumber", site.transformerNumber,
                site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("TicketNum", site.ticketNum, site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("PSMapNum", site.psMapNum, site.isValidated && !site.isOverridden);
        reportViewModel.setAnswer("Node", site.node, site.isValidated && !site.isOverridden);

        // The site was matched, so any earlier SiteID error is cleared.
        setSiteIdError(false);
    }

    /**
     * Resets all fifteen site-derived answers to null with the flag false, and clears the SiteID
     * error, so the next site starts from empty fields.
     */
    void clearSiteInfo() {

        reportViewModel.setAnswer("Street", null, false);
        reportViewModel.setAnswer("AddressNotes", null, false);
        reportViewModel.setAnswer("City", null, false);
        reportViewModel.setAnswer("StateOrProvince", null, false);
        reportViewModel.setAnswer("Zip", null, false);
        reportViewModel.setAnswer("System", null, false);
        reportViewModel.setAnswer("Hub", null, false);
        reportViewModel.setAnswer("PWRMeter", null, false);
        reportViewModel.setAnswer("UtilityAccountNumber", null, false);
        reportViewModel.setAnswer("UtilityMeterNumber", null, false);
        reportViewModel.setAnswer("PoleNum", null, false);
        reportViewModel.setAnswer("TransformerNumber", null, false);
        reportViewModel.setAnswer("TicketNum", null, false);
        reportViewModel.setAnswer("PSMapNum", null, false);
        reportViewModel.setAnswer("Node", null, false);
        setSiteIdError(false);

    }

    @AfterInject
    @Override
    protected void onAfterInject() {
        // Fallback so validation still works if injection left the field null.
        if(reportValidator == null)
            reportValidator = new ReportValidator();

        // Keeps a view model that already exists, so it is not replaced and the activity is not
        // added as its observer twice.
        if (reportViewModel == null) {
            reportViewModel = new ReportViewModel(this);
            reportViewModel.addObserver(this);
        }

        // Only completion and GPS refresh are registered here; QUESTION_CHANGED is added in
        // loadReportDetails once extraction has returned.
        LocalBroadcastManager.getInstance(ReportActivity.this).
                registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.EXTRACTION_COMPLETE));

        LocalBroadcastManager.getInstance(ReportActivity.this).
                registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.REFRESH_GPS_COORDINATES));
    }

    /**
     * A single unregister covers all three actions, because they share the one receiver instance.
     */
    @Override
    protected void onDestroy() {
        /* Unregister it so the broadcast receiver does not call when it is not executing */
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }


    /**
     * Runs on the UI thread and either loads the report by id or creates a new one, then attaches
     * it to the section list and picks the first section.
     */
    @UiThread
    void initialize() {
        try {

            if (reportId != null) {

                logger.d(String.format(getString(R.string.EditingReport), reportId));
                // Existing report: loaded by id without extraction, and loadReportDetails is not
                // called on this path.
                reportViewModel.load(reportId);
                if (reportViewModel == null)
                    exceptionManager.handleError(this, String.format("%s report. %s", getString(R.string.ErrorBrowsingToFile), getString(R.string.CannotEdit)), null);


            } else {

                // New report: created empty and filled with the current site before extraction
                // starts.
                reportViewModel.createNew();
                Site currentSite = profileManager.getCurrentSite();
                if (currentSite != null ) {
                    // Passing true for setSiteId also writes the site's id into the SiteID answer.
                    setSiteInfo(currentSite, true, true);
                }

                // Annotated @Background, so this returns at once and extraction continues off the
                // UI thread.
                loadReportDetails(autoExtract);

            }

            if (reportViewModel != null) {

                /* Set the report layout if not yet set */
                if (fragSectionList.isReportViewModelNull())
                    fragSectionList.setReport(reportViewModel);

                // After a restore, the selection is left to onRestoreInstanceState rather than
                // reset here to the first section.
                if(!FileUtils.getAppRestored(this.getApplicationContext())) {
                    /* Select the first folder */
                    Report report = reportViewModel.getModel();
                    // Requires the report to have at least one section; an empty list throws and
                    // is reported by the catch below.
                    Section section = report.getSections().get(0);
                    setSectionSelected(section, true);
                }

            } else {
                exceptionManager.handleError(this, String.format("%s report. %s", getString(R.string.ErrorBrowsingToFile), getString(R.string.CannotEdit)), null);
            }

        /* If the xtractor is still busy, update the progress message */
            if (xtractor.isExtracting()) {
                // Covers an extraction that is still running from before, so the menu reflects it.
                updateProgressTitle(R.string.Xtracting);
            }
        } catch (Exception ex) {
            // Any failure during setup is reported through exceptionManager rather than left to
            // crash the activity.
            exceptionManager.handleError(this, getString(R.string.CouldNotInitializeTitle), ex);
        }
    }

    @AfterViews
    void onAfterView() {
        initialize();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
    }



    /**
     * The task id lets closeWithoutSaving cancel this work through
     * BackgroundExecutor.cancelAll("task_loaddetails", true).
     */
    @Background(id = "task_loaddetails")
    void loadReportDetails(boolean extract) {
        try {
            if (reportViewModel == null)
                return;

            if (extract)
                updateProgressTitle(R.string.Xtracting);
            // Records on the model whether this report went through extraction, using the same
            // flag passed to the xtractor.
            reportViewModel.setIsExtracted(extract);

            // Runs on this background thread until the xtractor returns; the receiver handles
            // EXTRACTION_COMPLETE when it arrives.
            xtractor.extract(reportViewModel, extract);

            // Registering after extraction means question changes raised while it ran never reach
            // the receiver.
            LocalBroadcastManager.getInstance(this).
                    registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.QUESTION_CHANGED));


        } catch (Exception ex) {
            // The progress title shows failure only when an extraction was requested; the error is
            // reported either way.
            if (extract) {
                updateProgressTitle(R.string.ExtractionFailed);
            }
            exceptionManager.handleError(this, ex.getMessage(), ex);

        }
    }

    /**
     * Marshals to the UI thread because callers include the background load task and the broadcast
     * receiver.
     */
    @UiThread
    void updateProgressTitle(int resId) {
        if(miExtractProgress != null){
        miExtractProgress.setTitle(resId);
        }
    }

    /**
     * Shows the section's details and moves the list highlight, but only when the selection
     * actually changed.
     */
    @UiThread
    void syncSection(Section section) {
        boolean selectionChanged = setSectionSelected(section, false);

        if (selectionChanged) {
            fragSectionList.setSectionSelected(section);
        }
    }

    /**
     * Checks the required answers and permissions, then saves, returns the id to the caller and
     * closes. Every exit path, including the early returns, hides the progress panel in the
     * finally block.
     */
    public void saveReport() {
        try {
            // Pushes a pending text edit into the model first, so validation and the checks below
            // see the latest value.
            if (reportViewModel.hasUnsavedModelData())
                saveUnsavedReportData();

            reportViewModel.validate();
            String msg;

            // Check to make sure if a SITE ID answer is provided.
            Answer siteIdAnswer = reportViewModel.getAnswer("SiteID");

            // Check to make sure if a MSO name answer is provided.
            Answer msoAnswer = reportViewModel.getAnswer("MSOName");

            // Check to make sure if a state or province answer is provided.
            Answer stateOrProvinceAnswer = reportViewModel.getAnswer("StateOrProvince");

            // Check to make sure if a PWR meter answer is provided.
            Answer pwrMeterAnswer = reportViewModel.getAnswer("PWRMeter");

            // Check to make sure if a Utility Account Number answer is provided.
            Answer utilityAccountNumberAnswer = reportViewModel.getAnswer("UtilityAccountNumber");

            // Fetched before the checks so either error dialog can take the user to the section
            // that holds SiteID and MSOName.
            final Section siteIdMsoSection = fragSectionList.getSection(7); // siteid mso section
            // Both SiteID and MSOName must be present and answered; a missing answer counts the
            // same as an unanswered one.
            if (siteIdAnswer == null || !siteIdAnswer.isAnswered() ||
                    msoAnswer == null || !msoAnswer.isAnswered()) {

                msg = getResources().getString(R.string.UnableToSaveReportSiteIDMSO);

                alert = new AlertDialog.Builder(this)
                    .setTitle(R.string.UnableToSaveReportTitle)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            syncSection(siteIdMsoSection);
                        }
                    })
                    .show();

                return;
            }
            // StateOrProvince is checked separately and gets its own message, built from the
            // StateProvince and Required strings.
            if (stateOrProvinceAnswer == null || !stateOrProvinceAnswer.isAnswered()) {
                msg = String.format("%s %s",
                        getResources().getString(R.string.StateProvince),
                        getResources().getString(R.string.Required));
                alert = new AlertDialog.Builder(this)
                    .setTitle(R.string.UnableToSaveReportTitle)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            syncSection(siteIdMsoSection);
                        }
                    })
                    .show();

                return;
            }
            // The progress panel is shown here, and the finally block below hides it again.
            updateProgressDialog(getResources().getString(R.string.Saving), getResources().getString(R.string.Saving), false, 10);
            // Before API 29 the report is not saved without storage permission; the positive
            // button opens this app's system settings page. From API 29 the PDF goes to the app's
            // own external files folder, which needs no permission (and it is never granted).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

              alert = new AlertDialog.Builder(this)
                  .setTitle("Permissions Alert")
                  .setMessage("To save PMC reports you have to allow storage permissions in Device Settings by navigating to Setting > App > AlphaXM360 > Permissions > Storage > Allow")
                  .setCancelable(false)
                  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                          // Cancel leaves the report open and unsaved.
                          return;
                      }
                  })
                  .setPositiveButton("X-Tractor Permissions", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {


                           // Opens this app's page in system settings as a separate task, where
                           // the user can grant the permission.
                           Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          Uri uri = Uri.fromParts("package", getPackageName(), null);
                          intent.setData(uri);
                          startActivity(intent);

                      }
                  })
                  .show();

              } else {
                // Check for network connectivity before saving
                checkConnection();
                // Queued on the "task_savereport" background thread, so the lines after it run
                // without waiting for the save to finish.
                saveViewModel(false);
                // The saved report's id is handed back to the caller through the "viewmodelid"
                // extra, with result code RESULT_FIRST_USER.
                reportId = reportViewModel.getModel().getId();
                Intent intent = getIntent();
                intent.putExtra("viewmodelid", reportId);
                setResult(Activity.RESULT_FIRST_USER, intent);
                FileUtils.cleanTemporaryFiles(application.getApplicationContext());
                Toast.makeText(getApplicationContext(), "PMC report has been saved successfully", Toast.LENGTH_SHORT).show();
                // The activity finishes, and then listeners are told about the updated report.
                finish();
                xTractorBroadcastManager.postReportUpdated(reportViewModel);

              }

        } catch (Exception ex) {
            exceptionManager.handleError(this, getString(R.string.UnableToSaveReportTitle), ex);
        } finally{
            // Hides the panel; the empty strings clear its text as well.
            updateProgressDialog("", "", true, 10);
        }
    }

        /**
         * Only shows a toast when offline; it never stops the save.
         */
        private void checkConnection() {
            boolean isConnected =ConnectivityReceiver.isNetworkAvailable();
            networkState(isConnected);
      }

    private void networkState(boolean isConnected) {

        if (isConnected) {
            Log.d(TAG, "Good! Connected to Internet");

        } else {
            Toast.makeText(this, "Sorry! Not connected to internet", Toast.LENGTH_SHORT).show();
        }
        }

      /**
       * Called with true from onSaveInstanceState and false from saveReport. Failures go to
       * exceptionManager and are not thrown back to the caller.
       */
      @Background(id = "task_savereport")
    void saveViewModel(boolean autosave) {
        try {
            reportViewModel.save(autosave);
        } catch (Exception ex) {
            exceptionManager.handleError(this, getString(R.string.UnableToSaveReportTitle), ex);
        }
    }

    /**
     * Sets the text first, then the final visibility follows hide; the progress argument is not
     * used.
     */
    @UiThread
    void updateProgressDialog(String title, String heading, boolean hide, int progress) {
        progressLayout.setVisibility(View.VISIBLE);
        progressTitle.setText(heading);
        progressMessage.setText(title);

        if (hide) {
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void cancelReport() {
        closeWithoutSaving();
    }

     /**
      * Asks for confirmation. On yes it stops loading and extraction, deletes the report unless it
      * is permanent, and always finishes the activity; on Cancel nothing changes.
      */
     void closeWithoutSaving() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(R.string.CloseWithoutSaving, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                /* Cancel any pending tasks refreshing the report and cancel the
                 * xtractor then delete the report */
                BackgroundExecutor.cancelAll("task_loaddetails", true);
                xtractor.cancel();

                try {
                    FileUtils.cleanTemporaryFiles(application.getApplicationContext());
                    // Permanently saved reports are kept; only reports not marked PERMANENT are
                    // deleted.
                    if(reportViewModel.getModel().getSaveStatus() != Report.SaveStatus.PERMANENT) {
                        reportViewModel.delete();
                    }
                } catch (Exception ex) {
                    // Looks at the top stack frame to pick out one known failure inside delete, a
                    // null id on a report that was never stored, which is logged at debug level;
                    // anything else is logged as a warning.
                    StackTraceElement[] stackTraceElements = ex.getStackTrace();
                    int errorAtLine = stackTraceElements[0].getLineNumber();
                    String errorInMethod = stackTraceElements[0].getMethodName();

                    String nullIdMessage = "Attempt to invoke virtual method 'java.lang.String java.lang.Long.toString()' on a null object reference";
                    final String message = ex.getMessage();

                    if (message != null && message.contains(nullIdMessage) &&
                            errorInMethod.equalsIgnoreCase("delete") &&
                            errorAtLine == 67)
                    {
                        logger.d("closeWithoutSaving(): Database model does not contain a valid id yet.");
                    }
                    else {
                        logger.w("closeWithoutSaving", ex);
                    }
                } finally {
                    // Runs whether or not the delete succeeded, so the screen always closes once
                    // the user has confirmed.
                    finish();
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        builder.setMessage(R.string.AreYouSureYouWantToCloseWithoutSaving)
                .setTitle(R.string.AreYouSureYouWantToCloseWithoutSavingTitle);
        // Stored in alert so onStop can dismiss it.
        alert = builder.create();
        alert.show();
    }

    /**
     * Clears focus and hides the keyboard for the focused view; it does nothing when no view has
     * focus.
     */
    private void hideSoftInput() {

        if (inputMethodManager != null) {
            final View focussedView = getCurrentFocus();
            if (focussedView != null) {
                focussedView.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(focussedView.getWindowToken(), 0);
            }
        }
    }


    /**
     * Shows the section's details in fragDetails and returns true. Without forceLoad it returns
     * false when the section with the same id is already selected, and then no fragment is
     * replaced.
     */
    public boolean setSectionSelected(Section section, boolean forceLoad) {
        /* First thing - hide the soft input */
        hideSoftInput();

        if (!forceLoad) {
            Section selectedSection = fragSectionList.getSelectedSection();

            /* If the selected folder has not changed, no need to set it */
            if (selectedSection != null && selectedSection.getSectionId() == section.getSectionId()) {
                return false;
            }
        }

        /* Always synchronous called from the UI */
        SectionDetailsFragment detailFrag = SectionDetailsFragment_.builder()
            .section(section).reportValidator(reportValidator).reportViewModel(reportViewModel).build();

        // The details fragment receives the shared validator and view model, so answers edited
        // there go into this activity's report.
        if (detailFrag != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragDetails, detailFrag).commit();
        }

        return true;
    }

    /**
     * Clicks always force a reload, even when the same section is clicked again.
     */
    public void sectionListItemClicked(SectionListItemView viewSectionListItem) {
        setSectionSelected(viewSectionListItem.getSection(), true);
    }

    /**
     * Back goes through the same confirmation as cancel, so it never leaves the screen without
     * asking.
     */
    @Override
    public void onBackPressed() {
        /* Stop the extraction and close the activity without saving */
        closeWithoutSaving();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps references to both items for later title and enabled-state updates from other
        // methods.
        miExtractProgress = menu.findItem(R.id.extract_progress);

        miSaveAndCloseItem = menu.findItem(R.id.save_report);

        /* If the xtractor is still running, update the progress message */
        if (xtractor.isExtracting()) {
            updateProgressTitle(R.string.Xtracting);
            miSaveAndCloseItem.setEnabled(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Applies the title restored from the saved state only once, then clears it so later menu
        // refreshes keep the live title.
        if (mExtractProgressSavedTitle != null && mExtractProgressSavedTitle.length() != 0) {
            miExtractProgress.setTitle(mExtractProgressSavedTitle);
            mExtractProgressSavedTitle = null;
        }

        return super.onPrepareOptionsMenu(menu);
    }



    /**
     * Only a successful capture is broadcast to listeners; cancelled or failed captures are
     * ignored.
     */
    @OnActivityResult(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
    @UiThread
    void onResult(int resultCode, Intent intentReturn) {
      if (resultCode == Activity.RESULT_OK) {
          final Intent intent = new Intent(XTractorBroadcastManager.REPORTS_IMAGE_CAPTURED);
          LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

      }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * On recreation it restores the report id from the JSON string written by onSaveInstanceState
     * and reloads that report.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // a brand new instance, no need to restore
        if (savedInstanceState == null) {
            return;
        }

        Gson gson = new Gson();

        String serializedReportId = savedInstanceState.getString("RA_REPORT_ID");

        if (!serializedReportId.isEmpty()) {
            // The id is stored as JSON text, so a string such as "42" parses back to the Long 42.
            reportId = gson.fromJson(serializedReportId, Long.class);
            if (reportViewModel == null) {
                reportViewModel = new ReportViewModel(this);
                reportViewModel.addObserver(this);
            }

            if (reportId != null) {
                logger.d(String.format(getString(R.string.EditingReport), reportId));
                // The view model is reloaded here, before initialize runs again with the same
                // reportId.
                reportViewModel.load(reportId);
                if (reportViewModel == null)
                    exceptionManager.handleError(this, String.format("%s report. %s", getString(R.string.ErrorBrowsingToFile), getString(R.string.CannotEdit)), null);
            }

        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        /* Final, static and transient fields are left out of the serialization */
        Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC, Modifier.TRANSIENT)
            .serializeNulls().create();

        // Requires a selected section; its id is matched again in onRestoreInstanceState.
        outState.putString("RA_SECTION_LIST", fragSectionList.getSelectedSection().getSectionId());
        getSupportFragmentManager().putFragment(outState, "fragSectionList", fragSectionList);

        /* If the report has anything that has yet to make it back to the ModelData, make sure to grab that first */
        if (reportViewModel.hasUnsavedModelData())
            saveUnsavedReportData();

        // Autosave runs on a background thread; the id read below comes from the model as it is
        // when this returns.
        saveViewModel(true);

        reportId = reportViewModel.getModel().getId();
        // Gson turns the Long into its JSON text, so the id 42 becomes the string "42".
        String serializedReportId = gson.toJson(reportId, Long.class);
        outState.putString("RA_REPORT_ID", serializedReportId);

        if (miExtractProgress != null) {
            outState.putCharSequence("RA_EXTRACT_PROGRESS_TITLE", miExtractProgress.getTitle());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // Defaults to "", which onPrepareOptionsMenu treats as nothing to restore.
        mExtractProgressSavedTitle = inState.getCharSequence("RA_EXTRACT_PROGRESS_TITLE", "");

        // Restores the same section list fragment instance that onSaveInstanceState stored.
        fragSectionList = (SectionListFragment) getSupportFragmentManager().getFragment(inState, "fragSectionList");

        String sectionId = inState.getString("RA_SECTION_LIST");
        // Records a restart status through FileUtils; initialize checks FileUtils.getAppRestored
        // before selecting the first section.
        FileUtils.saveAppRestartStatusToFile( true, this.getApplicationContext());

        // Restores the selection only when a section id was saved and both the view model and the
        // fragment are available.
        if (!sectionId.isEmpty() && reportViewModel != null && fragSectionList != null)
        {

            if (fragSectionList.isReportViewModelNull())
                fragSectionList.setReport(reportViewModel);

            Report report = reportViewModel.getModel();

            for (Section section : report.getSections()) {
                // Section ids match case-insensitively, and only the first match is restored
                // before the loop breaks.
                if (section.sectionId.equalsIgnoreCase(sectionId)) {
                    try {
                        fragSectionList.setSectionSelected(section);
                        setSectionSelected(section, true);

                        // Focuses and clicks the section list after the details are shown; any
                        // failure here is logged rather than thrown.
                        ListView lv = (ListView) findViewById(R.id.list_sections);
                        lv.setSelected(true);
                        lv.setSelection(9);
                        lv.smoothScrollToPosition(9);
                        lv.requestFocus();
                        lv.performClick();

                    } catch (Exception e) {
                        logger.e("onRestoreInstanceState failed", e);
                    }
                    break;
                }
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses the last dialog so it does not stay attached once the activity is stopped.
        if (alert != null)
            alert.dismiss();
    }

    /**
     * Observer callback; notifications from the view model are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Commits the pending edit: when it comes from an EditText, its current text is raised as a
     * value change on the owning question view.
     */
    protected void saveUnsavedReportData() {
        if (reportViewModel.unsavedModelData.getView() != null) {
            View view = reportViewModel.unsavedModelData.getView();
            if (view instanceof EditText) {
                String value = ((EditText)view).getText().toString();
                QuestionView questionView = reportViewModel.unsavedModelData.getQuestionView();
                if (questionView != null)
                    questionView.raiseValueChanged(value);
            }
        }

        // The pending data is cleared in every case, including when the view was not an EditText
        // and its value was not committed.
        reportViewModel.unsavedModelData.clear();
    }
}
