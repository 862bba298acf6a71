/*
 * Accepts four-digit codes whose first two digits form a month from 01 to 12, with any digits
 * after them. isValid and the static checkValid apply the same test, and getMessage joins two
 * string resources into the user-facing hint.
 */
package alpha.xtractorxm360.android.android.validators;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.androidvalidator.AbstractValidator;

import android.content.Context;
import android.text.TextUtils;

public class DateCodeValidator extends AbstractValidator {
	public DateCodeValidator(Context mContext) {
		super(mContext, null);
	}

	@Override
	public boolean isValid(String item) {
		boolean isValid = false;

		// Null or empty input is invalid.
		if (item == null || item.equals(""))
			return isValid;

		// For example, "0724" passes, and "1324" and "AB24" fail.
		if (item.length() == 4 && TextUtils.isDigitsOnly(item)) {
			int m = Integer.parseInt(item.substring(0, 2));
			// the year part must be numeric as well
			Integer.parseInt(item.substring(2, 4));

			// "00" has month 0 and fails; "1299" passes.
			if (m > 0 && m <= 12) {
				isValid = true;
			}
		}
		return isValid;

	}

	/**
	 * Same test as isValid, for callers that have no instance or Context.
	 */
	public static boolean checkValid(String item) {

		boolean isValid = false;

		if (item == null || item.equals(""))
			return isValid;

		if (item.length() == 4 && TextUtils.isDigitsOnly(item)) {
			int m = Integer.parseInt(item.substring(0, 2));
			// the year part must be numeric as well
			Integer.parseInt(item.substring(2, 4));

			if (m > 0 && m <= 12) {
				isValid = true;
			}
		}
		return isValid;

	}

	@Override
	public String getMessage() {

		return String.format("%s%s", mContext.getString(R.string.ToolTipDateCode), mContext.getString(R.string.MMYY)) ;
	}
}
