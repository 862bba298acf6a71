package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.ExceptionManager;

import android.app.Activity;

/**
 * Base of the plain (non-AppCompat) screens. The generated subclass assigns the fields and calls
 * onAfterInject before super.onCreate, then onAfterViews once the content view is bound.
 */
public class XTBaseActivity extends Activity {

    protected AlphaApplication application;

    protected AlphaLogger logger;

    protected ExceptionManager exceptionManager;

    protected void onAfterInject() {
    }

    protected void onAfterViews() {
    }
}
