/*
 * Builds a separate progress dialog for each getInstance_ call, bound to the given context, and
 * runs show, hide and update on the main thread whichever thread calls them. dismiss is inherited
 * unchanged and runs on the caller's thread.
 */
package alpha.xtractorxm360.android.android.common;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;

public final class AlphaProgressDialog_ extends AlphaProgressDialog {

    private Context context_;

    private AlphaProgressDialog_(Context context) {
        context_ = context;
        init_();
    }

    public static AlphaProgressDialog_ getInstance_(Context context) {
        return new AlphaProgressDialog_(context);
    }

    private void init_() {
        rootContext = context_;
        onAfterInject();
    }

    /**
     * Points the wrapper at a new context and creates a fresh dialog for it, replacing the dialog
     * held in the field.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void show(final String text) {
        // Calls made on the main thread run at once; others are posted there with no delay, so the
        // dialog may not be showing yet when show returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.show(text);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlphaProgressDialog_.super.show(text);
            }
        }, 0L);
    }

    @Override
    public void hide() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hide();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlphaProgressDialog_.super.hide();
            }
        }, 0L);
    }

    @Override
    public void update(final String title, final String text) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.update(title, text);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlphaProgressDialog_.super.update(title, text);
            }
        }, 0L);
    }
}
