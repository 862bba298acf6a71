/*
 * Holds one section of DSM transponder data as seven lists of ConfigValue entries. Gson binds each
 * list to the JSON key named in its @SerializedName, and includes it when Gson is set to honour
 * @Expose. Every list starts empty, so a key missing from the JSON leaves an empty list; an
 * explicit JSON null or a setter can still store null. toString, hashCode and equals all work by
 * reflection over these fields, so two sections are equal only when every list matches entry by
 * entry, in order.
 */
package alpha.xtractorxm360.android.android.transponder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DsmData implements Serializable {

	@Expose
	@SerializedName("Classes")
	private ConfigValueCollection classes = new ConfigValueCollection();

	/**
	 * Filled from the JSON key DivValues; DsmGeneralData.getRawValue searches this list by id for
	 * most readings.
	 */
	@Expose
	@SerializedName("DivValues")
	private ConfigValueCollection configValues = new ConfigValueCollection();

	@Expose
	@SerializedName("Images")
	private ConfigValueCollection images = new ConfigValueCollection();

	/**
	 * DsmGeneralData reads transmit power from position 0 of this list and receive power from
	 * position 6, so entry order carries meaning.
	 */
	@Expose
	@SerializedName("RF_Thresholds")
	private ConfigValueCollection rFThresholds = new ConfigValueCollection();

	@Expose
	@SerializedName("Radio_Buttons")
	private ConfigValueCollection radioButtons = new ConfigValueCollection();

	@Expose
	@SerializedName("Set_Images")
	private ConfigValueCollection setImages = new ConfigValueCollection();

	@Expose
	@SerializedName("Set_Inputs")
	private ConfigValueCollection setInputs = new ConfigValueCollection();

	public ConfigValueCollection getClasses() {
		return this.classes;
	}

	public void setClasses(ConfigValueCollection classes) {
		this.classes = classes;
	}

	public ConfigValueCollection getConfigValues() {
		return this.configValues;
	}

	public void setConfigValues(ConfigValueCollection configValues) {
		this.configValues = configValues;
	}

	public ConfigValueCollection getImages() {
		return this.images;
	}

	public void setImages(ConfigValueCollection images) {
		this.images = images;
	}

	public ConfigValueCollection getRFThresholds() {
		return this.rFThresholds;
	}

	public void setRFThresholds(ConfigValueCollection rFThresholds) {
		this.rFThresholds = rFThresholds;
	}

	public ConfigValueCollection getRadioButtons() {
		return this.radioButtons;
	}

	public void setRadioButtons(ConfigValueCollection radioButtons) {
		this.radioButtons = radioButtons;
	}

	public ConfigValueCollection getSetImages() {
		return this.setImages;
	}

	public void setSetImages(ConfigValueCollection setImages) {
		this.setImages = setImages;
	}

	public ConfigValueCollection getSetInputs() {
		return this.setInputs;
	}

	public void setSetInputs(ConfigValueCollection setInputs) {
		this.setInputs = setInputs;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
