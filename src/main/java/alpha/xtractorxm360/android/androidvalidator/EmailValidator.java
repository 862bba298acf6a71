package alpha.xtractorxm360.android.androidvalidator;

import alpha.xtractorxm360.android.R;

import android.content.Context;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * E-mail address Validator Class
 */
public class EmailValidator extends AbstractValidator {
    private static final int DEFAULT_ERROR_MESSAGE_RESOURCE = R.string.validator_email;
    /**
     * Uses the platform e-mail pattern, so the accepted formats follow that pattern.
     */
    private static final Pattern EMAIL_PATTERN = Patterns.EMAIL_ADDRESS;

    public EmailValidator(Context context) {
        super(context,DEFAULT_ERROR_MESSAGE_RESOURCE);
    }

    @Override
    public boolean isValid(String text){
        Matcher matcher = EMAIL_PATTERN.matcher(text);
        return matcher.matches();
    }
}
