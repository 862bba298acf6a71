/*
 * Reads a transponder's web page and fills a report from it. autoDetect fetches the page title at
 * detectUri (or uses the chosen demo config), maps it to a transponder type, asks the matching
 * extractor for a TransponderInfo, updates the connection status and the running alarm list, and
 * notifies the auto-detect listener. extract then writes GPS, date, time, alarms and batteries
 * into the ReportViewModel and hands the transponder to the same extractor family. A lock shared
 * with type detection guards extract. Self tests combine a device command with a Timer (or, for
 * XM31, a status poll), and ending one refreshes battery data and broadcasts completion.
 * onAfterInject and setDetectUri must run before detection so the extractors have their mappings
 * and root URL.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.XtractCIB;
import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.ExceptionManager;
import alpha.xtractorxm360.android.android.common.LocationTracker;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Alarm;
import alpha.xtractorxm360.android.android.report.BatteryInfo;
import alpha.xtractorxm360.android.android.report.SortedAnswersCollection;
import alpha.xtractorxm360.android.android.services.VectorString;
import alpha.xtractorxm360.android.android.services.XTractor;
import alpha.xtractorxm360.android.android.transponder.ConnectionStatus;
import alpha.xtractorxm360.android.android.transponder.IAlphaAutoDetectListener;
import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.transponder.TransponderType;
import alpha.xtractorxm360.android.android.transponder.TypeOfTransponder;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * One instance holds all connection and self-test state. Nothing in this class assigns the
 * collaborator fields such as exceptionManager, the extractors or rootContext, so they must be set
 * before any method that uses them runs.
 */
public class Xtractor {
    /* Class for extracting data from the transponder */

    private static final String TRANSPONDER_TITLE_CHEETAH = "Transponder/EOL Configuration";
    /**
     * Page-title fragments matched by parseTransponderType. The Cheetah title must open the page
     * title, while these only need to appear somewhere in it.
     */
    private static final String TRANSPONDER_TITLE_IDH4 = "IDH4";
    private static final String TRANSPONDER_TITLE_DSM = "DSM";
    private static final String TRANSPONDER_TITLE_DM3 = "DM3";
    private static final String TRANSPONDER_TITLE_XM31 = "XM3.1";

    ExceptionManager exceptionManager;
    AlphaApplication alphaApplication;
    XtractCIB xtractCIB;
    LocationTracker locationTracker;
    Idh3Extractor idh3Extractor;
    Idh4Extractor idh4Extractor;
    Dsm3Extractor dsm3Extractor;
    XM31Extractor xm31Extractor;
    DemoExtractor demoExtractor;
    XTractorBroadcastManager broadcastManager;
    DeviceProvisioner provisioner;
    AlphaLogger alphaLogger;

    /**
     * Result of the latest autoDetect. It is replaced on every call and set to null after a
     * detection failure. extract, the self-test methods and refreshBatteries read it to pick the
     * device family.
     */
    TransponderInfo<ITransponderData> lastConnectedTransponder = null;
    /**
     * Type from the detection inside autoDetect. refreshBatteries and checkSelfTestStatus switch
     * on this value rather than on the stored transponder's own type.
     */
    TypeOfTransponder connectedTypeOfTransponder = TypeOfTransponder.Invalid;
    /**
     * Stays NeverConnected until a transponder is first found. After that a miss gives
     * NotConnected and a hit gives TransponderConnected or NewTransponderConnected.
     */
    ConnectionStatus connectionStatus = ConnectionStatus.NeverConnected;
    Context rootContext;

    ISelfTestListener selfTestListener;
    /**
     * Static, so shared by every instance. stopSelfTest clears isSelfTestStarted and sets
     * selfTestCanceled, which the XM31 status poll reads to end itself.
     */
    public static boolean isSelfTestStarted;
    public static boolean selfTestCanceled;

    ISelfTestListener genSelfTestListener;
    /**
     * Self-test lengths in minutes used in demo mode in place of the values below.
     */
    private static final int SELFTEST_DURATION_DEMO_MIN = 2;
    private static final int GENERATOR_SELFTEST_DURATION_DEMO_MIN = 3;


    /**
     * Length of a real self test in minutes. On a restart it is converted to seconds, so 10
     * becomes 600 before the elapsed time is subtracted.
     */
    public static final int SELFTEST_DURATION_MIN = 10;
    private static final int GENERATOR_SELFTEST_DURATION_MIN = 10;


    /**
     * Upload field order, downloaded lazily by getUploadFieldOrders. It stays null until a
     * download succeeds.
     */
    SortedAnswersCollection fieldValuesHashMap = null;
    /**
     * Mapping loaded from the assets by getConfigMappings; the same map reference is given to all
     * four extractors.
     */
    HashMap<String, List<String>> config_mappings = null;

    /**
     * Set for the whole run of extract. checkSelfTestStatus returns an empty result while it is
     * set.
     */
    boolean isExtracting = false;
    /**
     * True while detectTransponderType runs, so checkTransponderConnection can answer from the
     * cached transponder instead of blocking on the lock.
     */
    boolean detectingTransponderType = false;

