package alpha.xtractorxm360.android.android.transponder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a DSM section list (DivValues, RF_Thresholds...): {"id": "...", "value": "..."}.
 */
public class ConfigValue implements Serializable {

	@Expose
	@SerializedName("id")
	private String id;

	@Expose
	@SerializedName("value")
	private String value;

	public String getId() {
		return this.id;
	}

	public String getValue() {
		return this.value;
	}
}
