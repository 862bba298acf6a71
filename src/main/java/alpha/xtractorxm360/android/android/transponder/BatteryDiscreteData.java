/*
 * A Simple XML root that adds a BatteryAlarm element, with its getter and setter, to the fields
 * inherited from BatteryInfoData.
 */
package alpha.xtractorxm360.android.android.transponder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class BatteryDiscreteData extends BatteryInfoData {
	@Element
	private BatteryAlarm alarm;

	// Getter Methods

	public BatteryAlarm getAlarm() {
		return alarm;
	}

	// Setter Methods

	public void setAlarm(BatteryAlarm alarm) {
		this.alarm = alarm;
	}
}
