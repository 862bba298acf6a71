/*
 * Holds one alarm entry: its type text, severity, technician notes and whether it was cleared on
 * site, with plain accessors. getAlarmType cleans the type for display and toString,
 * getAlarmTypeRaw returns it as stored, and equality uses the stored type.
 */
package alpha.xtractorxm360.android.android.report;

public class Alarm {
    public enum Severity {
        Major,
        Minor
    }

    private String alarmType;
    private Severity severity;
    private String techNotesActionsTaken;
    private boolean clearedOnSite;

    public Alarm(String alarmType, Severity severity, String techNotesActionsTaken, boolean clearedOnSite) {
        this.alarmType = alarmType;
        this.severity = severity;
        this.techNotesActionsTaken = techNotesActionsTaken;
        this.clearedOnSite = clearedOnSite;
    }

    public String getAlarmTypeRaw() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public String getTechNotesActionsTaken() {
        return techNotesActionsTaken;
    }

    public void setTechNotesActionsTaken(String techNotesActionsTaken) {
        this.techNotesActionsTaken = techNotesActionsTaken;
    }

    public boolean isClearedOnSite() {
        return clearedOnSite;
    }

    public void setClearedOnSite(boolean clearedOnSite) {
        this.clearedOnSite = clearedOnSite;
    }

    /**
     * Removes every "<!" and then trims, e.g. " <!Fan fault " becomes "Fan fault"; a null type
     * gives "" instead of null.
     */
    public String getAlarmType() {
        if (alarmType != null) {
            return alarmType.replace("<!", "").trim();
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return getAlarmType();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Alarm){
            Alarm a = (Alarm)o;
            // Compares the stored types ignoring case, not the cleaned ones, so "<!Fan" and "Fan"
            // differ; severity must also match.
            return a.alarmType.equalsIgnoreCase(alarmType) && a.severity.equals(severity);
        } else{
            // For anything that is not an Alarm this is Object identity, which is false here.
            return super.equals(o);
        }
    }
}
