/*
 * Subclass that supplies ProfileManager's dependencies and keeps one process-wide instance. On its
 * first call, getInstance_ builds the instance from the application context and wires in the
 * application, exception manager, zip utilities and logger through init_; later calls return the
 * same object. checkSiteId is overridden so its dialogs are built on the main thread.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.android.AlphaApplication_;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileManager_
    extends ProfileManager
{

    private Context context_;
    private static ProfileManager_ instance_;

    private ProfileManager_(Context context) {
        context_ = context;
    }

    public static ProfileManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set to null while the instance is built and
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold on to an Activity.
            instance_ = new ProfileManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        alphaApplication = AlphaApplication_.getInstance();
        exceptionManager = ExceptionManager_.getInstance_(context_);
        zipUtils = ZipUtils_.getInstance_(context_);
        logger = AlphaLogger_.getInstance_(context_);
        rootContext = context_;
    }

    @Override
    public void checkSiteId(final Context context, final CharSequence siteIDStr, final ProfileManager.ICheckSiteIDCallback callback) {
        // On the main thread the dialog code runs at once; from any other thread it is posted to
        // the main thread with no delay, and this call returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.checkSiteId(context, siteIDStr, callback);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ProfileManager_.super.checkSiteId(context, siteIDStr, callback);
                }
            }, 0);
        }
    }

}
