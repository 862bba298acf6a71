/*
 * Wires the dashboard screen onto its base class: it fills the injected service fields, binds the
 * pager and its circle indicator once a layout is set, maps menu item ids to base-class handlers,
 * and moves selected base methods onto the UI thread or a background executor. Creation runs in a
 * fixed order. First init_ registers this activity with a per-instance view notifier and injects
 * the fields. Then the base onCreate runs, and setContentView fires the notifier so onViewChanged
 * binds the views and calls onAfterViews. IntentBuilder_ builds the Intent that launches this
 * class.
 */
package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.activation.ActivationManager_;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ExceptionManager_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.viewmodels.SiteAssignmentsViewModel_;
import alpha.xtractorxm360.android.android.xtractor.Xtractor_;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DashboardActivity_ extends DashboardActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that each setContentView overload fires, so onViewChanged binds the
     * views again against the new layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current static one, so the registration inside init_
        // attaches this listener to it; the previous notifier is kept so it can be restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before the base onCreate, so the base class already sees its service
        // fields and onAfterInject has already run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whichever notifier was current before, so later registrations by other objects
        // do not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, after the base onCreate, so the view binding and the onAfterViews it triggers
        // happen only once the base class's creation logic has run.
        setContentView(alpha.xtractorxm360.android.R.layout.activity_dashboard);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's declared type decides T, so a view of another class only
        // fails with ClassCastException where the result is assigned; a missing id yields null.
        return ((T) findViewById(id));
    }

    /**
     * Gets the vibrator system service and the shared instance of each manager, then calls
     * onAfterInject once every field is set.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        systemVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        application = AlphaApplication_.getInstance();
        logger = AlphaLogger_.getInstance_(this);
        exceptionManager = ExceptionManager_.getInstance_(this);
        profileManager = ProfileManager_.getInstance_(this);
        broadcastManager = XTractorBroadcastManager_.getInstance_(this);
        xtractor = Xtractor_.getInstance_(this);
        activationManager = ActivationManager_.getInstance_(this);
        siteAssignmentsViewModel = SiteAssignmentsViewModel_.getInstance_(this);
        onAfterInject();
    }

    /**
     * After the layout is inflated the listeners are notified, so calling any setContentView
     * overload again re-runs onViewChanged and onAfterViews.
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
     * Entry point for launching the dashboard from any Context; the Fragment overload below sends
     * the result back to that fragment instead.
     */
    public static DashboardActivity_.IntentBuilder_ intent(Context context) {
        return new DashboardActivity_.IntentBuilder_(context);
    }

    public static DashboardActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DashboardActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups use ids in the current layout; if the layout lacks them, the fields become
        // null before onAfterViews runs.
        mViewPager = ((ViewPager) hasViews.internalFindViewById(alpha.xtractorxm360.android.R.id.pager));
        mIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(alpha.xtractorxm360.android.R.id.indicator));
        onAfterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(alpha.xtractorxm360.android.R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each recognised id calls its base-class handler and returns true to consume the event;
        // the three toggle handlers receive the MenuItem itself, and any other id falls through to
        // the base class.
        int itemId = item.getItemId();
        if (itemId == alpha.xtractorxm360.android.R.id.miTestMode) {
            toggleTestMode(item);
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miConnectionStatus) {
            miConnectionStatusClicked();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miLocalMode) {
            toggleLocalMode(item);
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miVibrate) {
            toggleVibrateMode(item);
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miRunExtractor) {
            miNewClicked();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miSendLog) {
            miSendLogClicked();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miSendFeedback) {
            miSendFeedbackClicked();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miImportTestData) {
            miImportTestData();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miUpload) {
            miUploadClicked();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miEnglish) {
            setEnglish();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miGerman) {
            setGerman();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miSpanish) {
            setSpanish();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miFrench) {
            setFrench();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.miPortuguese) {
            setPortuguese();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void showAlertDialog(final int message, final int title) {
        // A call on the main thread runs at once and synchronously; from any other thread it is
        // posted to the UI thread with no delay, so the caller returns before the dialog is shown.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.showAlertDialog(message, title);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call reaches the base implementation directly; calling
                    // showAlertDialog here would re-enter this override.
                    DashboardActivity_.super.showAlertDialog(message, title);
                }

            }
            , 0);
        }
    }

    @Override
    void toggleUpload(final boolean enabled) {
        // Same thread check as showAlertDialog: it runs directly on the main thread, and otherwise
        // it is queued to the UI thread and the caller does not wait.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.toggleUpload(enabled);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DashboardActivity_.super.toggleUpload(enabled);
                }

            }
            , 0);
        }
    }

    @Override
    void updateConnectionStatus(final int resId) {
        // Off the main thread the update is queued to the UI thread, so status read back right
        // after this call may still be the old value.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.updateConnectionStatus(resId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DashboardActivity_.super.updateConnectionStatus(resId);
                }

            }
            , 0);
        }
    }

    @Override
    void submitReports() {
        // The base method always runs as a BackgroundExecutor task with an empty id and serial and
        // zero delay, so this returns at once and a caller on the UI thread is not blocked.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.submitReports();
                } catch (Throwable exception) {
                    // Any Throwable from the base method goes to the default uncaught-exception
                    // handler together with the worker thread, instead of propagating out of the
                    // task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        } );
    }

    @Override
    void createNewReport(final boolean autoExtract) {
        // Same background dispatch as submitReports; autoExtract is captured as a final and passed
        // through unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.createNewReport(autoExtract);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        } );
    }

    @Override
    void refreshAutoDetectAsync() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.refreshAutoDetectAsync();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        } );
    }

    @Override
    void monitorConnection() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.monitorConnection();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        } );
    }

    /**
     * Collects extras and options, then starts DashboardActivity_ from either a Context or a
     * support Fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DashboardActivity_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when it is non-null, the launch goes through the
         * fragment so the result returns to it.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DashboardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, which getActivity() returns as
            // null if the fragment is not attached.
            super(fragment.getActivity(), DashboardActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three launch paths: through the fragment; through an Activity with the request code
            // and the saved options; or, for a plain Context, through startActivity, where
            // requestCode and lastOptions are not used and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain follow-up steps on the same context.
            return new PostActivityStarter(context);
        }

    }

}