    boolean cibCompleted = false;
    boolean generalCompleted = false;
    /**
     * Set by cancel and checked inside extract. extract clears it both on entry and in its
     * finally.
     */
    boolean extractionCanceled = false;
    boolean isGenSelfTestRunning = false;
    boolean isSelfTestRunning = false;
    Timer genSelfTestTimer;
    /**
     * Timer that ends a non-XM31 self test. cancel and a restart both cancel it.
     */
    Timer selfTestTimer;

    int genSelfTestTimerDuration = -1;
    /**
     * Holds minutes after a fresh self-test start but seconds after a restart with elapsed time.
     * This is the value startSelfTest returns and getSelfTestTimerDuration reports.
     */
    int selfTestTimerDuration = -1;
    /**
     * Running alarm list exposed directly by getAlarms. autoDetect merges into it or replaces its
     * contents, but it is always the same list object.
     */
    List<Alarm> currentAlarms = new ArrayList<>();
    boolean hasGenerator = false;

    /**
     * Set by each autoDetect call and followed by detection, extraction and self tests until the
     * next one.
     */
    boolean isDemoMode;
    IAlphaAutoDetectListener autoDetectListener;

    /**
     * Demo asset name; detectTransponderType picks the demo type from substrings in it.
     */
    String selectedDemoConfig;
    /**
     * Answers loaded from the demo JSON asset by setDemoTransponder and passed to the demo
     * extractor.
     */
    SortedAnswersCollection demoModeValues;
    /**
     * Root address of the transponder page, stored with a trailing slash by setDetectUri.
     */
    String detectUri;
    /**
     * Taken by detectTransponderType and by extract, so a detection and an extraction never run at
     * the same time.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Loads the mappings before handing them out, because each extractor receives the same map
     * reference. That reference is null if the asset could not be read.
     */
    void onAfterInject() {
        getConfigMappings();
        dsm3Extractor.setConfigMappings(config_mappings);
        idh3Extractor.setConfigMappings(config_mappings);
        idh4Extractor.setConfigMappings(config_mappings);
        xm31Extractor.setConfigMappings(config_mappings); //set config mappings for XM31 extractor
    }

    public boolean getHasGenerator() {
        return hasGenerator;
    }

    public boolean getIsDetectingTransponderType() {
        return detectingTransponderType;
    }

    /**
     * Downloads on first use. When no network is available or the download fails, the field stays
     * null, so null is returned and the next call tries again.
     */
    public SortedAnswersCollection getUploadFieldOrders() {
        if (fieldValuesHashMap == null) {
            initializeFieldOrder();
        }

        return fieldValuesHashMap;
    }

    /**
     * Runs the web-service call on the calling thread after a fixed half-second pause, so when the
     * network is up the caller blocks for at least that long.
     */
    void initializeFieldOrder() {
        if (!alphaApplication.isInternetAvailable) {
            return;
        }

        XTractor xTractor = new XTractor();
        try {
            Thread.sleep(500);// Sleep a bit before calling web service.
            VectorString vectorString = xTractor.getOrderOfUpload2();

            if (vectorString != null) {
                fieldValuesHashMap = vectorString.toHashMap();
            } else {
                // A null reply reports the error with the extra flags but leaves
                // fieldValuesHashMap null.
                exceptionManager.handleError(rootContext, rootContext.getString(R.string.CouldNotDownloadUploadInstructions), null, false, true);
            }

        } catch (Exception e) {
            // Any exception from the sleep or the download reaches the same error message, with
            // the exception attached.
            exceptionManager.handleError(rootContext, rootContext.getString(R.string.CouldNotDownloadUploadInstructions), e);
        }
    }

    /**
     * Parses the bundled JSON asset into a raw HashMap. Nothing checks that the values really are
     * lists of strings, and an unreadable asset leaves config_mappings null.
     */
    void getConfigMappings() {
        try {
            InputStream stream = rootContext.getAssets().open("xtractor_mapping.json");

            // Read config mappings as a serialized json file.
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
            // Because the target type is the raw HashMap class, Gson builds plain JSON values such
            // as arrays as lists, so the map holds whatever shapes the asset contains.
            config_mappings = gson.fromJson(new InputStreamReader(stream), HashMap.class);

        } catch (IOException e) {
            exceptionManager.handleError(rootContext, rootContext.getString(R.string.CouldNotInitialize), e);
        }
    }

    public void setAutoDetectListener(IAlphaAutoDetectListener listener) {
        autoDetectListener = listener;
    }

    public String getDetectUri() {
        return detectUri;
    }

    /**
     * Only the stored detectUri gains a trailing slash when it lacks one. The extractors and
     * xtractCIB receive the value exactly as passed, and a null or empty value is stored
     * unchanged.
     */
    public void setDetectUri(String value) {
        detectUri = value;

        if (detectUri != null && !detectUri.isEmpty() && !detectUri.endsWith("/"))
            detectUri += "/";

        dsm3Extractor.setRootUrl(value);
        idh4Extractor.setRootUrl(value);
        idh3Extractor.setRootUrl(value);
        xtractCIB.setRootUri(value);
        xm31Extractor.setRootUrl(value);
    }

