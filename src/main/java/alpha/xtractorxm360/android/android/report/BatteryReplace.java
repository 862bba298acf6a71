/*
 * Holds a battery replacement reason, its description and the report it belongs to, keeping all
 * values in memory without reading or writing report answers.
 */
package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.common.ProfileManager;

import android.content.Context;

public class BatteryReplace
{
    String reason;
    String reasonDesc;
    Report report;
    Context context;
    AlphaApplication application;
    ProfileManager profileManager;
    boolean extracted = false;

    /**
     * Takes the profile manager from the application singleton, so an application instance must
     * exist first.
     */
    public BatteryReplace()
    {
        application = AlphaApplication.getInstance();
        profileManager = application.getProfileManager();
    }

    public static BatteryReplace create(String name, Report r, boolean extracted)
    {
        // The name argument becomes the reason; the extracted flag is stored, though no method
        // shown here reads it.
        BatteryReplace batteryReplace = new BatteryReplace();
        batteryReplace.extracted = extracted;
        batteryReplace.reason = name;
        batteryReplace.report = r;
        return batteryReplace;
    }

    public static BatteryReplace create(String name, Report r)
    {
        return create(name, r, false);
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public String getReasonDesc() {
        return reasonDesc;
    }

    public void setReasonDesc(String reasonDesc) {
        this.reasonDesc = reasonDesc;
    }
}
