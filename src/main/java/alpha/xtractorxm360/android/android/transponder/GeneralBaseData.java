/*
 * The shared base for transponder data: it supplies the alarm test and classifies the power supply
 * type from the subclass's model name.
 */
package alpha.xtractorxm360.android.android.transponder;

import java.io.Serializable;

public abstract class GeneralBaseData implements Serializable, ITransponderData {
	public boolean isAlarm(String alarmCode) {
		// An alarm is any text other than null, the empty string, "OK" or "noAlarm", with the last
		// two compared ignoring case.
		return alarmCode != null && !alarmCode.isEmpty() && !alarmCode.equalsIgnoreCase("OK") && !alarmCode.equalsIgnoreCase("noAlarm");
	}

	@Override
	public PowerSupplyType getPowerSupplyType() {
		PowerSupplyType resultType = PowerSupplyType.Unknown;
		String psModel = getPowerSupplyModelName();

		if (psModel == null) {
			return resultType;
		}

		// The tests run in order and the first hit wins. "300" anywhere comes first, "xm3.1" is
		// checked before "xm3", and plain "xm" comes last of the XM checks. So "ALPHA XM3.1-HP"
		// gives XM31 and "ALPHA XM2" gives XM2. The GMX test is case-sensitive.
		if (psModel.toLowerCase().contains("300")) {
			resultType = PowerSupplyType.XM2300HP;
		} else if (psModel.equalsIgnoreCase("ALPHA XM3.1-HP") || psModel.toLowerCase().contains("xm3.1")
				|| psModel.equalsIgnoreCase("ALPHA/XM3.1-918-HP")) {
			resultType = PowerSupplyType.XM31;
		} else if (psModel.equalsIgnoreCase("ALPHA XM3-HP") || psModel.toLowerCase().contains("xm3")
				|| psModel.equalsIgnoreCase("ALPHA/XM3-918-HP")) {
			resultType = PowerSupplyType.XM3;
		} else if (psModel.equalsIgnoreCase("ALPHA XM2") || psModel.equalsIgnoreCase("ALPHA/XM2") || psModel.toLowerCase().contains("xm2")
				|| psModel.toLowerCase().contains("xms2")) {
			resultType = PowerSupplyType.XM2;
		} else if (psModel.equalsIgnoreCase("ALPHA XM") || psModel.toLowerCase().contains("xm")) {
			resultType = PowerSupplyType.XM1;
		} else if (psModel.contains("GMX")) {
			resultType = PowerSupplyType.GMX;
		} else if (psModel.toLowerCase().contains("not set")) {
			// a model that is not set stays Unknown
		}

		return resultType;
	}
}
