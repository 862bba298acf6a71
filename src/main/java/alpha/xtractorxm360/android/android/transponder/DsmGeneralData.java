/*
 * Gives a DSM transponder's full JSON data set, one DsmData section per key, through the
 * ITransponderData queries. Most text readings come from getRawValue, which scans a section's
 * DivValues list for an id, matched without regard to case. Transmit and receive power come
 * instead from fixed positions in the communication section's RF thresholds. Alarms come from
 * marked ids in the power supply section, and battery voltages from prefixed ids in the battery
 * section. Equality, hashing and toString work by reflection over all instance fields.
 */
package alpha.xtractorxm360.android.android.transponder;

import alpha.xtractorxm360.android.android.report.Alarm;
import alpha.xtractorxm360.android.android.report.BatteryInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DsmGeneralData extends GeneralBaseData {

	/**
	 * Substrings that mark a power supply entry id as a minor or a major alarm in getAlarms.
	 */
	public static final String PS_MINOR_ALARM = "PS_Minor Alarm";
	public static final String PS_MAJOR_ALARM = "PS_Major Alarm";

	/**
	 * Battery id prefix, with its trailing space as part of the match. getBatteries removes the
	 * prefix and then every underscore to form the name: for example, "Bttry_String A_1" becomes
	 * "A_1" and then "A1".
	 */
	public static final String BTTRY_STRING = "Bttry_String ";
	public static final String OK = "OK";
	public static final String KEY_INVERTER_STATUS = "PS_Inverter Status_2";
	/**
	 * Ids looked up in the communication section (SNR, transponder model) or the power supply
	 * section (model, output current, voltage). Each must equal the whole id, ignoring case, not
	 * just part of it.
	 */
	String KEY_SNR = "Comm_SNR (RxMER)_1";
	String KEY_TRANS_MODEL = "Comm_Transponder Model_1";
	String KEY_PS_MODEL = "PS_Model_2";
	String KEY_PS_OUTPUT_CURRENT = "PS_Output 1 Current (A)_2";
	String KEY_PS_OUTPUT_VOLTAGE = "PS_Output Voltage (V)_2";

	/**
	 * A section whose key is absent from the JSON stays null. Of these sections, only
	 * communication, powerSupply and battery are read by the ITransponderData methods here.
	 */
	@Expose
	@SerializedName("IOConfig")
	private DsmData iOConfig;

	@Expose
	@SerializedName("InverterStatus")
	private DsmData inverterStatus;

	@Expose
	@SerializedName("Settings")
	private Settings settings;

	@Expose
	@SerializedName("NETWORK")
	private DsmData network;

	@Expose
	@SerializedName("AppsUtility")
	private DsmData appsUtility;

	@Expose
	@SerializedName("Communication")
	private DsmData communication;

	@Expose
	@SerializedName("DOCSIS")
	private DsmData docsis;

	@Expose
	@SerializedName("PS")
	private DsmData powerSupply;

	@Expose
	@SerializedName("Battery")
	private DsmData battery;

	@Expose
	@SerializedName("Generator")
	private DsmData generator;

	@Expose
	@SerializedName("SNMP")
	private DsmData snmp;

	@Expose
	@SerializedName("MISCELLANEOUS")
	private DsmData miscellaneous;

	@Expose
	@SerializedName("AdvPowerSupply")
	private DsmData advPowerSupply;

	@Expose
	@SerializedName("AlphaApps")
	private DsmData alphaApps;

	@Expose
	@SerializedName("AdvPowerSupplyHwFw")
	private DsmData advPowerSupplyHwFw;

	/**
	 * @return the battery
	 */
	public DsmData getBattery() {
		return this.battery;
	}

	/**
	 * @param battery
	 *            the battery to set
	 */
	public void setBattery(DsmData battery) {
		this.battery = battery;
	}

	/**
	 * @return the communication
	 */
	public DsmData getCommunication() {
		return this.communication;
	}

	/**
	 * @param communication
	 *            the communication to set
	 */
	public void setCommunication(DsmData communication) {
		this.communication = communication;
	}

	/**
	 * @return the generator
	 */
	public DsmData getGenerator() {
		return this.generator;
	}

	/**
	 * @param generator
	 *            the generator to set
	 */
	public void setGenerator(DsmData generator) {
		this.generator = generator;
	}

	/**
	 * @return the iOConfig
	 */
	public DsmData getIOConfig() {
		return this.iOConfig;
	}

	/**
	 * @param iOConfig
	 *            the iOConfig to set
	 */
	public void setIOConfig(DsmData iOConfig) {
		this.iOConfig = iOConfig;
	}

	/**
	 * @return the powerSupply
	 */
	public DsmData getPowerSupply() {
		return this.powerSupply;
	}

	/**
	 * @param powerSupply
	 *            the powerSupply to set
	 */
	public void setPowerSupply(DsmData powerSupply) {
		this.powerSupply = powerSupply;
	}

	/**
	 * @return the network
	 */
	public DsmData getNetwork() {
		return this.network;
	}

	/**
	 * @param network
	 *            the network to set
	 */
	public void setNetwork(DsmData network) {
		this.network = network;
	}

	/**
	 * @return the settings
	 */
	public Settings getSettings() {
		return this.settings;
	}

	/**
	 * @param settings
	 *            the settings to set
	 */
	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	/*
	 * 
	 * IMPLEMENTATION below
	 */

	protected String getRawValue(String key, DsmData data) {
		// The empty string is returned when the section or its DivValues list is null, or when no
		// id matches.
		String value = "";

		if (data != null && data.getConfigValues() != null) {
			for (ConfigValue configValue : data.getConfigValues()) {
				// Each entry needs a non-null id, since the comparison is called on it.
				if (configValue.getId().equalsIgnoreCase(key)) {
					value = configValue.getValue();
					// The first match wins, so a later entry with the same id is ignored.
					break;
				}
			}
		}

		return value;
	}

	@Override
	public String getTransponderModelName() {
		return getRawValue(KEY_TRANS_MODEL, this.communication);
	}

	@Override
	public String getPowerSupplyModelName() {
		return getRawValue(KEY_PS_MODEL, this.powerSupply);
	}

	@Override
	public String getOutputCurrent() {
		return getRawValue(KEY_PS_OUTPUT_CURRENT, this.powerSupply);
	}

	@Override
	public String getOutputVoltage() {
		return getRawValue(KEY_PS_OUTPUT_VOLTAGE, this.powerSupply);
	}

	@Override
	public String getPowerSupplyInverterStatusValue() {
		return getRawValue(KEY_INVERTER_STATUS, this.powerSupply);
	}

	@Override
	public String getTxPower() {
		String txPower = "";

		// The first RF threshold entry is taken as transmit power; a missing section or an empty
		// list gives the empty string.
		if (this.communication != null && this.communication.getRFThresholds() != null && this.communication.getRFThresholds().size() > 0) {
			txPower = this.communication.getRFThresholds().get(0).getValue();
		}

		return txPower;
	}

	@Override
	public String getRxPower() {
		String rxPower = "";

		// Receive power sits at index 6, so at least seven entries are needed. With six, size() >
		// 6 fails and the empty string is returned.
		if (this.communication != null && this.communication.getRFThresholds() != null && this.communication.getRFThresholds().size() > 6) {
			rxPower = this.communication.getRFThresholds().get(6).getValue();
		}

		return rxPower;
	}

	@Override
	public String getSnr() {
		return getRawValue(KEY_SNR, this.communication);
	}

	/**
	 * @return the appsUtility
	 */
	public DsmData getAppsUtility() {
		return this.appsUtility;
	}

	/**
	 * @param appsUtility
	 *            the appsUtility to set
	 */
	public void setAppsUtility(DsmData appsUtility) {
		this.appsUtility = appsUtility;
	}

	/**
	 * @return the docsis
	 */
	public DsmData getDocsis() {
		return this.docsis;
	}

	/**
	 * @param docsis
	 *            the docsis to set
	 */
	public void setDocsis(DsmData docsis) {
		this.docsis = docsis;
	}

	/**
	 * @return the snmp
	 */
	public DsmData getSnmp() {
		return this.snmp;
	}

	/**
	 * @param snmp
	 *            the snmp to set
	 */
	public void setSnmp(DsmData snmp) {
		this.snmp = snmp;
	}

	/**
	 * @return the miscellaneous
	 */
	public DsmData getMiscellaneous() {
		return this.miscellaneous;
	}

	/**
	 * @param miscellaneous
	 *            the miscellaneous to set
	 */
	public void setMiscellaneous(DsmData miscellaneous) {
		this.miscellaneous = miscellaneous;
	}

	/**
	 * @return the advPowerSupply
	 */
	public DsmData getAdvPowerSupply() {
		return this.advPowerSupply;
	}

	/**
	 * @param advPowerSupply
	 *            the advPowerSupply to set
	 */
	public void setAdvPowerSupply(DsmData advPowerSupply) {
		this.advPowerSupply = advPowerSupply;
	}

	/**
	 * @return the alphaApps
	 */
	public DsmData getAlphaApps() {
		return this.alphaApps;
	}

	/**
	 * @param alphaApps
	 *            the alphaApps to set
	 */
	public void setAlphaApps(DsmData alphaApps) {
		this.alphaApps = alphaApps;
	}

	/**
	 * @return the advPowerSupplyHwFw
	 */
	public DsmData getAdvPowerSupplyHwFw() {
		return this.advPowerSupplyHwFw;
	}

	/**
	 * @param advPowerSupplyHwFw
	 *            the advPowerSupplyHwFw to set
	 */
	public void setAdvPowerSupplyHwFw(DsmData advPowerSupplyHwFw) {
		this.advPowerSupplyHwFw = advPowerSupplyHwFw;
	}

	@Override
	public List<Alarm> getAlarms() {
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();

		// The power supply section and its DivValues list must both be non-null, since both are
		// used directly.
		for (ConfigValue value : getPowerSupply().getConfigValues()) {
			String key = value.getId();
			// This starting Major is always overwritten, or the entry is skipped, so only the two
			// markers decide severity.
			Alarm.Severity severity = Alarm.Severity.Major;

			// Major is tested first, so an id containing both markers counts as major.
			if (key.contains(PS_MAJOR_ALARM)) {
				severity = Alarm.Severity.Major;
			} else if (key.contains(PS_MINOR_ALARM)) {
				severity = Alarm.Severity.Minor;
			} else {
				continue;
			}

			// isAlarm drops null, empty, OK and noAlarm values. Any other value text becomes one
			// alarm with the severity chosen above.
			if (value != null && isAlarm(value.getValue())) {
				alarms.add(new Alarm(value.getValue(), severity, "", false));
			}
		}

		return alarms;
	}

	@Override
	public List<BatteryInfo> getBatteries() {
		ArrayList<BatteryInfo> batteries = new ArrayList<BatteryInfo>();
		
		// The battery section and its DivValues list must be non-null. Each id containing the
		// prefix yields one battery, in list order.
		for (ConfigValue value : this.getBattery().getConfigValues()) {
			String id = value.getId();
			if (id.contains(BTTRY_STRING)) {
				String txtName;

				txtName = id.replace(BTTRY_STRING, "");
				txtName = txtName.replace("_", "");

				BatteryInfo battery = BatteryInfo.create(txtName, null, true);

				// The value must parse as a float: "13.2" gives 13.2f. A non-numeric or null value
				// throws and ends the whole call.
				battery.setvNoLoad(Float.parseFloat(value.getValue()));

				batteries.add(battery);
			}
		}

		return batteries;
	}
}
