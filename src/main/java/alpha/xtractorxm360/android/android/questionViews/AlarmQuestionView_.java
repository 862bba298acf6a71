/*
 * Sets up the alarm table view: it injects the shared services, inflates the data-table layout
 * once, and binds the table widget before the parent's setup runs. `build` constructs the view and
 * forces `onFinishInflate`, which inflates and notifies. The notice then reaches `onViewChanged`,
 * which binds `dataTableView` and calls `onAfterViews`.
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

public final class AlarmQuestionView_
    extends AlarmQuestionView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AlarmQuestionView_(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator validator) {
        super(question, questionGroupView, reportViewModel, context, validator);
        init_();
    }

    public static AlarmQuestionView build(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator validator) {
        AlarmQuestionView_ instance = new AlarmQuestionView_(question, questionGroupView, reportViewModel, context, validator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating twice. Every call still passes on to the parent's
        // finish-inflate handling.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_datatable, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current so the registration lands on it. The earlier
        // notifier is restored at the end of `init_`.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = ProfileManager_.getInstance_(getContext());
        // The profile manager, broadcast manager and logger are each fetched for this context
        // before any view exists.
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        // Runs only after all three services are assigned, so code that reacts to injection can
        // use them.
        onAfterInject();
        // Restored after `onAfterInject`, so the swapped-in notifier stays current until the
        // injection handling is done.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The table widget is the only field bound from the `question_datatable` layout. It is
        // null if the id is absent.
        dataTableView = ((DataTableView) hasViews.internalFindViewById(R.id.dataTableView));
        // Runs after the table is bound, so the parent's setup can fill it, presumably through the
        // adapter from `getDataAdapter`.
        onAfterViews();
    }

}
