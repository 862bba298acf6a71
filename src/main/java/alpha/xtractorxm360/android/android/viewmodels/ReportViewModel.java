/*
 * Keeps one Report record and the rules for its string-keyed answers: it builds a new report from
 * a bundled JSON template, loads a stored one by id, or wraps one handed in. It also derives
 * linked answers (battery temperature in both scales, padded zip code, date code from a serial),
 * saves with device and app details, draws discharge charts and uploads the report with its PDF.
 * Dependencies come from singleton accessors in bind and are bound again after deserialization,
 * because they are transient. A model must be set through createNew, load or loadFrom before
 * answers can be written: getAnswer returns null without one, and the core setAnswer returns
 * false. Upload progress runs through steps 1 to 10, which setUploadStatus turns into a percentage
 * and a Status.
 */
package alpha.xtractorxm360.android.android.viewmodels;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.Utilities;
import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ExceptionManager;
import alpha.xtractorxm360.android.android.common.ExceptionManager_;
import alpha.xtractorxm360.android.android.common.XMReportFactory;
import alpha.xtractorxm360.android.android.common.XMReportFactory_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.configuration.Field;
import alpha.xtractorxm360.android.android.configuration.WorkItem;
import alpha.xtractorxm360.android.android.models.SubmissionLog;
import alpha.xtractorxm360.android.android.questionViews.QuestionView;
import alpha.xtractorxm360.android.android.questionViews.UnsavedModelData;
import alpha.xtractorxm360.android.android.report.AlarmDetails;
import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.report.BatteryInfo;
import alpha.xtractorxm360.android.android.report.ImageList;
import alpha.xtractorxm360.android.android.report.Page;
import alpha.xtractorxm360.android.android.report.QuestionGroup;
import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.report.Section;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.services.XTractor;
import alpha.xtractorxm360.android.android.services.XTractorRecord;
import alpha.xtractorxm360.android.android.transponder.TransponderType;
import alpha.xtractorxm360.android.android.xtractor.Xtractor;
import alpha.xtractorxm360.android.android.xtractor.Xtractor_;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;

import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.afree.chart.AFreeChart;
import org.joda.time.DateTime;
import org.json.JSONArray;

/**
 * The model field, raiseModified, setModel and the base delete are inherited from XTBaseViewModel,
 * since none is declared here.
 */
public class ReportViewModel extends XTBaseViewModel<Report> {

    /**
     * Holds a view and its question view together. Only the view decides whether unsaved data
     * exists.
     */
    public UnsavedModelData unsavedModelData = new UnsavedModelData();
    /**
     * Matched with contains, so a make/model of "XM3.1" also passes the XM3 test in isXM3.
     */
    static final String PS_MAKE_MODEL_XM3 = "XM3";
    static final String PS_MAKE_MODEL_XM31 = "XM3.1";
    static final String TEMP_FILE_NAME = "TEMP_REPORT";

    /**
     * Null until an upload runs or setUploadStatus is called. uploadInternal reads it to refuse a
     * second concurrent upload.
     */
    Status status;
    /**
     * Divisor for setUploadStatus. For example, step 7 of 10 gives 70 percent.
     */
    int MAX_PROGRESS = 10;

    // region Dependencies
    transient Context context;
    /**
     * The transient dependencies are not serialized, which is why readObject must call bind again.
     */
    transient XTractorBroadcastManager broadcastManager;
    protected transient AlphaApplication application;
    protected transient ExceptionManager exceptionManager;
    protected transient AlphaLogger logger;
    protected transient Xtractor xtractor;
    transient XMReportFactory reportFactory;
    // endregion

    // region Boolean
    public boolean hasUnsavedModelData (){
        if(unsavedModelData.getView() != null) {
            return true;
        }
        return false;
    }

    /**
     * Each branch stores the argument as given, so passing nulls clears both parts.
     */
    public void setUnsavedModelData(View view, QuestionView questionView){
        if(view != null) {
            unsavedModelData.setView(view);
        }else{
            unsavedModelData.setView(null);
        }
        if(questionView != null){
            unsavedModelData.setQuestionView(questionView);
        }else{
            unsavedModelData.setQuestionView(null);
        }
    }

    /**
     * setUploadStatus sets Valid at progress 0 or 10, Uploading in between, and ErrorUploading on
     * error. uploadInternal sets Uploaded last.
     */
    public enum Status {
        Valid,
        Invalid,
        Uploading,
        ErrorUploading,
        Uploaded
    };

    /**
     * Only the dependencies are bound here. model stays null until createNew, load or setModel
     * runs.
     */
    public ReportViewModel(Context context)
    {
        bind(context);
    }

