/*
 * Lets a view check its own input and report the result as a ValidationInfo.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.android.report.ValidationInfo;

public interface IValidatedView {
    ValidationInfo validate();
}
