/*
 * WorkItemQuestionView_ builds a work-item question view. The constructor injects the profile
 * manager, broadcast manager and logger and runs onAfterInject. build() then inflates the
 * data-table layout once, binds dataTableView and calls onAfterViews.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.DataTableView;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkItemQuestionView_
    extends WorkItemQuestionView
    implements HasViews, OnViewChangedListener {

    /**
     * Makes sure the data-table layout is inflated at most once, however often onFinishInflate is
     * called.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WorkItemQuestionView_(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator validator) {
        super(question, questionGroupView, reportViewModel, context, validator);
        init_();
    }

    /**
     * The intended way to create this view: it constructs the view and inflates it, so
     * dataTableView is set before the caller gets it.
     */
    public static WorkItemQuestionView build(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator validator) {
        WorkItemQuestionView_ instance = new WorkItemQuestionView_(question, questionGroupView, reportViewModel, context, validator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating into this, then notifying, calls onViewChanged, which is the only place
            // dataTableView is assigned.
            inflate(getContext(), R.layout.question_datatable, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current only while it registers, then the previous one is
        // restored for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        // Runs after the three collaborators are set and before any view exists.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no view with this id; onAfterViews runs after the lookup either
        // way.
        dataTableView = (DataTableView) hasViews.internalFindViewById(R.id.dataTableView);
        onAfterViews();
    }
}
