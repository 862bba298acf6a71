/*
 * Supplies the view binding for QuestionGroupView. build constructs the view, whose constructor
 * registers it with a private change notifier, then calls onFinishInflate. That call inflates
 * view_question_group into this view and fires the notifier. onViewChanged then looks up the
 * title, the root layout and the add button and hands control to onAfterViews, so the whole
 * question tree of a group is created synchronously inside build.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.report.QuestionGroup;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionGroupView_ extends QuestionGroupView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation and the view-changed callback happen at most once, even if onFinishInflate
     * runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuestionGroupView_(Context context, QuestionGroup questionGroup, SectionPageView page, ReportViewModel reportViewModel, ReportValidator reportValidator) {
        super(context, questionGroup, page, reportViewModel, reportValidator);
        init_();
    }

    public static QuestionGroupView build(Context context, QuestionGroup questionGroup, SectionPageView page, ReportViewModel reportViewModel, ReportValidator reportValidator) {
        QuestionGroupView_ instance = new QuestionGroupView_(context, questionGroup, page, reportViewModel, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_question_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this view's notifier in as the current one only while registering, then restores
        // the previous one. This way a view built inside another view's build does not register
        // with the outer notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        layout_root = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_root));
        addQuestionRecordButton = ((ImageButton) hasViews.internalFindViewById(R.id.add_question_record));
        // Runs after all three fields are assigned, since onAfterViews writes to title,
        // layout_root and the add button.
        onAfterViews();
    }

}
