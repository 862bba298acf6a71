/*
 * SelfTestQuestionView_ builds a self-test question view, wires its collaborators and screen
 * controls, and decides which thread each self-test step runs on. The constructor calls init_,
 * which sets the profile manager, broadcast manager, logger and xtractor, then runs onAfterInject.
 * build() then calls onFinishInflate, which inflates the layout once and fires onViewChanged.
 * onViewChanged binds every view field, attaches the click, check and text listeners, and finally
 * calls onAfterViews. Status, start, stop, generic-test and cancel-button updates are moved onto
 * the main thread; running, stopping and status checks go to BackgroundExecutor.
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
import alpha.xtractorxm360.android.android.xtractor.SelfTestStatusResult;
import alpha.xtractorxm360.android.android.xtractor.Xtractor_;

import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class SelfTestQuestionView_
    extends SelfTestQuestionView
    implements HasViews, OnViewChangedListener {

    /**
     * Makes sure the layout is inflated at most once per instance, so a second onFinishInflate
     * call only reaches the superclass.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Holds this view as its only registered listener, and is fired once, right after inflation,
     * to bind the view fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The collaborators are injected here, before any layout exists, so onAfterInject can use them
     * but must not touch view fields, which stay null until onFinishInflate.
     */
    public SelfTestQuestionView_(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator validator) {
        super(question, questionGroupView, reportViewModel, context, validator);
        init_();
    }

    /**
     * Use this rather than the bare constructor: without the onFinishInflate call there is no
     * layout, the view fields stay null and no listener is attached.
     */
    public static SelfTestQuestionView build(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator validator) {
        SelfTestQuestionView_ instance = new SelfTestQuestionView_(question, questionGroupView, reportViewModel, context, validator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root puts the layout's children inside this view, so the
            // findViewById lookups in onViewChanged can find them.
            inflate(getContext(), R.layout.question_self_test, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including the ones the guard skips.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the notifier used by the static register call, so this view
        // registers on its own notifier. The previous one is put back afterwards so that other
        // views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        xtractor = Xtractor_.getInstance_(getContext());
        // Runs only after all four collaborators are assigned.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the caller's assignment picks T, and a mismatch fails there with
        // ClassCastException.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the layout lacks that id, which is why each listener below is
        // attached only to a view that was found.
        selfTestCountDownView = (TextView) hasViews.internalFindViewById(R.id.selfTestCountDownTimer);
        tvTimeRemaining = (TextView) hasViews.internalFindViewById(R.id.tvTimeRemaining);
        cancelSelfTest = (Button) hasViews.internalFindViewById(R.id.btnSelfTestCancel);
        startSelfTest = (Button) hasViews.internalFindViewById(R.id.btnSelfTestStart);
        editSelfTestStartTime = (EditText) hasViews.internalFindViewById(R.id.editSelfTestStartTime);
        selfTestStatusView = (TextView) hasViews.internalFindViewById(R.id.selfTestStatusView);
        editSelfTestEndTime = (EditText) hasViews.internalFindViewById(R.id.editSelfTestEndTime);
        radGroup = (RadioGroup) hasViews.internalFindViewById(R.id.radGroup);
        radSelfTestPerformedYes = (RadioButton) hasViews.internalFindViewById(R.id.radSelfTestPerformedYes);
        radSelfTestPerformedNo = (RadioButton) hasViews.internalFindViewById(R.id.radSelfTestPerformedNo);
        addGenerator = (Button) hasViews.internalFindViewById(R.id.btnAddGenerator);
        if (addGenerator != null) {
            addGenerator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelfTestQuestionView_.this.onAddGenerator();
                }
            });
        }
        if (startSelfTest != null) {
            startSelfTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelfTestQuestionView_.this.onStartSelfTest();
                }
            });
        }
        if (cancelSelfTest != null) {
            cancelSelfTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelfTestQuestionView_.this.onCancelSelfTest();
                }
            });
        }
        // Both radio buttons share one handler, which gets the button and its new checked state,
        // so it must tell them apart by compoundButton.
        if (radSelfTestPerformedNo != null) {
            radSelfTestPerformedNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SelfTestQuestionView_.this.onSelfTestPerformedChanged(compoundButton, b);
                }
            });
        }
        if (radSelfTestPerformedYes != null) {
            radSelfTestPerformedYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SelfTestQuestionView_.this.onSelfTestPerformedChanged(compoundButton, b);
                }
            });
        }
        {
            // The view is looked up again into a local so the watcher can pass it on, letting
            // onTimeChanged tell the end field from the start field.
            TextView view = (TextView) hasViews.internalFindViewById(R.id.editSelfTestEndTime);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SelfTestQuestionView_.this.onTimeChanged(view, s);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) { }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                });
            }
        }
        {
            // Same as the end-time watcher, but reports the start-time field.
            TextView view = (TextView) hasViews.internalFindViewById(R.id.editSelfTestStartTime);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SelfTestQuestionView_.this.onTimeChanged(view, s);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) { }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                });
            }
        }
        // Runs last, when every field is bound and every listener attached, so any text set there
        // already reaches onTimeChanged.
        onAfterViews();
    }

    /**
     * On the main thread the superclass runs at once. From any other thread the call is posted to
     * the UI thread with no delay, and it returns before the update happens.
     */
    void processSelfTestStatus(final SelfTestStatusResult statusResult) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.processSelfTestStatus(statusResult);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SelfTestQuestionView_.super.processSelfTestStatus(statusResult);
                }
            }, 0L);
        }
    }

    /**
     * Same thread rule as processSelfTestStatus: it runs now on the main thread, and is posted
     * from any other.
     */
    void setSelfTestStarted() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSelfTestStarted();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SelfTestQuestionView_.super.setSelfTestStarted();
                }
            }, 0L);
        }
    }

    /**
     * Same thread rule, carrying the given start date through to the superclass.
     */
    void setSelfTestStarted(final DateTime startDate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSelfTestStarted(startDate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SelfTestQuestionView_.super.setSelfTestStarted(startDate);
                }
            }, 0L);
        }
    }

    /**
     * Same thread rule; aborted is captured as final so the posted task sees the caller's value.
     */
    void setSelfTestStopped(final boolean aborted) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSelfTestStopped(aborted);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SelfTestQuestionView_.super.setSelfTestStopped(aborted);
                }
            }, 0L);
        }
    }

    /**
     * Same thread rule: when called from a background task, the generic test is handed to the UI
     * thread.
     */
    void runGenericSelfTest() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.runGenericSelfTest();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SelfTestQuestionView_.super.runGenericSelfTest();
                }
            }, 0L);
        }
    }

    /**
     * Same thread rule for enabling or disabling the cancel control.
     */
    void enableCancel(final boolean enable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.enableCancel(enable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SelfTestQuestionView_.super.enableCancel(enable);
                }
            }, 0L);
        }
    }

    /**
     * Always returns at once and runs the superclass on a BackgroundExecutor thread. Any Throwable
     * is passed to the default uncaught-exception handler instead of being lost in the executor.
     */
    void runSelfTest(final SelfTestStatusResult statusResult) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SelfTestQuestionView_.super.runSelfTest(statusResult);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background rule as runSelfTest: it stops the test off the UI thread and passes any
     * failure to the default handler.
     */
    void stopSelfTest(final boolean canceled) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SelfTestQuestionView_.super.stopSelfTest(canceled);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background rule. Only this task carries an id, so BackgroundExecutor.cancelAll with
     * that id can cancel a pending status check.
     */
    void checkSelfTestStatusAsync() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("checkSelfTestStatusAsync", 0L, "") {
            @Override
            public void execute() {
                try {
                    SelfTestQuestionView_.super.checkSelfTestStatusAsync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
