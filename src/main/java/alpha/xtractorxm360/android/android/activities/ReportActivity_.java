/*
 * Wires the report screen onto its base class. It injects the service fields, reads the launch
 * extras into autoExtract, reportId and hasGenerator, and binds the progress views, the section
 * list click handler and the section list fragment once the two-pane layout is set. It also moves
 * chosen base methods onto the UI thread or a background executor. Creation follows a fixed order:
 * init_ registers this activity with its own notifier, injects fields and extras and calls
 * onAfterInject; then the base onCreate runs; then setContentView fires onViewChanged, which binds
 * the views and calls onAfterViews and onAfterView.
 */
package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ExceptionManager_;
import alpha.xtractorxm360.android.android.common.FileUtils_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.common.XMReportFactory_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.configuration.Site;
import alpha.xtractorxm360.android.android.fragments.SectionListFragment;
import alpha.xtractorxm360.android.android.views.SectionListItemView;
import alpha.xtractorxm360.android.android.xtractor.Xtractor_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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

public final class ReportActivity_
    extends ReportActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Intent extra keys shared by the builder's setters and by injectExtras_; renaming one side
     * without the other leaves the field at its default.
     */
    public final static String AUTO_EXTRACT_EXTRA = "autoExtract";

    public final static String REPORT_ID_EXTRA = "reportId";

    public final static String HAS_GENERATOR_EXTRA = "hasGenerator";
    /**
     * Fired by every setContentView overload, so the views and the fragment are bound again
     * against the new layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier as the static current one while init_ and the base
        // onCreate run, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields and extras are filled before the base onCreate, so it can already use reportId
        // and the injected managers.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the base onCreate triggers the view binding, so onAfterViews
        // and onAfterView run after the base creation logic.
        setContentView(R.layout.activity_report_twopane);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type: a mismatch fails at the assignment, and a missing
        // id gives null.
        return ((T) findViewById(id));
    }

    /**
     * Fetches the input method service and the shared manager instances, then injects the extras,
     * so onAfterInject sees both.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        application = AlphaApplication_.getInstance();
        logger = AlphaLogger_.getInstance_(this);
        exceptionManager = ExceptionManager_.getInstance_(this);
        reportFactory = XMReportFactory_.getInstance_(this);
        xtractor = Xtractor_.getInstance_(this);
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(this);
        profileManager = ProfileManager_.getInstance_(this);
        fileUtils = FileUtils_.getInstance_(this);
        injectExtras_();
        onAfterInject();
    }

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

    public static ReportActivity_.IntentBuilder_ intent(Context context) {
        return new ReportActivity_.IntentBuilder_(context);
    }

    public static ReportActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ReportActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.progressLayout));
        progressTitle = ((TextView) hasViews.internalFindViewById(R.id.progressTitle));
        progressMessage = ((TextView) hasViews.internalFindViewById(R.id.progressMessage));
        {
            // The section list is looked up as a generic AdapterView and may be absent from the
            // layout, in which case no click listener is set.
            AdapterView view = ((AdapterView) hasViews.internalFindViewById(R.id.list_sections));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @SuppressWarnings("unchecked")
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // The adapter's item at the clicked position is cast to
                        // SectionListItemView; an adapter holding other item types throws
                        // ClassCastException here.
                        sectionListItemClicked(((SectionListItemView) parent.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        // Looked up through the support fragment manager after the layout is set; this is null if
        // no fragment with that id is attached.
        fragSectionList = ((SectionListFragment) findSupportFragmentById(alpha.xtractorxm360.android.R.id.fragSectionList));
        // Both hooks run, in this order, after every view field above has been assigned.
        onAfterViews();
        onAfterView();
    }

    private androidx.fragment.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(alpha.xtractorxm360.android.R.menu.menu_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and cancel consume the event; other ids go to the base class.
        int itemId = item.getItemId();
        if (itemId == alpha.xtractorxm360.android.R.id.save_report) {
            saveReport();
            return true;
        }
        if (itemId == alpha.xtractorxm360.android.R.id.cancel_report) {
            cancelReport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only keys present in the extras overwrite a field, so missing keys or a null extras bundle
     * leave the current values in place. For example, extras holding only reportId 42 set reportId
     * to 42 and leave autoExtract and hasGenerator unchanged.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(AUTO_EXTRACT_EXTRA)) {
                autoExtract = extras_.getBoolean(AUTO_EXTRACT_EXTRA);
            }
            if (extras_.containsKey(REPORT_ID_EXTRA)) {
                // Read as Serializable and cast, so a reportId stored under another type fails
                // with ClassCastException.
                reportId = ((Long) extras_.getSerializable(REPORT_ID_EXTRA));
            }
            if (extras_.containsKey(HAS_GENERATOR_EXTRA)) {
                hasGenerator = extras_.getBoolean(HAS_GENERATOR_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras keeps the fields in step with the replacement Intent, but any
        // value absent from it keeps its earlier setting.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled, passing resultCode and data to onResult; other codes
        // stop after the base call.
        switch (requestCode) {
            case  100 :
                onResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    void checkSiteId() {
        // Runs directly on the main thread; from another thread it is posted to the UI thread with
        // no delay, and the caller does not wait.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.checkSiteId();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call goes straight to the base method instead of posting
                    // again through this override.
                    ReportActivity_.super.checkSiteId();
                }

            }
            , 0);
        }
    }

    @Override
    void setSiteInfo(final Site siteInfo, final boolean updateValidation, final boolean save) {
        // All three arguments are captured as finals, so a queued call uses the values as they
        // were when it was made.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.setSiteInfo(siteInfo, updateValidation, save);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ReportActivity_.super.setSiteInfo(siteInfo, updateValidation, save);
                }

            }
            , 0);
        }
    }

    @Override
    void clearSiteInfo() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.clearSiteInfo();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ReportActivity_.super.clearSiteInfo();
                }

            }
            , 0);
        }
    }

    @Override
    void updateProgressTitle(final int title) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.updateProgressTitle(title);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ReportActivity_.super.updateProgressTitle(title);
                }

            }
            , 0);
        }
    }

    @Override
    void updateProgressDialog(final String message, final String activeSlot, final boolean enableBackButton, final int activeSlotColorResId) {
        // Lets code on any thread pass all four values to the base method, which then runs on the
        // UI thread, directly or queued.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.updateProgressDialog(message, activeSlot, enableBackButton, activeSlotColorResId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ReportActivity_.super.updateProgressDialog(message, activeSlot, enableBackButton, activeSlotColorResId);
                }

            }
            , 0);
        }
    }

    @Override
    void loadReportDetails(final boolean autoExtract) {
        // Loading runs as a BackgroundExecutor task and this call returns at once; a Throwable
        // from the base method goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReportActivity_.super.loadReportDetails(autoExtract);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        } );
    }

    /**
     * Builds the launch Intent for ReportActivity_; the three setters store the extras that
     * injectExtras_ reads back. For example, reportId(42L).autoExtract(true) yields reportId 42
     * and autoExtract true, while hasGenerator keeps its default.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReportActivity_.IntentBuilder_> {

        /**
         * Non-null only through the Fragment constructor, which makes startForResult route the
         * launch through the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReportActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment comes first, then an Activity with the request code and options; a
            // plain Context falls back to startActivity, and the request code and options are
            // dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ReportActivity_.IntentBuilder_ autoExtract(boolean autoExtract) {
            return super.extra(AUTO_EXTRACT_EXTRA, autoExtract);
        }

        public ReportActivity_.IntentBuilder_ reportId(Long reportId) {
            // Stored as a Long so injectExtras_ can read it back through getSerializable; passing
            // null stores the key with no value, so injectExtras_ then sets reportId to null.
            return super.extra(REPORT_ID_EXTRA, reportId);
        }

        public ReportActivity_.IntentBuilder_ hasGenerator(boolean hasGenerator) {
            return super.extra(HAS_GENERATOR_EXTRA, hasGenerator);
        }

    }

}
