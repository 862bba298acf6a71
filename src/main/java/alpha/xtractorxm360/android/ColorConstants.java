/*
 * An empty public class with no declared fields or methods.
 */
package alpha.xtractorxm360.android;

public class ColorConstants {

}
