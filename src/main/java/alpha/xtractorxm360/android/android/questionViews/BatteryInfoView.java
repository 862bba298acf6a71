/*
 * Shows one battery's no-load voltage, name and predefined voltage in three text views.
 * updateBatteryInfoData fills them once the views are bound, and again whenever setBatteryInfo
 * supplies a record; a view made without a record stays blank until then.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.android.report.BatteryInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BatteryInfoView extends LinearLayout {
	BatteryInfo batteryInfo;

	TextView textVoltage;

	TextView textString;

	TextView textPreVoltage;

	public BatteryInfoView(Context context, BatteryInfo batteryInfo) 
	{
		super(context);
		this.batteryInfo = batteryInfo;
		initLayout();
	}

	public BatteryInfoView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initLayout();
	}

	public BatteryInfoView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initLayout();
	}

    /**
     * Writes straight into the text views, so call it only after they have been bound.
     */
    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
        updateBatteryInfoData();
    }

	void initLayout()
	{
	}
	
	void onAfterViews() {
		updateBatteryInfoData();
	}

	/**
	 * Leaves the text views as they are while batteryInfo is null. It is reached through
	 * onAfterViews, which runs once the views are bound, and through setBatteryInfo.
	 */
	private void updateBatteryInfoData() {
		if (this.batteryInfo != null)
		{
			// %.1f rounds to one decimal, so 12.64 shows as "12.6 V", while %.0f turns 12.0 into
			// "12 V"; both use the default locale's decimal mark.
			this.textVoltage.setText(String.format("%.1f V", this.batteryInfo.getvNoLoad()));
			this.textString.setText(this.batteryInfo.getName());
			this.textPreVoltage.setText(String.format("%.0f V", this.batteryInfo.getPredefinedVoltage()));
		}
	}
}
