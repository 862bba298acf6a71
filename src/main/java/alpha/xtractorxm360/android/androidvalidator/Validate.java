package alpha.xtractorxm360.android.androidvalidator;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a field's validators on its text and shows the first failure as the field's error.
 */
public class Validate extends AbstractValidate {

    private final TextView mSourceView;

    private final List<AbstractValidator> mValidators = new ArrayList<>();

    public Validate(TextView sourceView) {
        mSourceView = sourceView;
    }

    public void addValidator(AbstractValidator validator) {
        mValidators.add(validator);
    }

    /**
     * Validators run in the order added and stop at the first failure. A validator that throws,
     * for example on text it cannot parse, counts as a failure.
     */
    @Override
    public boolean isValid() {
        String text = mSourceView.getText().toString();
        for (AbstractValidator validator : mValidators) {
            boolean valid;
            try {
                valid = validator.isValid(text);
            } catch (Exception e) {
                valid = false;
            }
            if (!valid) {
                if (validator.mErrorDrawable != null) {
                    validator.mErrorDrawable.setBounds(0, 0, validator.mErrorDrawable.getIntrinsicWidth(), validator.mErrorDrawable.getIntrinsicHeight());
                    mSourceView.setError(validator.getMessage(), validator.mErrorDrawable);
                } else {
                    mSourceView.setError(validator.getMessage());
                }
                return false;
            }
        }
        mSourceView.setError(null);
        return true;
    }
}
