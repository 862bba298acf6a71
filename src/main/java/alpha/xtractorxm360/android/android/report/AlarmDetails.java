/*
 * Presents one numbered alarm slot as a view over a Report's answers; apart from the report and
 * index it stores nothing. Each property maps to a question id made of a prefix plus the index,
 * and each setter goes through setReportValue, which writes or removes that answer and notifies
 * observers. Static helpers scan slots 1 to MAX_ALARMS and keep those that have an alarm type
 * answer. delete clears all four answers, and validate counts the cleared-on-site answer only when
 * the profile requires it.
 */
package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.ProfileManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class AlarmDetails extends Observable implements Serializable {

    /**
     * Upper bound of the slot scan in getReportAlarms; since it is not final, changing it changes
     * which slots are read.
     */
    static int MAX_ALARMS = 15;

    Report report;

    /**
     * Slots start at 1 in getReportAlarms; slot 3 reads and writes Alarm3, MajorMinor3, TechNotes3
     * and AlarmCleared3.
     */
    public int alarmIndex;

    public static AlarmDetails create(int alarmIndex, Report report) {
        AlarmDetails alarmDetails = new AlarmDetails();
        alarmDetails.report = report;
        alarmDetails.alarmIndex = alarmIndex;
        return alarmDetails;
    }

    /**
     * The type is set to "" rather than null so that isSet becomes true and the slot appears in
     * getReportAlarms; the other three are stored as null-valued answers because removeIfNull is
     * false.
     */
    public void createNew() {
        setAlarmType("");
        setClearedOnSite(null);
        setSeverity(null);
        setTechNotesActionsTaken(null);
    }

    /**
     * True whenever the Alarm answer has a non-null value, even an empty string.
     */
    public boolean isSet() {
        return getAlarmType() != null;
    }

    public boolean isDeletable() {
        String alarmTypeQuestionId = "Alarm" + alarmIndex;
        // Deletable when there is no type answer or when that answer was not extracted.
        return report.getAnswer(alarmTypeQuestionId) == null || !report.getAnswer(alarmTypeQuestionId).getIsExtracted();
    }

    public String getAlarmType() {
        String alarmTypeQuestionId = "Alarm" + alarmIndex;
        String alarmType;
        if (report.getAnswer(alarmTypeQuestionId) != null && report.getAnswer(alarmTypeQuestionId).getValue() != null && report.getAnswer(alarmTypeQuestionId).getValue().toString()!=null)
            alarmType = report.getAnswer(alarmTypeQuestionId).getValue().toString();
        else
            return null;
        // Same cleanup as Alarm.getAlarmType, e.g. "<!Fan " gives "Fan".
        alarmType = alarmType.replace("<!", "").trim();
        return alarmType;
    }

    public void setReportValue(String questionId, String value, boolean removeIfNull) {
        // Read before writing so the previous answer's extracted flag can be carried over.
        Answer answer = report.getAnswer(questionId);
        boolean isMajorMinor = questionId.contains("MajorMinor");
        // When removeIfNull is false, null is not removed but stored as an answer with a null
        // value.
        if (value == null && removeIfNull){
            report.removeAnswer(questionId);
            raiseChanged();
            return;
        }
        // Replacing an existing MajorMinor answer always marks it extracted; other questions keep
        // the previous answer's flag, or false when there was none. Example: the first write to
        // MajorMinor2 gives false, and a second write gives true.
        if (isMajorMinor && answer != null){
            report.setAnswer(questionId, new Answer(questionId, value, true));
        }else{
            report.setAnswer(questionId, new Answer(questionId, value, answer != null && answer.getIsExtracted()));
        }
        raiseChanged();
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged was called first.
     */
    private void raiseChanged(){
        this.setChanged();
        notifyObservers();
    }

    public void setAlarmType(String alarmType, boolean removeIfNull) {
        String alarmTypeQuestionId = "Alarm" + alarmIndex;
        setReportValue(alarmTypeQuestionId, alarmType, removeIfNull);
    }

    public void setAlarmType(String alarmType) {
        setAlarmType(alarmType, false);
    }

    public String getSeverity() {
        String majorMinorQuestionId = "MajorMinor" + alarmIndex;
        String severity = null;
        if (report.getAnswer(majorMinorQuestionId) != null && report.getAnswer(majorMinorQuestionId).getValue() != null)
            severity = report.getAnswer(majorMinorQuestionId).getValue().toString();
        return severity;
    }

    public void setSeverity(String severity, boolean removeIfNull) {
        String majorMinorQuestionId = "MajorMinor" + alarmIndex;
        setReportValue(majorMinorQuestionId, severity, removeIfNull);
    }

    public void setSeverity(String severity) {
        this.setSeverity(severity, false);
    }

    public String getTechNotesActionsTaken() {
        String techNotesQuestionId = "TechNotes" + alarmIndex;
        String techNotesActionsTaken = null;
        if (report.getAnswer(techNotesQuestionId) != null && report.getAnswer(techNotesQuestionId).getValue() != null)
            techNotesActionsTaken = report.getAnswer(techNotesQuestionId).getValue().toString();
        return techNotesActionsTaken;
    }

    public void setTechNotesActionsTaken(String techNotesActionsTaken, boolean removeIfNull) {
        String techNotesQuestionId = "TechNotes" + alarmIndex;
        setReportValue(techNotesQuestionId, techNotesActionsTaken, removeIfNull);
    }

    public void setTechNotesActionsTaken(String techNotesActionsTaken) {
        this.setTechNotesActionsTaken(techNotesActionsTaken, false);
    }

    public Boolean isClearedOnSite() {
        String clearedOnSiteQuestionId = "AlarmCleared" + alarmIndex;
        Boolean clearedOnSite = null;
        if (report.getAnswer(clearedOnSiteQuestionId) != null && report.getAnswer(clearedOnSiteQuestionId).getValue() != null){
            String responseValue = report.getAnswer(clearedOnSiteQuestionId).getValue().toString();
            // Any value other than "yes" in any case, such as "NO" or "maybe", gives false.
            clearedOnSite = responseValue.equalsIgnoreCase("yes");
        }
        return clearedOnSite;
    }

    public void setClearedOnSite(Boolean clearedOnSite, boolean removeIfNull) {
        String clearedOnSiteQuestionId = "AlarmCleared" + alarmIndex;
        // true maps to "YES" and false to "NO"; null passes null on, which removes the answer or
        // stores a null value depending on removeIfNull.
        String value = clearedOnSite != null && clearedOnSite ? "YES" : "NO";
        setReportValue(clearedOnSiteQuestionId, clearedOnSite == null ? null : value, removeIfNull);
    }

    public void setClearedOnSite(Boolean clearedOnSite) {
        this.setClearedOnSite(clearedOnSite, false);
    }


    @Override
    public String toString() {
        // Returns null when the slot has no type answer.
        return getAlarmType();
    }

    /**
     * Returns null for an empty slot, so callers must check before use.
     */
    public static AlarmDetails get(int alarmIndex, Report report) {
        AlarmDetails alarmDetails = AlarmDetails.create(alarmIndex, report);
        if (alarmDetails.isSet()) {
            return alarmDetails;
        } else {
            return null;
        }
    }

    /**
     * Each setter notifies on its own, so observers are called four times.
     */
    public boolean delete() {
        this.setAlarmType(null, true);
        this.setClearedOnSite(null, true);
        this.setSeverity(null, true);
        this.setTechNotesActionsTaken(null, true);
        return true;
    }

    public static List<AlarmDetails> getReportAlarms(Report report) {
        List<AlarmDetails> reportAlarms = new ArrayList<>();
        // The result is in slot order with empty slots skipped, so a list position can differ from
        // alarmIndex, e.g. slots 1 and 4 give positions 0 and 1.
        for (int i = 1; i <= AlarmDetails.MAX_ALARMS; i++) {
            AlarmDetails alarm = get(i, report);
            if (alarm != null) {
                reportAlarms.add(alarm);
            }
        }
        return reportAlarms;
    }

    public ValidationInfo validate() {
        // Depends on the application instance being available to supply the profile manager.
        ProfileManager profileManager = AlphaApplication_.getInstance().getProfileManager();
        ValidationInfo validationInfo = new ValidationInfo();
        // Only the AlarmCleared field is checked; if it is not required, all counts stay zero.
        if (profileManager.isFieldRequired("AlarmCleared")) {
            if (this.isClearedOnSite() != null) {
                validationInfo.validCount++;
            } else {
                validationInfo.invalidCount++;
            }
            validationInfo.total++;
        }
        return validationInfo;
    }

}