    /**
     * A copy read back from a restored fragment's arguments has no dependencies: bind them again.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Non-transient fields such as model and status are restored first. The application
        // instance then serves as the context, because no context travels with the serialized
        // copy.
        in.defaultReadObject();
        bind(AlphaApplication_.getInstance());
    }

    /**
     * Each of the six dependencies comes from a per-context singleton accessor. upload(Context)
     * later rebinds five of them, leaving exceptionManager and reportFactory unchanged.
     */
    private void bind(Context context)
    {
        this.context = context;
        this.broadcastManager = XTractorBroadcastManager_.getInstance_(context);
        this.exceptionManager = ExceptionManager_.getInstance_(context);
        this.application= AlphaApplication_.getInstance();
        this.logger= AlphaLogger_.getInstance_(context);
        this.xtractor = Xtractor_.getInstance_(context);
        this.reportFactory = XMReportFactory_.getInstance_(context);
    }

    public List<WorkItem> getWorkItems()
    {
        // Unlike getFieldState, this does not check for a missing current profile.
        return application.profileManager.getCurrentProfile().workItems;
    }

    public Field.FieldState getFieldState(String id)
    {
        // Every step re-reads the current profile, so a profile switch between checks changes
        // which map is read.
        if(application.profileManager.getCurrentProfile() == null || application.profileManager.getCurrentProfile().fieldsMap == null) {
            return Field.FieldState.NotSet;
        }

        if(!application.profileManager.getCurrentProfile().fieldsMap.containsKey(id))
        {
            return Field.FieldState.NotSet;
        }

        if(application.profileManager.getCurrentProfile().fieldsMap.get(id) == null
                || application.profileManager.getCurrentProfile().fieldsMap.get(id).getRequirementType() == null)
        {
            return Field.FieldState.NotSet;
        }

        // The requirement type matches a FieldState constant name ignoring case. A missing profile,
        // map, entry or type, or an unknown type, gives NotSet.
        return application.profileManager.getCurrentProfile().fieldsMap.get(id).getFieldState();
    }

    public List<BatteryInfo> getBatteries() {
        // Returns null, rather than throwing, when there is no xtractor, no last transponder, no
        // transponder data or no battery list.
        return (xtractor != null
                && xtractor.getLastConnectedTransponder() != null
                && xtractor.getLastConnectedTransponder().getTransponderData() != null
                && xtractor.getLastConnectedTransponder().getTransponderData().getBatteries() != null)
                ? xtractor.getLastConnectedTransponder().getTransponderData().getBatteries()
                : null;
    }

    // This is used to know weather data was extracted or not, not weather the report has been saved or not
    public boolean isExtracted() {

        // The stored value must be a Boolean, which setIsExtracted writes. A missing answer or a
        // null value gives false.
        if(getAnswer("Extracted") != null
                && getAnswer("Extracted").getValue() != null
                && (Boolean)getAnswer("Extracted").getValue())
        {
            return true;
        }
        return false;
    }

    public void setIsExtracted(boolean value)
    {
        // Goes through the three-argument overload, so events are raised, and the answer itself is
        // not flagged as extracted.
        setAnswer("Extracted", value, false);
    }

    public boolean isArchived()
    {
        // Set to true only after a successful upload, in uploadInternal.
        return model.getIsArchived();
    }

    @Override
    public boolean load(long reportId) {

        // executeSingle looks up the row by Id. The report is marked not new so that save will not
        // provision the device again.
        model = new Select().from(Report.class).where("Id=?",reportId).executeSingle();
        model.setIsNewReport(false);

        // Sections are taken from the current report template
        Report freshReport = getReportTemplate();
        model.setSections(freshReport.getSections());

        // Answers are loaded after the template sections are attached, in the same order loadFrom
        // uses after setModel.
        model.loadAnswers();
        return true;
    }

    public boolean hasOldBatterData() {
        Answer a = getAnswer("LoggedReplace");
        // A missing answer gives false. Otherwise the result depends on Answer.equals against the
        // Boolean false.
        if (a == null || a.equals(false)) return false;
        return true;
    }

