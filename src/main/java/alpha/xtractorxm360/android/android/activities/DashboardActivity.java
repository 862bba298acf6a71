/*
 * The dashboard shows report pages in a swipeable pager with a dot indicator and runs a loop that
 * checks for a connected transponder every ten seconds, showing the result in a menu item and
 * vibrating on a new connection. Menu options switch test, local and vibrate modes, change the
 * display language, start a new report, import test reports, send logs and upload pending reports.
 * The loop shares the runMonitorThread flag with startAutoDetect and stopAutoDetect. isRunning
 * stops a second loop from starting, and atomicIsBusy keeps detection passes from overlapping.
 * Uploading and creating a report stop the loop, onPause stops it and onResume starts it again.
 */
package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.activation.ActivationManager;
import alpha.xtractorxm360.android.android.adapters.DashboardPagerAdapter;
import alpha.xtractorxm360.android.android.common.FileUtils;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.transponder.ConnectionStatus;
import alpha.xtractorxm360.android.android.transponder.IAlphaAutoDetectListener;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.viewmodels.SiteAssignmentsViewModel;
import alpha.xtractorxm360.android.android.xtractor.Xtractor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

@EActivity(R.layout.dashboard_activity)
public class DashboardActivity extends XTBaseFragmentActivity implements IAlphaAutoDetectListener {

    /**
     * Created in configureViewPager, so it is null until views are bound; submitReports and the
     * page listener read its pending report adapter.
     */
    DashboardPagerAdapter mSectionsPagerAdapter;

    @ViewById
    ViewPager mViewPager;

    @ViewById
    CirclePageIndicator mIndicator;

    /**
     * The three detection addresses that refreshModes chooses between when no transponder_url
     * preference is set.
     */
    private static final String DEBUG_TRANSPONDER_URI = "http://192.168.100.1";
    private static final String PROD_TRANSPONDER_URI = "http://192.168.100.1";
    private static final String LOCAL_TRANSPONDER_URI = "http://192.168.100.1";

    @Bean
    Xtractor xtractor;

    @Bean
    SiteAssignmentsViewModel siteAssignmentsViewModel;

    @Bean
    public ProfileManager profileManager;

    @Bean
    ActivationManager activationManager;

    @SystemService
    Vibrator systemVibrator;

    @Bean
    XTractorBroadcastManager broadcastManager;

    /**
     * Filled in onCreateOptionsMenu and null before the menu exists, which is why toggleUpload and
     * updateConnectionStatus check for null.
     */
    Menu mainMenu;
    private MenuItem miUpload;
    MenuItem miConnectionStatus;
    MenuItem miLocalMode;
    MenuItem miDeviceId;
    MenuItem miTechEmail;
    MenuItem miProductKey;
    MenuItem miVersionNum;

    /**
     * Guards runAutoDetect so that a manual refresh and the monitor loop do not start a detection
     * pass while another is running.
     */
    AtomicBoolean atomicIsBusy = new AtomicBoolean(false);
    boolean isLocalMode = false;
    boolean isUploading = false;
    boolean isVibrateOn = true;
    boolean connected = false;
    /**
     * Read by the monitor loop once per cycle; setting it false ends the loop only after the
     * current sleep and detection pass finish.
     */
    boolean runMonitorThread = true;
    /**
     * True while monitorConnection is looping; any further call returns at once instead of
     * starting a second loop.
     */
    boolean isRunning;
    /**
     * Holds the most recently shown dialog so that onPause and onStop can dismiss it.
     */
    private AlertDialog dashboardAlert = null;

    @OptionsItem(R.id.miTestMode)
    void toggleTestMode(MenuItem item) {
        // The checked state is read before it changes, so the new mode is the inverse of the
        // current check mark; refreshModes then picks the matching detection address.
        application.isTestMode = !item.isChecked();
        item.setChecked(application.isTestMode);
        refreshModes();
    }

    /**
     * Runs a single detection pass on a background thread; if a pass is already running, it is
     * skipped.
     */
    @OptionsItem(R.id.miConnectionStatus)
    void miConnectionStatusClicked() { refreshAutoDetectAsync(); }

    @OptionsItem(R.id.miLocalMode)
    void toggleLocalMode(MenuItem item) {
        isLocalMode = !item.isChecked();
        item.setChecked(isLocalMode);
        refreshModes();
    }

    @OptionsItem(R.id.miVibrate)
    void toggleVibrateMode(MenuItem item) {
        isVibrateOn = !item.isChecked();
        item.setChecked(isVibrateOn);
    }


