/*
 * Validator that passes text only when a caller-supplied regular expression matches all of it,
 * reporting validator_regexp by default. A pattern must be set through either setPattern overload
 * before isValid can pass anything.
 */
package alpha.xtractorxm360.android.androidvalidator;

import alpha.xtractorxm360.android.R;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpValidator extends AbstractValidator {
    private static final int DEFAULT_ERROR_MESSAGE_RESOURCE = R.string.validator_regexp;
    /**
     * Null until setPattern is called; isValid checks it on every call.
     */
    private Pattern mPattern;

    public RegExpValidator(Context context) {
        super(context,DEFAULT_ERROR_MESSAGE_RESOURCE);
    }

    public RegExpValidator(Context context, int errMsgRes) {
        super(context,errMsgRes);
    }

    public RegExpValidator(Context context, int errMsgRes, Drawable icon){
        super(context,errMsgRes,icon);
    }

    /**
     * Pattern.compile throws PatternSyntaxException for a malformed expression, leaving the
     * earlier pattern in place.
     */
    public void setPattern(String regexp){
        mPattern = Pattern.compile(regexp);
    }

    public void setPattern(Pattern pattern){
        mPattern = pattern;
    }

    @Override
    public boolean isValid(String text){
        // Full match is required: with pattern "\d+", "123" passes but "a123" fails.
        if (mPattern!=null){
            Matcher matcher = mPattern.matcher(text);
            return matcher.matches();
        } else {
            // Without a pattern the exception is created, caught and printed at once, so nothing
            // reaches the caller and the result is simply false.
            try {
                throw new alpha.xtractorxm360.android.android.validators.ValidatorException("You can set Regexp Pattern first");
            } catch (alpha.xtractorxm360.android.android.validators.ValidatorException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
