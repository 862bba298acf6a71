/*
 * Charts a self-test discharge: each constructor sets the title from the DischargeSelfTest string
 * resource, and the listed self-test keys plus both output currents feed initialize and the
 * broadcast filter.
 */
package alpha.xtractorxm360.android;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EView;

@EView
public class AlphaSelfTestGraph extends AlphaDischargeGraph {
	private static final long serialVersionUID = -2188631795294855099L;

	public AlphaSelfTestGraph(Context context) {
		super(context);
		setTitle(getContext().getString(R.string.DischargeSelfTest));
	}
	
	public AlphaSelfTestGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTitle(getContext().getString(R.string.DischargeSelfTest));
	}

	public AlphaSelfTestGraph(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setTitle(getContext().getString(R.string.DischargeSelfTest));
	}

	@Override
	protected List<String> getValueKeys() {
		return Arrays.asList("DischargeSelfTest", "DischargeSelfTestDate",
				"DischargeSelfTestMinutesBetweenRecords", "DischargeSelfTestTemperature",
				"OutputCurrent1", "OutputCurrent2");		
	}

	/**
	 * Makes getTimeStamp read the DischargeSelfTestDate answer.
	 */
	@Override
	protected boolean isSelfTest() {
		return true;
	}
	
}
