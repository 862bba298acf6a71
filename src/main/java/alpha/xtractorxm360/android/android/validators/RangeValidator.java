/*
 * Tests whether a value lies in an inclusive min-to-max range. The instance isValid parses a
 * string against the bounds given to the constructor. The static checkValid overloads do the same
 * for a String, Integer, Double or Float, with the bounds passed in. Null, empty or unparseable
 * input yields false instead of an exception.
 */
package alpha.xtractorxm360.android.android.validators;

import alpha.xtractorxm360.android.androidvalidator.AbstractValidator;

import android.content.Context;

public class RangeValidator extends AbstractValidator {

	String message;
	double minValue, maxValue;

	public RangeValidator(Context mContext, double min, double max,
			String message) {
		super(mContext, null);
		this.message = message;
		this.minValue = min;
		this.maxValue = max;
	}

	@Override
	public boolean isValid(String item) {
		boolean isValid = false;
		try {
			if (item != null && !item.equalsIgnoreCase("")) {
				double input = Double.parseDouble(item);
				// Both bounds are inclusive: with min 0 and max 10, "10" passes and "10.01" fails;
				// a parsed NaN fails both comparisons.
				if (input >= this.minValue && input <= this.maxValue)
					isValid = true;
			}
		} catch (Exception ex) {

		}
		return isValid;
	}

	
	/**
	 * A string such as "abc" makes Double.parseDouble throw, and the catch turns that into false.
	 */
	public static boolean checkValid(String item, double min, double max) {

		boolean isValid = false;
		try {
			if (item != null && !item.equalsIgnoreCase("")) {
				double input = Double.parseDouble(item);
				if (input >= min && input <= max)
					isValid = true;
			}
		} catch (Exception ex) {

		}
		return isValid;

	}
	
	/**
	 * Every int converts to double exactly, so the comparison is exact.
	 */
	public static boolean checkValid(Integer item, double min, double max) {

		boolean isValid = false;
		try {
			if (item != null) {
				double input = item.intValue();
				if (input >= min && input <= max)
					isValid = true;
			}
		} catch (Exception ex) {

		}
		return isValid;

	}
	
	public static boolean checkValid(Double item, double min, double max) {

		boolean isValid = false;
		try {
			if (item != null) {
				double input = item.doubleValue();
				if (input >= min && input <= max)
					isValid = true;
			}
		} catch (Exception ex) {

		}
		return isValid;

	}
	
	/**
	 * Widening keeps the float's binary value: 0.1f becomes about 0.10000000149, so a max of 0.1
	 * rejects it.
	 */
	public static boolean checkValid(Float item, double min, double max) {

		boolean isValid = false;
		try {
			if (item != null) {
				double input = item.doubleValue();
				if (input >= min && input <= max)
					isValid = true;
			}
		} catch (Exception ex) {

		}
		return isValid;

	}
	

	@Override
	public String getMessage() {

		// Returns the constructor's message unchanged, null included.
		return this.message;
	}

}