    public List<Alarm> getAlarms() {
        return currentAlarms;
    }

    /**
     * Runs one detection round in this order: listener begin, type detection, info from the
     * matching real or demo extractor, status and alarm update, then listener detected and end. It
     * returns the stored transponder, which is null when nothing answered or an exception
     * occurred.
     */
    public TransponderInfo<?> autoDetect(boolean demoMode) {

        isDemoMode = demoMode;
        TransponderInfo currentTransponder = null;

        try {
            raiseOnBeginAutoDetect();

            // This method will detect the type of transponder and trigger the appropriate
            // extractor to gather the information and update the lastConnectedTransponder property.

            connectedTypeOfTransponder = detectTransponderType();

            if (!demoMode) {
                // Invalid and NotConnected have no case here, so currentTransponder stays null and
                // the status handling below treats the round as a miss.
                switch (connectedTypeOfTransponder) {
                    case Indian:
                        // DSM and DM3 pages are both read through the same extractor.
                        currentTransponder = dsm3Extractor.getInfo();
                        break;
                    case DM3:
                        currentTransponder = dsm3Extractor.getInfo();
                        break;
                    case IDH4:
                        currentTransponder = idh4Extractor.getInfo();
                        break;
                    case Cheetah:
                        currentTransponder = idh3Extractor.getInfo();
                        break;
                    case XM31:
                        currentTransponder = xm31Extractor.getInfo();
                        break;
                }
            } else {
                if (connectedTypeOfTransponder != TypeOfTransponder.NotConnected) {
                    // Demo types are mapped to the TransponderType the demo extractor reports.
                    // XM31 has no case here and is passed on as Unknown.
                    TransponderType transponderType = TransponderType.Unknown;
                    switch (connectedTypeOfTransponder) {
                        case Indian:
                            transponderType = TransponderType.DSM3;
                            break;
                        case DM3:
                            transponderType = TransponderType.DM3;
                            break;
                        case IDH4:
                            transponderType = TransponderType.IDH4;
                            break;
                        case Cheetah:
                            transponderType = TransponderType.IDH3;
                            break;
                    }
                    demoExtractor.setDemoData(transponderType, connectedTypeOfTransponder, demoModeValues);
                    currentTransponder = demoExtractor.getInfo();
                }
            }

            if (currentTransponder == null) {
                // A miss before any connection keeps NeverConnected and leaves the alarms alone. A
                // miss after a connection clears the alarm list.
                if (connectionStatus != ConnectionStatus.NeverConnected) {
                    connectionStatus = ConnectionStatus.NotConnected;
                    currentAlarms.clear();
                }
            } else {
                // Counts as the same transponder when a previous one exists and either one's data
                // is missing or the power supply types match. In that case new alarms are merged
                // without duplicates. Otherwise the alarm list is replaced.
                if (lastConnectedTransponder != null && (currentTransponder.getTransponderData() == null || lastConnectedTransponder.getTransponderData() == null
                        || lastConnectedTransponder.getTransponderData().getPowerSupplyType() == currentTransponder.getTransponderData().getPowerSupplyType())) {
                    // Example: if the stored list is [A, B] and the new transponder reports [B,
                    // C], the list becomes [A, B, C]. Duplicates are found through Alarm equality
                    // in contains.
                    connectionStatus = ConnectionStatus.TransponderConnected;
                    if (currentTransponder.getTransponderData() != null && currentTransponder.getTransponderData().getAlarms() != null) {
                        for (Alarm alarm : currentTransponder.getTransponderData().getAlarms()) {
                            if (!getAlarms().contains(alarm)) {
                                getAlarms().add(alarm);
                            }
                        }
                    }
                } else {
                    // A different power supply type, or no earlier transponder, counts as a new
                    // device, and its alarms replace the list.
                    connectionStatus = ConnectionStatus.NewTransponderConnected;
                    currentAlarms.clear();
                    if (currentTransponder != null && currentTransponder.getTransponderData() != null && currentTransponder.getTransponderData().getAlarms() != null) {
                        currentAlarms.addAll(currentTransponder.getTransponderData().getAlarms());
                    }
                }
            }

            // hasGenerator falls back to false on a miss.
            lastConnectedTransponder = currentTransponder;
            hasGenerator = currentTransponder != null && currentTransponder.getHasGenerator();
            // onDetected reads lastConnectedTransponder through the getter, so the assignment
            // above must come first.
            if (connectionStatus == ConnectionStatus.TransponderConnected || connectionStatus == ConnectionStatus.NewTransponderConnected)
                raiseOnDetected();

            if (connectionStatus == ConnectionStatus.NeverConnected || connectionStatus == ConnectionStatus.NotConnected) {
                // Logged for both miss states. The address in the message is fixed text, not
                // detectUri.
                alphaLogger.w(String.format("Unable to connect to the transponder at %s", "http://192.168.100.1"));
            }
        } catch (Exception e) {
            // A failure drops the cached transponder but leaves currentAlarms and hasGenerator as
            // they were.
            connectionStatus = ConnectionStatus.NotConnected;
            lastConnectedTransponder = null;
            alphaLogger.e(rootContext.getString(R.string.AutoDetectException), e);

        } finally {
            // The end event is raised in every case, carrying whatever status was reached.
            raiseOnEndAutoDetect();
        }
        return lastConnectedTransponder;
    }