    public boolean hasAdditionalSiteData() {

        // Looks only in the "section_interior" section. The first question group whose question
        // list is non-null counts, even if that list is empty.
        if(this.model.getSections().isEmpty()) return false;
        for (Section section : this.model.getSections()) {
            if(section.getSectionId().equals("section_interior")){
                Collection<Page> pages = section.getPages();
                if(pages != null) {
                    for (Page page : pages) {
                        for (QuestionGroup questionGroup : page.getQuestionGroup()) {
                            if (questionGroup.getQuestions() != null) return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean getHasGenerator() {
        return xtractor.getHasGenerator();
    }

    public boolean createNew() {
        // The template supplies the sections. The date and time answers are written first, and the
        // profile's project, MSO, region and country follow, each flagged as extracted.
        model = getReportTemplate();

        setDateTimeCreated(new Date());
        model.setIsNewReport(true);
        setAnswer("ProjID", application.getProfileManager().getCurrentProfile().getProjectId(), true);
        setAnswer("MSOName", application.getProfileManager().getCurrentProfile().getMsoName(), true);
        setAnswer("Region", application.getProfileManager().getCurrentProfile().getRegion(), true);
        setAnswer("Country", application.getProfileManager().getCurrentProfile().getCountry(), true);
        return true;
    }

    private Report getReportTemplate() {
        // Final, transient and static fields are left out, so those keep whatever Report's own
        // initialization gives them.
        Gson reportTemplateGson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .create();
        try {
            // On an IOException the failure is logged and null is returned to the caller.
            return reportTemplateGson.fromJson(new InputStreamReader(context.getAssets().open("reporttemplate.json")), Report.class);
        } catch (IOException e) {
            logger.e("Failed to create report template", e);
        }
        return null;
    }

    public List<ValidationInfo> validate() {
        return model.validate();
    }

    public boolean save(boolean temporary) throws Exception {
        // These answers are read before any of them is rewritten, so their extracted flags
        // describe the state before this save.
        Answer batteryTempFAnswer = getAnswer("BatteryTempF");
        Answer batteryTempAnswer = getAnswer("BatteryTemp");
        Answer platform = getAnswer("Platform");
        Answer saveVersion = getAnswer("SaveVersion");
        Answer uploadVersion = getAnswer("UploadVersion");
        setAnswer("UnknownSiteDescription", getModel().getUnknownSiteDescription(), true);

        // Device details are rewritten on every save and are never flagged as extracted.
        setAnswer("DeviceManufacturer", Build.MANUFACTURER, false);
        setAnswer("DeviceModel", Build.MODEL, false);
        setAnswer("SDKVersion", Integer.toString(Build.VERSION.SDK_INT), false);
        setAnswer("ReleaseVersion", Build.VERSION.RELEASE, false);

        Answer percentReqAnswer = getAnswer("PercentRequiredComplete");
        // The completion percentage is refreshed only when an existing answer is already flagged
        // as extracted.
        if(percentReqAnswer != null && percentReqAnswer.getIsExtracted()) setAnswer("PercentRequiredComplete", getModel().getPercentComplete(), true);

        // The combined temperature is flagged as extracted when either temperature answer was.
        setCombinedTempAnswer((batteryTempFAnswer != null && batteryTempFAnswer.getIsExtracted()) || (batteryTempAnswer != null && batteryTempAnswer.getIsExtracted()));

        // A report that is already PERMANENT stays PERMANENT even on a temporary save. For
        // example, temporary=true on a PERMANENT report takes the else branch, so a report is
        // never downgraded.
        if(temporary && getModel().getSaveStatus() != Report.SaveStatus.PERMANENT){
            setAnswer("saveStatus", Report.SaveStatus.TEMPORARY, false);
            getModel().setSaveStatus(Report.SaveStatus.TEMPORARY);
        }else {
            setAnswer("saveStatus", Report.SaveStatus.PERMANENT, false);
            getModel().setSaveStatus(Report.SaveStatus.PERMANENT);
        }

        setAppInfo(((platform != null && platform.getIsExtracted())//Note: the set method verifies if value was already set and wont set again
                        || (saveVersion != null && saveVersion.getIsExtracted())
                        || (uploadVersion != null && uploadVersion.getIsExtracted())));


        // Only a permanent save generates the report document and broadcasts the update. A
        // temporary save just commits.
        boolean result = model.saveCommit();
        if(!temporary){
            reportFactory.generateReport(this, null, null);
            broadcastManager.postReportUpdated(this);
        }

        // Device provisioning happens only on the first save of a new report, and once: an XM3 meets
        // both conditions.
        if(model.getIsNewReport() &&
                xtractor.getLastConnectedTransponder() != null
                && xtractor.getLastConnectedTransponder().getTransponderType() != null
                && (xtractor.getLastConnectedTransponder().getTransponderType() == TransponderType.DSM3 || isXM3()))
            xtractor.provisionDevice(this);

        else if(model.getIsNewReport() &&
                xtractor.getLastConnectedTransponder() != null
                && xtractor.getLastConnectedTransponder().getTransponderType() != null
                && (xtractor.getLastConnectedTransponder().getTransponderType() == TransponderType.DM3 || isXM3()))
            xtractor.provisionDevice(this);

        return result;
    }

    public String getAnswerString(String key){
        // Returns "" when the answer is missing or its value is null.
        Answer a = getAnswer(key);
        if(a != null && a.getValue() != null)
            return a.getValue().toString();
        return "";
    }

    public AFreeChart generateSelfTestGraph() {
        // Both discharge graphs read the same OutputCurrent1 and OutputCurrent2 answers and differ
        // only in their title and discharge keys.
        return generateGraph(
                context.getResources().getString(R.string.DischargeSelfTest),
                "DischargeSelfTestDate",
                "DischargeSelfTest",
                "DischargeSelfTestMinutesBetweenRecords",
                "DischargeSelfTestTemperature",
                "OutputCurrent1",
                "OutputCurrent2");
    }

    public AFreeChart generateOutageGraph() {
        return generateGraph(
                context.getResources().getString(R.string.DischargeOutage),
                "DischargeOutageDate",
                "DischargeOutage",
                "DischargeOutageMinutesBetweenRecords",
                "DischargeOutageTemperature",
                "OutputCurrent1",
                "OutputCurrent2");
    }

    public AFreeChart generateGraph(String title, String dateKey, String dischargeKey,
                                       String minutesBetweenKey, String tempKey, String onsKey, String offsKey){
        // Reads each answer, then returns null unless the date text, chart data, minutes between
        // records, temperature and output current are all present and parsed.
        String timePeriodAsString = "";

        Answer dateAnswer = getAnswer(dateKey);
        if(dateAnswer != null)
            timePeriodAsString = dateAnswer.toString();

        // The discharge answer's value must be an ArrayList for this cast to succeed.
        ArrayList chartData = null;
        Answer chartDataAnswer = getAnswer(dischargeKey);
        if(chartDataAnswer != null)
            chartData = (ArrayList) chartDataAnswer.getValue();

        // -1 marks a missing or unparsable interval, and the check below turns it into a null
        // chart.
        int numOfMinsBetween = -1;
        Answer minutesBetweenAnswer = getAnswer(minutesBetweenKey);
        if(minutesBetweenAnswer != null){
            try{
                numOfMinsBetween = Integer.parseInt(minutesBetweenAnswer.toString());
            }catch (Exception ex){ numOfMinsBetween = -1; }
        }

        // The comparison below, !(temp > NEGATIVE_INFINITY), also rejects a parsed "NaN", because
        // NaN compares false with everything.
        double temp = Double.NEGATIVE_INFINITY; //Negative infinity can never be a valid temp so default to that
        Answer tempAnswer = getAnswer(tempKey);
        if(tempAnswer != null){
            try{
                temp = Double.parseDouble(tempAnswer.toString());
            }catch (Exception ex){ temp = Double.NEGATIVE_INFINITY; }
        }

        double ons = Double.NEGATIVE_INFINITY; //Negative infinity can never be a valid amp so default to that
        Answer onsAnswer = getAnswer(onsKey);
        if(onsAnswer != null){
            try{
                ons = Double.parseDouble(onsAnswer.toString());
            }catch (Exception ex){ ons = Double.NEGATIVE_INFINITY; }
        }

        // A missing or unparsable second current counts as 0, so it never blocks the chart.
        double offs = 0; //value for AC Offs is optional
        Answer offsAnswer = getAnswer(offsKey);
        if(offsAnswer != null){
            try{
                offs = Double.parseDouble(offsAnswer.toString());
            }catch (Exception ex){ offs = 0; }
        }

        if(chartData == null
                || Utilities.isNullOrEmptyString(timePeriodAsString)
                || numOfMinsBetween == -1
                || !(temp > Double.NEGATIVE_INFINITY)
                || !(ons > Double.NEGATIVE_INFINITY))
            return null;

        // The two currents are summed. For example, ons 12.5 and offs 3 give 15.5 for the chart.
        return reportFactory.createDischargeChart(title, chartData, numOfMinsBetween, timePeriodAsString, temp, ons + offs);

    }

    public String convertNumberMonthToTextMonth(String month){
        // Only two-digit, zero-padded months map to a name. For example, "1" or "13" gives
        // "ERROR", and a null month throws.
        if(month.equalsIgnoreCase("01")){
            return "jan";
        }
        else if(month.equalsIgnoreCase("02")){
            return "feb";

        }
        else if(month.equalsIgnoreCase("03")){
            return "mar";

        }
        else if(month.equalsIgnoreCase("04")){
            return "apr";

        }
        else if(month.equalsIgnoreCase("05")){
            return "may";

        }
        else if(month.equalsIgnoreCase("06")){
            return "jun";

        }
        else if(month.equalsIgnoreCase("07")){
            return "jul";

        }
        else if(month.equalsIgnoreCase("08")){
            return "aug";

        }
        else if(month.equalsIgnoreCase("09")){
            return "sep";

        }
        else if(month.equalsIgnoreCase("10")){
            return "oct";

        }
        else if(month.equalsIgnoreCase("11")){
            return "nov";

        }
        else if(month.equalsIgnoreCase("12")){
            return "dec";
        }
        return "ERROR";
    }

    // region Public Methods
    public boolean upload(Context context){
        // A null context keeps the dependencies already bound.
        if(context != null) {
            this.context = context;
            this.logger = AlphaLogger_.getInstance_(context);
            this.application = AlphaApplication_.getInstance();
            this.xtractor = Xtractor_.getInstance_(context);
            this.broadcastManager = XTractorBroadcastManager_.getInstance_(context);
        }
        return uploadInternal();
    }

    protected boolean uploadInternal() {
        // A second call during an upload reports success without starting another attempt.
        if (status == Status.Uploading) return true; // already uploading

        // This returns before the try block, so no submission log is sent and the status is
        // unchanged.
        if (application.isInternetAvailable == false) {
            exceptionManager.handleError(context, "No Internet connection", null, false, true);
            return false;
        }

        // The finally block fills in and sends this log on every path that enters the try,
        // including the early return on a server error.
        SubmissionLog submissionLog = new SubmissionLog();
        StringBuilder uploadResultsBuilder = new StringBuilder();
        HashMap<String, String> uploadParameters = new HashMap<String, String>();
        try {

            this.logger.d(String.format("Uploading report (%s) for site %s", getModel().getId(), getModel().getSiteId()));
            // Setting Uploading first means a re-entrant call sees it straight away.
            // setUploadStatus(1) then publishes 10 percent.
            status = Status.Uploading;
            setUploadStatus(1, false);

            this.logger.d("Getting upload field order");

            setUploadStatus(2, false);

            // submit upload
            XTractor service = new XTractor();

            setUploadStatus(3, false);


            setUploadStatus(4, false);


            setUploadStatus(5, false);
            DateTime uploadTime = DateTime.now();

            // Only PKey and Report are put here, so the Answers and AutoSB lookups below give
            // null.
            uploadParameters.put("PKey", application.getProfileManager().getCurrentProfile().getPkey());
            uploadParameters.put("Report", model.getAnswersJson());

            setUploadStatus(6, false);


            submissionLog.pKey = uploadParameters.get("PKey");
            submissionLog.dateUploaded = uploadTime.toDate();
            submissionLog.isSynced = false;
            submissionLog.reportJson = uploadParameters.get("Report");
            submissionLog.answers = uploadParameters.get("Answers");
            submissionLog.uploadedSB = uploadParameters.get("AutoSB");

            setUploadStatus(7, false);

            this.logger.d("UploadAndroid: Sending...");

            // When no PDF name can be built, getPdfFilePath returns null and this File constructor
            // throws. The catch then marks the upload as failed.
            File fileToUpload = new File(getPdfFilePath());
            // A replaced report first sends its old upload JSON with the same file. That call's
            // result is not kept, and only the second call's record decides the outcome.
            if(model.isReplaced()){
                service.UploadAndroid(
                        application.isTestMode,
                        application.getProfileManager().getCurrentProfile().getPkey(),
                        getPdfFileName(), fileToUpload, model.getOldUploadJson());
            }

            XTractorRecord savedRecord = service.UploadAndroid(
                    application.isTestMode,
                    application.getProfileManager().getCurrentProfile().getPkey(),
                    getPdfFileName(), fileToUpload, model.getUploadJson());

            setUploadStatus(8, false);

            // The server's reply is recorded whether or not it reports an error, and the finally
            // block sends it.
            if (savedRecord != null) {
                uploadResultsBuilder.append(
                    String.format("{ErrorCode:%s, RecordId: %s, StatusMessage: %s}", savedRecord.xTractorErrorCode, savedRecord.xTractorRecordID, savedRecord.xTractorStatusMessage)
                );
            } else {
                uploadResultsBuilder.append("{StatusMessage: Uploaded return null record}");
            }

            setUploadStatus(9, false);

            // the server reported an error, mark the upload as failed
            if (savedRecord != null && savedRecord.xTractorErrorCode != 0) {
                this.logger.e(String.format("(%s) %s: %s", getModel().getId(), context.getString(R.string.SendErrorReportFailed), savedRecord.xTractorStatusMessage), null);
                setUploadStatus(9, true);
                status = Status.ErrorUploading;
                return false;
            }

            // No Error, mark uploaded and save
            this.logger.d(String.format("(%s) %s", getModel().getId(), context.getString(R.string.RecordSubmitted)), null);
            // The report is archived and saved only after a zero error code, so a failed upload
            // can be retried.
            model.setIsArchived(true);
            model.save();

            // This sets status to Valid, because progress equals MAX_PROGRESS, so the next line
            // must follow it to end in Uploaded.
            setUploadStatus(10, false);

            status = Status.Uploaded;
            return true;

        } catch (Exception e) {
            // The exception text is logged only if no server reply was recorded. A reply that was
            // already recorded is kept instead.
            String errorMessage = String.format("(%s) %s:EXCEPTION %s", getModel().getId(), context.getString(R.string.SendErrorReportFailed), e.getMessage());
            if(uploadResultsBuilder.length() == 0)uploadResultsBuilder.append(errorMessage);
            status = Status.ErrorUploading;
            return false;
        } finally {
            // Runs on every path out of the try, including returns, so each attempt produces
            // exactly one submission log.
            submissionLog.setServerResponse(uploadResultsBuilder.toString());
            this.logger.sendSubmissionLog(submissionLog);
            this.logger.d(String.format("Done uploading report (%s) for site %s: %s", getModel().getId(), getModel().getSiteId(), submissionLog.getServerResponse()));
        }
    }

    public Answer getAnswer(String key)
    {
        return model == null ? null : model.getAnswer(key);
    }

    /**
     * Rejects a missing model or an empty key, then applies key-specific derivations. It skips an
     * unchanged answer, syncs the other temperature scale, stores the answer and raises events.
     * The old answer is read before any derivation changes this answer.
     */
    protected boolean setAnswer(String key, Answer answer, boolean raiseEvents)
    {
        if (model == null) {
            return false; // return false if the model is null
        }

        if(key == null || key.isEmpty())
            return false;

        Answer oldAnswer = model.getAnswer(key);
        Object newValue = answer.getValue();
        if(key.equalsIgnoreCase("PSSerial") && newValue != null)
        {
            // Calls itself to store the date code, so that answer also goes through the change
            // check and events.
            String dateCode = Utilities.processDateCode(newValue.toString());
            if(dateCode != null)
            {
                setAnswer("PSDateCode", dateCode, true);
            }
        } else if (answer.getValue() != null && key.equalsIgnoreCase("BatteryTemp") && answer.getIsExtracted()) {
            try {
                String value = answer.getValue().toString();
                // An extracted value "F/C", such as "77/25", stores 77.0 as BatteryTempF and
                // changes this answer to 25.0. A single value is taken as Celsius and converted
                // for BatteryTempF.
                if (value.contains("/")) {
                    String[] split = value.split("/");
                    double f = Double.parseDouble(split[0].trim());
                    double c = Double.parseDouble(split[1].trim());
                    answer.setValue(c);
                    model.setAnswer(new Answer("BatteryTempF", f, true));
                } else {
                    double f = Utilities.calculateTempF(Double.parseDouble(answer.getValue().toString().trim()));
                    model.setAnswer(new Answer("BatteryTempF", f, true));
                }
            } catch (Exception ex) {
                logger.e("Could not extract battery temps: " + ex.getMessage(), ex);
            }
        } else if (key.equalsIgnoreCase("Zip") && newValue != null) {
            try {
                String value = newValue.toString().trim();
                if (!value.isEmpty()) {
                    // Pads to five digits. For example, "2134" becomes "02134". An empty value
                    // stays empty, and the model is written here before the change check.
                    value = String.format(Locale.US, "%05d", Utilities.parseInt(value));
                }
                model.setAnswer(new Answer("Zip", value, true));
                answer.setValue(value);
            } catch (Exception e) {
                logger.e("Could not extract zip code: " + e.getMessage(), e);
            }

        }

        //Only set the question if the value isn't the same
        if(oldAnswer != null && oldAnswer.equals(answer) ) return false;

        // Extracted BatteryTemp values were handled above, so this covers user-entered Celsius and
        // any Fahrenheit value. Each one is converted into the other scale.
        if((!answer.getIsExtracted() && key.equalsIgnoreCase("BatteryTemp")) || key.equalsIgnoreCase("BatteryTempF")) {
            try {
                // For example, a BatteryTempF of "77" is converted to Celsius and written to
                // BatteryTemp, and a BatteryTemp value is converted to Fahrenheit.
                boolean isTempCalc = key.equalsIgnoreCase("BatteryTemp") ? false : true;
                String calcKey = isTempCalc ? "BatteryTemp" : "BatteryTempF";

                Answer tempAnswer = getAnswer(calcKey);

                if (tempAnswer == null) {
                    // A missing counterpart is created with the same extracted flag as the
                    // incoming answer.
                    tempAnswer = new Answer(calcKey, null, answer.getIsExtracted());
                }

                Double newTemp = null;

                // An empty or null value leaves newTemp null, which clears a counterpart that had
                // a value.
                if (answer != null
                        && answer.getValue() != null
                        && !answer.getValue().toString().isEmpty()) {

                    if (isTempCalc) {
                        // should only be getting float
                        newTemp = Utilities.calculateTempC(Float.parseFloat(answer.getValue().toString()));
                    } else {
                        newTemp = Utilities.calculateTempF(Float.parseFloat(answer.getValue().toString()));
                    }
                }

                Double oldTemp = null;
                if (tempAnswer.getValue() != null && !tempAnswer.getValue().toString().isEmpty()) {

                    oldTemp = Double.parseDouble(tempAnswer.getValue().toString());

                }

                // Writes and broadcasts only when the counterpart actually changes. Double.equals
                // compares the values, so 25.0 against 25.0 does nothing.
                if (oldTemp == null ? newTemp != null : !oldTemp.equals(newTemp)) {
                    tempAnswer.setValue(newTemp);
                    model.setAnswer(calcKey, tempAnswer);

                    broadcastManager.postQuestionValueChanged(null, tempAnswer);
                }

            } catch (Exception e) {
                logger.e("Could not sync temp: " + e.getMessage(), e);
            }
        }
        //End Temp Answer

        if(model.setAnswer(key, answer) && raiseEvents)
        {
            raiseModified();
            broadcastManager.postQuestionValueChanged(null, answer);
        }

        // The extracted broadcast does not depend on whether the value changed.
        if(answer.getIsExtracted() && raiseEvents)
            broadcastManager.postQuestionExtracted(key, answer.getValue());


        // Returns true even when model.setAnswer reported no change, so true means only that the
        // key was accepted.
        return true;
    }

    public boolean setAnswer(String key, Object value, boolean isExtracted)
    {
        // Events are raised by default.
        return setAnswer(key, value, isExtracted, true);
    }


    public boolean setAnswer(String key, Object value, boolean isExtracted, boolean raiseEvents)
    {
        // An Answer passed as the value is used as it is, and the isExtracted argument is ignored.
        if(value != null && value instanceof Answer)
        {
            return setAnswer(key, (Answer)value, raiseEvents);
        }
        else
        {
            return setAnswer(key, new Answer(key, value, isExtracted), raiseEvents);
        }
    }

    // endregion

    public static ReportViewModel loadFrom(Report report, Context context) {
        // Unlike load, this keeps the report's own sections instead of taking them from the
        // template.
        if(report == null) return null;
        ReportViewModel viewModel = new ReportViewModel(context);
        viewModel.setModel(report);

        // load the answers into the model
        viewModel.model.loadAnswers();

        return viewModel;
    }

    public Status getStatus() {
        return status;
    }

    public String getPdfFilePath() {
        String fileName = getPdfFileName();
        // Logs and returns null rather than building a path from a null name.
        if (fileName == null) {
            logger.e("ReportViewModel: getPdfFilePath could not be retrieved. File name is null");
            return null;
        }
        return application.getApplicationReportPath() + fileName;
    }

    public String getPdfFileName() {
        // Expects the "yyyy-MM-dd" date and "HH:mm:ss" time that setDateTimeCreated writes. It
        // takes fixed substrings, joins them with dashes, and appends the site id. Shorter strings
        // throw, and the catch turns that into a logged null.
        String pdfFileName = null;
        try {
            String rawDate = model.getDateCreated();
            String rawTime = model.getTimeCreated();
            String Year = rawDate.substring(0, 4);
            String Month = rawDate.substring(5, 7);
            String Day = rawDate.substring(8, 10);
            pdfFileName = String.format("Alpha PMC - %s-%s-%s--%s-%s-%s-%s.pdf", Year, Month, Day, rawTime.substring(0, 2), rawTime.substring(3, 5), rawTime.substring(6, 8), model.getSiteId());
        }
        catch (Exception e) {
            logger.e("ReportViewModel: getPdfFileName failed - " + e.getMessage(), e);
        }
        return pdfFileName;
    }

    @Override
    public boolean delete(){
        // The PDF is removed only after the base delete succeeds. Any failure while removing it is
        // logged, and the base result is still returned.
        boolean result = super.delete();
        if(result) {
            try{
                File fileToDelete = new File(getPdfFilePath());
                // Parent directories are created for the path before the existence check runs.
                Files.createParentDirs(fileToDelete);
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }
                broadcastManager.postReportUpdated(this);
            }catch(Exception e){
                logger.e("Failed delete PDF", e);
            }
        }
        return result;
    }

    public void setDateTimeCreated(Date dateCreated){
        // DateFormat.format returns a CharSequence, and that is stored as the answer value. Both
        // answers are flagged as extracted.
        setAnswer("ReportDate", DateFormat.format("yyyy-MM-dd", dateCreated), true);
        setAnswer("ReportTime", DateFormat.format("HH:mm:ss", dateCreated), true);
    }

    public void setBatteryTempProbeAfterExtraction()
    {
        // Writes BattTempProbe straight into the model, so none of this class's derivations,
        // change checks or events run.
        if(isXM31())
        {
            //If we are XM3.1 then we should have an answer for this field
            //if not, derive it from the battery temperature
            Answer probeOkAnswer = model.getAnswer("BattTempProbe");
            if(probeOkAnswer == null || probeOkAnswer.toString().isEmpty())
            {
                Answer tempAnswer = model.getAnswer("BatteryTemp");
                if(tempAnswer != null && tempAnswer.toString().isEmpty())
                    model.setAnswer(new Answer("BattTempProbe", false, true));
                else
                    model.setAnswer(new Answer("BattTempProbe", true, true));
            }
            else
            {
                // Text other than "OK" or "Missing", ignoring case, leaves the existing answer
                // untouched.
                if(probeOkAnswer.toString().equalsIgnoreCase("OK"))
                    model.setAnswer(new Answer("BattTempProbe", true, true));
                else if(probeOkAnswer.toString().equalsIgnoreCase("Missing"))
                    model.setAnswer(new Answer("BattTempProbe", false, true));
            }
        }
        else
        {
            List<AlarmDetails> alarmDetailsList = AlarmDetails.getReportAlarms(model);
            boolean alarmOn = false;
            // A null alarm list leaves BattTempProbe unset. An alarm typed "Batt Temp Probe"
            // forces false.
            if(alarmDetailsList != null){
                for (AlarmDetails alarmDetail : alarmDetailsList){
                    if(alarmDetail.getAlarmType().equalsIgnoreCase("Batt Temp Probe")){
                        alarmOn = true;
                    }
                }
                if(alarmOn)
                    model.setAnswer(new Answer("BattTempProbe", false, true));
                else{
                    Answer answer = model.getAnswer("BatteryTemp");
                    if(answer != null && !answer.toString().isEmpty()){
                        // probe is OK if BatteryTemp < 80
                        double temp = Double.parseDouble(answer.getValue().toString());
                        // For example, a BatteryTemp of 75 gives true, while 80 or above gives
                        // false. A non-numeric value throws here.
                        if(temp < 80)
                            model.setAnswer(new Answer("BattTempProbe", true, true));
                        else
                            model.setAnswer(new Answer("BattTempProbe", false, true));
                    }
                }
            }
        }
    }

    public void setUploadStatus(int currentProgress, boolean wasError){
        // The progress is computed as a float before the int cast. For example, 3 of 10 gives 30,
        // where integer division would give 0.
        model.setUploadProgress((int)((((float)currentProgress)/MAX_PROGRESS) * 100));
        if(wasError)
            status = Status.ErrorUploading;
        else if(currentProgress > 0 && currentProgress < MAX_PROGRESS)
            status = Status.Uploading;
        else
            status = Status.Valid;

        raiseModified();
    }

    public boolean isXM3(){
        // The local named model hides the field inside this method. Both a make/model containing
        // "XM3" and a non-null firmware value are required.
        Answer model = getAnswer("PSMakeModel");
        Answer firmware = getAnswer("XM3APPsFirmware");
        return (
                model != null && model.getValue() != null && model.getValue().toString().contains(PS_MAKE_MODEL_XM3) &&
                firmware != null && firmware.getValue() != null);
    }

    public boolean isXM31(){
        Answer model = getAnswer("PSMakeModel");
        // Needs only the make/model text to contain "XM3.1". No firmware answer is checked.
        return (model != null && model.getValue() != null && model.getValue().toString().contains(PS_MAKE_MODEL_XM31));
    }

    public void setIsExtracted(String key, boolean value){
        // The answer must already exist. The flag is changed on the answer object in place, and no
        // events are raised.
        getAnswer(key).setIsExtracted(value);
    }

    public boolean isSaveable(){
        Answer siteId = getAnswer("SiteID");
        // A report counts as saveable only with a non-empty SiteID value.
        return siteId != null
                && siteId.getValue() != null
                && !siteId.getValue().toString().isEmpty();
    }

    public ImageList getImageList(){
        Answer imagesAnswer = getAnswer("Images");
        if(imagesAnswer != null && imagesAnswer.getValue() != null) {
            //The answer may be stored as a list
            if(imagesAnswer.getValue() instanceof List)
                return (ImageList)imagesAnswer.getValue();
            //Otherwise it is parsed from a json string or an JSONArray
            else if (imagesAnswer.getValue() instanceof String || imagesAnswer.getValue() instanceof JSONArray){
                try{
                    // Parsing reads only fields marked with Gson's Expose annotation. A JSONArray
                    // is turned into its JSON text first, and a parse failure returns null.
                    final Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .excludeFieldsWithoutExposeAnnotation()
                        .setLongSerializationPolicy(LongSerializationPolicy.STRING).create();
                    return gson.fromJson(imagesAnswer.getValue().toString(), ImageList.class);
                }catch(Exception ex){
                    return null;
                }
            }
            else
                return null;
        }
        return null;
    }

    private boolean isBattTempProbeAlarmOn(){
        // True if any alarm's type equals "Batt Temp Probe", ignoring case. A null list gives
        // false.
        List<AlarmDetails> alarmDetailsList = AlarmDetails.getReportAlarms(model);
        boolean alarmOn = false;
        if(alarmDetailsList != null){
            for (AlarmDetails alarmDetail : alarmDetailsList){
                if(alarmDetail.getAlarmType().equalsIgnoreCase("Batt Temp Probe")){
                    alarmOn = true;
                }
            }
            return alarmOn;
        }
        return false;
    }

    /**
     * Joins one-decimal Fahrenheit and Celsius text as "F / C". For example, 77 and 25 give "77.0
     * / 25.0", and with only Fahrenheit the result is "77.0 / ". Formatting uses the default
     * locale's decimal separator.
     */
    private void setCombinedTempAnswer(boolean isExtracted) {
        String tempF = "";
        String tempC = "";

        Answer battTempFAnswer = getAnswer("BatteryTempF");
        if (battTempFAnswer != null
                && getAnswer("BatteryTempF").getValue() != null
                && getAnswer("BatteryTempF").getValue() != ""){
            try {
                tempF = String.format("%.1f", Float.valueOf(getAnswer("BatteryTempF").getValue().toString()));
            } catch (Exception e) {
                logger.e("Failed to convert tempf: " + e.getMessage(), e);
            }
        }

        Answer battTempAnswer = getAnswer("BatteryTemp");

        if (battTempAnswer != null
                && getAnswer("BatteryTemp").getValue() != null
                && getAnswer("BatteryTemp").getValue() != "") {
            try {
                tempC = String.format("%.1f", Float.valueOf(getAnswer("BatteryTemp").getValue().toString()));
            } catch (Exception e) {
                logger.e("Failed to convert tempC: " + e.getMessage(), e);
            }
        }

        setAnswer("BattTempTypesCombined", String.format("%s / %s", tempF, tempC), isExtracted);
    }

    public void setAppInfo(boolean isExtracted){
        String myVersionName = "Version not found";   // initialize String

        try {
            // If the package lookup fails, the version stays "Version not found". Both the save
            // and upload versions receive the same name.
            myVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Log.i("Version Name: " + myVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Exception Version Name: " + e.getLocalizedMessage());
        }

        // Each call goes through setAnswer's change check, so re-saving with identical values does
        // not store or broadcast them again.
        setAnswer("Platform", "Android", isExtracted);
        setAnswer("SaveVersion", myVersionName, isExtracted);
        setAnswer("UploadVersion", myVersionName, isExtracted);
    }
}
