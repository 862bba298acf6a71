/*
 * Concrete QuestionViewBase with no layout of its own, created through the static build method.
 * The constructor runs init_. It installs this view's OnViewChangedNotifier and fetches the
 * ProfileManager, broadcast manager and logger singletons for the context. It then registers this
 * view as its own view-changed listener, calls onAfterInject to register receivers, and restores
 * the previous notifier. build then calls onFinishInflate, which notifies once and so triggers
 * onAfterViews.
 */
package alpha.xtractorxm360.android.android.questionViews;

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

public final class QuestionViewBase_
        extends QuestionViewBase
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the notification runs only once, even if the framework calls the
     * method again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuestionViewBase_(Question question, QuestionGroupView questionGroupView, ReportViewModel model, Context context, ReportValidator validator) {
        super(question, questionGroupView, model, context, validator);
        init_();
    }

    /**
     * Create instances through this method rather than the constructor alone: the constructor
     * never calls onFinishInflate, so onAfterViews would not run.
     */
    public static QuestionViewBase build(Question question, QuestionGroupView questionGroupView, ReportViewModel model, Context context, ReportValidator validator) {
        QuestionViewBase_ instance = new QuestionViewBase_(question, questionGroupView, model, context, validator);
        instance.onFinishInflate();
        return instance;
    };

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;

            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes registerOnViewChangedListener attach the view to
        // its own notifier. Restoring the previous one afterwards leaves any enclosing
        // construction's notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs after the singletons are assigned, so receiver registration happens with the
        // broadcast manager and logger already in place.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {

        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        onAfterViews();
    }
}
