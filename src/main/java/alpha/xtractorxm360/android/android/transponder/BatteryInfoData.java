package alpha.xtractorxm360.android.android.transponder;

import org.simpleframework.xml.Root;

/**
 * Base of the Simple XML battery entries. It reads no element of its own.
 */
@Root
public class BatteryInfoData {
}