    public TransponderInfo<ITransponderData> getLastConnectedTransponder() {
        return lastConnectedTransponder;
    }

    /**
     * Checks run in this order and the first match wins. A title containing "DSM" gives Indian
     * before DM3 is tried, and one containing both "DM3" and "IDH4" gives DM3. Anything unmatched
     * is Invalid.
     */
    TypeOfTransponder parseTransponderType(String title) {
        if (title.startsWith(TRANSPONDER_TITLE_CHEETAH)) {
            return TypeOfTransponder.Cheetah;
        }
        if (title.contains(TRANSPONDER_TITLE_DSM)) {
            return TypeOfTransponder.Indian;
        }
        if (title.contains(TRANSPONDER_TITLE_DM3)) {
            return TypeOfTransponder.DM3;
        }
        if (title.contains(TRANSPONDER_TITLE_IDH4)) {
            return TypeOfTransponder.IDH4;
        }
        if (title.contains(TRANSPONDER_TITLE_XM31)) {
            return TypeOfTransponder.XM31;

        }
        return TypeOfTransponder.Invalid;
    }

    /**
     * Fetches and parses the page at detectUri with Jsoup while holding the lock. Any fetch or
     * parse failure is reported as NotConnected rather than thrown.
     */
    TypeOfTransponder detectTransponderType() {
        // This method will parse the title of the page.

        TypeOfTransponder typeOfTransponder = TypeOfTransponder.NotConnected;
        lock.lock();
        try {
            detectingTransponderType = true;
            if (!isDemoMode) {
                try {
                    Document doc = Jsoup.connect(detectUri).get();
                    String title = doc.title();
                    typeOfTransponder = parseTransponderType(title);
                } catch (Exception e) {
                    typeOfTransponder = TypeOfTransponder.NotConnected;
                }
            } else {
                // Demo names are matched in this order, so a name containing "DSM3" wins over the
                // later checks. A name that matches none gives NotConnected.
                if (selectedDemoConfig.contains("DSM3")) {
                    typeOfTransponder = TypeOfTransponder.Indian;
                } else if (selectedDemoConfig.contains("DM3")) {
                    typeOfTransponder = TypeOfTransponder.DM3;
                } else if (selectedDemoConfig.contains("IDH4")) {
                    typeOfTransponder = TypeOfTransponder.IDH4;
                } else if (selectedDemoConfig.contains("XM3.1")) {
                    typeOfTransponder = TypeOfTransponder.XM31;
                } else
                    typeOfTransponder = TypeOfTransponder.NotConnected;
            }
        } finally {
            // The lock is released before the flag is cleared, so checkTransponderConnection may
            // answer from cache for a moment longer.
            lock.unlock();
            detectingTransponderType = false;
        }
        return typeOfTransponder;
    }

    /**
     * While a detection is running it never waits and answers from the cached transponder.
     * Otherwise it runs a detection itself, which can block while extract holds the lock.
     */
    public TypeOfTransponder checkTransponderConnection() {
        if (getIsDetectingTransponderType()) {
            // Returns the last known type instead of waiting on the lock, NotConnected while
            // no transponder has been found yet.
            return lastConnectedTransponder != null ? lastConnectedTransponder.getTypeOfTransponder() : TypeOfTransponder.NotConnected;
        } else {
            return detectTransponderType();
        }
    }

    void raiseOnBeginAutoDetect() {
        if (autoDetectListener != null) {
            autoDetectListener.onBeginAutoDetect();
        }
    }

    void raiseOnEndAutoDetect() {
        if (autoDetectListener != null) {
            autoDetectListener.onEndAutoDetect(connectionStatus);
        }
    }

    void raiseOnDetected() {
        if (autoDetectListener != null) {
            autoDetectListener.onDetected(getLastConnectedTransponder());
        }
    }

    /**
     * Extracts from the transponder found by the latest autoDetect.
     */
    public boolean extract(ReportViewModel reportViewModel, boolean extractFromTransponder) throws ExtractException {
        return extract(getLastConnectedTransponder(), reportViewModel, extractFromTransponder);
    }

    void extractCIBDetails(ReportViewModel reportViewModel) {
    }

    void setGeneralCompleted() {
        generalCompleted = true;
    }

    /**
     * Marks the CIB part done and broadcasts extraction completed at once.
     */
    void setCibCompleted() {
        cibCompleted = true;
        postExtractionCompleted();
    }

    void postExtractionCompleted() {
        broadcastManager.postExtractionCompleted();
    }

    /**
     * Sets the flags extract checks between steps and stops a pending self-test timer, so its
     * scheduled completion does not fire. extract clears the flag on entry, so only a cancel made
     * during an extraction has an effect.
     */
    public void cancel() {
        extractionCanceled = true;
        xtractCIB.setCanceled(true);
        if (selfTestTimer != null)
            selfTestTimer.cancel();
    }

