/*
 * A named ArrayList of ConfigValue entries, the type DsmData uses for each of its lists.
 */
package alpha.xtractorxm360.android.android.transponder;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class ConfigValueCollection extends ArrayList<ConfigValue> {
}
