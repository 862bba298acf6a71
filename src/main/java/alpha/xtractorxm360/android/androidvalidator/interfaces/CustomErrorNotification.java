/*
 * Callback that receives a Validate when it is found invalid or valid.
 */
package alpha.xtractorxm360.android.androidvalidator.interfaces;

import alpha.xtractorxm360.android.androidvalidator.Validate;

public interface CustomErrorNotification
{
    void onInvalid(Validate v);
    void onValid(Validate v);
}
