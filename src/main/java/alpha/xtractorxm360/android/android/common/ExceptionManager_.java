/*
 * Makes ExceptionManager a single process-wide instance tied to the application context, shares
 * the AlphaLogger_ singleton, and moves toasts onto the main thread.
 */
package alpha.xtractorxm360.android.android.common;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExceptionManager_ extends ExceptionManager {

    private Context context_;

    private static ExceptionManager_ instance_;

    private ExceptionManager_(Context context) {
        context_ = context;
    }

    public static ExceptionManager_ getInstance_(Context context) {
        // The first caller's application context is kept; later calls ignore their argument.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ExceptionManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // The logger must be set before onAfterInject, which calls initAndStart on it.
        logger = AlphaLogger_.getInstance_(context_);
        rootContext = context_;
        onAfterInject();
    }

    @Override
    public void showUIToast(final Context context, final String message) {
        // On the main thread the toast shows at once; from other threads it is posted there with
        // no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showUIToast(context, message);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExceptionManager_.super.showUIToast(context, message);
            }
        }, 0L);
    }

}
