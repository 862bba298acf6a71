package alpha.xtractorxm360.android.android.transponder;

/**
 * Unknown is declared first, so its ordinal is zero.
 */
public enum TransponderType {

    Unknown,
    DM3,
    DSM3,
    DSM2,
    DSM1,
    IDH4,
    IDH3,
    EDH4,
    XM31
}
