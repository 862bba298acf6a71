/*
 * List of Image entries with no behavior beyond ArrayList.
 */
package alpha.xtractorxm360.android.android.report;

import java.util.ArrayList;

public class ImageList extends ArrayList<Image> {

}
