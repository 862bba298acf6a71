/*
 * Callbacks for receiving question values, marking input as invalid or required, clearing, and
 * switching between automatic and manual entry.
 */
package alpha.xtractorxm360.android;

import java.util.ArrayList;

public interface AlphaUpdatable {
	public void setValues(String questionName, ArrayList<String> values);
	
	public void valuesUpdated(String questionName, ArrayList<String> values);
	
	public String showAsInvalid(String message);
	
	public void showAsRequired(boolean isMissing);
	
	public void clear(String message);
	
	public void setAutomaticOrManual(String message, boolean isAuto);
}
