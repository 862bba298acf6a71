/*
 * Lazily creates one shared ActivationManager bound to the application context and fills in its
 * dependencies. Only the first getInstance_ call builds it; later calls return the same object
 * whatever context they pass.
 */
package alpha.xtractorxm360.android.android.activation;

import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivationManager_ extends ActivationManager {
    private Context context_;
    private static ActivationManager_ instance_;

    private ActivationManager_(Context context) {
        context_ = context;
    }

    public static ActivationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared during construction and restored afterwards, so
            // initialization runs with no notifier in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context, so the instance is not tied to the calling activity.
            instance_ = new ActivationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        alphaApplication = AlphaApplication_.getInstance();
        logger = AlphaLogger_.getInstance_(context_);
        context = context_;
    }

}
