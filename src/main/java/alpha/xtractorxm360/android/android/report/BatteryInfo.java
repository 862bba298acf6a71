/*
 * Models one battery in a string position, such as A1 to D4, as a view over a Report's answers
 * whose keys are all built from the battery name. create and parseBatteryInfos load the stored
 * answers into fields through initValues; setters change only the fields, and save or saveOldBatt
 * write them back, where a null field removes its key. validate checks the fields against what the
 * current profile requires. delete and deleteOld clear the battery's entries from the report's
 * current and replaced stores, and the extracted flag decides how some written answers are tagged.
 */
package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.validators.DateCodeValidator;
import alpha.xtractorxm360.android.android.validators.RangeValidator;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BatteryInfo {
    String name;
    String ABCD_designation;
    Report report;
    Context context;
    AlphaApplication application;
    ProfileManager profileManager;
    String battType;
    String dateCode;
    String idNumber;
    String replacementReason;
    String replacementNote;
    Integer meterReading;
    Integer correctedMeterReading;
    Float vNoLoad;
    Float vUnderLoad;
    boolean extracted = false;
    /**
     * The four string letters that parseBatteryInfos combines with positions 1 to 4 to form the
     * sixteen names it probes, A1 through D4.
     */
    private final static Character[] battStringPrefixes = {'A', 'B', 'C', 'D',};

    /**
     * Takes the profile manager from the application singleton, so validate can later ask which
     * fields are required; the application instance must exist before any battery is built.
     */
    public BatteryInfo()
    {
        application = AlphaApplication.getInstance();
        profileManager = application.getProfileManager();
    }

    /**
     * name and report are set before initValues because it reads report answers under keys built
     * from name. For "C2" the designation becomes "C", which keys the replacement reason and note.
     */
    public static BatteryInfo create(String name, Report r, boolean extracted)
    {
        BatteryInfo batt = new BatteryInfo();
        batt.extracted = extracted;
        batt.name = name;
        // replaceAll keeps only uppercase letters, so "C2" gives "C" and every battery in string C
        // shares one replacement-reason key and one note key.
        batt.ABCD_designation = name.replaceAll("[^A-Z]", "");
        batt.report = r;
        batt.initValues();
        return batt;
    }

    public static BatteryInfo create(String name, Report r)
    {
        return create(name, r, false);
    }

    /**
     * Keeps each candidate name that has a non-null no-load voltage answer, in order A1..A4,
     * B1..B4 and so on. Every returned battery shares one Report built from the answers and the
     * current profile, so a save through any of them writes into that same report.
     */
    public static List<BatteryInfo> parseBatteryInfos(SortedAnswersCollection answers)
    {
        List<BatteryInfo> infos = new ArrayList<BatteryInfo>();
        String batt;
        Report report = new Report(answers, AlphaApplication_.getInstance().getProfileManager().getCurrentProfile());

        for (Character c : battStringPrefixes) {
            for (int i = 1; i <= 4; i++) {
                // For c = 'B' and i = 3 this gives "B3", probed as "BattB3VNoLoad".
                batt = String.format("%c%d", c, i);
                // check if VNoLoad has value, if so, consider it valid.
                Answer a = answers.get(String.format("Batt%sVNoLoad", batt));
                if (a != null && a.getValue() != null) {
                    infos.add(BatteryInfo.create(batt, report));
                }
            }
        }

        return infos;
    }

    /**
     * A missing key leaves its field null, and a numeric answer that fails to parse also comes
     * back null.
     */
    private void initValues()
    {
        // load the stored values from the report
        correctedMeterReading = getReportCorrectedReading();
        battType = getReportBattType();
        dateCode = getReportDateCode();
        idNumber = getReportIdNumber();
        meterReading = getReportMeterReading();
        vNoLoad = getReportNoLoadVoltage();
        vUnderLoad = getReportUnderLoadVoltage();
        replacementReason = getReportReplacementReason();
        replacementNote = getReportReplacementNote();
    }

    public double getTemperature()
    {
        // "BatteryTemp" is not built from name, so every battery in the report reads the same
        // temperature; a missing, null or non-numeric value yields 0.
        Answer answer = report.getAnswer("BatteryTemp");
        if (answer != null && answer.getValue() != null) {
            try {
                return Double.parseDouble(answer.getValue().toString());
            } catch (Exception e) {
                // ignore, just continue on and return 0.
            }
        }
        return 0;
    }

    /**
     * extracted is assigned first because the two voltage setters take their answer flag from it.
     * Type, date code, ID and meter reading are always written unflagged, and the corrected
     * reading is always flagged. Replacement reason and note are written only by saveOldBatt.
     */
    public void save(boolean isExtracted)
    {
        extracted = isExtracted;
        setReportBattType(battType);
        setReportDateCode(dateCode);
        setReportIdNumber(idNumber);
        setReportMeterReading(meterReading);
        setReportCorrectedReading(correctedMeterReading);
        setReportNoLoadVoltage(vNoLoad);
        setReportUnderLoadVoltage(vUnderLoad);
    }

    public void save()
    {
        save(extracted);
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps ABCD_designation in step with the new name; later keys use the new name, while answers
     * stored under the old name stay in the report.
     */
    public void setName(String name) {
        this.name = name;
        this.ABCD_designation = name.replaceAll("[^A-Z]", "");
    }

    public String getBattType() {
        return battType;
    }

    public void setBattType(String battType) {
        this.battType = battType;
    }

    public String getDateCode() {
        return dateCode;
    }

    /**
     * Null or empty text clears the field; anything else is stored as its string form.
     */
    public void setDateCode(CharSequence dateCode) {
        try {
            if (dateCode != null && !dateCode.toString().equals("")) {
                setDateCode(dateCode.toString());
            } else {
                setDateCode(null);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void setDateCode(String dateCode) {
        this.dateCode = dateCode;
    }

    public String getIdNumber()
    {
        return idNumber;
    }

    public void setIdNumber(CharSequence idNumber)
    {
        try {
            if (idNumber != null && !idNumber.toString().equals("")) {
                setIdNumber(idNumber.toString());
            } else {
                setIdNumber((String) null);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void setIdNumber(String idNumber)
    {
        this.idNumber = idNumber;
    }

    public Integer getMeterReading() {
        return meterReading;
    }

    /**
     * Null or empty text clears the reading. Text that fails to parse, such as "12a", throws
     * inside the try and leaves the previous value unchanged, so the caller gets no signal.
     */
    public void setMeterReading(CharSequence meterReading)
    {
        try {
            if (meterReading != null && !meterReading.toString().equals("")) {
                setMeterReading(Integer.parseInt(meterReading.toString()));
            } else {
                setMeterReading((Integer) null);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void setMeterReading(Integer meterReading) {
        this.meterReading = meterReading;
    }

    public Integer getCorrectedMeterReading()
    {
        return correctedMeterReading;
    }

    public void setCorrectedMeterReading(CharSequence correctedMeterReading) {
        try {
            if (correctedMeterReading != null && !correctedMeterReading.toString().equals("")) {
                setCorrectedMeterReading(Integer.parseInt(correctedMeterReading.toString()));
            } else {
                setCorrectedMeterReading((Integer) null);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void setCorrectedMeterReading(Integer correctedMeterReading)
    {
        this.correctedMeterReading = correctedMeterReading;
    }

    public Float getvNoLoad() {
        return vNoLoad;
    }

    /**
     * Same pattern with Float.parseFloat: "12.6" stores 12.6f, "" stores null, and "x" keeps the
     * old value.
     */
    public void setvNoLoad(CharSequence vNoLoad)
    {
        try {
            if (vNoLoad != null && !vNoLoad.toString().equals("")) {
                setvNoLoad(Float.parseFloat(vNoLoad.toString()));
            } else {
                setvNoLoad((Float) null);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void setvNoLoad(Float vNoLoad) {
        this.vNoLoad = vNoLoad;
    }

    public Float getvUnderLoad() {
        return vUnderLoad;
    }

    public void setvUnderLoad(CharSequence vUnderLoad) {
        try {
            if (vUnderLoad != null && !vUnderLoad.toString().equals("")) {
                setvUnderLoad(Float.parseFloat(vUnderLoad.toString()));
            } else {
                setvUnderLoad((Float) null);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void setvUnderLoad(Float vUnderLoad) {
        this.vUnderLoad = vUnderLoad;
    }

    /**
     * True only when the under-load answer exists and carries the extracted flag; a missing answer
     * gives false.
     */
    public boolean isUnderLoadExtracted()
    {
        return (report.getAnswer(this.getBattUnderLoadKey()) != null && report.getAnswer(this.getBattUnderLoadKey()).getIsExtracted());
    }

    public String getReplacementReason() {
        return replacementReason;
    }

    public void setReplacementReason(String replacementReason) {
        this.replacementReason = replacementReason;
    }

    public String getReplacementNote() {
        return replacementNote;
    }

    public void setReplacementNote(String replacementNote) {
        this.replacementNote = replacementNote;
    }

    /**
     * A missing report or answer, or a parse failure, yields null. The number is parsed from the
     * answer's toString form, the same form getReportStringValue returns.
     */
    private Float getReportFloatValue(String key)
    {
        try {
            if (report != null && report.getAnswer(key) != null && report.getAnswer(key).getValue() != "") {
                return Float.parseFloat(report.getAnswer(key).toString());
            }
        } catch (Exception e) {
            // ignore, carry on
        }
        return null;
    }

    private Integer getReportIntValue(String key)
    {
        try {
            if (report != null && report.getAnswer(key) != null && report.getAnswer(key).getValue() != "") {
                return Integer.parseInt(report.getAnswer(key).toString());
            }
        } catch (Exception e) {
            // ignore, carry on
        }
        return null;
    }

    private String getReportStringValue(String key)
    {
        // Returns the answer's toString form, or null when the report or the answer is absent.
        if (report != null && report.getAnswer(key) != null) {
            return report.getAnswer(key).toString();
        }
        return null;
    }

    private void setReportValue(String key, Object value)
    {
        setReportValue(key, value, this.extracted);
    }

    /**
     * A null value removes the key instead of storing an empty answer, so a cleared field leaves
     * the report entirely.
     */
    private void setReportValue(String key, Object value, boolean isExtracted)
    {
        if (value != null) {
            report.setAnswer(key, new Answer(key, value, isExtracted));
        } else {
            report.removeAnswer(key);
        }
    }

    /**
     * Follows the same null-removes rule as setReportValue, but against the report's
     * replaced-answer store.
     */
    private void setReplacedReportValue(String key, Object value, boolean isExtracted)
    {
        if (value != null) {
            report.setReplacedAnswer(key, new Answer(key, value, isExtracted));
        } else {
            report.removereplacedAnswer(key);
        }
    }

    public String getReportBattType()
    {
        return getReportStringValue(getBattTypeKey());
    }

    public void setReportBattType(String type)
    {
        setReportValue(getBattTypeKey(), type, false);
    }

    public String getReportDateCode()
    {
        return getReportStringValue(getBattDateKey());
    }

    public void setReportDateCode(String code)
    {
        setReportValue(getBattDateKey(), code, false);
    }

    public String getReportIdNumber()
    {
        return getReportStringValue(getBattIdKey());
    }

    public void setReportIdNumber(String id)
    {
        setReportValue(getBattIdKey(), id, false);
    }

    public Integer getReportMeterReading()
    {
        return getReportIntValue(getBattMeterReadKey());
    }

    public void setReportMeterReading(Integer reading)
    {
        setReportValue(getBattMeterReadKey(), reading, false);
    }

    public Integer getReportCorrectedReading()
    {
        return getReportIntValue(getBattCorrectedReadKey());
    }

    /**
     * Always flags the corrected reading as extracted, unlike the other fields that save writes.
     */
    public void setReportCorrectedReading(Integer reading)
    {
        setReportValue(getBattCorrectedReadKey(), reading, true);
    }

    public Float getReportNoLoadVoltage()
    {
        return getReportFloatValue(getBattVNoLoadKey());
    }

    public void setReportNoLoadVoltage(Float v)
    {
        // Uses the two-argument setReportValue, so the flag comes from the current extracted
        // field.
        setReportValue(getBattVNoLoadKey(), v);
    }

    public Float getReportUnderLoadVoltage()
    {
        return getReportFloatValue(getBattUnderLoadKey());
    }

    public void setReportUnderLoadVoltage(Float v)
    {
        setReportValue(getBattUnderLoadKey(), v);
    }

    private String getReportReplacementReason()
    {
        return getReportStringValue(getBatteryReplacementReasonKey());
    }

    private String getReportReplacementNote()
    {
        return getReportStringValue(getBatteryReplacementNoteKey());
    }

    public String getBattTypeKey()
    {
        // For name "B2" the key builders give "BattB2Type", "BattB2Date", "BattB2ID",
        // "BattB2VNoLoad", "BattB2VLoad", "BattB2Mhos" and "BattB2MhosCorrect".
        return String.format("Batt%sType", name);
    }

    public String getBattDateKey()
    {
        return String.format("Batt%sDate", name);
    }

    public String getBattIdKey()
    {
        return String.format("Batt%sID", name);
    }

    public String getBattVNoLoadKey()
    {
        return String.format("Batt%sVNoLoad", name);
    }

    public String getBattUnderLoadKey()
    {
        return String.format("Batt%sVLoad", name);
    }

    public String getBattMeterReadKey()
    {
        return String.format("Batt%sMhos", name);
    }

    public String getBattCorrectedReadKey()
    {
        return String.format("Batt%sMhosCorrect", name);
    }

    public Character getBattStringCharacter()
    {
        // Returns the first character of the name, 'B' for "B2", or null when no name is set.
        return (name != null) ? name.toCharArray()[0] : null;
    }

    public Float getPredefinedVoltage()
    {
        // Parses the text after the first character and multiplies it by 12, so "A3" gives 36.0;
        // with no name it returns 0.
        return (name != null) ? Float.parseFloat(name.substring(1)) * 12 : 0;
    }

    public boolean isExtracted()
    {
        return this.extracted;
    }

    // Validation

    public ValidationInfo validate()
    {
        // Only fields the current profile marks required are counted. Each adds one to total and
        // one to validCount or invalidCount, and a present but rejected value also adds to
        // invalidFormatCount. With only BattType and BattVNoLoad required, type "X" and 20.5 volts
        // give total 2, validCount 1, invalidCount 1 and invalidFormatCount 1.
        ValidationInfo result = new ValidationInfo();

        if (profileManager.isFieldRequired("BattType")) {
            if ( (getBattType() != null) && (!getBattType().isEmpty()) ) {
                result.validCount++;
            } else {
                result.invalidCount++;
            }
            result.total++;
        }

        if (profileManager.isFieldRequired("BattDate")) {
            if ( (getDateCode() != null) && (!getDateCode().isEmpty()) ) {
                // A null or empty date code never reaches DateCodeValidator; it counts only as
                // invalid, not as a format error.
                if (DateCodeValidator.checkValid(getDateCode())) {
                    result.validCount++;
                } else {
                    result.invalidCount++;
                    result.invalidFormatCount++;
                }
            } else {
                result.invalidCount++;
            }
            result.total++;
        }

        if (profileManager.isFieldRequired("BattID")) {
            if ( (getIdNumber() != null) && (!getIdNumber().isEmpty()) ) {
                result.validCount++;
            } else {
                result.invalidCount++;
            }
            result.total++;
        }

        if (profileManager.isFieldRequired("BattMhos")) {
            if ( (getMeterReading() != null) && (!getMeterReading().equals("")) ) {
                // The meter reading is checked against 0 to 2550, and both voltages below against
                // 0 to 18.
                if (RangeValidator.checkValid(getMeterReading(), 0.0, 2550.0)) {
                    result.validCount++;
                } else {
                    result.invalidCount++;
                    result.invalidFormatCount++;
                }
            } else {
                result.invalidCount++;
            }
            result.total++;
        }

        if (profileManager.isFieldRequired("BattVNoLoad")) {
            if ( (getvNoLoad() != null) && (!getvNoLoad().equals("")) ) {
                if (RangeValidator.checkValid(getvNoLoad(), 0.0, 18.0)) {
                    result.validCount++;
                } else {
                    result.invalidCount++;
                    result.invalidFormatCount++;
                }
            } else {
                result.invalidCount++;
            }
            result.total++;
        }

        if (profileManager.isFieldRequired("BattVLoad")) {
            if ( (getvUnderLoad() != null) && (!getvUnderLoad().equals("")) ) {
                if (RangeValidator.checkValid(getvUnderLoad(), 0.0, 18.0)) {
                    result.validCount++;
                } else {
                    result.invalidCount++;
                    result.invalidFormatCount++;
                }
            } else {
                result.invalidCount++;
            }
            result.total++;
        }

        if (profileManager.isFieldRequired("BattReplacementReason")) {
            if ( (getReplacementReason() != null) && (! getReplacementReason().isEmpty())) {
                result.validCount++;
            } else {
                result.invalidCount++;
            }
            result.total++;
        }

        if (profileManager.isFieldRequired("BattReplacementNote")) {
            if ( (getReplacementNote() != null) && (! getReplacementNote().isEmpty())) {
                result.validCount++;
            } else {
                result.invalidCount++;
            }
            result.total++;
        }

        return result;
    }

    // remove the report entries of this battery
    public void delete()
    {
        // Removes the seven current-battery answers; the letter-keyed replacement reason and note
        // and the oldBatt entries stay in the report.
        this.report.removeAnswer(getBattTypeKey());
        this.report.removeAnswer(getBattDateKey());
        this.report.removeAnswer(getBattIdKey());
        this.report.removeAnswer(getBattMeterReadKey());
        this.report.removeAnswer(getBattCorrectedReadKey());
        this.report.removeAnswer(getBattVNoLoadKey());
        this.report.removeAnswer(getBattUnderLoadKey());
    }

    public void deleteOld()
    {
        // Clears the replaced-answer store under the same seven current-battery keys that delete
        // uses.
        this.report.removereplacedAnswer(getBattTypeKey());
        this.report.removereplacedAnswer(getBattDateKey());
        this.report.removereplacedAnswer(getBattIdKey());
        this.report.removereplacedAnswer(getBattMeterReadKey());
        this.report.removereplacedAnswer(getBattCorrectedReadKey());
        this.report.removereplacedAnswer(getBattVNoLoadKey());
        this.report.removereplacedAnswer(getBattUnderLoadKey());
    }

    public void setReport(Report report)
    {
        this.report = report;
    }
    // store the battery under the old-battery keys and as replaced answers
    public void saveOldBatt(boolean isExtracted)
    {
        // extracted is set first because setReportLoggedReplaced takes its flag from it. Every
        // other value is written unflagged both as a normal answer and as a replaced answer under
        // the oldBatt keys, and a null value removes both.
        extracted = isExtracted;
        setReportOldBattType(battType);
        setReportOldDateCode(dateCode);
        setReportOldIdNumber(idNumber);
        setReportOldMeterReading(meterReading);
        setReportOldCorrectedReading(correctedMeterReading);
        setReportOldNoLoadVoltage(vNoLoad);
        setReportOldUnderLoadVoltage(vUnderLoad);
        setReportBatteryReplacementReason(replacementReason);
        setReportBatteryReplacementNote(replacementNote);
        setReportLoggedReplaced(true);
    }

    private void setReportLoggedReplaced(boolean value)
    {
        // "LoggedReplace" is one report-wide key, not built from name, so a single old-battery
        // save marks the whole report.
        setReportValue("LoggedReplace", value);
    }

    private void setReportOldBattType(String type)
    {
        setReportValue(getOldBattTypeKey(), type, false);
        setReplacedReportValue(getOldBattTypeKey(), type, false);
    }

    private void setReportOldDateCode(String code)
    {
        setReportValue(getOldBattDateKey(), code, false);
        setReplacedReportValue(getOldBattDateKey(), code, false);
    }

    private void setReportOldIdNumber(String id)
    {
        setReportValue(getOldBattIdKey(), id, false);
        setReplacedReportValue(getOldBattIdKey(), id, false);
    }

    private void setReportOldMeterReading(Integer reading)
    {
        setReportValue(getOldBattMeterReadKey(), reading, false);
        setReplacedReportValue(getOldBattMeterReadKey(), reading, false);
    }

    private void setReportOldCorrectedReading(Integer reading)
    {
        setReportValue(getOldBattCorrectedReadKey(), reading, false);
        setReplacedReportValue(getOldBattCorrectedReadKey(), reading, false);
    }

    private void setReportOldNoLoadVoltage(Float v)
    {
        setReportValue(getOldBattVNoLoadKey(), v, false);
        setReplacedReportValue(getOldBattVNoLoadKey(), v, false);
    }

    private void setReportOldUnderLoadVoltage(Float v)
    {
        setReportValue(getOldBattUnderLoadKey(), v, false);
        setReplacedReportValue(getOldBattUnderLoadKey(), v, false);
    }

    private void setReportBatteryReplacementReason(String reason)
    {
        setReportValue(this.getBatteryReplacementReasonKey(), reason, false);
        setReplacedReportValue(this.getBatteryReplacementReasonKey(), reason, false);
    }

    private void setReportBatteryReplacementNote(String note)
    {
        setReportValue(this.getBatteryReplacementNoteKey(), note, false);
        setReplacedReportValue(this.getBatteryReplacementNoteKey(), note, false);
    }

    public String getOldBattTypeKey()
    {
        // For name "B2" the old-battery key builders give "oldBattB2Type" and so on, mirroring the
        // current keys with an "oldBatt" prefix.
        return String.format("oldBatt%sType", name);
    }

    public String getOldBattDateKey()
    {
        return String.format("oldBatt%sDate", name);
    }

    public String getOldBattIdKey()
    {
        return String.format("oldBatt%sID", name);
    }

    public String getOldBattVNoLoadKey()
    {
        return String.format("oldBatt%sVNoLoad", name);
    }

    public String getOldBattUnderLoadKey()
    {
        return String.format("oldBatt%sVLoad", name);
    }

    public String getOldBattMeterReadKey()
    {
        return String.format("oldBatt%sMhos", name);
    }

    public String getOldBattCorrectedReadKey()
    {
        return String.format("oldBatt%sMhosCorrect", name);
    }

    public String getBatteryReplacementReasonKey()
    {
        // Keyed by the letter only: "B2" and "B4" both use "oldBattBReplacementReason", so a later
        // save for the same string overwrites the earlier reason.
        return String.format("oldBatt%sReplacementReason", ABCD_designation);
    }

    public String getBatteryReplacementNoteKey()
    {
        return String.format("oldBatt%sReplacementNote", ABCD_designation);
    }
}
