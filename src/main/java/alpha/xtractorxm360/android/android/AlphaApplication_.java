package alpha.xtractorxm360.android.android;

import alpha.xtractorxm360.android.android.common.ExceptionManager_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;

/**
 * Generated AndroidAnnotations subclass of AlphaApplication. The manifest names this class, so the
 * injected beans are in place before AlphaApplication.onCreate uses them.
 */
public final class AlphaApplication_
    extends AlphaApplication
{

    private static AlphaApplication INSTANCE_;

    /**
     * Null until onCreate has started.
     */
    public static AlphaApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // The instance is set first: the beans built in init_ read it back through getInstance().
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        exceptionManager = ExceptionManager_.getInstance_(this);
        profileManager = ProfileManager_.getInstance_(this);
    }

}
