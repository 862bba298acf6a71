/*
 * Builds and shows a discharge chart from answers held in a report view model, and can rebuild it
 * when a matching question value is extracted. setReport stores the model and calls initialize,
 * which reads the timestamp first and then passes each key from getValueKeys to setValues.
 * setValues parses each answer into a field, and once voltage data, timestamp, record interval,
 * temperature and first load are all set, it asks the injected report factory for a chart and
 * displays it. A local broadcast receiver, registered after injection and unregistered on detach,
 * re-runs initialize, and clear resets every field to its unset sentinel. Static helpers smooth,
 * copy and extrapolate arrays of 16 series by timepoint.
 */
package alpha.xtractorxm360.android;

import alpha.xtractorxm360.android.android.common.XMReportFactory;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.afree.chart.AFreeChart;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;

@EView
public class AlphaDischargeGraph extends GraphView {
	private static final long serialVersionUID = -2006336793299928048L;
	
	static boolean IS_PLOTTING_RAW_POINTS = false;
	/**
	 * In the median and weighted-average smoothers, a neighbouring value differing from the centre
	 * sample by more than this is treated as the centre sample; for example, with a centre of
	 * 48.0, a neighbour of 47.2 (difference 0.8) becomes 48.0.
	 */
	static double OUTLIER_LIMIT = 0.5;
	
	/**
	 * Injected by AndroidAnnotations; setValues dereferences it to build the chart, so charts can
	 * only be made after injection.
	 */
	@Bean
	XMReportFactory reportFactory;
	
	protected ReportViewModel m_reportViewModel;
	
	protected boolean[] m_seriesIsActive;
	protected double[][] m_vDifferenceFromMean;
	protected double[][] m_vSmoothedVoltageData;
	
	// parameters for discharge chart data
	private String m_timestamp = "";
	/**
	 * -1 means the interval is not yet known, and setValues will not build a chart while it stays
	 * -1.
	 */
	private int m_minutesBetweenRecords = -1;
	
	private ArrayList<String> m_voltageData = null;
	
	/**
	 * Negative infinity marks an unset value; the readiness checks in setValues test for a value
	 * greater than it.
	 */
	private double m_temperature = Double.NEGATIVE_INFINITY;
	private double m_totalLoad = Double.NEGATIVE_INFINITY;
	private double m_load1 = Double.NEGATIVE_INFINITY;
	/**
	 * Starts at 0 rather than a sentinel, so a missing second output current adds nothing to the
	 * total load.
	 */
	private double m_load2 = 0;
	private String m_chartTitle;
	
	AFreeChart m_chart;
	private boolean m_hasAChart = false;
	
	public AlphaDischargeGraph(Context context) {
		super(context);
	}
	
