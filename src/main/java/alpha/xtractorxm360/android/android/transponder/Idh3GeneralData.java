/*
 * Holds IDH3 transponder data as a map of trimmed text values, filled through setExtractedValues.
 * Each ITransponderData reading is looked up from that map by a fixed key. A key absent from the
 * map yields null, where DsmGeneralData gives empty strings. getParsedValues hands out the live
 * map itself, so changes made through it show in every getter.
 */
package alpha.xtractorxm360.android.android.transponder;

import alpha.xtractorxm360.android.android.report.Alarm;
import alpha.xtractorxm360.android.android.report.BatteryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Idh3GeneralData extends IdhBaseGeneralData {

	/**
	 * The string letters A to D. getBatteries pairs each with positions 1 to 4, giving up to
	 * sixteen keys, BattA1VNoLoad through BattD4VNoLoad.
	 */
	String[] batteryString = { "A", "B", "C", "D"};
	String BATTERY_FORMAT_STRING = "String %d Battery %d Voltage"; 
	HashMap<String, String> extractedValues = new HashMap<String, String>();

	@Override
	public String getPowerSupplyModelName() {
		return extractedValues.get("PSMakeModel");
	}

	@Override
	public String getPowerSupplyInverterStatusValue() {
		return extractedValues.get("InverterStatus");
	}

	@Override
	public String getOutputCurrent() {
		return extractedValues.get("OutputCurrent1");
	}

	@Override
	public String getOutputVoltage() {
		return extractedValues.get("OutputVoltage");
	}

	@Override
	public String getTxPower() {
		return extractedValues.get("TxPower");
	}

	@Override
	public String getRxPower() {
		return extractedValues.get("RxPower");
	}

	@Override
	public String getSnr() {
		return extractedValues.get("SNR");
	}

	@Override
	public List<Alarm> getAlarms() {
		ArrayList<Alarm> alarmList = new ArrayList<Alarm>();
		
		String alarm1Text = extractedValues.get("Alarm1");
		
		// Alarm1 becomes a Major alarm and Alarm2 a Minor one, each only when isAlarm accepts its
		// text.
		if (isAlarm(alarm1Text)) {
			alarmList.add(new Alarm(alarm1Text, Alarm.Severity.Major, "", false));
		}

		String alarm2Text = extractedValues.get("Alarm2");
		
		if (isAlarm(alarm2Text)) {
			alarmList.add(new Alarm(alarm2Text, Alarm.Severity.Minor, "", false));
		}

		return alarmList;
	} 
 
	@Override
	public List<BatteryInfo> getBatteries() {
		ArrayList<BatteryInfo> batList = new ArrayList<BatteryInfo>();

		// 4 batteries per string

		for (String s : batteryString) {
			for (int b = 1; b <= 4; b++) {
				String batName = String.format("%s%d", s, b);
				String qText = String.format("Batt%sVNoLoad", batName);
				String vText = extractedValues.get(qText);

				// A missing or empty voltage skips that battery, and a non-numeric one makes
				// parseFloat throw. For example, BattB3VNoLoad "12.8" gives battery B3 at 12.8.
				if (vText != null && !vText.isEmpty()) {
					BatteryInfo bt = BatteryInfo.create(batName, null, true);

					bt.setvNoLoad(Float.parseFloat(vText));

					batList.add(bt);
				}
			}
		}

		return batList;
	}

	public String getExtractedValue(String key) {
		if (extractedValues.containsKey(key))
			return extractedValues.get(key);

		return null;
	}
	
	public void setExtractedValues(String key, String value) {
		// Values are trimmed as they are stored, so " OK " is kept as "OK"; a null value is stored
		// as null.
		extractedValues.put(key, value != null ? value.trim() : value);
	}

	@Override
	public HashMap<String, String> getParsedValues() {
		return this.extractedValues;
	}

	@Override
	public String getTransponderModelName() {
		return "IDH3";
	}
}
