/*
 * Builds the graph question view in code and wires it up in a fixed order. The constructor runs
 * init_, which sets the profile manager, broadcast manager and logger and then calls onAfterInject
 * before any layout exists. build then calls onFinishInflate, which inflates question_graph once
 * and notifies this view. onViewChanged then binds the self-test and outage AlphaDischargeGraph
 * views and calls onAfterViews, so only onAfterViews can rely on the graphs.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.AlphaDischargeGraph;
import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GraphQuestionView_
        extends GraphQuestionView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is inflated only once, even if the method is
     * called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GraphQuestionView_(Question question, QuestionGroupView parent, ReportViewModel rvm, Context context, ReportValidator rv) {
        super(question, parent, rvm, context, rv);
        init_();
    }

    public static GraphQuestionView build(Question question, QuestionGroupView parent, ReportViewModel rvm, Context context, ReportValidator rv) {
        GraphQuestionView_ instance = new GraphQuestionView_(question, parent, rvm, context, rv);
        // The view is not created from XML, so without this call the layout would never be
        // inflated and the graph fields would stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_graph, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is installed only while the listener is registered, then the
        // previous one is put back at the end, so the registration attaches to this instance
        // alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        // Runs before inflation, so it can use the helpers set just above but not the graph views.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume question_graph declares both ids as AlphaDischargeGraph views.
        selfTestGraphView = (AlphaDischargeGraph) hasViews.internalFindViewById(R.id.selfTestGraphView);
        outageGraphView = (AlphaDischargeGraph) hasViews.internalFindViewById(R.id.outageGraphView);
        onAfterViews();
    }
}
