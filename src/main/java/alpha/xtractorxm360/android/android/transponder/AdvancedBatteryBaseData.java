/*
 * Holds one string label element, read by Simple XML, on top of the inherited index.
 */
package alpha.xtractorxm360.android.android.transponder;

import org.simpleframework.xml.Element;

public class AdvancedBatteryBaseData extends BaseLogData {
	@Element
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
