/*
 * Base view for one report question: it holds the question, its group view and the shared
 * ReportViewModel, reads and writes the question's answer through that model, and reacts to local
 * broadcasts. onAfterInject registers mMessageReceiver for a set of actions, and onMessageReceived
 * routes value-extracted, question-changed and extraction-complete messages to empty hooks that
 * subclasses override. setQuestion binds a question, loads its options from a string-array
 * resource and then calls onInitializeQuestion. getAnswer converts the stored value to the
 * question's data type, raiseValueChanged writes edits back to the model, and validate counts a
 * required question without a value as invalid.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.configuration.Field;
import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.report.Option;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.IValidatedView;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;
import alpha.xtractorxm360.android.androidvalidator.Validate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class QuestionViewBase extends LinearLayout implements IValidatedView
{
    // injected by the generated subclasses
    ProfileManager profileManager;
    protected XTractorBroadcastManager xTractorBroadcastManager;
    protected AlphaLogger logger;

    protected ReportViewModel reportViewModel;
    protected Question question;
    protected QuestionGroupView questionGroupView;
    protected Validate validateField;
    /**
     * Filled by initOptions from a string array named after the question id; the list is empty
     * when no such resource exists.
     */
    protected List<Option> options;
    protected ReportValidator reportValidator;

    /**
     * One receiver instance serves every registered action. It reads the question_name extra and
     * hands off to onMessageReceived, which branches on the action. Because there is a single
     * instance, onDetachedFromWindow can remove all registrations with one unregister call.
     */
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String questionId = intent.getStringExtra("question_name");
            onMessageReceived(context, questionId, intent);
        }
    };

    /**
     * Only stores the collaborators. The broadcast manager and logger are injected later, in a
     * subclass's init_, and receivers are registered there too, so those fields are still null
     * while this constructor runs.
     */
    public QuestionViewBase(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(context);
        this.reportValidator = reportValidator;
        this.question = question;
        this.questionGroupView = questionGroupView;
        this.reportViewModel = reportViewModel;
    }

    /**
     * The field state is looked up in the view model by question id; getQuestionVisibility and
     * isQuestionRequired are both derived from it.
     */
    protected Field.FieldState getQuestionState() {
        return reportViewModel.getFieldState(question.getQuestionId());
    }

    // region Sync methods
    protected void onValueExtracted(String questionId, Answer answer) { }
    /**
     * Only three actions are handled here. The other actions registered in onAfterInject also
     * reach this method, but they match no branch unless a subclass overrides it.
     */
    protected void onMessageReceived(Context context, String questionId, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.QUESTION_VALUE_EXTRACTED)) {
            // Matches either the question's own id or its valueRef, ignoring case. A question that
            // mirrors another's value therefore refreshes when that other is extracted: a question
            // with id "b" and valueRef "a" reacts to an extraction of "a".
            if (questionId.equalsIgnoreCase(question.getQuestionId()) || (question.getValueRef() != null && question.getValueRef().equalsIgnoreCase(questionId)))
            {
                // Going through getAnswer gives the hook the current, type-converted value from
                // the model.
                Answer answer = getAnswer();
                onValueExtracted(questionId, answer);
            }
        }
        else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.QUESTION_CHANGED)) {
            Question currQuestion = this.question;
            // A question serialized into the extras replaces this view's own question for both the
            // id check and the hook. The hook therefore receives the question that changed, which
            // is not necessarily this one.
            Bundle args = intent.getExtras();
            if (args.getSerializable("question") != null) {
                currQuestion = (Question) args.getSerializable("question");
            }
            if (currQuestion.getQuestionId().equalsIgnoreCase(questionId)) {
                Object newValue = args.get("value");
                onValueChanged(currQuestion, newValue);
            }
        }
        else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.EXTRACTION_COMPLETE)) {
            onExtractionCompleted();
        }
    }

    protected void onExtractionCompleted() { }
    protected void onValueChanged(Question triggeredBy, Object newValue) { }

    public ReportViewModel getReportViewModel() {
        return this.reportViewModel;
    }
    //endregion Sync methods

    protected void onAfterInject() {
        // Registers the same receiver once per action, eleven actions in all. This runs from init_
        // at construction and again from onAttachedToWindow after a detach, so each attach cycle
        // gets one set of registrations.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.QUESTION_VALUE_EXTRACTED));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.QUESTION_CHANGED));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.EXTRACTION_COMPLETE));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.SELF_TEST_COMPLETED));

        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.SELF_TEST_DISCONNECTED));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.SELF_TEST_START_FAILED));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.SELF_TEST_STOP_FAILED));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.SELF_TEST_STATUS));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.COUNTDOWN_TIMER_TICK));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.GENERATOR_SELF_TEST_SELECTED));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.CHECK_TRANSPONDER_CONNECTION));

    }

    protected void onAfterViews() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view detached earlier registers its receivers again, as init_ did the first time.
        if (receiversUnregistered) {
            receiversUnregistered = false;
            onAfterInject();
        }
    }

    /**
     * Set when onDetachedFromWindow removes the receiver. It guards onAttachedToWindow so that the
     * first attach, which follows registration in init_, does not register a second time.
     */
    private boolean receiversUnregistered = false;

    @Override
    protected void onDetachedFromWindow() {
        if (this.getContext() != null) {
            // Registration happens in onAfterInject, from init_ and again when a detached view is
            // attached again.
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(mMessageReceiver);
            receiversUnregistered = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Rebinds the view to another question. With a null question only the references change:
     * options and the initialization hook are skipped, so options keep their previous contents.
     */
    public void setQuestion(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel) {
        this.reportViewModel = reportViewModel;
        this.questionGroupView = questionGroupView;
        this.question = question;
        if (question != null) {
            this.options = initOptions();
            onInitializeQuestion();
        }
    }

    /**
     * Looks up a string array named questionId plus "_options" in the app package; for question id
     * "speed" it asks for "speed_options". Each entry becomes an Option with that string as both
     * arguments. getIdentifier returns 0 when the array does not exist, which leaves the list
     * empty.
     */
    protected List<Option> initOptions() {
        this.options = new ArrayList<>();
        String arrayName = this.question.getQuestionId() + "_options";
        int resId = this.getResources().getIdentifier(arrayName, "array", this.getContext().getPackageName());
        if (resId != 0) {
            String[] optionNames = this.getResources().getStringArray(resId);
            if (optionNames != null) {
                for (String optionVal : optionNames) {
                    options.add(new Option(optionVal, optionVal));
                }
            }
        }
        return options;
    }

    /**
     * Uses the same lookup scheme with suffix "_label" and resource type string. Without such a
     * resource, the raw question id serves as the label.
     */
    protected String getLabel() {
        String labelName = this.question.getQuestionId() + "_label";
        int labelId = this.getResources().getIdentifier(labelName, "string", this.getContext().getPackageName());
        if (labelId != 0) {
            return this.getResources().getString(labelId);
        }
        return question.getQuestionId();
    }

    protected void onInitializeQuestion() {
    }

    protected void setQuestionValue(Object value) {
    }

    /**
     * Stores the current answer, possibly null, on the question. The value is passed to the
     * overridable setter only when an answer exists.
     */
    private void setQuestionValue() {
        Answer answer = getAnswer();
        this.question.setValue(answer);
        if (answer != null) {
            setQuestionValue(answer.getValue());
        }
    }

    protected void setQuestionEnabled(boolean enabled) {
    }

    /** Returns the current answer for this question, if available, or null otherwise.
     * */
    protected Answer getAnswer() {
        String valueRef = question.getValueRef();

        // The question's own id is tried first; the valueRef answer is only a fallback when the
        // question has no answer of its own.
        Answer answer = reportViewModel.getAnswer(question.getQuestionId());
        if (answer == null && valueRef != null) {
            // if this is a referenced question, try and see if it's perhaps
            // in the model
            answer = reportViewModel.getAnswer(valueRef);

        }
        if (answer != null) {
            Object value = answer.getValue();
            if (value != null) {
                try {
                    // try and convert the value from string to proper type
                    // if this fails for some reason, we will just return the raw
                    // string and hope for the best...
                    if (this.question.getDataType().equalsIgnoreCase("decimal")) {
                        // "decimal" maps to Float, not Double; a stored "3.5" becomes 3.5f.
                        value = Float.parseFloat(value.toString());
                    } else if (this.question.getDataType().equalsIgnoreCase("int")) {
                        // A non-integer string such as "3.5" throws NumberFormatException here,
                        // and the catch keeps the raw value.
                        value = Integer.parseInt(value.toString());
                    } else if (this.question.getDataType().equalsIgnoreCase("bool")) {
                        // parseBoolean never throws: any string other than "true" in some letter
                        // case gives false.
                        value = Boolean.parseBoolean(value.toString());
                    }
                } catch (Exception e) {
                    logger.d(String.format("Failed to get answer for %s: %s", question.getQuestionId(), e.getMessage()));
                }
            }
            // The new Answer always carries this question's id, even when the value came from the
            // valueRef answer, and it keeps that answer's extracted flag.
            return new Answer(question.getQuestionId(), value, answer.getIsExtracted());
        }
        return null;
    }

    /**
     * An existing answer keeps its value and only the extracted flag is replaced; a question with
     * no answer yet has no flag to replace.
     */
    protected void setIsExtracted(boolean isExtracted) {
        Answer currAnswer = reportViewModel.getAnswer(question.getQuestionId());
        if (currAnswer == null) {
            return;
        }
        Object value = currAnswer.getValue();
        reportViewModel.setAnswer(question.getQuestionId(), value, isExtracted);
    }
    /**
     * Defaults the extracted flag to false, though an existing answer's flag still takes
     * precedence inside the two-argument overload.
     */
    public void raiseValueChanged(Object newValue) {
        raiseValueChanged(newValue, false);
    }

    /**
     * Writes a value to the model under this question's id. When an answer already exists, its
     * isExtracted flag overrides the argument, so editing an extracted value keeps it marked as
     * extracted. The boolean returned by setAnswer decides whether the question's own value is
     * updated.
     */
    public void raiseValueChanged(Object newValue, boolean isExtracted) {
        String refId = this.question.getQuestionId();
        if (refId == null) {
            return;
        }
        Answer currAnswer = reportViewModel.getAnswer(refId);
        if (currAnswer != null) {
            isExtracted = currAnswer.getIsExtracted();
        }
        if (currAnswer == null) {
            currAnswer = new Answer(refId, newValue, isExtracted);
        }
        boolean changed = reportViewModel.setAnswer(refId, newValue, isExtracted);
        if (changed) {
            this.question.setValue(currAnswer);
        }
    }

    @Override
    public ValidationInfo validate() {
        // Each view counts as exactly one item: total is 1, and exactly one of validCount or
        // invalidCount is set to 1.
        ValidationInfo result = new ValidationInfo();
        result.total = 1;

        Answer answer = this.question == null ? null : getAnswer();
        // A view with no bound question counts as valid.
        if (this.question == null) {
            result.validCount = 1;
        } else if (this.question.isRequired() && (answer == null || answer.getValue() == null || "".equals(answer.getValue()))) {
            result.invalidCount = 1;
        } else {
            result.validCount = 1;
        }
        return result;
    }

    protected int getQuestionVisibility() {
        Field.FieldState state = getQuestionState();


        // Only Unavailable hides the view, and it uses GONE so the view takes no layout space;
        // every other state is visible.
        if (state == Field.FieldState.Unavailable) {
            return GONE;
        }
        return VISIBLE;
    }

    protected boolean isQuestionRequired() {

        Field.FieldState state = getQuestionState();
        // Only the Required state counts here. This reads the view-model state, whereas validate
        // uses question.isRequired().
        if (state == Field.FieldState.Required) {
            return true;
        }
        return false;
    }

    protected void raiseSectionModified() {
        // Walks from the group view to its page, then to the section, to get the section id, and
        // posts a refresh for that section. Each link in that chain has to be present, or a
        // NullPointerException results.
        String sectionName = this.questionGroupView.getParentSectionPageView().getParentSectionView().getSection().getSectionId();
        xTractorBroadcastManager.postSectionRefresh(sectionName);
    }
}
