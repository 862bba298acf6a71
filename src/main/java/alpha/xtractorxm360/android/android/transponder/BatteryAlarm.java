package alpha.xtractorxm360.android.android.transponder;

import org.simpleframework.xml.Root;

/**
 * The alarm element of a BatteryDiscreteData entry. It reads no element of its own.
 */
@Root
public class BatteryAlarm {
}
