package alpha.xtractorxm360.android.android.transponder;

/**
 * The xhdx part of the XM3.1 info reply (XMLParser.parseInfo). None of its fields is read.
 */
public class Xhdx {
}
