/*
 * Wires SplashScreenActivity into the AndroidAnnotations runtime: it injects the managers,
 * requests window features and sets the layout. It then binds the four progress views and starts
 * the check through onAfterViews. It also decides threading: run, promptExit, showDelayedMessage,
 * checkKey and checkExistingKey are handed to BackgroundExecutor. The methods that touch views or
 * show dialogs run on the main thread, directly if the caller is already there and otherwise
 * posted through UiThreadExecutor. The nested IntentBuilder_ builds intents that start this
 * activity from a Context or a support Fragment.
 */
package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.activation.ActivationManager_;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ExceptionManager_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashScreenActivity_
    extends SplashScreenActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and fires each time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. This instance's notifier is made current so init_ registers
        // onViewChanged on it, and fields are injected and window features requested before
        // super.onCreate and before any content exists, since requestWindowFeature must come
        // before content is set. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers the view binding, which in turn starts the licence
        // check.
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast to whatever type the caller assigns, so a mismatched view type
        // fails with ClassCastException at that assignment.
        return ((T) findViewById(id));
    }

    /**
     * Fills the base class's fields from each manager's getInstance_ before onAfterInject is
     * called, so that hook sees them already set.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AlphaApplication_.getInstance();
        exceptionManager = ExceptionManager_.getInstance_(this);
        logger = AlphaLogger_.getInstance_(this);
        activationManager = ActivationManager_.getInstance_(this);
        profileManager = ProfileManager_.getInstance_(this);
        getWindow().setFlags(1024, 1024);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        onAfterInject();
    }

    /**
     * Each setContentView variant notifies the listener afterwards, so the view fields are rebound
     * and onAfterViews runs again whenever the content is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry points for starting this screen. The Fragment form keeps the fragment so that
     * results go back to it.
     */
    public static SplashScreenActivity_.IntentBuilder_ intent(Context context) {
        return new SplashScreenActivity_.IntentBuilder_(context);
    }

    public static SplashScreenActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SplashScreenActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Reached from setContentView. Views are looked up by id, so a layout without one of these ids
     * leaves that field null. onAfterViews follows and begins the licence check.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        progressLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.progressLayout));
        progressTitle = ((TextView) hasViews.internalFindViewById(R.id.progressTitle));
        progressMessage = ((TextView) hasViews.internalFindViewById(R.id.progressMessage));
        onAfterViews();
    }

    @Override
    void updateProgressDialog(final String message, final String title, final boolean hide, final int time) {
        // A main-thread caller runs the base method inline. Any other thread posts it with zero
        // delay, so the call returns before the views change.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateProgressDialog(message, title, hide, time);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashScreenActivity_.super.updateProgressDialog(message, title, hide, time);
            }
        }
        , 0);
    }

    @Override
    void promptUserNoInternet() {
        // Uses the same main-thread dispatch as updateProgressDialog, because dialogs are built
        // and shown on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.promptUserNoInternet();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashScreenActivity_.super.promptUserNoInternet();
            }
        }
        , 0);
    }

    @Override
    void promptUserForKey() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.promptUserForKey();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashScreenActivity_.super.promptUserForKey();
            }
        }
        , 0);
    }

    @Override
    void showDialog(final String title, final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDialog(title, msg);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashScreenActivity_.super.showDialog(title, msg);
            }
        }
        , 0);
    }

    @Override
    void run() {
        // Moves the whole check onto a background thread, so the network calls and sleeps in the
        // base methods do not block the UI. Any Throwable is passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.run();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void promptExit(final String message) {
        // The three-second sleep in the base promptExit happens on the worker, so this call
        // returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.promptExit(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void showDelayedMessage(final String message, final String title, final int time) {
        // Returns before the message is hidden; callers carry on while the worker sleeps.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.showDelayedMessage(message, title, time);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void checkKey(final String prodKey) {
        // Called from the key dialog's OK listener on the UI thread; activation then runs on a
        // worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.checkKey(prodKey);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    protected void checkExistingKey() {
        // Starts its own task even when called from run's worker. run therefore returns before
        // this check ends, and failures here reach checkExistingKey's own catch rather than run's.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.checkExistingKey();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashScreenActivity_.IntentBuilder_>
    {

        /**
         * Stays null when the builder is made with the Context constructor.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashScreenActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from the fragment's activity, and the fragment itself is kept so
            // that startForResult goes through it.
            super(fragment.getActivity(), SplashScreenActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
