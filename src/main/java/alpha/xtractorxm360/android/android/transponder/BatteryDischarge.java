/*
 * A Simple XML root whose only content is a list element of DischargeLog entries.
 */
package alpha.xtractorxm360.android.android.transponder;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class BatteryDischarge {
	@ElementList
	private List<DischargeLog> discharge_logs;
}
