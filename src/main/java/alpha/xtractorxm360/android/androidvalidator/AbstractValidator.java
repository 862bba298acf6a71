package alpha.xtractorxm360.android.androidvalidator;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Base of the single-rule validators that a Validate runs on its field's text.
 */
public abstract class AbstractValidator {

    protected Context mContext;

    /**
     * String resource of the error message. Validators that pass null override getMessage.
     */
    protected Integer mErrorMessageRes;

    /**
     * Icon shown with the error, or null for the default one.
     */
    protected Drawable mErrorDrawable;

    public AbstractValidator(Context c, Integer errorMessageRes) {
        mContext = c;
        mErrorMessageRes = errorMessageRes;
    }

    public AbstractValidator(Context c, int errorMessageRes, Drawable errorDrawable) {
        this(c, errorMessageRes);
        mErrorDrawable = errorDrawable;
    }

    /**
     * Returns true when the text passes this rule.
     */
    public abstract boolean isValid(String text);

    public String getMessage() {
        return mContext.getString(mErrorMessageRes);
    }
}
