/*
 * Stores a field report as a database row. Its answers are kept in memory as ordered key-to-answer
 * maps and on disk as JSON text. Every change through setAnswer marks the report dirty and also
 * copies most keys into a second map of replaced values. Before each save, onBeforeSave turns both
 * maps into JSON, stamps the update time, copies the SiteID answer into the site column, and runs
 * validate when the report is dirty. The answer map is not a column, so it stays empty on a loaded
 * row until loadAnswers rebuilds it from the stored JSON and from any temp file for the site.
 */
package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.CommonIDMapping;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.XTBaseDataModel;
import alpha.xtractorxm360.android.android.common.FileUtils;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.common.UserProfile;
import alpha.xtractorxm360.android.android.common.XTractorJSONTokener;

import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the fields annotated as columns are written to the Reports table; the others (upload
 * progress, save status, the flags, the sections and the answer maps) live only in memory and
 * reset on each load.
 */
@Table(name = "Reports")
public class Report extends XTBaseDataModel {

    /**
     * loadAnswers reads this from the "saveStatus" answer by its enum name, and falls back to
     * UNKNOWN when that answer is absent.
     */
    public enum SaveStatus {
        UNKNOWN, TEMPORARY, PERMANENT
    }

    @Column(name = "UserProfile")
    UserProfile userProfile;

    /**
     * JSON text of answerHash, written by serializeAnswers; it is the only source loadAnswers can
     * rebuild answers from.
     */
    @Column(name = "AnswersJson")
    String answersJson;

    @Column(name = "InvalidFields")
    String invalidFields;

    /**
     * Set by validate to a value from 0 to 100.
     */
    @Column(name = "PercentComplete")
    double percentComplete;

    int uploadProgress;

    @Column(name = "IsArchived")
    boolean isArchived = false;

    @Column(name = "DateUpdated")
    Date dateUpdated;

    /**
     * Three states: null means no validation has run since the last change, because setDirty(true)
     * clears it; true or false is the result of the last validate.
     */
    @Column(name = "IsValid")
    Boolean isValid = null;

    /**
     * JSON of the replaced answers with their "old" key prefixes removed; serializeAnswers writes
     * it only when isReplaced is true.
     */
    @Column(name = "OldAnswersJson")
    String oldAnswersJson;

    /**
     * Filled from the SiteID answer on save; it groups rows in getLatestSites and names the temp
     * file used by saveOldAnswers and loadAnswers.
     */
    @Column(name = "SiteId")
    String siteId = null;

    JSONObject answerJObject;
    SaveStatus saveStatus = SaveStatus.UNKNOWN;

    /**
     * Set by every answer change and cleared at the end of validate; serializeAnswers validates
     * only while it is set.
     */
    boolean isDirty = false;
    boolean isNewReport = false;

    List<Section> sections = new ArrayList<Section>();
    ArrayList<ValidationInfo> invalidAnswers = new ArrayList<ValidationInfo>();

    /**
     * The current answers, keyed by each answer's value key.
     */
    private SortedAnswersCollection answerHash = new SortedAnswersCollection();
    /**
     * Holds a copy of the answers used for battery replacement; saveOldAnswers writes it to a
     * per-site temp file, and loadAnswers reads it back.
     */
    public SortedAnswersCollection replacedAnswerHash = new SortedAnswersCollection();
    /**
     * Built from replacedAnswerHash during serialization, with the "old" prefixes stripped.
     */
    private SortedAnswersCollection oldAnswerHash = new SortedAnswersCollection();

    /**
     * Used when rows are loaded; dateUpdated stays null until the first save.
     */
    public Report() {
    }

    public Report(UserProfile userProfile) {
        this.dateUpdated = new Date();
        this.userProfile = userProfile;
    }

    public Report(SortedAnswersCollection answerHash, UserProfile userProfile) {
        this.dateUpdated = new Date();
        this.answerHash = answerHash;
        this.userProfile = userProfile;
    }

    /**
     * Unlike the other constructors, this one leaves dateUpdated null and the answers empty.
     */
    public Report(List<Section> sections, UserProfile userProfile) {
        this.sections = sections;
        this.userProfile = userProfile;
    }

