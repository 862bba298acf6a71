/*
 * Checked exception for extraction failures. Only the message-taking constructor is visible
 * outside the class, and only within this package.
 */
package alpha.xtractorxm360.android.android.xtractor;

public class ExtractException extends Exception {
    private ExtractException() {
    }

    ExtractException(String message) {
        super(message);
    }

    private ExtractException(String message, Throwable cause) {
        super(message, cause);
    }

    private ExtractException(Throwable cause) {
        super(cause);
    }
}
