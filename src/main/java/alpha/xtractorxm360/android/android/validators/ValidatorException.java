/*
 * Checked exception with no state of its own; each constructor passes its optional message and
 * cause straight to Exception.
 */
package alpha.xtractorxm360.android.android.validators;

public class ValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidatorException() {
		super();

	}

	public ValidatorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);

	}

	public ValidatorException(String detailMessage) {
		super(detailMessage);

	}

	public ValidatorException(Throwable throwable) {
		super(throwable);

	}

}
