/*
 * Turns AlphaLogger into a process-wide single instance and moves two of its methods onto the
 * right threads: toasts go to the main thread, and sending the log runs on a background executor.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.android.AlphaApplication_;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlphaLogger_ extends AlphaLogger {

    private Context context_;

    private static AlphaLogger_ instance_;

    private AlphaLogger_(Context context) {
        context_ = context;
    }

    /**
     * The first call fixes the instance and keeps the application context rather than the
     * caller's; later calls ignore their argument.
     */
    public static AlphaLogger_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current notifier during setup and restores it afterwards.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AlphaLogger_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        application = AlphaApplication_.getInstance();
        rootContext = context_;
        onAfterInject();
    }

    @Override
    public void showUIToast(final Context context, final String message) {
        // On the main thread the toast is shown at once; otherwise it is posted there with no
        // delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showUIToast(context, message);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlphaLogger_.super.showUIToast(context, message);
            }
        }, 0L);
    }

    @Override
    public void sendLog(final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlphaLogger_.super.sendLog(context);
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught-exception handler as if it had
                    // been thrown on this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
