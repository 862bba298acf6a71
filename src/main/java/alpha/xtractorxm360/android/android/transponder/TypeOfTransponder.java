package alpha.xtractorxm360.android.android.transponder;

/**
 * One enum mixes connection states with transponder kinds.
 */
public enum TypeOfTransponder {
    NotConnected,
    Invalid, DM3,
    Indian,
    Cheetah,
    Serial,
    IDH4,
    XM31
}
