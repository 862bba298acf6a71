/*
 * Builds the battery question view, inflating the shared data-table layout into the view itself
 * and filling its helper objects before any child view exists. Construction runs init_. It
 * registers the instance on a private OnViewChangedNotifier, sets the profile manager, broadcast
 * manager and logger, and calls onAfterInject. build then calls onFinishInflate, which inflates
 * the layout once and fires that notifier. onViewChanged then binds dataTableView and runs
 * onAfterViews.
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

public final class BatteryQuestionView_
    extends BatteryQuestionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so later calls skip inflating and notifying but still
     * reach the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BatteryQuestionView_(Question question, QuestionGroupView questionGroupView, ReportViewModel report, Context context, ReportValidator validator) {
        super(question, questionGroupView, report, context, validator);
        init_();
    }

    public static BatteryQuestionView build(Question question, QuestionGroupView questionGroupView, ReportViewModel report, Context context, ReportValidator validator) {
        BatteryQuestionView_ instance = new BatteryQuestionView_(question, questionGroupView, report, context, validator);
        // Inflating after construction means the injected managers already exist when onAfterViews
        // runs.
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
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped in only around registration and then restored, so this
        // listener lands on this instance's notifier and not on the one that was current before.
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
        // Unchecked cast: the type the caller expects must match the view behind the id, or a
        // ClassCastException appears at the call site.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dataTableView = ((DataTableView) hasViews.internalFindViewById(R.id.dataTableView));
        onAfterViews();
    }

}
