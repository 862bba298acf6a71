/*
 * Callback through which a battery string row reports a changed value, passing the battery and the
 * new value.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.android.report.BatteryInfo;

public interface IBatteryStringRowListener {

    public void onValueUpdated(BatteryInfo battery, String newValue);
}
