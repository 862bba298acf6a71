package alpha.xtractorxm360.android;

/**
 * The desktop system ConstantsToDetermineFirst reads from os.name.
 */
public enum OS_Type {
    Unknown, Windows, Mac, Linux
}
