package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.ExceptionManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the AppCompat screens (action bar, support fragments). The generated subclass assigns
 * the fields and calls onAfterInject before super.onCreate, then onAfterViews once the content
 * view is bound.
 */
public class XTBaseFragmentActivity extends AppCompatActivity {

    protected AlphaApplication application;

    protected AlphaLogger logger;

    protected ExceptionManager exceptionManager;

    protected void onAfterInject() {
    }

    protected void onAfterViews() {
    }
}
