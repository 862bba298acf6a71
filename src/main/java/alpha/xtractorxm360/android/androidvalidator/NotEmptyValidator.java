/*
 * Validator that passes any non-empty text, and by default reports the validator_empty string
 * resource on failure.
 */
package alpha.xtractorxm360.android.androidvalidator;

import alpha.xtractorxm360.android.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * Not Empty Edittext Validator Class
 */
public class NotEmptyValidator extends AbstractValidator {
    private static final int DEFAULT_ERROR_MESSAGE_RESOURCE = R.string.validator_empty;

    public NotEmptyValidator(Context context) {
        super(context,DEFAULT_ERROR_MESSAGE_RESOURCE);
    }

    public NotEmptyValidator(Context context, int errMsgRes) {
        super(context,errMsgRes);
    }

    public NotEmptyValidator(Context context, int errMsgRes, Drawable icon){
        super(context,errMsgRes,icon);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so both fail; whitespace such as " " has
     * length one and passes.
     */
    @Override
    public boolean isValid(String text) {
        if (!TextUtils.isEmpty(text))
            return true;
        return false;
    }
}
