package alpha.xtractorxm360.android.android.report;

import java.io.Serializable;

/**
 * Holds the counters and message for one validated item, filled in by the validators.
 */
public class ValidationInfo implements Serializable{

	public String message;
	public int total;
	public int invalidCount;
	public int validCount;
	public int invalidFormatCount;

}
