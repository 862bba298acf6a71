package alpha.xtractorxm360.android.android.transponder;

import org.simpleframework.xml.Root;

/**
 * One entry of BatteryDischarge's discharge_logs; only the index element of BaseLogData.
 */
@Root
public class DischargeLog extends BaseLogData {
}
