/*
 * Holds IDH4 transponder data, built from raw CSV text and its already parsed field map. Each
 * ITransponderData reading is looked up in that map by a fixed key. The alarm test here is its
 * own, separate from the inherited isAlarm.
 */
package alpha.xtractorxm360.android.android.transponder;

import alpha.xtractorxm360.android.android.report.Alarm;
import alpha.xtractorxm360.android.android.report.BatteryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Idh4GeneralData extends IdhBaseGeneralData {

	public final static String PS_MAJOR_ALARM = "Major Alarm";
	public final static String PS_MINOR_ALARM = "Minor Alarm";

	/**
	 * The raw CSV contents read from the transponder.
	 */
	String rawCsvStringContents;
	/**
	 * The parsed values, keyed by field name.
	 */
	HashMap<String, String> parsedValues;

	String[] batteryString = { "A", "B", "C", "D"};

	/**
	 * Both arguments are stored as given. getStringValue turns a null map into empty strings, but
	 * getAlarms and getBatteries need a non-null map.
	 */
	public Idh4GeneralData(String rawCsvStringContents, HashMap<String, String> parsedValues) {
		this.rawCsvStringContents = rawCsvStringContents;
		this.parsedValues = parsedValues;
	}

	private String getStringValue(String key) {
		// When a map is present, a missing key gives null, not the empty string.
		return parsedValues == null ? "" : parsedValues.get(key);
	}

	@Override
	public String getTransponderModelName() {
		// The model comes from the TransponderType field, where Idh3GeneralData returns a fixed
		// name.
		return getStringValue("TransponderType");
	}

	@Override
	public String getPowerSupplyModelName() {
		return getStringValue("PSMakeModel");
	}

	@Override
	public String getPowerSupplyInverterStatusValue() {
		return getStringValue("InverterStatus");
	}

	@Override
	public String getOutputCurrent() {
		return getStringValue("OutputCurrent1");
	}

	@Override
	public String getOutputVoltage() {
		return getStringValue("OutputVoltage");
	}

	@Override
	public String getTxPower() {
		return getStringValue("TxPower");
	}

	@Override
	public String getRxPower() {
		return getStringValue("RxPower");
	}

	@Override
	public String getSnr() {
		return getStringValue("SNR");
	}

	/**
	 * A missing Alarm1 or Alarm2 (Idh4Extractor drops the device's "ok" fields) adds nothing. Any
	 * other text except "ok" (ignoring case), including an empty string or "noAlarm", becomes an
	 * alarm.
	 */
	@Override
	public List<Alarm> getAlarms() {
		List<Alarm> ret = new ArrayList<Alarm>();
		
		// Alarm1 is reported as a Major alarm and Alarm2 as a Minor one, each carrying its field
		// text as given.
		String alarm1Text = parsedValues.get("Alarm1");
		
		if(alarm1Text != null && !alarm1Text.equalsIgnoreCase("ok")) {
			ret.add(new Alarm(alarm1Text, Alarm.Severity.Major, "", false));
		}

		String alarm2Text = parsedValues.get("Alarm2");
		if (alarm2Text != null && !alarm2Text.equalsIgnoreCase("ok")) {
			ret.add(new Alarm(alarm2Text, Alarm.Severity.Minor, "", false));
		}

		return ret;
	}

	@Override
	public List<BatteryInfo> getBatteries() {
		List<BatteryInfo> batList = new ArrayList<BatteryInfo>();

		// 4 batteries per string

		for (String s : batteryString) {
			for (int b = 1; b <= 4; b++) {
				String batName = String.format("%s%d", s, b);
				String qText = String.format("Batt%sVNoLoad", batName);
				// This walks the keys BattA1VNoLoad through BattD4VNoLoad. A present but
				// non-numeric value makes parseFloat throw.
				String vText = parsedValues.get(qText);

				if (vText != null && !vText.isEmpty()) {
					BatteryInfo bt = BatteryInfo.create(batName, null, true);

					bt.setvNoLoad(Float.parseFloat(vText));

					batList.add(bt);
				}
			}
		}

		return batList;
	}

	@Override
	public HashMap<String, String> getParsedValues() {
		// Returns the very map given to the constructor, so callers share it with every getter.
		return this.parsedValues;
	}

}
