/*
 * A common read-only view of a transponder: readings as strings, the power supply type as an enum,
 * and alarms and batteries as lists.
 */
package alpha.xtractorxm360.android.android.transponder;

import alpha.xtractorxm360.android.android.report.Alarm;
import alpha.xtractorxm360.android.android.report.BatteryInfo;

import java.util.List;

public interface ITransponderData {
	String getTransponderModelName();

	String getPowerSupplyModelName();

	String getOutputCurrent();

	String getOutputVoltage();

	String getPowerSupplyInverterStatusValue();

	String getTxPower();

	String getRxPower();

	String getSnr();

	PowerSupplyType getPowerSupplyType();

	List<Alarm> getAlarms();

	List<BatteryInfo> getBatteries();
}
