/*
 * Validator that checks text against Android's built-in phone pattern, reporting the
 * validator_phone string resource by default.
 */
package alpha.xtractorxm360.android.androidvalidator;

import alpha.xtractorxm360.android.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phonenumber Validator Class*/
public class PhoneValidator extends AbstractValidator {
    private static final int DEFAULT_ERROR_MESSAGE_RESOURCE = R.string.validator_phone;
    /**
     * Android's shared Patterns.PHONE is reused, so no expression is compiled here.
     */
    private static final Pattern PHONE_PATTERN = Patterns.PHONE;

    public PhoneValidator(Context context) {
        super(context,DEFAULT_ERROR_MESSAGE_RESOURCE);
    }

    public PhoneValidator(Context context, int errMsgRes) {
        super(context,errMsgRes);
    }

    public PhoneValidator(Context context, int errMsgRes, Drawable icon){
        super(context,errMsgRes,icon);
    }
    @Override
    public boolean isValid(String text){
        // matches() requires the whole text to fit the pattern, not just a substring; a null text
        // makes Pattern.matcher throw NullPointerException.
        Matcher matcher = PHONE_PATTERN.matcher(text);
        return matcher.matches();
    }
}
