/*
 * Subclass of SelectSiteActivity that injects its beans, binds its views, listeners and menu, and
 * moves annotated methods onto the right thread. onCreate injects the logger, exception manager
 * and ProfileManager before the base onCreate runs, then sets the layout. Each setContentView
 * notifies onViewChanged, which looks up the views, attaches the click and text listeners, and
 * calls onAfterViews, which loads the sites. show, hide and loadSites run at once on the main
 * thread and are otherwise posted to it, while refreshProfile is handed to a background executor.
 * IntentBuilder_ starts this activity from a context or a support fragment.
 */
package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ExceptionManager_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public final class SelectSiteActivity_ extends SelectSiteActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; setContentView fires it so view binding follows every
     * content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current while the base onCreate runs and the previous one is
        // restored afterwards, so listeners registered during this setup attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected managers exist by the time the base class
        // and onAfterInject use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, which triggers onViewChanged and, through onAfterViews, the
        // first site load.
        setContentView(R.layout.activity_select_site);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier made current in onCreate, which is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AlphaApplication_.getInstance();
        logger = AlphaLogger_.getInstance_(this);
        exceptionManager = ExceptionManager_.getInstance_(this);
        profileManager = ProfileManager_.getInstance_(this);
        onAfterInject();
    }

    /**
     * All three setContentView forms notify after the base call, so views are looked up only once
     * they are attached.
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

    public static SelectSiteActivity_.IntentBuilder_ intent(Context context) {
        return new SelectSiteActivity_.IntentBuilder_(context);
    }

    public static SelectSiteActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SelectSiteActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled from the layout each time views change, so the base class's view
        // fields follow the current content.
        listSiteAssignments = ((ListView) hasViews.internalFindViewById(R.id.listSiteAssignments));
        editManualSiteId = ((EditText) hasViews.internalFindViewById(R.id.editManualSiteId));
        progressLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.progressLayout));
        progressTitle = ((TextView) hasViews.internalFindViewById(R.id.progressTitle));
        progressMessage = ((TextView) hasViews.internalFindViewById(R.id.progressMessage));
        {
            View view = hasViews.internalFindViewById(R.id.btnManuallyEntered);
            // A missing button is skipped, so layouts without it still bind.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectSiteActivity_.this.btnManuallyEnteredClicked();
                    }
                });
            }
        }
        {
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.editManualSiteId));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Forwards each text change, including the clear done after a list pick,
                        // to onManualSiteIdChanged.
                        SelectSiteActivity_.this.onManualSiteIdChanged(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        // Called after all fields and listeners are set, because loadSites uses
        // listSiteAssignments and editManualSiteId.
        onAfterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_site, menu);
        // Kept so the base class can reach the refresh item after the menu is built.
        miRefresh = menu.findItem(R.id.miRefresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The refresh item starts a background profile reload; every other item goes to the
            // base class.
            case R.id.miRefresh:
                miRefresh();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void show() {
        // On the main thread the view change happens at once; from another thread, such as
        // refreshProfile's, it is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.show();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SelectSiteActivity_.super.show();
                }
            }, 0L);
        }
    }

    @Override
    protected void hide() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hide();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SelectSiteActivity_.super.hide();
                }
            }, 0L);
        }
    }

    @Override
    void loadSites() {
        // Lets refreshProfile call loadSites from its worker thread, because the list rebuild then
        // runs on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadSites();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SelectSiteActivity_.super.loadSites();
                }
            }, 0L);
        }
    }

    @Override
    void refreshProfile() {
        // The task is queued with an empty id and no delay. It doesn't block the caller, so the
        // refresh menu handler returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SelectSiteActivity_.super.refreshProfile();
                } catch (Throwable e) {
                    // Anything the base refreshProfile doesn't catch, which is everything other
                    // than an IOException, goes to the thread's default uncaught-exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the intent for this activity; the fragment constructor lets a result come back to
     * that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<SelectSiteActivity_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor; when present, results go to the fragment and not
         * to its activity.
         */
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, SelectSiteActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SelectSiteActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the fragment, then an Activity context, which can receive a result together
            // with lastOptions.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A plain context can't receive results, so the activity is started normally
                    // and the request code is dropped.
                    context.startActivity(intent);
                }
            }
            // Returned in every branch, so callers can chain their post-start steps the same way.
            return new PostActivityStarter(context);
        }
    }

}