	public AlphaDischargeGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AlphaDischargeGraph(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setTitle(String title) {
		this.m_chartTitle = title;
	}
	
	/**
	 * Each call re-reads every answer for this graph's keys, so the chart reflects the whole
	 * model, not just one change.
	 */
	public void setReport(ReportViewModel _report) {
		this.m_reportViewModel = _report;
		
		initialize();
	}
	/// <summary>
	/// When the control first loads, start listening for extracted question values
	/// </summary>
	@AfterInject
	void onAfterInject() {
		// Runs after AndroidAnnotations injection; the receiver stays registered until
		// onDetachedFromWindow removes it.
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getContext());

		bm.registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.QUESTION_VALUE_EXTRACTED));
	}
					
	@Override
	protected void onDetachedFromWindow() {
		if (getContext() != null) {
			LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getContext());
			bm.unregisterReceiver(mMessageReceiver);
		}
		
		super.onDetachedFromWindow();
	}
	
	/// <summary>
	/// Initialize a listener for new question events
	/// </summary>
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		/// <summary>
		/// A listener for new question events
		/// </summary>
		@Override
		public void onReceive(Context context, Intent intent) {
			String questionName = intent.getStringExtra("question_name");
			
			// Any matching question re-runs the full initialize, re-reading all keys rather than
			// only the one that changed.
			if(getValueKeys().contains(questionName))
				initialize();
		}
	};
	
	protected void initialize() {
		if (m_reportViewModel == null) {
			return;
		}
		
		// setValues only builds a chart once a non-empty timestamp is present, so setting it first
		// lets the chart appear as soon as the last remaining value arrives in the loop below.
		m_timestamp = getTimeStamp();  // timestamp must be set before voltage data!
		
		// Each setValues call after every requirement is met builds the chart again, so the last
		// build uses the final values; for example, after OutputCurrent1 and then OutputCurrent2,
		// the second build includes both loads.
		for (String key : getValueKeys()) {
			setValues(key, m_reportViewModel.getAnswer(key));
		}
	}
	
	/**
	 * Subclasses return the answer keys they chart; the same list drives initialize and the
	 * broadcast filter.
	 */
	protected List<String> getValueKeys() {
		return null;
	}
	
	protected boolean isSelfTest() {
		return false;
	}
	
	protected String getTimeStamp() {
		if (m_reportViewModel == null) {
			return "";
		}
		
		// isSelfTest selects which date answer supplies the timestamp.
		Answer a = m_reportViewModel.getAnswer(isSelfTest() ? "DischargeSelfTestDate" : "DischargeOutageDate");
		
		if (a != null)
			return a.toString();
		else return "";
	}
	
	int getMinutesBetweenRecords() {
		return m_minutesBetweenRecords;
	}
	
	ArrayList<String> getVoltageData() {
		return m_voltageData;
	}
	
	String getTitle() { return m_chartTitle; }
	
	double getTemperature() { return m_temperature; }
	
	public void setValues(String key, Answer ans) {
		// Answers without a value are skipped entirely, so fields keep whatever was set earlier.
		if (ans == null || ans.getValue() == null) {
			return;
		}
		
		// Outage and self-test keys fill the same fields; which set is fed depends on the subclass
		// key list.
		if (key.equals("DischargeOutage") || key.equals("DischargeSelfTest")) {
			if (ans.getValue() instanceof String) {
				// A string value is split on commas, so "48.1,47.9,47.5" becomes three entries;
				// any other value is cast and expected to already be an ArrayList of strings.
				m_voltageData = new ArrayList<String>(Arrays.asList(((String)ans.getValue()).split(",")));
			} else {
				m_voltageData = (ArrayList<String>) ans.getValue();
			}
		} else if (key.equals("DischargeOutageDate") || key.equals("DischargeSelfTestDate")) {
			m_timestamp = ans.toString();
		} else if (key.equals("DischargeOutageMinutesBetweenRecords") || key.equals("DischargeSelfTestMinutesBetweenRecords")) {
			try {
				// If parsing fails, the interval keeps its previous value, so a chart stays
				// blocked while it is still -1.
				m_minutesBetweenRecords = Integer.parseInt(ans.toString());
			} catch (Exception e) {
				// that's okay
			}
		} else if (key.equals("DischargeOutageTemperature") || key.equals("DischargeSelfTestTemperature")) {
			try {
				// On a parse failure a warning is logged and the temperature keeps its previous
				// value or sentinel.
				m_temperature = Double.parseDouble(ans.toString());
			} catch (Exception e) {
				Utilities.println("WARNING (AlphaDischargeGraph): Error parsing temperature: " + ans.toString() + ", " + e.getMessage());
			}
		} else if (key.equals("OutputCurrent1")) {
			try {
				m_load1 = Double.parseDouble(ans.toString());
			} catch (Exception e) {
				Utilities.println("WARNING (AlphaDischargeGraph): Error parsing load1: " + ans.toString() + ", " + e.getMessage());
			}
		} else if (key.equals("OutputCurrent2")) {
			try {
				m_load2 = Double.parseDouble(ans.toString());
			} catch (Exception e) {
				Utilities.println("WARNING (AlphaDischargeGraph): Error parsing load2: " + ans.toString() + ", " + e.getMessage());
			}
		}
		
		// A chart needs voltage data, a non-empty timestamp, a known interval and a set
		// temperature, and then also a set first load.
		if (m_voltageData != null
				&& !Utilities.isNullOrEmptyString(m_timestamp)
				&& m_minutesBetweenRecords != -1
				&& m_temperature > Double.NEGATIVE_INFINITY) {
			if (m_load1 > Double.NEGATIVE_INFINITY) {
				// For example, a first load of 12.5 with no second current gives a total of 12.5 +
				// 0 = 12.5.
				m_totalLoad = m_load1 + m_load2;
				
				// create the chart
				Utilities.println("Updating discharge graph for timestamp: " + m_timestamp);
				// The profile is keyed by the chart title and is ended with the same key once the
				// chart is shown.
				Utilities.startProfile(m_chartTitle);
				m_chart = reportFactory.createDischargeChart( m_chartTitle, m_voltageData, m_minutesBetweenRecords, m_timestamp, m_temperature, m_totalLoad );
				m_hasAChart = true;
				// Passes the new chart to GraphView and then repaints so it is drawn.
				setChart(m_chart);
				this.repaint();
				Utilities.endProfile(m_chartTitle);
			}
		}
	}
	
	public void valuesUpdated(String questionName, ArrayList<String> values) {
	}

	public String showAsInvalid(String message)
	{ Utilities.println("AlphaDischargeGraph show as invalid... is this supposed to ever happen?"); return null; }
	
	public void showAsRequired(boolean isMissing) 
	{ Utilities.println("AlphaDischargeGraph show as required... is this supposed to ever happen?"); }

	public void clear(String string)
	{ valuesUpdated(string, null); m_hasAChart = false; 
	// Every field returns to its unset sentinel, so a new chart requires all values again; m_chart
	// and the chart already shown are left as they are.
	m_voltageData = null; m_timestamp = ""; m_minutesBetweenRecords = -1;
	m_temperature = Double.NEGATIVE_INFINITY;
	m_load1 = Double.NEGATIVE_INFINITY; m_load2 = 0.0; m_totalLoad = Double.NEGATIVE_INFINITY; }
	
	boolean hasAChart() { return m_hasAChart; }
	
	public void setAutomaticOrManual(String string, boolean isAuto) 
	{ }
	
	// smoothing functions
	private static void fillStart(double[][] newData, double[][] data,
			boolean[] seriesIsActive, int toTimepoint) 
	{
		// Copies timepoints from 0 up to, but not including, toTimepoint for active series; rows
		// for inactive series stay 0, and both arrays need 16 rows.
		for (int t = 0; t < toTimepoint; t++) {
			for (int i = 0; i < 16; i++) {
				if (seriesIsActive[i]) {
					newData[i][t] = data[i][t];
				}
			}
		}
	}
	
	private static void fillEnd(double[][] newData, double[][] data,
			boolean[] seriesIsActive, int fromTimepoint, int endTimepoint) 
	{
		// Copies the half-open range from fromTimepoint to endTimepoint; it does nothing when
		// fromTimepoint is at or past endTimepoint.
		for (int t = fromTimepoint; t < endTimepoint; t++) {
			for (int i = 0; i < 16; i++) {
				if (seriesIsActive[i]) {
					newData[i][t] = data[i][t];
				}
			}
		}
	}
	
	
	@SuppressWarnings("unused")
	private static double[][] smoothMovingMedian(double[][] data,
			boolean[] seriesIsActive, int nTimepoints, int windowSize, int startPoint, int endPoint, boolean extendDataRange) {
		// data[series][time] --> newData[series][time]
		double[][] newData = new double[16][nTimepoints];
		
		// Timepoints before startPoint are copied unchanged; only the range from startPoint to
		// endPoint is smoothed.
		fillStart(newData, data, seriesIsActive, Math.min(nTimepoints, startPoint));
		
		for (int t = Math.max(0, startPoint); t < Math.min(nTimepoints, endPoint); t++) {
			
			// The window is narrowed only at the end; for example, nTimepoints 10, windowSize 3
			// and t 8 give offset 1, so the window is 7 to 9. At the start it is not narrowed, so
			// t2 can be negative.
			int offset = Math.min(windowSize, nTimepoints - 1 - t);
			
			for (int i = 0; i < 16; i++) {
				if (seriesIsActive[i]) {
					Vector<Double> valuesForI = new Vector<Double>(offset * 2 + 1);
					double[] arr = new double[offset * 2 + 1];
					int idx = 0;
					
					for (int t2 = t - offset; t2 <= t + offset; t2++, idx++) {
						// With extendDataRange, each position outside the data is filled with the
						// centre sample, so the window always holds 2*offset+1 values.
						if (extendDataRange) {
							if (t2 >= 0 && t2 < nTimepoints) {
								double y = data[i][t2];
			
								if (Math.abs(y - data[i][t]) > OUTLIER_LIMIT) {
									y = data[i][t];
								}
								
								arr[idx] = y;
							} else {
								arr[idx] = data[i][t];
							}
						} else {
							if (t2 >= 0 && t2 < nTimepoints) {
								double y = data[i][t2];
			
								if (Math.abs(y - data[i][t]) > OUTLIER_LIMIT) {
									y = data[i][t];
								}
								
								valuesForI.add(y);
							}
						}
					}
					
					// Without extendDataRange the median is taken over the in-range values only.
					if (!extendDataRange) {
						arr = new double[valuesForI.size()];
						for (int k = 0; k < arr.length; k++) arr[k] = valuesForI.get(k);
					}

					// find the median
					java.util.Arrays.sort(arr);
					
					double y = 0;
					// An even count arises only without extendDataRange near the start; for
					// example, t 0 and windowSize 3 keep timepoints 0 to 3, and the median is the
					// mean of the 2nd and 3rd sorted values.
					if (arr.length % 2 == 1) {
						y = arr[arr.length / 2];
					} else {
						y = (arr[arr.length / 2 - 1] + arr[arr.length / 2]) / 2;
					}
				
					newData[i][t] = y;
				}
			}
		} 
		
		fillEnd(newData, data, seriesIsActive, endPoint, nTimepoints);
		
		return newData;
	}
	
	@SuppressWarnings("unused")
	private static double[][] smoothMovingAverage(double[][] data,
			boolean[] seriesIsActive, int nTimepoints, int windowSize, int startPoint, int endPoint, boolean extendDataRange) {
		// data[series][time] --> newData[series][time]
		double[][] newData = new double[16][nTimepoints];
		
		fillStart(newData, data, seriesIsActive, Math.min(nTimepoints, startPoint));
		
		// Unlike the median, this window is never narrowed, so with windowSize 1 at t 0,
		// extendDataRange counts three values (the centre sample stands in for timepoint -1),
		// while without it only two are averaged.
		for (int t = Math.max(0, startPoint); t < Math.min(nTimepoints, endPoint); t++) {
			
			for (int i = 0; i < 16; i++) {
				if (seriesIsActive[i]) {
					
					double total = 0;
					// count is a double so that total / count is a floating-point division.
					double count = 0;
					
					for (int t2 = t - windowSize; t2 <= t + windowSize; t2++) {
						if (extendDataRange) {
							if (t2 >= 0 && t2 < nTimepoints) {
								count += 1;
								total += data[i][t2];
							} else {
								count += 1;
								total += data[i][t];
							}
						} else {
							if (t2 >= 0 && t2 < nTimepoints) {
								count += 1;
								total += data[i][t2];
							}
						}
					}
					
					newData[i][t] = total / count;
				}
			}
		} 
		
		fillEnd(newData, data, seriesIsActive, endPoint, nTimepoints);
		
		return newData;
	}
	
	private static double[][] smoothMovingAverageExponentialWeights(
			double[][] data, boolean[] seriesIsActive, int nTimepoints,
			int windowSize, double exponent, int startPoint, int endPoint, boolean extendDataRange) {
		double[][] newData = new double[16][nTimepoints];
		
		fillStart(newData, data, seriesIsActive, Math.min(nTimepoints, startPoint));
		
		for (int t = Math.max(0, startPoint); t < Math.min(nTimepoints, endPoint); t++) {
			int offset = Math.min(windowSize, nTimepoints - 1 - t);
			
			for (int i = 0; i < 16; i++) {
				if (seriesIsActive[i]) {
					// perform weighted moving average
					ExponentialWeight w = new ExponentialWeight(data[i][t], -offset, exponent, OUTLIER_LIMIT);
										
					for (int t2 = t - offset; t2 <= t + offset; t2++) {
						if (extendDataRange) {
							if (t2 >= 0 && t2 < nTimepoints) {
								w.weightAndAddPoint(data[i][t2]);
							} else {
								w.weightAndAddPoint(data[i][t]);
							}
						} else {
							if (t2 >= 0 && t2 < nTimepoints) {
								w.weightAndAddPoint(data[i][t2]);
							}
						}
					}
					
					newData[i][t] = w.numerator / w.denominator;
				}
			}
		}
		
		fillEnd(newData, data, seriesIsActive, endPoint, nTimepoints);
		
		return newData;
	}
	
	private static double[][] extrapolate(double[][] arr, boolean[] seriesIsActive, int nTimepoints,
			int newTimepoints) {
		// Only the first added slot, at index nTimepoints, receives a value; any further added
		// slots keep the default 0. At least three timepoints are needed, since the last three are
		// read.
		double[][] newData = new double[16][nTimepoints + newTimepoints];
		
		for (int t = 0; t < nTimepoints; t++) {
			for (int i = 0; i < 16; i++) {
				if (seriesIsActive[i]) {
					newData[i][t] = arr[i][t];
				}
			}
		}
		
		// extrapolate 
		for (int i = 0; i < 16; i++) {
			if (seriesIsActive[i]) {
				// find slopes
				double slope1 = getSlope(arr[i][nTimepoints - 2], arr[i][nTimepoints - 1], 1);
				double slope2 = getSlope(arr[i][nTimepoints - 3], arr[i][nTimepoints - 2], 1);
				
				// Second-order step: the last slope plus its change. For example, with the last
				// values 48.0, 47.8 and 47.5, slope2 is -0.2 and slope1 is -0.3, so this gives
				// -0.4 and the new value is 47.1.
				double extrapolation = slope1 + (slope1 - slope2);
				
				// Math.min(x, -x) equals -|x|, so a rising step of +0.4 becomes -0.4.
				extrapolation = Math.min(extrapolation, -extrapolation);  // only allow values decreasing
				
				double value = arr[i][nTimepoints - 1] + extrapolation;
				
				newData[i][nTimepoints] = value;
			}
		}
		
		return newData;
	}

	private static double getSlope(double startValue, double endValue, double indicesDiff) {
		return (endValue - startValue) / indicesDiff;
	}

}