    /**
     * Holds the lock for the whole run. GPS and date/time answers are filled even when
     * extractFromTransponder is false. The result is false in that case, when no transponder is
     * given, or when its type has no extractor. The finally always broadcasts completion and
     * resets the cancel flags, so a failed or canceled run still notifies listeners.
     */
    public boolean extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel, boolean extractFromTransponder) throws ExtractException {
        boolean result = true;

        try
        {
            lock.lock();
            isExtracting = true;
            xtractCIB.setCanceled(false);
            extractionCanceled = false;

            fillSiteLocationDetails(reportViewModel);
            fillDateTimeInfo(reportViewModel);

            // extractionCanceled was reset just above, so here it only reflects a cancel made from
            // another thread during the two fill calls.
            if (extractFromTransponder && !extractionCanceled) {
                fillTransponderInfo(reportViewModel);

                if (!isDemoMode) {
                    if (transponderInfo != null) {
                        switch (transponderInfo.getTypeOfTransponder()) {
                            case Indian:
                                dsm3Extractor.extract(transponderInfo, reportViewModel);
                                break;
                            case DM3:
                                dsm3Extractor.extract(transponderInfo, reportViewModel);
                                break;
                            case IDH4:
                                idh4Extractor.extract(transponderInfo, reportViewModel);
                                break;
                            case Cheetah:
                                idh3Extractor.extract(transponderInfo, reportViewModel);
                                break;
                            case XM31:
                                xm31Extractor.extract(transponderInfo, reportViewModel);
                                break;
                            default:
                                result = false;
                                break;
                        }
                    } else {
                        result = false;
                    }

                    // A cancel during the extractor run skips marking the general section done,
                    // but result stays true.
                    if (!extractionCanceled)
                        setGeneralCompleted();
                } else {
                    // Demo mode hands the transponder to the demo extractor whatever its type, and
                    // result stays true.
                    demoExtractor.extract(transponderInfo, reportViewModel);
                    setGeneralCompleted();
                }
            } else {
                result = false;
            }

        } finally {
            broadcastManager.postExtractionCompleted();
            isExtracting = false;
            extractionCanceled = false;
            xtractCIB.setCanceled(false);
            lock.unlock();
        }
        return result;
    }

    /**
     * Report fields are numbered from 1 in list order: two alarms fill Alarm1, MajorMinor1 and
     * TechNotes1, then Alarm2, MajorMinor2 and TechNotes2. Alarms come from the merged list, not
     * from the transponder's own list.
     */
    private void fillTransponderInfo(ReportViewModel reportViewModel) {
        if (lastConnectedTransponder != null && lastConnectedTransponder.getTransponderData() != null) {
            if (getAlarms() != null) {
                int alarmIndexer = 1;
                for(Alarm alarm : getAlarms()){
                    String alarmField = String.format("Alarm%d", alarmIndexer);
                    String majorMinorField = String.format("MajorMinor%d", alarmIndexer);
                    String techNotesField = String.format("TechNotes%d", alarmIndexer);
                    reportViewModel.setAnswer(alarmField,alarm.getAlarmType(),true);
                    reportViewModel.setAnswer(majorMinorField,alarm.getSeverity(),true);
                    reportViewModel.setAnswer(techNotesField,alarm.getTechNotesActionsTaken(),true);
                    alarmIndexer++;
                }
            }

            if(lastConnectedTransponder.getTransponderData().getBatteries() != null){
                for(BatteryInfo batteryInfo : lastConnectedTransponder.getTransponderData().getBatteries()){
                    // Each battery is pointed at this report's model before it is saved.
                    batteryInfo.setReport(reportViewModel.getModel());
                    batteryInfo.save(true);
                }
            }
        }
    }

    /**
     * Both answers come from one Date, so date and time agree. The HH pattern gives a 24-hour
     * clock.
     */
    void fillDateTimeInfo(ReportViewModel reportViewModel) {
        Date date = new Date();
        reportViewModel.setAnswer("ReportDate", DateFormat.format("yyyy-MM-dd", date), true);
        reportViewModel.setAnswer("ReportTime", DateFormat.format("HH:mm:ss", date), true);
    }

    /**
     * Without fine location permission it logs, shows a toast and leaves the GPS answers unset.
     * Otherwise GPSLat and GPSLong are written only inside the tracker's callback, and only for a
     * non-null location. Exceptions are logged here rather than thrown, so extract carries on.
     */
    public void fillSiteLocationDetails(final ReportViewModel reportViewModel) {

            try {

                if (ActivityCompat.checkSelfPermission(rootContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    alphaLogger.w("Permission denied for Manifest.permission.ACCESS_FINE_LOCATION");
                    alphaLogger.showUIToast(rootContext, "Unable to get GPS location because of application permissions. Please check your permissions in Setting > App > AlphaXM360 > Permissions.");
                    return;
                }

                locationTracker.getLocation(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location != null) {
                            alphaLogger.d(String.format("Coordinates updated: (%f, %f)", location.getLatitude(), location.getLongitude()));
                            reportViewModel.setAnswer("GPSLat", location.getLatitude(), false);
                            reportViewModel.setAnswer("GPSLong", location.getLongitude(), false);
                        }
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                });
            } catch (Exception e) {
                alphaLogger.e("fillSiteLocationDetails", e);
            }

    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public boolean isExtracting() {
        return isExtracting;
    }


    public void setSelfTestListener(ISelfTestListener listener) {
        selfTestListener = listener;
    }



    /**
     * Starts a fresh self test; the overload below treats -1 as a fresh start.
     */
    public Integer startSelfTest(ReportViewModel reportViewModel) {
        return startSelfTest(reportViewModel, -1);
    }


    /**
     * Returns -1 when nothing started; otherwise it returns selfTestTimerDuration, which is the
     * full length in minutes on a fresh start or the remaining seconds on a restart. A fresh start
     * while a test is running returns -1 at once, while a restart with elapsed seconds always
     * replaces the timer.
     */
    public Integer startSelfTest(ReportViewModel reportViewModel, int secondsElapsed) {
        Integer result = -1;
        if (isSelfTestRunning && secondsElapsed == -1) return result;

        try {
            selfTestTimerDuration = isDemoMode ? SELFTEST_DURATION_DEMO_MIN : SELFTEST_DURATION_MIN;
            Date dt = null;

            if (secondsElapsed != -1) {
                // When we re-start after a stop
                if (selfTestTimer != null) {
                    selfTestTimer.cancel();
                }

                isSelfTestRunning = false;
                // Example: outside demo mode with 90 s elapsed, 10 min becomes 600 − 90 = 510
                // seconds. The timer then fires 510 s from now, and the device is not told to
                // start again.
                selfTestTimerDuration = (int) TimeUnit.MINUTES.toSeconds(selfTestTimerDuration) - secondsElapsed;

                DateTime dateTime = new DateTime().plusSeconds(selfTestTimerDuration);
                dt = dateTime.toDate();

            } else {
                DateTime dateTime = new DateTime().plusMinutes(selfTestTimerDuration);
                dt = dateTime.toDate();
                // With no detected transponder the getter returns null, this call throws, and the
                // catch below leaves the result at -1.
                if (getLastConnectedTransponder().getTransponderType() != null) {

                    // DSM3 and DM3 devices start their own test through dsm3Extractor, and if it
                    // refuses, no timer is set. Other types and demo mode rely on the timer alone.
                    if (!isDemoMode && getLastConnectedTransponder().getTransponderType() == TransponderType.DSM3) {
                        boolean selfTestStarted = dsm3Extractor.startSelfTest();
                        if (!selfTestStarted)
                            return result;
                    } else if (!isDemoMode && getLastConnectedTransponder().getTransponderType() == TransponderType.DM3) {
                        boolean selfTestStarted = dsm3Extractor.startSelfTest();
                        if (!selfTestStarted)
                            return result;
                    }

                } else {
                    alphaLogger.d("Problem in transponder connection");
                }
            }

            startTimer(reportViewModel, dt);
            result = selfTestTimerDuration;
        } catch (Exception ex) {
            alphaLogger.e(ex.getMessage());
        }

        return result;
    }

    /**
     * Schedules a one-shot end of the test at dt. The task stops the test as not user-initiated;
     * since isSelfTestRunning is still true, that stop tells the device to stop, refreshes
     * batteries and broadcasts completion. The task then calls onCompleted and broadcasts
     * completion again.
     */
    private void startTimer(ReportViewModel reportViewModel, Date dt) {
        selfTestTimer = new Timer();
        selfTestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopSelfTest(false);

                if (selfTestListener != null) {
                    selfTestListener.onCompleted();
                }
                broadcastManager.postSelfTestCompleted(false);
                isSelfTestRunning = false;

            }
        }, dt);

        isSelfTestRunning = true;
    }

    //For XM31 Self Test

    public void stopXM31SelfTest(){
        // Ends an XM31 test the way the timer task does: a non-user stop, then onCompleted and a
        // completion broadcast, leaving isSelfTestRunning false.
        stopSelfTest(false);
        isSelfTestRunning = true;

        if(selfTestListener != null)
            selfTestListener.onCompleted();

        broadcastManager.postSelfTestCompleted(false);
        isSelfTestRunning = false;

    }


    /**
     * Receives a self-test duration: minutes after a fresh XM31 start, or the remaining seconds
     * after a restart.
     */
    public interface XM31SelfTestTime {
        void getTimeDuration(Integer duration);
    }

    /**
     * XM31 form of startSelfTest that reports durations through xm31SelfTestTime instead of
     * returning them. A restart only recomputes and reports the remaining time and marks the test
     * running; it schedules no end timer. A fresh start asks the device to begin and, on success,
     * starts a status poll.
     */
    public void xm31SelfTest (final ReportViewModel reportViewModel, int secondsElapsed, final SelfTestStatusResult result, final XM31SelfTestTime xm31SelfTestTime) {

        try{
            selfTestTimerDuration = isDemoMode? SELFTEST_DURATION_DEMO_MIN: SELFTEST_DURATION_MIN;
            Date dt = null;

                if(secondsElapsed != -1){
                    if(selfTestTimer != null){
                        selfTestTimer.cancel();
                    }

                    isSelfTestRunning = false;
                    // Example: 90 s elapsed outside demo mode leaves 600 − 90 = 510 seconds, which
                    // is passed to the callback.
                    selfTestTimerDuration = (int)TimeUnit.MINUTES.toSeconds(selfTestTimerDuration) - secondsElapsed;

                    //Fetching all the seconds and not minutes and converting to date

                    DateTime dateTime = new DateTime().plusSeconds(selfTestTimerDuration);
                    dt = dateTime.toDate();
                    xm31SelfTestTime.getTimeDuration(selfTestTimerDuration); //Gets the remaining duration as a callback
                  isSelfTestRunning = true;
                }
                else
                {
                    DateTime dateTime = new DateTime().plusMinutes(selfTestTimerDuration);
                    dt = dateTime.toDate();

                        // As in startSelfTest, a missing transponder throws here and is only
                        // logged by the catch. Non-XM31 types and demo mode start nothing on this
                        // path.
                        if (getLastConnectedTransponder().getTransponderType() != null) {

                            if (!isDemoMode && getLastConnectedTransponder().getTransponderType() == TransponderType.XM31) {
                                xm31Extractor.startSelfTest(new XM31Extractor.SelfTestXM31() {
                                    @Override
                                    public boolean getStatusAfterCompletion(boolean status) {
                                        if(status){
                                            // Marked running so that a stop right after the start reaches the device.
                                            isSelfTestRunning = true;
                                            // The full non-demo length is reported in minutes;
                                            // demo mode never reaches this branch.
                                            xm31SelfTestTime.getTimeDuration(SELFTEST_DURATION_MIN);
                                            // Poll the self test status every 30 seconds until it finishes or is canceled
                                            final Timer timer = new Timer();
                                            // First check after 100 ms, then every 30 s. The timer
                                            // stops itself once its last check reports no minutes
                                            // remaining or a stop (the completion's too) sets
                                            // selfTestCanceled.
                                            timer.schedule(new TimerTask() {
                                            SelfTestStatusResult lastStatus = new SelfTestStatusResult();
                                            @Override
                                            public void run() {
                                                if(!lastStatus.getMinutesRemaining().equals("0") && !selfTestCanceled) {
                                                    // Each poll goes through checkSelfTestStatus, which
                                                    // also passes the status to selfTestListener.
                                                    lastStatus = checkSelfTestStatus();
                                                }
                                                else{
                                                    timer.cancel();
                                                }

                                            }
                                            }, 100 , 30000);

                                        }

                                        // The device's answer goes back to xm31Extractor
                                        // unchanged. On false, nothing is marked running and no
                                        // poll starts.
                                        return status;
                                    }
                                });
                            }
                        }
                     else {
                        alphaLogger.d("Problem in transponder connection");
                    }
                }

        }catch(Exception ex){
            alphaLogger.e(ex.getMessage());
        }

    }

    public boolean isSelfTestRunning() {
        return isSelfTestRunning;
    }

    public int getSelfTestTimerDuration() {
        return selfTestTimerDuration;
    }


    /**
     * Always sets the static flags first, so the XM31 poll ends even when no test is running here.
     * In that case it returns true without a device call or broadcast. Otherwise it tells DSM3,
     * DM3 or XM31 devices to stop (demo mode skips this) and finishes the same way whether that
     * call worked or threw. A non-user stop refreshes batteries and broadcasts a normal
     * completion. A user stop calls onStopped and broadcasts a stopped completion, but only when a
     * listener is set. A throw is passed on after this cleanup.
     */
    public boolean stopSelfTest(boolean isUserInitiated) {
        boolean result = true;
        isSelfTestStarted = false;
        selfTestCanceled = true;

        if (!isSelfTestRunning) return true; //Check if the selfTest is actually running
        try {

            //When user stops the tests for Indian
            if (!isDemoMode && getLastConnectedTransponder() != null && getLastConnectedTransponder().getTransponderType() == TransponderType.DSM3) {
                // The device's answer becomes the result. The XM31 branch below leaves result true
                // whatever its callback reports.
                result = dsm3Extractor.stopSelfTest();
            }
            //When user stops the tests for DM3
            else if (!isDemoMode && getLastConnectedTransponder() != null && getLastConnectedTransponder().getTransponderType() == TransponderType.DM3) {
                result = dsm3Extractor.stopSelfTest();
            }

            //For XM31 During Stop Self test
            else if (!isDemoMode && getLastConnectedTransponder() != null && getLastConnectedTransponder().getTransponderType() == TransponderType.XM31) {
                xm31Extractor.stopSelfTest(new XM31Extractor.SelfTestXM31() {
                    @Override
                    public boolean getStatusAfterCompletion(boolean status) {
                        return status;
                    }
                });
            }
        } catch (Throwable e) {
            isSelfTestRunning = false;

            if (!isUserInitiated) {
                try {
                    refreshBatteries();

                } catch (ExtractException e1) {
                    alphaLogger.e("Failed to refresh voltage loads: " + e1.getMessage());
                }
                broadcastManager.postSelfTestCompleted(false);
            } else {
                if (selfTestListener != null) {
                    selfTestListener.onStopped();

                    broadcastManager.postSelfTestCompleted(true);
                }
            }
            throw e;
        }
        isSelfTestRunning = false;

        if (!isUserInitiated) {
            try {
                refreshBatteries();

            } catch (ExtractException e1) {
                alphaLogger.e("Failed to refresh voltage loads: " + e1.getMessage());
            }
            broadcastManager.postSelfTestCompleted(false);
        } else {
            if (selfTestListener != null) {
                selfTestListener.onStopped();
                broadcastManager.postSelfTestCompleted(true);
            }
        }
        return result;
    }

    /**
     * While an extraction runs, it returns an empty result at once and the listener is not told.
     * Otherwise it asks the DSM3/DM3 or XM31 extractor for the status, and other types, demo mode
     * or no transponder give an empty result. The finally hands the result to the listener even
     * after an exception, which is only logged.
     */
    public SelfTestStatusResult checkSelfTestStatus() {
        if (this.isExtracting) return new SelfTestStatusResult();
        final SelfTestStatusResult[] result = {new SelfTestStatusResult()};

        try {
            if (this.lastConnectedTransponder != null && !isDemoMode) {
                switch (this.connectedTypeOfTransponder) {
                    case Indian:
                        result[0] = dsm3Extractor.checkSelfTestStatus();
                        break;
                    case DM3:
                        result[0] = dsm3Extractor.checkSelfTestStatus();
                        break;
                    case XM31:
                        // The XM31 status comes from the return value; the callback passed here
                        // does nothing.
                        result[0] = xm31Extractor.checkSelfTestStatus(new XM31Extractor.SelfTestXM31Status() {
                            @Override
                            public void getStatus(SelfTestStatusResult selfTestStatusResult) {
                            }
                        });
                }
            }
        } catch (Exception ex) {
            Log.e("Xtractor.java", "checkSelfTestStatus: ", ex);
        } finally {
            if (selfTestListener != null) {
                selfTestListener.onSelfTestStatus(result[0]);
            }
        }
        return result[0];
    }

    public boolean isDemoMode() {
        return isDemoMode;
    }

    /**
     * An empty name clears the demo answers; otherwise "<name>.json" is read from the assets. A
     * read or parse failure is logged and keeps the previous demoModeValues, although
     * selectedDemoConfig has already changed.
     */
    public void setDemoTransponder(String jsonFileName) {
        selectedDemoConfig = jsonFileName;
        if (selectedDemoConfig.isEmpty())
            demoModeValues = null;
        else {
            Gson gson = new Gson();
            try {
                InputStream stream = rootContext.getAssets().open(String.format("%s.json", jsonFileName));
                demoModeValues = gson.fromJson(new InputStreamReader(stream), SortedAnswersCollection.class);
            } catch (Exception e) {
                alphaLogger.e(e.getMessage());
            }
        }
    }

    /**
     * Re-reads battery data through the extractor for connectedTypeOfTransponder, then asks
     * listeners to refresh the battery section. Demo mode skips the read but still posts the
     * refresh. With no transponder it broadcasts a self-test disconnect instead, and exceptions
     * are logged here rather than passed on.
     */
    public void refreshBatteries() throws ExtractException {
        try {
            if (lastConnectedTransponder != null) {

                if (!isDemoMode) {
                    switch (connectedTypeOfTransponder) {
                        case Indian:
                            dsm3Extractor.extractBatterySelfTestInfo();
                            break;
                        case DM3:
                            dsm3Extractor.extractBatterySelfTestInfo();
                            break;
                        case IDH4:
                            idh4Extractor.extractBatterySelfTestInfo();
                            break;
                        case Cheetah:
                            idh3Extractor.extractBatterySelfTestInfo();
                            break;
                        case XM31:
                         xm31Extractor.extractBatterySelfTestInfo();
                    }
                }
                broadcastManager.postSectionRefresh("section_battery");
            } else {
                broadcastManager.postSelfTestDisconnected();
            }
        } catch (Exception e) {
            alphaLogger.e(e.getMessage(), e);
        }
    }

    /**
     * Only needs a detected transponder; its type is not checked.
     */
    public boolean isSelfTestable() {
        return lastConnectedTransponder != null;
    }

    /**
     * Uses detectUri, which carries the trailing slash added by setDetectUri.
     */
    public boolean provisionDevice(ReportViewModel reportViewModel) {
        return provisioner.provisionDevice(reportViewModel, detectUri);
    }

    /**
     * onCompleted is called when a timed or XM31 test ends. onSelfTestStatus follows every status
     * check not skipped for a running extraction, and onStopped follows a user stop.
     */
    public interface ISelfTestListener {
        void onCompleted();

        void onSelfTestStatus(SelfTestStatusResult result);

        void onStopped();
    }
}
