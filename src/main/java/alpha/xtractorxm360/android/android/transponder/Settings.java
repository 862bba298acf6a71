package alpha.xtractorxm360.android.android.transponder;

import java.io.Serializable;

/**
 * The optional "Settings" section of the DSM general data. None of its fields is read.
 */
public class Settings implements Serializable {
}