    @OptionsItem(R.id.miNew)
    void miNewClicked() {

        // we are already connected then go on
        if(xtractor.getLastConnectedTransponder() != null) {
            // A transponder is already known, so the report opens with automatic extraction.
            createNewReport(true);
        }
        else {
            // we are not connected then offer to create the report manually
            dashboardAlert = new AlertDialog.Builder(this)
                    .setTitle(R.string.ManualReportTitle)
                    .setMessage(R.string.ManualReport)
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    })
                    .setCancelable(false)
                    .setPositiveButton(R.string.AutoDetectFailOption1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // manually create report
                            createNewReport(false);
                        }
                    })
                    .show();

        }

    }

    /**
     * Stores the dialog in dashboardAlert so the lifecycle callbacks can dismiss it.
     */
    void showAlertDialog(int message, int title) {

        dashboardAlert = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                })
                .create();

        dashboardAlert.show();

    }

    void toggleUpload(boolean newStatus){
        if(miUpload!= null) {
            miUpload.setEnabled(newStatus);
        }
    }

    /**
     * The checks run in order: internet first, then activation, where NotActivated, Cached and
     * Revoked all refuse the upload, and then the isUploading guard. Only after all three pass
     * does the upload state change.
     */
    void submitReports() {

        //Always check for Internet Access
        application.checkInternetAvailability();

        if (!application.isInternetAvailable) {
            exceptionManager.handleError(this, "No Internet connection", null, false, true);
            return;
        }

        ActivationManager.ActivationStatus activationStatus = activationManager.isProfileActivated(profileManager.getCurrentProfile());

        if(activationStatus==ActivationManager.ActivationStatus.NotActivated ||
                activationStatus==ActivationManager.ActivationStatus.Cached ||
                activationStatus==ActivationManager.ActivationStatus.Revoked){
            exceptionManager.handleError(this, "Cannot Upload: Activation Failed", null, false, true);
            return;
        }

        if (isUploading) return;

        try {

            // Upload is disabled and detection is stopped for the length of the upload; the
            // finally block undoes both and posts the uploaded broadcast even when an upload
            // throws.
            isUploading = true;
            toggleUpload(false);
            stopAutoDetect();

            logger.d("DashboardActivity: Uploading...");
            broadcastManager.postReportsUploading();

            // If the pager or its pending adapter is not ready the count is 0, so the loop is
            // skipped but the finally block still runs.
            int reportCount = mSectionsPagerAdapter != null && mSectionsPagerAdapter.getPendingReportAdapter() != null
                    ? mSectionsPagerAdapter.getPendingReportAdapter().getCount()
                    : 0;

            for (int i = 0; i < reportCount; i++){

                ReportViewModel model = null;

                // An item that fails to load is logged and skipped, so the remaining reports are
                // still uploaded.
                try {
                    model = mSectionsPagerAdapter.getPendingReportAdapter().getItem(i);
                }
                catch (Exception ex) {
                    logger.e("submitReports: PendingReportAdapter failed to load a viewModel.", ex);
                }

                if (model != null) {
                    logger.d("DashboardActivity: Uploading " + model.getModel().getSiteId());
                    model.upload(this);
                }

            }

            logger.d("DashboardActivity: Upload done");
        }
        finally {
            startAutoDetect();
            broadcastManager.postReportsUploaded();
            toggleUpload(true);
            isUploading = false;
        }
    }

    @OptionsItem(R.id.miSendLog)
    void miSendLogClicked() {

        final DashboardActivity context = this;
        dashboardAlert = new AlertDialog.Builder(this)
                .setTitle("Send log")
                .setMessage("Are you sure you want to send the log files?")
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logger.sendLog(context);
                    }
                })
                .create();

        dashboardAlert.show();

    }

    @OptionsItem(R.id.miSendFeedback)
    void miSendFeedbackClicked() {

        Intent intent = new Intent(this, SubmitFeedback.class);
        startActivity(intent);

    }


    @OptionsItem(R.id.miImportTestData)
    void miImportTestData() {
        loadTestReports();
    }

    /**
     * Parses the testreports.json asset as a list of Report, then wraps each one in a
     * ReportViewModel and saves it with false. Reports saved before a failure stay saved; any
     * exception, including a null list from empty input, is only printed.
     */
    void loadTestReports() {

        Report item;
        ReportViewModel viewModel;
        List<Report> reports;

        // Final, transient and static fields are excluded from deserialization.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .create();

        try
        {
            reports = gson.fromJson(new InputStreamReader(getAssets().open("testreports.json")), new TypeToken<List<Report>>(){}.getType());

            for (int i = 0; i < reports.size(); i++) {

                item = reports.get(i);
                viewModel = ReportViewModel.loadFrom(item, this);
                viewModel.save(false);
            }
        }
        catch (IOException ioex) {
            ioex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @OptionsItem(R.id.miUpload)
    void miUploadClicked() {
        submitReports();
    }

    @OptionsItem(R.id.miEnglish)
    void setEnglish(){

        setLocale("en");

    }

    @OptionsItem(R.id.miGerman)
    void setGerman(){

        setLocale("de");

    }

    @OptionsItem(R.id.miSpanish)
    void setSpanish(){

       setLocale("es");

    }

    @OptionsItem(R.id.miFrench)
    void setFrench(){

        setLocale("fr");

    }

    @OptionsItem(R.id.miPortuguese)
    void setPortuguese(){

        setLocale("pt");

    }

    /**
     * Stops the detection loop and clears temporary files before opening ReportActivity with the
     * autoExtract flag; any failure is passed to exceptionManager with the unknown-error title.
     */
    void createNewReport(boolean autoExtract) {

        try {

            stopAutoDetect();

            FileUtils.cleanTemporaryFiles(this);

            ReportActivity_.intent(this)
                    .autoExtract(autoExtract)
                    .start();
        }
        catch(Exception e) {
            exceptionManager.handleError(this, getString(R.string.UnknownErrorTitle), e);
        }

    }

    /**
     * Runs on the UI thread and reads the preference on each call, so a changed transponder_url
     * takes effect the next time a toggle, menu creation or onResume calls this.
     */
    @UiThread
    void refreshModes() {

        // The transponder_url setting, when set, takes precedence over every mode; then local mode
        // over test mode, and test mode over production.
        String transponderUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("transponder_url", null);
        if(transponderUrl != null) {
            xtractor.setDetectUri(transponderUrl);
        } else if(isLocalMode) {
            xtractor.setDetectUri(LOCAL_TRANSPONDER_URI);
        } else if(application.isTestMode)
        {
            xtractor.setDetectUri(DEBUG_TRANSPONDER_URI);
        } else {
            xtractor.setDetectUri(PROD_TRANSPONDER_URI);
        } // end if

    }

    /**
     * Applies the locale to the default and to this activity's resources, then saves the code
     * under languageToLoad in the language preferences, which setLanguagePreferences reads on the
     * next start. For example, the German menu item passes "de". The activity then restarts.
     */
    public void setLocale(String targetLocale) {

        try {
            Locale locale = new Locale(targetLocale);
            Locale.setDefault(locale);
            Resources resources = getResources();
            DisplayMetrics displaymetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, displaymetrics);
            SharedPreferences.Editor editor = getSharedPreferences("language", MODE_PRIVATE).edit();
            editor.putString("languageToLoad", targetLocale);
            editor.apply();

            restartActivity();
        }
        catch (Exception ex) {
            exceptionManager.handleError(this, String.format("%s: %s", getString(R.string.UnknownErrorTitle), targetLocale), ex);
        }

    }

    /**
     * Applies the saved language before building the pager; any failure is reported with the
     * could-not-initialize title.
     */
    @AfterViews
    @Override
    protected void onAfterViews() {

        try {
            setLanguagePreferences();
            configureViewPager();
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.ic_launcher);

        } catch(Exception e) {
            exceptionManager.handleError(this, getString(R.string.CouldNotInitializeTitle), e);
        }

    }

    /**
     * Posted to the UI thread because runAutoDetect calls this from background threads; status is
     * a string resource id used as the menu title.
     */
    @UiThread
    void updateConnectionStatus(int status) {

        if(miConnectionStatus != null) {
            miConnectionStatus.setTitle(status);
        } // end if

    }


    /**
     * Caches the menu items and takes isLocalMode from the menu's initial checked state. It fills
     * in the device id, email, product key and a version title made as "v." plus versionName, then
     * picks the detection address and calls monitorConnection directly, which returns at once if
     * the loop is already running.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        mainMenu = menu;
        miConnectionStatus = mainMenu.findItem(R.id.miConnectionStatus);
        miUpload = mainMenu.findItem(R.id.miUpload);
        miLocalMode = mainMenu.findItem(R.id.miLocalMode);
        isLocalMode = miLocalMode.isChecked();
        miDeviceId = mainMenu.findItem(R.id.miDeviceId);
        miVersionNum = mainMenu.findItem(R.id.miVersionNum);
        miTechEmail = mainMenu.findItem(R.id.miTechEmail);
        miProductKey = mainMenu.findItem(R.id.miProductKey);

        miDeviceId.setTitle(profileManager.getCurrentProfile().getDeviceId());
        miTechEmail.setTitle(profileManager.getCurrentProfile().getEmail());

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            miVersionNum.setTitle("v." + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        miProductKey.setTitle(profileManager.getCurrentProfile().getPkey());

        refreshModes();

        monitorConnection();

        return super.onCreateOptionsMenu(menu);

    }


    /**
     * Reads languageToLoad, defaulting to "en" when nothing has been saved, and applies it to the
     * application resources.
     */
    private void setLanguagePreferences() {

        SharedPreferences prefs = getSharedPreferences("language", MODE_PRIVATE);
        String languageToLoad = prefs.getString("languageToLoad", "en");
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

    /**
     * Builds the adapter, binds the indicator to the pager, and registers the page listener on the
     * indicator.
     */
    private void configureViewPager() {

        mSectionsPagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Bind the indicator to the pager
        mIndicator.setViewPager(mViewPager);

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The upload item is shown only on page 1 and only when the pending adapter
                // exists; every other page hides it.
                if(position == 1   && miUpload != null && mSectionsPagerAdapter.getPendingReportAdapter()!=null) {
                    // place upload option on menu
                    miUpload.setVisible(true);
                }
                else if(miUpload != null) {
                    miUpload.setVisible(false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Replaces this screen with SelectSiteActivity, so the screens that follow load with the new
     * locale.
     */
    private void restartActivity() {

        Intent intent = SelectSiteActivity_.intent(this).get();
        finish();
        startActivity(intent);

    }

    @Override
    public void onDetected(TransponderInfo<?> searchHit) {

        // required by the listener interface, nothing to do here

    }

    @Override
    public void onBeginAutoDetect() {
        // Shows the checking message while a detection starts.
        updateConnectionStatus(R.string.CheckingForChangesInTheConnection);
    }

    @Override
    public void onEndAutoDetect(ConnectionStatus connectionStatus) {

        // Both connected statuses show the waiting message and set connected. Only a new
        // transponder vibrates, for 2000 ms and only when vibrate is on; any other status shows no
        // detection and clears connected.
        if(connectionStatus == ConnectionStatus.TransponderConnected || connectionStatus == ConnectionStatus.NewTransponderConnected) {
            updateConnectionStatus(R.string.WaitingToRunFullXtraction);
            if(connectionStatus == ConnectionStatus.NewTransponderConnected && isVibrateOn) {
                systemVibrator.vibrate(2000);
            } // end if
            connected = true;
        }
        else {
            updateConnectionStatus(R.string.NoPSDetected);
            connected = false;
        } // end if

    }

    /**
     * Stops the loop and dismisses any open dialog while the screen is in the background.
     */
    @Override
    protected void onPause(){
        super.onPause();
        // Stop the autodetect
        stopAutoDetect();

        if(dashboardAlert != null) {
            dashboardAlert.dismiss();
        }

    }

    @Override
    protected void onResume(){
        super.onResume();

        // Re-applies the remembered local mode to the menu check, then refreshes the address and
        // restarts detection.
        if(miLocalMode != null) {
            miLocalMode.setChecked(isLocalMode);
        }
        refreshModes();
        // Restart the autodetect
        startAutoDetect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(dashboardAlert != null) {
            dashboardAlert.dismiss();
        }
    }

    @Background
    void refreshAutoDetectAsync() {
        runAutoDetect();
    }

    /**
     * Does nothing while another pass holds the busy flag. Otherwise it runs a detection pass in
     * demo mode if the profile requests it, reports the resulting status through onEndAutoDetect,
     * and releases the flag.
     */
    void runAutoDetect() {

        boolean doDetect = !atomicIsBusy.get();
        
        if(doDetect) {

            atomicIsBusy.set(true);
            updateConnectionStatus(R.string.CheckingForChangesInTheConnection);
            xtractor.autoDetect(profileManager.getCurrentProfile().getIsDemoMode());
            onEndAutoDetect(xtractor.getConnectionStatus());
            atomicIsBusy.set(false);

        }

    }

    /**
     * Sets the flag before calling monitorConnection so that an earlier stop does not end the new
     * loop at once. If the old loop is still running, the call only keeps that loop alive.
     */
    @Background(id="monitor")
    void startAutoDetect() {
        runMonitorThread = true;
        monitorConnection();
    }

    /**
     * Runs one pass at once, then one every 10000 ms until runMonitorThread is false. An
     * interrupted sleep simply moves on to the next pass.
     */
    void monitorConnection() {

        if(isRunning) return;
        isRunning = true;
        logger.d(getString(R.string.AutoDetectThreadStarted));

        runAutoDetect();

        while (runMonitorThread) {

            try {
                Thread.sleep(10000);
            }
            catch (InterruptedException iex) {
                //do nothing
            }

            runAutoDetect();

        }

        isRunning = false;
        logger.d(getString(R.string.AutoDetectMonitorStopped));

    }

    /**
     * Only clears the flag; the loop notices it after its current sleep and one more detection
     * pass.
     */
    @Background(id="monitor")
    void stopAutoDetect() {
        runMonitorThread = false;
    }

}
