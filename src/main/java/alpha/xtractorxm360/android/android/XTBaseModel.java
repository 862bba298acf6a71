/*
 * Empty serializable base type with no members of its own.
 */
package alpha.xtractorxm360.android.android;

import java.io.Serializable;

public class XTBaseModel implements Serializable {
}
