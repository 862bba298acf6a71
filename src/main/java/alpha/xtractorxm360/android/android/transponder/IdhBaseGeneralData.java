package alpha.xtractorxm360.android.android.transponder;

import java.util.HashMap;

/**
 * Base for IDH data whose fields come from a flat key-to-value map.
 */
public abstract class IdhBaseGeneralData extends GeneralBaseData {

	/**
	 * A collection of all the parsed values for each field.
	 */
	public abstract HashMap<String, String> getParsedValues();

}
