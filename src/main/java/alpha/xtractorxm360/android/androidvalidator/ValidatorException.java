/*
 * Checked exception for validator errors, offering the usual Exception constructors with a
 * message, a cause, both or neither.
 */
package alpha.xtractorxm360.android.androidvalidator;

public class ValidatorException extends Exception {

    private static final long serialVersionUID = 1L;


    public ValidatorException() {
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
