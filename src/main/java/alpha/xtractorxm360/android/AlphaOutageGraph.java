/*
 * Charts an outage discharge: each constructor sets the title from the DischargeOutage string
 * resource, and the key list below feeds both initialize and the broadcast filter. isSelfTest
 * stays false, so the timestamp comes from DischargeOutageDate.
 */
package alpha.xtractorxm360.android;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EView;

@EView
public class AlphaOutageGraph extends AlphaDischargeGraph {
	private static final long serialVersionUID = -2188631795294855099L;
	
	private final int NUM_MINUTES_TO_CHANGE_DISCHARGE_COLOR = 3;  // 3 minutes

	public AlphaOutageGraph(Context context) {
		super(context);
		setTitle(getContext().getString(R.string.DischargeOutage));
	}
	
	public AlphaOutageGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTitle(getContext().getString(R.string.DischargeOutage));
	}

	public AlphaOutageGraph(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setTitle(getContext().getString(R.string.DischargeOutage));
	}
	
	@Override
	protected List<String> getValueKeys() {
		// DischargeOutagePointOfJustBeforeEOD matches no branch in setValues, so its answer sets
		// no field; a broadcast for it still triggers a rebuild.
		return Arrays.asList("DischargeOutage", "DischargeOutageDate",
				"DischargeOutageMinutesBetweenRecords", "DischargeOutageTemperature", 
				"DischargeOutagePointOfJustBeforeEOD", "OutputCurrent1", "OutputCurrent2");
	}
	
}
