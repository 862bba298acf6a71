/*
 * Concrete QuestionView created through build, which inflates R.layout.view_question into this
 * view and wires its child widgets. init_ installs its own OnViewChangedNotifier and registers
 * this view as listener. It then obtains the system LocationManager and the ProfileManager,
 * broadcast manager and logger singletons, calls onAfterInject, and restores the previous
 * notifier. onFinishInflate inflates the layout once, after which the notifier calls
 * onViewChanged. That method looks up nine widgets by id and then calls onAfterViews. initChoice
 * and initButton are overridden so their work always runs on the main thread.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionView_
        extends QuestionView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuestionView_(Question question, QuestionGroupView questionGroupView, ReportViewModel viewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroupView, viewModel, context, reportValidator);
        init_();
    }

    /**
     * The constructor alone neither inflates the layout nor binds widgets, so use this method to
     * get a usable view.
     */
    public static QuestionView build(Question question, QuestionGroupView questionGroupView, ReportViewModel viewModel, Context context, ReportValidator reportValidator) {
        QuestionView_ instance = new QuestionView_(question, questionGroupView, viewModel, context, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation has to come before notifyViewChanged, because onViewChanged reads the
            // child widgets by id.
            inflate(getContext(), R.layout.view_question, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Unlike QuestionViewBase_, the listener is registered before the fields are injected, but
        // in both classes this happens before onAfterInject.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // locationManager is set before onAfterInject, so the subclass can use it during
        // registration.
        locationManager = ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE));
        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {

        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the inflated layout, which leaves the
        // matching field null.
        label = (TextView) hasViews.internalFindViewById(R.id.label);
        valueSpinner = (Spinner) hasViews.internalFindViewById(R.id.valueSpinner);
        valueText = (EditText) hasViews.internalFindViewById(R.id.valueText);
        valueChoice = (RadioGroup) hasViews.internalFindViewById(R.id.valueChoice);
        valueButton = (Button) hasViews.internalFindViewById(R.id.valueButton);
        valueCustom = (FrameLayout) hasViews.internalFindViewById(R.id.valueCustom);
        valueMultiText = (EditText) hasViews.internalFindViewById(R.id.valueMultiText);
        labelRequired = (TextView) hasViews.internalFindViewById(R.id.labelRequired);
        imageNeedsVerify = (ImageView) hasViews.internalFindViewById(R.id.imageNeedsVerify);
        // onAfterViews runs last, so the subclass sees every widget field already assigned.
        onAfterViews();
    }

    @Override
    protected void initChoice() {
        // On the main thread the parent's initChoice runs at once. From any other thread it is
        // queued to the UI thread with no delay and an empty task id, so the caller returns before
        // it has run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initChoice();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    QuestionView_.super.initChoice();
                }
            }, 0);
        }
    }

    @Override
    protected void initButton() {
        // Uses the same main-thread routing as initChoice: it runs directly on the main thread and
        // is queued otherwise.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initButton();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    QuestionView_.super.initButton();
                }
            }, 0);
        }
    }
}
