/*
 * Holds an image file path and category, both exposed to Gson; validation always counts one valid
 * item out of one, whatever the fields contain.
 */
package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.XTBaseModel;

import com.google.gson.annotations.Expose;

public class Image extends XTBaseModel {

	@Expose
	public String imageFilePath;
	@Expose
	public String category;

	public Image(String aFilePath, String aCategory) {
		imageFilePath = aFilePath;
		category = aCategory;
	}

	public ValidationInfo validate() {
		ValidationInfo retValue = new ValidationInfo();
		retValue.validCount = 1;
		retValue.total = 1;
		return retValue;
	}
}
