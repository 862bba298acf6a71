/*
 * Completes DataGridDashboardRowView. Constructors register with a private notifier and fetch the
 * application and report factory instances. Then build, or the framework's onFinishInflate,
 * inflates data_grid_item_dashboard once and fires onViewChanged. That binds every widget, wires
 * the edit and delete buttons and calls onAfterViews, which runs init. init is overridden so
 * filling the row happens on the main thread, and a call from any other thread is posted there.
 * Rows made in code should come from build, because the constructors alone leave the widget fields
 * null.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.XMReportFactory_;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataGridDashboardRowView_
    extends DataGridDashboardRowView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DataGridDashboardRowView_(Context context, AttributeSet attrs, ReportViewModel viewModel) {
        super(context, attrs, viewModel);
        init_();
    }

    public DataGridDashboardRowView_(Context context, ReportViewModel viewModel) {
        super(context, viewModel);
        init_();
    }

    public static DataGridDashboardRowView build(Context context, AttributeSet attrs, ReportViewModel viewModel) {
        DataGridDashboardRowView_ instance = new DataGridDashboardRowView_(context, attrs, viewModel);
        instance.onFinishInflate();
        return instance;
    }

    public static DataGridDashboardRowView build(Context context, ReportViewModel viewModel) {
        DataGridDashboardRowView_ instance = new DataGridDashboardRowView_(context, viewModel);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating twice when both build and the framework call onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.data_grid_item_dashboard, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * application and reportFactory are set here during construction, before any click handler or
     * init can read them, and the previous shared notifier is restored afterward.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AlphaApplication_.getInstance();
        reportFactory = XMReportFactory_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnSiteId = ((TextView) hasViews.internalFindViewById(R.id.btnSiteId));
        txtDate = ((TextView) hasViews.internalFindViewById(R.id.txtDate));
        txtAddress = ((TextView) hasViews.internalFindViewById(R.id.txtAddress));
        txtInvalidFields = ((TextView) hasViews.internalFindViewById(R.id.txtInvalidFields));
        layoutInvalidFields = ((LinearLayout) hasViews.internalFindViewById(R.id.layoutInvalidFields));
        txtPerComplete = ((TextView) hasViews.internalFindViewById(R.id.txtPerComplete));
        layoutPerComplete = ((LinearLayout) hasViews.internalFindViewById(R.id.layoutPerComplete));
        uploadProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.uploadProgress));
        layoutUploadProgress = ((LinearLayout) hasViews.internalFindViewById(R.id.layoutUploadProgress));
        btnViewEdit = ((ImageButton) hasViews.internalFindViewById(R.id.btnViewEdit));
        btnDelete = ((ImageButton) hasViews.internalFindViewById(R.id.btnDelete));
        {
            // The edit button opens the report activity through siteIdClicked, not the PDF viewer
            // used for row taps. The listener is attached only when the id exists in the inflated
            // layout.
            View view = hasViews.internalFindViewById(R.id.btnViewEdit);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        siteIdClicked();
                    }
                });
            }
        }
        {
            // The delete button goes through deleteReportClicked to the confirmation prompt, so
            // nothing is deleted without the user pressing OK.
            View view = hasViews.internalFindViewById(R.id.btnDelete);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteReportClicked(view);
                    }
                });
            }
        }
        // Runs init, and with it the first fill and the observer registration, only after every
        // widget field above has been assigned.
        onAfterViews();
    }

    @Override
    void init() {
        // On the main looper's thread the fill runs at once. Otherwise it is posted through
        // UiThreadExecutor with no delay and an empty id, so the caller returns before the row has
        // been refilled.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DataGridDashboardRowView_.super.init();
                }
            }, 0L);
        }
    }

}