    /**
     * Only the section list reference is passed on, so the new report shares that same list object
     * and starts with no answers.
     */
    public static Report create(Report savedReport, UserProfile userProfile) {
        return new Report(savedReport.getSections(), userProfile);
    }

    public static List<Report> getAll() {
        return new Select()
                .from(Report.class)
                .execute();
    }

    /**
     * Rows are filtered by the profile's id and grouped by SiteId, giving one row per distinct
     * site value; in SQL grouping, all rows with a null SiteId fall into one group.
     */
    public static List<Report> getLatestSites(UserProfile userProfile) {
        return new Select()
                .from(Report.class)
                .where("UserProfile = ?", userProfile.getId())
                .orderBy("DateUpdated")
                .groupBy("SiteId")
                .execute();
    }

    /**
     * Returns null rather than an empty list when the query throws, so callers must check for
     * null. IsArchived is stored as 1 or 0, so "<> 1" selects the unarchived rows, newest first.
     */
    public static List<Report> getPending() {
        List<Report> returnList = null;
        try {
            returnList = new Select()
                    .from(Report.class)
                    .where("IsArchived <> 1")
                    .orderBy("DateUpdated DESC")
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnList;
    }

    /**
     * Same null-on-failure contract as getPending.
     */
    public static List<Report> getArchived() {
        List<Report> returnList = null;
        try {
            returnList = new Select()
                    .from(Report.class)
                    .where("IsArchived = 1")
                    .orderBy("DateUpdated DESC")
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnList;
    }

    /**
     * An answer counts as valid when its value is non-null and its string form is not empty.
     * Nothing is counted when the profile does not mark the field as required.
     */
    public static ValidationInfo validateSelfTest(Report report) {
        ProfileManager profileManager = ProfileManager_.getInstance_(AlphaApplication_.getInstance());
        ValidationInfo info = new ValidationInfo();
        if (profileManager.isFieldRequired("SelfTest")) {
            info.total++;
            Answer ans = report.getAnswer("SelfTest");
            if (ans != null && ans.getValue() != null && !ans.getValue().toString().isEmpty())
                info.validCount++;
            else
                info.invalidCount++;
        }
        if (profileManager.isFieldRequired("SelfTest")) {
            info.total++;
            Answer ans = report.getAnswer("SelfTest");

            if (ans != null && ans.getValue() != null && !ans.getValue().toString().isEmpty())
                info.validCount++;
            else
                info.invalidCount++;
        }
        if (info.invalidCount > 0) {
            info.message = "Self-Test values are invalid";
        }
        return info;
    }

    /**
     * Dispatches on the question id. Grouped ids delegate to the validate method of each row and
     * add up the counts; any other id counts as one required answer. Infos are kept only for items
     * with invalid counts, except for images and for missing plain answers.
     */
    public static ValidationSummary validateQuestion(Question question, Answer answer, Report report, Section currentSection) {
        ValidationSummary summary = new ValidationSummary();
        summary.total = 0;

        // Returns at once; every other branch falls through to the single return at the end.
        if (question.getQuestionId().equals("bat_selftest_group")) {
            ValidationInfo info = validateSelfTest(report);
            summary.totalInvalid += info.invalidCount;
            summary.totalRequired += info.total;
            summary.totalValid += info.validCount;
            if (info.invalidCount > 0) summary.validationInfos.add(info);
            return summary;
        } else if (question.getQuestionId().equals("batteries")) {
            // Battery strings are checked only when BatteryString.isRequired reports true;
            // otherwise the summary stays at zero.
            if (BatteryString.isRequired()) {
                List<BatteryString> batteryStrings = BatteryString.getReportBatteryStrings(report);
                for (BatteryString str : batteryStrings) {
                    ValidationInfo info = str.validate();
                    summary.totalInvalid += info.invalidCount;
                    summary.totalRequired += info.total;
                    summary.totalValid += info.validCount;
                    if (info.invalidCount > 0) summary.validationInfos.add(info);
                }
            }
        } else if (question.getQuestionId().equals("alarms")) {
            // Here summary.total is the number of alarms; a null list leaves every count at zero.
            List<AlarmDetails> alarms = AlarmDetails.getReportAlarms(report);
            if (alarms != null) {
                summary.total = alarms.size();
                for (AlarmDetails alarm : alarms) {
                    ValidationInfo info = alarm.validate();
                    summary.totalInvalid += info.invalidCount;
                    summary.totalRequired += info.total;
                    summary.totalValid += info.validCount;

                    if (info.invalidCount > 0) summary.validationInfos.add(info);
                }
            }
        } else if (question.getQuestionId().equals("workitems")) {
            List<WorkItemRow> workItems = WorkItemRow.getWorkItems(report);
            {
                for (WorkItemRow wi : workItems) {
                    ValidationInfo info = wi.validate();
                    summary.totalInvalid += info.invalidCount;
                    summary.totalRequired += info.total;
                    summary.totalValid += info.validCount;
                    // For work items, total counts rows, whatever their validity.
                    summary.total++;
                    if (info.invalidCount > 0) summary.validationInfos.add(info);
                }
            }
        } else if (question.getQuestionId().equals("batterymats")) {
            List<BatteryMatt> batteryMatts = BatteryMatt.getBatteryMats(report);
            {
                for (BatteryMatt batteryMatt : batteryMatts) {
                    ValidationInfo info = batteryMatt.validate();
                    summary.totalInvalid += info.invalidCount;
                    summary.totalRequired += info.total;
                    summary.totalValid += info.validCount;

                    if (info.invalidCount > 0) summary.validationInfos.add(info);
                }
            }
        } else if (question.getQuestionId().equals("images")) {
            // Images never add to the required or invalid counts. With 3 images, validCount, total
            // and totalValid are all 3, totalRequired stays 0, and the info is added even when the
            // list is null.
            ImageList imageList = report.getImageList();
            ValidationInfo info = new ValidationInfo();
            if (imageList != null) {
                info.validCount = imageList.size();
                info.total = imageList.size();
                summary.total = imageList.size();
                summary.totalValid = imageList.size();
            }
            summary.validationInfos.add(info);
        } else {
            // Example: the value "ABC" gives 1 required and 1 valid. An empty string gives 1
            // required, 1 invalid, and an empty ValidationInfo.
            summary.totalRequired++;
            if (answer == null || answer.getValue() == null || answer.getValue().toString().isEmpty()) {
                summary.totalInvalid++;
                summary.validationInfos.add(new ValidationInfo());
            } else summary.totalValid++;
        }
        return summary;
    }

    @Override
    protected boolean onBeforeSave() {
        serializeAnswers();
        dateUpdated = new Date();
        setSiteId();
        return super.onBeforeSave();
    }

    /**
     * Null when there is no SiteID answer or when its value is null.
     */
    private void setSiteId() {
        Answer siteIdAnswer = getAnswer("SiteID");
        siteId = siteIdAnswer != null && siteIdAnswer.getValue() != null ? siteIdAnswer.getValue().toString() : null;
    }

    /**
     * The Images answer holds a list when it was set in memory, or JSON text or an array after
     * being restored from JSON. Text is parsed with Gson using only fields marked for exposure,
     * and any parse failure returns null. A List value is cast to ImageList, so it must be one.
     */
    public ImageList getImageList() {
        Answer answer = this.getAnswer("Images");
        if (answer != null && answer.getValue() != null) {
            if (answer.getValue() instanceof List) return (ImageList) answer.getValue();
            else if (answer.getValue() instanceof String || answer.getValue() instanceof JSONArray) {
                try {
                    Gson gson = new GsonBuilder()
                            .serializeNulls()
                            .excludeFieldsWithoutExposeAnnotation()
                            .setLongSerializationPolicy(LongSerializationPolicy.STRING)
                            .create();
                    return gson.fromJson(answer.getValue().toString(), ImageList.class);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    public String getUploadJson() {
        // Returns the JSON from the last serialization, not the live map, so the result is null
        // before the first save or load.
        if (answerHash != null && answersJson != null) return answersJson;
        else return null;
    }

    public String getOldUploadJson() {
        if (oldAnswersJson != null) return oldAnswersJson;
        else return null;
    }

    private void serializeAnswers() {
        // Puts a parsed image list back as the Images answer, so the JSON below writes the list
        // rather than its text form.
        ImageList imageList = getImageList();
        if (imageList != null) {
            setAnswer(new Answer("Images", imageList, false));
        }

        if (answerHash != null) {

            // Guarantees that the saved JSON always carries this key, with 0 as its default.
            if(!answerHash.containsKey("ContainsReplacedBattData")){
                Answer answer = new Answer("ContainsReplacedBattData", 0, false);
                answerHash.putAnswer("ContainsReplacedBattData", answer);
            }

            // Nulls are written explicitly, and long values are written as strings.
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .excludeFieldsWithoutExposeAnnotation()
                    .setLongSerializationPolicy(LongSerializationPolicy.STRING)
                    .create();
            answersJson = gson.toJson(answerHash);
            if (replacedAnswerHash != null && isReplaced()) {

                // The flag in the replaced map is overwritten with its
                // "oldContainsReplacedBattData" entry. When that entry is absent, the value is
                // null, which putAnswer accepts.
                Answer sourceAnwer = replacedAnswerHash.get("oldContainsReplacedBattData");
                replacedAnswerHash.putAnswer("ContainsReplacedBattData", sourceAnwer);

                // The whole replaced map is copied first; the loop below then renames the prefixed
                // keys.
                oldAnswerHash.putAll(replacedAnswerHash);

                // keys prefixed with "old" are stored under their unprefixed name
                for (Map.Entry<String, Answer> entry : replacedAnswerHash.entrySet()) {
                    String key = entry.getKey();
                    if (key.startsWith("old")) {
                        // Only the prefix is removed: "oldVoltage" becomes "Voltage", and
                        // "oldHoldTime" becomes "HoldTime".
                        String excludeOld = key.substring("old".length());
                        oldAnswerHash.putAnswer(excludeOld, entry.getValue());
                        // The prefixed key is dropped once it has been copied, so only the
                        // unprefixed name remains.
                        oldAnswerHash.remove(key);
                    }
                }

                oldAnswersJson = gson.toJson(oldAnswerHash);
            }
        }
        // Runs after the JSON has been built.
        if (isDirty) validate();
    }

    public boolean isReplaced() {
        // The LoggedReplace value is cast to Boolean, so it must hold a non-null Boolean; a
        // missing answer means false.
        Answer loggedReplaceAnswer = answerHash.getAnswer("LoggedReplace");
        if (loggedReplaceAnswer != null) {
            return (Boolean) loggedReplaceAnswer.getValue();
        } else return false;
    }

    public String getAnswersJson() {
        return answersJson;
    }

    public String getOldAnswersJson() {
        return oldAnswersJson;
    }

    /**
     * Writes the replaced answers to a temp file keyed by site, using the same Gson settings as
     * serializeAnswers. Nothing is written while no site id can be found.
     */
    public void saveOldAnswers() {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .setLongSerializationPolicy(LongSerializationPolicy.STRING)
                .create();

        // The site id is derived from the answers when no save has set it yet.
        if (siteId == null) setSiteId();

        if (replacedAnswerHash != null && siteId != null) {
            Answer sourceAnwer = replacedAnswerHash.get("oldContainsReplacedBattData");
            replacedAnswerHash.putAnswer("ContainsReplacedBattData", sourceAnwer);

            FileUtils.saveOldAnswerJsonToTempFile(siteId, gson.toJson(replacedAnswerHash));
        }
    }

    public void loadAnswers() {
        // Runs only when the map is empty and JSON exists, so a repeated call cannot overwrite
        // edits made in memory.
        if (answerHash.size() == 0 && answersJson != null) {
            try {
                // If the top-level JSON value is not an object, the cast throws, and the catch
                // below handles it.
                JSONObject jObject = (JSONObject) new XTractorJSONTokener(answersJson).nextValue();
                answerHash = new SortedAnswersCollection(jObject);

                ImageList imageList = getImageList();
                if (imageList != null) {
                    this.setAnswer(new Answer("Images", imageList, false));
                }

                Answer answer = this.getAnswer("saveStatus");
                if (answer != null) {
                    // valueOf throws on an unknown name; the catch then skips the temp-file step,
                    // but the answers parsed above are kept.
                    saveStatus = SaveStatus.valueOf(answer.value.toString());
                } else
                    saveStatus = SaveStatus.UNKNOWN;

                // Uses the site id stored in the row from the last save as the temp-file key.
                String oldJsonString = FileUtils.getOldAnswerJsonFromTempFile(siteId);
                if (oldJsonString != null && !oldJsonString.isEmpty()) {
                    JSONObject oldJObject = (JSONObject) new XTractorJSONTokener(oldJsonString).nextValue();
                    replacedAnswerHash = new SortedAnswersCollection(oldJObject);

                    // Serializes again so that oldAnswersJson reflects the replaced answers just
                    // loaded.
                    serializeAnswers();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean isValid() {
        // Meaningful only after validate has run since the last change.
        return isValid;
    }

    /**
     * Returns the value's string form, or null when the map, the answer or its value is missing.
     */
    String getReportValue(String key) {
        String returnValue = null;
        if (answerHash != null) {
            Answer answer = answerHash.getAnswer(key);
            if (answer != null && answer.getValue() != null)
                returnValue = answer.getValue().toString();
        }
        return returnValue;
    }

    public String getUnknownSiteDescription() {
        ProfileManager profile = ProfileManager_.getInstance_(AlphaApplication_.getInstance());
        return profile.getUnknownSiteDescription();
    }

    @SuppressWarnings("unused")
    public String getSiteId() {
        return getReportValue("SiteID");
    }

    @SuppressWarnings("unused")
    public String getCity() {
        return getReportValue("City");
    }

    @SuppressWarnings("unused")
    public String getAddress() {
        return getReportValue("Street");
    }

    public double getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(double value) {
        percentComplete = value;
    }

    @SuppressWarnings("unused")
    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    /**
     * Comes from the ReportDate answer, not from any column.
     */
    public String getDateCreated() {
        return getReportValue("ReportDate");
    }

    @SuppressWarnings("unused")
    public String getTimeCreated() {
        return getReportValue("ReportTime");
    }


    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public boolean getIsArchived() {
        return isArchived;
    }

    public void setIsArchived(boolean isArchived) {
        this.isArchived = isArchived;
    }

    @SuppressWarnings("unused")
    public SaveStatus getSaveStatus() {
        return saveStatus;
    }

    public void setSaveStatus(SaveStatus saveStatus) {
        this.saveStatus = saveStatus;
    }

    public boolean getIsNewReport() {
        return this.isNewReport;
    }

    public void setIsNewReport(boolean isNewReport) {
        this.isNewReport = isNewReport;
    }

    @SuppressWarnings("unused")
    public String getMsoName() {
        return getReportValue("MSOName");
    }

    /* *
     * Sections
     * */

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    /**
     * Returns null both for a missing key and for a null map.
     */
    public Answer getAnswer(String answer) {
        if (answerHash != null) return answerHash.getAnswer(answer);

        return null;
    }

    public void removeAnswer(String answer) {
        answerHash.remove(answer);
    }

    public void removereplacedAnswer(String answer) {
        replacedAnswerHash.remove(answer);
    }

    /**
     * Stores the answer under its own value key; a null answer does nothing.
     */
    public boolean setAnswer(Answer value) {
        if (value != null) {
            setAnswer(value.getValueKey(), value);
        }
        return false;
    }

    /**
     * When the new answer equals the stored one, nothing changes, the dirty flag stays as it is,
     * and the method returns false. Otherwise the answer is stored and the report is marked dirty.
     */
    public boolean setAnswer(String key, Answer value) {
        if (answerHash != null) {
            Answer answer = answerHash.getAnswer(key);

            if (value != null && value.equals(answer)) return false;

            if (value != null && !(value instanceof Answer)) {
                answerHash.putAnswer(new Answer(
                        key,
                        value.getValue() != null && value.getValue() instanceof String ? value.toString().toUpperCase().trim() : value.getValue(),
                        value.getIsExtracted()));

                if (!CommonIDMapping.batteryReplacementFields.containsKey(key))
                    replacedAnswerHash.putAnswer(new Answer(
                            key,
                            value.getValue() != null && value.getValue() instanceof String ? value.toString().toUpperCase().trim() : value.getValue(),
                            value.getIsExtracted()));

            } else {
                answerHash.putAnswer(key, value);
                // The answer is not copied into the replaced map only when the key both contains
                // "String" and is listed in batteryReplacementFields; every other key is copied.
                if (!key.contains("String") || !CommonIDMapping.batteryReplacementFields.containsKey(key))
                    replacedAnswerHash.putAnswer(key, value);
            }

            setDirty(true);
            return true;
        }
        // This is reached only when answerHash is null.
        Log.d("XTractorAndroid", String.format("%s not found", key));
        return false;
    }


    /**
     * Works like setAnswer, but compares against and writes to only the replaced map; it still
     * marks the report dirty.
     */
    public boolean setReplacedAnswer(String key, Answer value) {
        if (answerHash != null) {
            Answer answer = replacedAnswerHash.getAnswer(key);

            if (value != null && value.equals(answer)) return false;

            if (value != null && !(value instanceof Answer)) {
                replacedAnswerHash.putAnswer(new Answer(
                        key,
                        value.getValue() != null && value.getValue() instanceof String ? value.toString().toUpperCase().trim() : value.getValue(),
                        value.getIsExtracted()));
            } else replacedAnswerHash.putAnswer(key, value);

            setDirty(true);
            return true;
        }
        Log.d("XTractorAndroid", String.format("%s not found", key));
        return false;
    }

    public SortedAnswersCollection getAnswers() {
        return answerHash;
    }

    /**
     * Incoming answers go in first, then the existing ones overwrite them on shared keys, so the
     * existing values win. Example: incoming {A:1, B:2} and existing {B:9} give {A:1, B:9}, with B
     * keeping its first position.
     */
    public void setAnswers(SortedAnswersCollection answers) {
        SortedAnswersCollection answerTable = new SortedAnswersCollection();
        if (answers != null) {
            answerTable.putAllAnswers(answers);
        }

        if (answerHash != null) {
            answerTable.putAllAnswers(answerHash);
        }
        setDirty(true);
        this.answerHash = answerTable;
    }

    public String getInvalidFields() {
        return invalidFields;
    }

    public void setInvalidFields(String invalidFields) {
        this.invalidFields = invalidFields;
    }

    /**
     * Walks sections, pages, groups and questions, skipping questions that are not required. The
     * percentage is valid divided by required, times 100: 3 valid of 4 required gives 75.0.
     */
    public ArrayList<ValidationInfo> validate() {
        invalidAnswers.clear();
        int totalRequired = 0, totalInvalid = 0, totalValid = 0;
        for (Section section : getSections()) {

            Collection<Page> allPages = section.getPages();
            for (Page page : allPages) {

                Collection<QuestionGroup> alQuestionGroup = page.getQuestionGroup();
                for (QuestionGroup questionGroup : alQuestionGroup) {
                    for (Question question : questionGroup.getQuestions()) {
                        if (!question.isRequired()) continue;

                        Answer answer = getAnswer(question.getQuestionId());
                        ValidationSummary summary = validateQuestion(question, answer, this, section);
                        totalRequired += summary.totalRequired;
                        totalInvalid += summary.totalInvalid;
                        totalValid += summary.totalValid;

                        if (totalInvalid > 0) {
                            invalidAnswers.addAll(summary.validationInfos);
                        }
                    }
                }
            }
        }
        // It stays at 100 when nothing is required, or when the valid count exceeds the required
        // count. Example: 2 valid required answers plus 3 images give 5 valid of 2 required, so
        // the result is 100.
        double percentComplete = 100.0f;
        if (totalRequired > 0 && totalValid <= totalRequired)
            percentComplete = ((double) totalValid / (double) totalRequired) * 100.0f;

        setPercentComplete(percentComplete);
        // Stored as an answer as well, so the percentage travels with the answers JSON.
        setAnswer(new Answer("PercentRequiredComplete", percentComplete, false));

        // Valid only when no info was collected. Set after the answer above, whose change marks
        // the report dirty.
        isValid = invalidAnswers == null || invalidAnswers.size() == 0;
        setDirty(false);

        return invalidAnswers;
    }

    protected void setDirty(boolean dirty) {
        isDirty = dirty;
        // Marking the report dirty invalidates the last result, while clearing the flag leaves
        // isValid as validate set it.
        if (dirty) isValid = null;
    }
}
