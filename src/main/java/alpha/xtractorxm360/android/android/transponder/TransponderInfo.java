/*
 * Serializable bundle that pairs one data object of type T with its TransponderType, its
 * TypeOfTransponder and a generator flag, all set by the constructor and read through getters.
 * Each instance also builds its own lookup table from lowercase make/model keys to the
 * display-name constants declared here. The constructor fills that table first, then assigns the
 * four constructor arguments.
 */
package alpha.xtractorxm360.android.android.transponder;

import java.io.Serializable;
import java.util.HashMap;

public class TransponderInfo<T extends ITransponderData> implements Serializable {

    /**
     * Display names for power-supply make/models; of these, only the XM1, XM2, XM3 and XM31
     * constants appear as values in the mapping table.
     */
    final static String PS_MAKE_MODEL_ZTT = "LECTRO ZTT+";
    final static String PS_MAKE_MODEL_CPR = "LECTRO CPR";
    final static String PS_MAKE_MODEL_AP960 = "AP960";
    final static String PS_MAKE_MODEL_XM6015 = "XM6015";
    final static String PS_MAKE_MODEL_XM2915 = "XM2915";
    final static String PS_MAKE_MODEL_APC9015 = "APC9015";
    final static String PS_MAKE_MODEL_AP660_12 = "AP660-12";
    final static String PS_MAKE_MODEL_AP660_14 = "AP660-14";
    final static String PS_MAKE_MODEL_VMX = "ALPHA VMX";
    final static String PS_MAKE_MODEL_GMX = "ALPHA GMX";
    final static String PS_MAKE_MODEL_XM1 = "ALPHA XM";
    final static String PS_MAKE_MODEL_XM2 = "ALPHA XM2";
    final static String PS_MAKE_MODEL_XM3 = "ALPHA XM3-HP";
    final static String PS_MAKE_MODEL_XM31 = "ALPHA XM3.1-918-HP";
    final static String PS_MAKE_MODEL_XM2_300 = "ALPHA XM2-300HP";
    T transponderData;
    TypeOfTransponder typeOfTransponder;
    TransponderType transponderType;
    /**
     * The constructor always overwrites this default with its argument.
     */
    boolean hasGenerator = false;

    /**
     * Keys match exactly, so a lookup differing in case or spacing finds nothing; two keys, "alpha
     * xm" and "alpha/xm1", lead to the same PS_MAKE_MODEL_XM1 name.
     */
    HashMap<String, String> psMakeModelMapping = new HashMap<String, String>();

    public TransponderInfo(TransponderType transponderType,
                           TypeOfTransponder typeOfTransponder, T transponderData,
                           boolean hasGenerator) {
        this.initializePsMakeModelMapping();
        this.transponderData = transponderData;
        this.transponderType = transponderType;
        this.typeOfTransponder = typeOfTransponder;
        this.hasGenerator = hasGenerator;

    }

    /**
     * Runs once per instance from the constructor; calling it again re-puts the same five pairs
     * and leaves the table unchanged.
     */
    void initializePsMakeModelMapping() {
        this.psMakeModelMapping.put("alpha xm", PS_MAKE_MODEL_XM1);
        this.psMakeModelMapping.put("alpha/xm1", PS_MAKE_MODEL_XM1);
        this.psMakeModelMapping.put("alpha/xm2", PS_MAKE_MODEL_XM2);
        this.psMakeModelMapping.put("alpha/xm3", PS_MAKE_MODEL_XM3);
        this.psMakeModelMapping.put("alpha/xm31", PS_MAKE_MODEL_XM31);
    }


    public T getTransponderData() {
        return transponderData;
    }

    public TypeOfTransponder getTypeOfTransponder() {
        return typeOfTransponder;
    }

    public TransponderType getTransponderType() {
        return transponderType;
    }

    public boolean getHasGenerator() {
        return hasGenerator;
    }


}
