/*
 * Builds the grid question view in code and wires it up in a fixed order. The constructor runs
 * init_, which sets the application, profile manager, broadcast manager, logger and file helper,
 * then calls onAfterInject; this registers the capture receiver before any layout exists. build
 * then calls onFinishInflate, which inflates question_grid once and notifies this view.
 * onViewChanged then binds the GridView and calls onAfterViews, which creates the adapter, so
 * nothing may touch the adapter until build returns.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.FileUtils_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GridQuestionView_
        extends GridQuestionView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so question_grid is inflated only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GridQuestionView_(Question question, QuestionGroupView parent, ReportViewModel rvm, Context context, ReportValidator rv) {
        super(question, parent, rvm, context, rv);
        init_();
    }

    public static GridQuestionView build(Question question, QuestionGroupView parent, ReportViewModel rvm, Context context, ReportValidator rv) {
        GridQuestionView_ instance = new GridQuestionView_(question, parent, rvm, context, rv);
        // The view is not created from XML, so this call is what inflates the layout and binds
        // gridView.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_grid, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is active only while the listener is registered; the previous one
        // is restored at the end of init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // application and fileUtils are set here, before onAfterInject, because the capture code
        // in the parent depends on them.
        application = AlphaApplication_.getInstance();
        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        fileUtils = FileUtils_.getInstance_(getContext());
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // onAfterViews needs gridView set first, since it attaches the adapter and click listener
        // to it.
        gridView = (GridView) hasViews.internalFindViewById(R.id.gridView);
        onAfterViews();
    }
}
