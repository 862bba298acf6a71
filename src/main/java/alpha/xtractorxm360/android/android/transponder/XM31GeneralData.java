/*
 * Holds parsed readings as a map from key to string and answers the inherited getters from it:
 * most return the stored value for a fixed key, while getAlarms and getBatteries build lists of
 * Alarm and BatteryInfo objects. Values enter through setParsedValues, which trims each value, or
 * setAllParsedValues, which copies values as given. The transponder model name comes from the Info
 * object instead, so setInfo must be called before getTransponderModelName.
 */
package alpha.xtractorxm360.android.android.transponder;

import alpha.xtractorxm360.android.android.report.Alarm;
import alpha.xtractorxm360.android.android.report.BatteryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XM31GeneralData extends GeneralBaseData {

	private Info info;
	/**
	 * The letters are paired with the numbers 1 to 4 to give sixteen positions, A1 through D4.
	 */
	String[] batteryString = { "A", "B", "C", "D" };
	public static final String PS_MAJOR_ALARM = "Major Alarm";
	public static final String PS_MINOR_ALARM = "Minor Alarm";

	/**
	 * A missing key gives null, as HashMap.get returns; the empty string is returned only when the
	 * map itself is null.
	 */
	private String getStringValue(String key) {

		if (this.parsedValues == null)
			return "";
		return this.parsedValues.get(key);
	}

	@Override
	public String getTransponderModelName() {
		return this.info.getSystem().getTransponder();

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
	
	@Override
	public List<Alarm> getAlarms() {

		// Alarm1 becomes a Major alarm and Alarm2 a Minor one; an absent key, or a value of "ok"
		// in any case, adds nothing, so the list can be empty.
		List<Alarm> alarms = new ArrayList<Alarm>();
		String value = this.parsedValues.get("Alarm1");
		if (value != null && !value.equalsIgnoreCase("ok")) {
			Alarm alarm = new Alarm(value, Alarm.Severity.Major, "", false);
			alarms.add(alarm);
		}
		value = this.parsedValues.get("Alarm2");
		if (value != null && !value.equalsIgnoreCase("ok")) {
			Alarm alarm = new Alarm(value, Alarm.Severity.Minor, "", false);
			alarms.add(alarm);
		}

		return alarms;
	}

	@Override
	public List<BatteryInfo> getBatteries() {
		List<BatteryInfo> batteries = new ArrayList<BatteryInfo>();

		for (String stringLetter : batteryString) {
			for (int i = 1; i <= 4; i++) {
				// For example, letter "B" with i = 3 gives "B3", and the lookup key
				// "BattB3VNoLoad".
				String battery = String.format("%s%d", stringLetter, i);
				String value = this.parsedValues.get(String.format(
						"Batt%sVNoLoad", battery));

				// Missing or empty entries are skipped; a non-numeric value makes Float.parseFloat
				// throw NumberFormatException out of this method.
				if (value != null && !value.equals("")) {
					BatteryInfo bi = BatteryInfo.create(battery, null, true);
					bi.setvNoLoad(Float.parseFloat(value));
					batteries.add(bi);
				}
			}
		}

		return batteries;
	}

	private HashMap<String, String> parsedValues = new HashMap<String, String>();

	public HashMap<String, String> getParsedValues() {
		return parsedValues;
	}

	public void setParsedValues(String key, String value) {

		// Values are trimmed only on this path; values passed to setAllParsedValues are stored as
		// given.
		if (value != null)
			value = value.trim();
		this.parsedValues.put(key, value);
	}

	public void setAllParsedValues(Map<String, String> values) {
		// Keys already present are overwritten by the incoming values.
		this.parsedValues.putAll(values);
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

}
