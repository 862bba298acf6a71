/*
 * Concrete subclass of InfoGridQuestionView that wires it up through AndroidAnnotations. build()
 * creates the view, and the constructor's init_() injects the profile manager, broadcast manager
 * and logger and then calls onAfterInject. build() then calls onFinishInflate, which inflates the
 * question_datatable layout into this view once and fires the view-changed notification. That
 * notification reaches onViewChanged, which binds dataTableView before onAfterViews runs, so
 * subclass hooks can rely on the injected fields and the bound view.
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

public final class InfoGridQuestionView_
    extends InfoGridQuestionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate is called both by build() and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InfoGridQuestionView_(Question question, QuestionGroupView questionGroupView, ReportViewModel viewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroupView, viewModel, context, reportValidator);
        init_();
    }

    public static InfoGridQuestionView build(Question question, QuestionGroupView questionGroupView, ReportViewModel viewModel, Context context, ReportValidator reportValidator) {
        InfoGridQuestionView_ instance = new InfoGridQuestionView_(question, questionGroupView, viewModel, context, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_datatable, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, including calls after the layout is
        // already inflated.
        super.onFinishInflate();
    }

    private void init_() {
        // This notifier is made current only while init_ runs, so the registration below goes to
        // this view's notifier; the previous one is restored afterwards so other views keep
        // theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once, after inflation, so R.id.dataTableView must be present in question_datatable
        // or the field is left null before onAfterViews.
        dataTableView = (DataTableView) hasViews.internalFindViewById(R.id.dataTableView);
        onAfterViews();
    }
}
