/*
 * Drives a transponder self test from a report question: it starts, resumes, polls and stops the
 * test through Xtractor, shows a countdown, and records the start and end times and the yes/no
 * answer in ReportViewModel. onAfterViews registers a listener whose onSelfTestStatus callback
 * feeds processSelfTestStatus, resumes a running test from the saved start date or loads saved
 * answers, and then posts a status request. Broadcasts arrive in onMessageReceived, which routes
 * SELF_TEST_STATUS to checkSelfTestStatusAsync and timer ticks to the countdown label. The start
 * path runs onStartSelfTest, then runSelfTest, then a per-transponder start method, then
 * setSelfTestStarted; completion, abort or disconnect ends in setSelfTestStopped. Many fields are
 * static, so the completion flag, poll counters, chosen duration and generator radio lists are
 * shared by every instance.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.Utilities;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.transponder.TransponderType;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;
import alpha.xtractorxm360.android.android.xtractor.SelfTestStatusResult;
import alpha.xtractorxm360.android.android.xtractor.Xtractor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.DateTime;

public class SelfTestQuestionView extends QuestionViewBase
{
    /**
     * Each argument is also copied into a static field, so the most recently constructed view
     * overwrites the values that all instances read.
     */
    public SelfTestQuestionView (Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context,
            ReportValidator reportValidator)
    {
        super(question, questionGroupView, reportViewModel, context, reportValidator);
        mQuestion = question;
        mQuestionGroupView = questionGroupView;
        mReportViewModel = reportViewModel;
        mContext = context;
        mReportValidator = reportValidator;
    }

    @Override
    protected void onAfterViews ()
    {
        // INVISIBLE rather than GONE keeps the countdown's layout space reserved, so the row does
        // not jump when a test starts.
        selfTestCountDownView.setVisibility(View.INVISIBLE);

        // add the listener...
        xtractor.setSelfTestListener(new Xtractor.ISelfTestListener() {
            public void onCompleted ()
            {
                setSelfTestStopped(false);
                selfTestComplete = true;
            }

            @Override public void onStopped ()
            {
                setSelfTestStopped(true);
            }

            @Override public void onSelfTestStatus (SelfTestStatusResult statusResult)
            {
                processSelfTestStatus(statusResult);
            }
        });

        // The timer is built only once, for the full chosen duration with one-second ticks (10
        // minutes gives 600000 ms), so setSelfTestStarted always has a timer to start.
        if (selfTestCountDownTimer == null)
        {
            selfTestCountDownTimer = CountdownTimeManager.init(mSelfTestDurationMillis, TimeUnit.SECONDS.toMillis(1), getContext());
        }

        // To resume a running test, the elapsed time is measured from the saved start date and the
        // timer is rebuilt for the rest. For example, a start 4 minutes ago with a 10-minute
        // duration gives 600000 - 240000 = 360000 ms. Math.abs keeps the elapsed value positive if
        // the clock reads earlier than the saved start.
        if (xtractor.isSelfTestRunning())
        {
            DateTime startDate = GetSavedSelfTestStartDate();
            if (startDate != null)
            {
                mSelfTestStartDate = startDate;
                long duration = Math.abs(DateTime.now().getMillis() - mSelfTestStartDate.getMillis());

                selfTestCountDownTimer = CountdownTimeManager.RefreshInstance((mSelfTestDurationMillis - duration), TimeUnit.SECONDS.toMillis(1), getContext());
                setSelfTestStarted(mSelfTestStartDate);
            }
        }
        else
        {
            // With no test running, the fields are filled from any answers saved earlier.
            initialize();
        }

        // When no extraction is in progress, the post-extraction locks and button states are
        // applied at once rather than waiting for the extraction callback.
        if (!xtractor.isExtracting())
        {
            onExtractionCompleted();
        }

        // The visibility setting of the field decides whether its radio buttons are enabled; a
        // field locked above stays locked.
        boolean isVisible = profileManager.isFieldVisible("SelfTest");
        // AND-ing with the current enabled state means the profile can only disable controls here;
        // it never re-enables one that initialize or onExtractionCompleted locked.
        radSelfTestPerformedNo.setEnabled(isVisible && radSelfTestPerformedNo.isEnabled());
        radSelfTestPerformedYes.setEnabled(isVisible && radSelfTestPerformedYes.isEnabled());
        editSelfTestStartTime.setEnabled(profileManager.isFieldRequired("SelfTestStartTime") && editSelfTestStartTime.isEnabled());
        editSelfTestEndTime.setEnabled(profileManager.isFieldRequired("SelfTestEndTime") && editSelfTestEndTime.isEnabled());

        // Requests a status check; when the SELF_TEST_STATUS broadcast reaches onMessageReceived,
        // checkSelfTestStatusAsync polls the device and the answer comes back through the
        // listener's onSelfTestStatus.
        xTractorBroadcastManager.postSelfTestStatus();
    }

    /**
     * Process the response from checkSelfTestStatus() and handle the update
     * to UI and logic as per the reported status value.
     *
     * @param result Result with the status returned from Xtractor.checkSelfTestStatus()
     */
    void processSelfTestStatus(SelfTestStatusResult result)
    {
        switch(result.status)
        {
            case COMPLETE:
            {
                // Acts only when the test is still running and not yet marked complete. Either way
                // this clears the static started flag and hides the remaining-time text.
                if (xtractor.isSelfTestRunning() && !selfTestComplete)
                {
                    setSelfTestStopped(false);
                    selfTestComplete = true;

                    atomicTimeoutCount.set(0);
                }
                Xtractor.isSelfTestStarted = false;
                tvTimeRemaining.setVisibility(View.GONE);
                break;
            }
            // OFF mirrors COMPLETE, but the stop is treated as an abort, so the recorded start
            // answers are removed and the abort dialog is shown.
            case OFF:
            {
                if (xtractor.isSelfTestRunning() && !selfTestComplete)
                {
                    setSelfTestStopped(true);
                    selfTestComplete = true;

                    atomicTimeoutCount.set(0);
                }
                Xtractor.isSelfTestStarted = false;
                tvTimeRemaining.setVisibility(View.GONE);
                break;
            }
            // A running test clears the shared complete flag so a later COMPLETE or OFF can act.
            // runSelfTest then re-enters the start path for the transponder type, which records
            // the start date and starts the countdown.
            case IN_PROGRESS:
            {
                selfTestComplete = false;
                runSelfTest(result);

                // -1 marks an unknown elapsed time, and the countdown is left alone. Otherwise the
                // timer is rebuilt from the device's count: 90 seconds into a 10-minute test gives
                // 600000 - 90000 = 510000 ms.
                int secondsElapsed = result.getSecondsElapsed();
                if (secondsElapsed != -1)
                {
                    long updatedMillis = mSelfTestDurationMillis - TimeUnit.SECONDS.toMillis(secondsElapsed);
                    selfTestCountDownTimer = CountdownTimeManager.RefreshInstance(updatedMillis, TimeUnit.SECONDS.toMillis(1), getContext());

                    if (getLastConnectedTransponderType() == TransponderType.XM31)
                    {
                        tvTimeRemaining.setText(result.getMinutesRemaining() + " minutes remaining.");
                    }
                }

                // A good status resets the failure count, so only consecutive failures reach the
                // "Status Unknown" threshold below.
                atomicTimeoutCount.set(0);
                break;
            }
            case TIMED_OUT:
            case NOT_FOUND:
            case ERROR:
            {
                // The first failed poll is silent; from the second consecutive one, while a test
                // runs, the status reads "Status Unknown". The count is reset by IN_PROGRESS, and
                // by COMPLETE or OFF only when they stop a running test.
                int timeouts = atomicTimeoutCount.incrementAndGet();
                if (xtractor.isSelfTestRunning() && timeouts > 1)    //don't bother the user until we exceed some threshold
                {
                    selfTestStatusView.setText("Status Unknown");
                }
                tvTimeRemaining.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns null when no SelfTestStartDate answer exists, the current time when the answer has
     * no value, and the stored DateTime as is. Any other value is parsed from its text, such as
     * the ISO string that setSelfTestStarted writes; a parse failure is logged and gives null.
     */
    private DateTime GetSavedSelfTestStartDate()
    {
        DateTime time = null;
        if (reportViewModel.getAnswer("SelfTestStartDate") != null)
        {
            Object dateObject = reportViewModel.getAnswer("SelfTestStartDate").getValue();

            if (dateObject == null)
            {
                return DateTime.now();
            }

            if (dateObject instanceof DateTime)
            {
                time = (DateTime) dateObject;
            }
            else
            {
                try
                {
                    time = DateTime.parse(dateObject.toString());
                }
                catch (Exception e)
                {
                    logger.e(e.getMessage(), e);
                }
            }
        }
        return time;
    }

    private void initialize ()
    {
        // Saved fields stay editable only until a SelfTestExecuted answer exists; once a test has
        // run, the restored start and end times and the radio buttons are locked.
        boolean enabled = reportViewModel.getAnswer("SelfTestExecuted") == null ? true : false;

        selfTestStatusView.setText("");
        if ((reportViewModel.getAnswer("SelfTestStartTime") != null) && (reportViewModel.getAnswer("SelfTestStartTime").getValue() != null))
        {
            editSelfTestStartTime.setText(reportViewModel.getAnswer("SelfTestStartTime").getValue().toString());
            editSelfTestStartTime.setEnabled(enabled);
        }

        if ((reportViewModel.getAnswer("SelfTestEndTime") != null) && (reportViewModel.getAnswer("SelfTestEndTime").getValue() != null))
        {
            editSelfTestEndTime.setText(reportViewModel.getAnswer("SelfTestEndTime").getValue().toString());
            editSelfTestEndTime.setEnabled(enabled);
        }

        if ((reportViewModel.getAnswer("SelfTest") != null) && (reportViewModel.getAnswer("SelfTest").getValue() != null))
        {
            // Any stored value other than "YES", ignoring case, checks the No button.
            boolean value = reportViewModel.getAnswer("SelfTest").getValue().toString().equalsIgnoreCase("YES");
            radSelfTestPerformedYes.setChecked(value);
            radSelfTestPerformedNo.setChecked(!value);

            radSelfTestPerformedYes.setEnabled(enabled);
            radSelfTestPerformedNo.setEnabled(enabled);

            if (value)
            {
                selfTestStatusView.setText(R.string.SelfTestCompleteTitle);
            }
        }
    }

    /**
     * Runs only when the report has been extracted. It locks the manual time and yes/no inputs and
     * shows or hides the generator button and the countdown views.
     */
    @Override protected void onExtractionCompleted ()
    {
        if (reportViewModel.isExtracted())
        {
            editSelfTestStartTime.setEnabled(false);
            editSelfTestEndTime.setEnabled(false);
            radSelfTestPerformedNo.setEnabled(false);
            radSelfTestPerformedYes.setEnabled(false);

            // only allow generator adding if there is a generator to connect to
            if (reportViewModel.getHasGenerator())
            {
                addGenerator.setVisibility(View.VISIBLE);
            }
            else
            {
                addGenerator.setVisibility(View.GONE);
            }

            // The start button stays in its current state when the generator layout is shown and
            // its button reads "Remove Generator"; otherwise it follows isSelfTestable.
            if (xtractor.isSelfTestable())
            {
               if ((addGenerator.getVisibility() == View.VISIBLE) && (addGenerator.getText() == "Remove Generator"))
               {
                   // we need atleast one generator to do a self test
               }
               else
               {
                   startSelfTest.setEnabled(xtractor.isSelfTestable());
               }
            }
            else
            {
                Toast.makeText(getContext(), R.string.NotConnected, Toast.LENGTH_SHORT).show();
                Log.w("Warning", "Transponder Disconnected");
            }

            // XM31 transponders report minutes remaining as text, so they use tvTimeRemaining;
            // other types show the mm:ss countdown.
            if (xtractor.isSelfTestRunning())
            {
                if (getLastConnectedTransponderType() == TransponderType.XM31)
                {
                    tvTimeRemaining.setVisibility(View.VISIBLE);
                }
                else
                {
                    selfTestCountDownView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Writes whichever time field changed into its matching answer; null text stores a null
     * answer.
     */
    void onTimeChanged (TextView view, CharSequence text)
    {
        if (view == editSelfTestEndTime)
        {
            reportViewModel.setAnswer("SelfTestEndTime", text != null ? text.toString() : null, true);
        }
        else if (view == editSelfTestStartTime)
        {
            reportViewModel.setAnswer("SelfTestStartTime", text != null ? text.toString() : null, true);
        }
    }

    /**
     * Only check events are recorded. Unchecking is ignored because the opposite button's check
     * event carries the new answer.
     */
    void onSelfTestPerformedChanged (CompoundButton view, boolean checked)
    {
        if ((radSelfTestPerformedYes == view) && checked)
        {
            radSelfTestPerformedYes.setChecked(true);
            reportViewModel.setAnswer("SelfTest", "YES", true);
        }
        else if ((radSelfTestPerformedNo == view) && checked)
        {
            reportViewModel.setAnswer("SelfTest", "NO", true);
        }
    }

    void setSelfTestStarted ()
    {
        setSelfTestStarted(DateTime.now());
    }

    /**
     * A null start date falls back to now, so the caller's saved-date lookup may return null
     * safely.
     */
    void setSelfTestStarted (DateTime startDate)
    {
        if (startDate == null)
        {
            startDate = DateTime.now();
        }

        mSelfTestStartDate = startDate;
        // SELFTEST_TIME_FORMAT keeps only the time of day, for example "14:05:09", for the
        // start-time field and answer.
        String time = mSelfTestStartDate.toString(SELFTEST_TIME_FORMAT);

        if (getLastConnectedTransponderType() == TransponderType.XM31)
        {
            tvTimeRemaining.setVisibility(View.VISIBLE);
            selfTestCountDownView.setVisibility(View.INVISIBLE);
        }
        else
        {
            selfTestCountDownView.setVisibility(View.VISIBLE);
        }
        // The timer must already exist; onAfterViews or a RefreshInstance call sets it before this
        // runs.
        selfTestCountDownTimer.start();

        editSelfTestStartTime.setText(time);
        editSelfTestEndTime.setText("");

        editSelfTestStartTime.setEnabled(false);
        editSelfTestEndTime.setEnabled(false);

        // Both radio buttons are cleared while the test runs; setSelfTestStopped(false) later
        // checks Yes.
        radSelfTestPerformedYes.setChecked(false);
        radSelfTestPerformedNo.setChecked(false);

        // SelfTestStartDate holds the full DateTime string so that GetSavedSelfTestStartDate can
        // parse it back when the view resumes a running test. SelfTestStartTime holds only the
        // formatted time of day. SelfTestDuration and SelfTestInterval are written as fixed
        // values.
        reportViewModel.setAnswer("SelfTestExecuted", true, true);
        reportViewModel.setAnswer("SelfTestStartDate", mSelfTestStartDate.toString(), true);
        reportViewModel.setAnswer("SelfTestStatus", "Remote Self Test", true);
        reportViewModel.setAnswer("SelfTestStartTime", time, true);
        reportViewModel.setAnswer("SelfTestDuration", 10, true);
        reportViewModel.setAnswer("SelfTestInterval", 30, true);
        reportViewModel.setAnswer("SelfTest", "YES", true);
        reportViewModel.setAnswer("SelfTestEndTime", null, true);

        // Enables Cancel and disables Start for as long as the test runs.
        enableCancel(true);

        selfTestStatusView.setText(R.string.WaitingOnSelfTest);
    }

    /**
     * Any exception from the lookup, such as a missing transponder, gives null, so every XM31
     * comparison fails and callers take the non-XM31 branch.
     */
    private TransponderType getLastConnectedTransponderType() {
        TransponderType transponderType;
        try {
            transponderType = xtractor.getLastConnectedTransponder().getTransponderType();
        }catch (Exception ex) {
            transponderType = null;
            logger.w("getLastConnectedTransponderType()", ex);
        }
        return transponderType;
    }

    /**
     * Stop self test, cleanup UI, and set any necessary values in ReportViewModel.
     * @param aborted - true if self test was aborted, false if self test complete
     */
    void setSelfTestStopped (boolean aborted)
    {
        // This cleanup runs for both outcomes: it stops the timer, restores the Start button and
        // clears and hides both remaining-time views.
        selfTestCountDownTimer.cancel();
        enableCancel(false);
        selfTestCountDownView.setText("");
        tvTimeRemaining.setText("");
        selfTestCountDownView.setVisibility(View.INVISIBLE);
        tvTimeRemaining.setVisibility(View.GONE);

        // when aborted we don't want to keep the report answers
        if (aborted)
        {
            // The answers are removed straight from the model's answer map rather than set to
            // null, so the report keeps no trace of the aborted run. SelfTestExecuted is not
            // removed, which keeps initialize's field locking in force.
            reportViewModel.getModel().getAnswers().remove("SelfTestStatus");
            reportViewModel.getModel().getAnswers().remove("SelfTestStartDate");
            reportViewModel.getModel().getAnswers().remove("SelfTestStartTime");
            reportViewModel.getModel().getAnswers().remove("SelfTestDuration");
            reportViewModel.getModel().getAnswers().remove("SelfTestInterval");
            reportViewModel.getModel().getAnswers().remove("SelfTest");
            reportViewModel.getModel().getAnswers().remove("SelfTestEndTime");

            editSelfTestStartTime.setText("");
            editSelfTestEndTime.setText("");
            mSelfTestStartDate = null;

            try
            {
                Context context = getContext();

                Activity activity = Utilities.getActivity(context);

                // No dialog is shown without a live activity. The early return still runs the
                // finally block, so the status text reads cancelled either way.
                if (activity == null || activity.isFinishing())
                {
                    logger.w("setSelfTestStopped(): self test dialog --> activity is finishing or not valid.");
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.AbortedSelfTestTitle);
                builder.setMessage(R.string.AbortedSelfTest);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
            catch(Exception ex)
            {
                logger.w("setSelfTestStopped(): Failed to render abort self test dialog", ex);
            }
            finally
            {
                // The finally block sets the cancelled status even when the dialog fails to build
                // or is skipped.
                selfTestStatusView.setText(R.string.SelfTestCanceled);
            }
        }
        else
        {
            // On normal completion the end time is stamped now, in the same HH:mm:ss form as the
            // start time.
            String now = DateTime.now().toString(SELFTEST_TIME_FORMAT);

            reportViewModel.setAnswer("SelfTest", "YES", true);
            reportViewModel.setAnswer("SelfTestEndTime", now, true);


            editSelfTestEndTime.setText(now);

            selfTestStatusView.setText(R.string.SelfTestCompleteTitle);

            // clearCheck resets the group before Yes is checked, and both buttons are locked so
            // the recorded result cannot be changed by hand.
            radGroup.clearCheck();
            radSelfTestPerformedYes.setChecked(true);
            radSelfTestPerformedYes.setEnabled(false);
            radSelfTestPerformedNo.setChecked(false);
            radSelfTestPerformedNo.setEnabled(false);
        }
    }

    /**
     * Starts a test with an empty status result, sending XM31 transponders to runXM31SelfTest and
     * every other type to the overload below.
     */
    void runDsm3SelfTest ()
    {
        SelfTestStatusResult statusResult = new SelfTestStatusResult();
        if (getLastConnectedTransponderType() == TransponderType.XM31)
        {
            runXM31SelfTest(statusResult);
        }
        else
        {
            runDsm3SelfTest(statusResult);
        }
    }

    /**
     * The callback's duration counts as success when it is not negative. The start date comes from
     * the status result, then from the saved answer, and setSelfTestStarted falls back to now if
     * both are null.
     */
    void runXM31SelfTest(SelfTestStatusResult statusResult)
    {
        xtractor.xm31SelfTest(reportViewModel, statusResult.getSecondsElapsed(), statusResult, new Xtractor.XM31SelfTestTime() {
            @Override
            public void getTimeDuration(Integer duration) {
                if (duration > -1) {
                    DateTime startTime = statusResult.getStartDate();
                    if (startTime == null)
                    {
                        startTime = GetSavedSelfTestStartDate();
                    }

                    setSelfTestStarted(startTime);
                }
            }
        });
    }

    /**
     * A negative result from startSelfTest is a failed start. It is reported as a broadcast that
     * onMessageReceived turns into the "failed to start" status text.
     */
    void runDsm3SelfTest(SelfTestStatusResult statusResult)
    {
            if (xtractor.startSelfTest(reportViewModel, statusResult.getSecondsElapsed()) > -1)
            {
                DateTime startTime = statusResult.getStartDate();
                if (startTime == null)
                {
                    startTime = GetSavedSelfTestStartDate();
                }

                setSelfTestStarted(startTime);
            }
            else
            {
                xTractorBroadcastManager.postSelfTestStartFailed();
            }
    }

    /**
     * Transponder types with no dedicated path are asked to confirm first; OK goes through
     * runDsm3SelfTest(), which dispatches again by type.
     */
    void runGenericSelfTest()
    {
        String message = String.format("%s%s", getResources().getString(R.string.StartSelfTest1), getResources().getString(R.string.StartSelfTest2));

        new AlertDialog.Builder(getContext()).setTitle(R.string.StartSelfTestTitle).setMessage(message)
                .setNegativeButton(R.string.CancelSelfTest, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialogInterface, int i)
                    {
                        runDsm3SelfTest();
                    }
                })
                .create().show();
    }

    void runSelfTest()
    {
        runSelfTest(new SelfTestStatusResult());
    }

    /**
     * Without a transponder, or without its type, nothing starts and a disconnected broadcast is
     * posted, which onMessageReceived handles by stopping any running test and showing the
     * connectivity dialog.
     */
    void runSelfTest(SelfTestStatusResult result)
    {
        TransponderInfo<ITransponderData> transponderInfo = xtractor.getLastConnectedTransponder();
        if ((transponderInfo != null) && (transponderInfo.getTransponderType() != null))
        {
            // The label update is posted to the main looper so it runs on the UI thread whichever
            // thread calls this, for example a status callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run ()
                {
                    selfTestStatusView.setText(R.string.WaitingOnSelfTest);
                }
            });

            // DSM3 and DM3 start the test directly; a result of -1 from startSelfTest means it failed to start
            if (transponderInfo.getTransponderType() == TransponderType.DSM3 || transponderInfo.getTransponderType() == TransponderType.DM3)
            {
                runDsm3SelfTest(result);
            }
            else if (transponderInfo.getTransponderType() == TransponderType.XM31)
            {
                runXM31SelfTest(result);
            }
            else
            {
                runGenericSelfTest();
            }
        }
        else
        {
            xTractorBroadcastManager.postSelfTestDisconnected();
        }
    }

    /**
     * Start and Cancel are always set to opposite states.
     */
    void enableCancel (boolean enable)
    {
        cancelSelfTest.setEnabled(enable);
        startSelfTest.setEnabled(!enable);
    }

    // basically the generator layout is included or excluded on the screen dynamically
    void onAddGenerator ()
    {
        LinearLayout genSelfTest = (LinearLayout) findViewById(R.id.batselftestlayout);
        LinearLayout gen = (LinearLayout) findViewById(R.id.genselftestlayout);

        // When the generator layout is present, it is removed only if the button reads "Remove
        // Generator"; a present layout with any other label is left unchanged. When it is absent,
        // it is inflated into the insertion point and its radio buttons are wired.
        if (gen != null)
        {
            if (getContext().getString(R.string.RemoveGenerator).contentEquals(addGenerator.getText()))
            {
                addGenerator.setText(R.string.AddGenerator);
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.genLayoutInsertionPoint);
                viewGroup.removeViewAt(viewGroup.indexOfChild(gen));
            }
        }
        else
        {
            addGenerator.setText(R.string.RemoveGenerator);
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.genLayoutInsertionPoint);
            inflate(getContext(), R.layout.question_generator_self_test, viewGroup);
            initializeGeneratorLayout((LinearLayout)findViewById(R.id.genselftestlayout));
        }
    }

    private void initializeGeneratorLayout(LinearLayout gen)
    {
        if (gen != null)
        {
            // Each radio button ID is built from a prefix plus a number: cool-down 10 to 20, run
            // time 10 to 20, and duration 2 to 10. An ID missing from the inflated layout is
            // skipped.
            String rb_prefix = "";
            int radioButtonCount = 0;
            int idx = 0;

            // iterate through all the radio groups
            for (int grp=0; grp < 3; grp++)
            {
                ArrayList<RadioButton> generatorRadios = new ArrayList<>();
                // set the id prefix, the number of radio buttons and the first id suffix of the group
                switch(grp)
                {
                    case 0:
                        coolDownRadioButtons.clear();
                        rb_prefix = "rbGenCool"; radioButtonCount = 11; idx = 10;
                        break;
                    case 1:
                        runTimeRadioButtons.clear();
                        rb_prefix = "rbGenRunTime"; radioButtonCount = 11; idx = 10;
                        break;
                    case 2:
                        durationRadioButtons.clear();
                        rb_prefix = "rbGenDuration"; radioButtonCount = 9; idx = 2;
                        break;
                }

                // 0=cooldown 1=runtime 2=duration
                for (int i=idx; i < idx+radioButtonCount; i++)
                {
                        String radioButtonId = rb_prefix + Integer.toString(i);
                        RadioButton radioButton = (RadioButton) findViewById(getResources().getIdentifier(radioButtonId, "id", getContext().getPackageName()));
                        if (radioButton != null)
                        {
                            generatorRadios.add(radioButton);
                        }
                }

                // Each group gets its own click listener, and one default per group is checked:
                // rbGenCool12, rbGenRunTime10 and rbGenDuration3. setChecked does not fire
                // OnClickListener, so these defaults leave mSelfTestDuration and the generator
                // values unchanged until the user taps a button.
                switch(grp)
                {
                    case 0:
                        coolDownRadioButtons = generatorRadios;
                        for (RadioButton button : coolDownRadioButtons)
                        {
                            button.setOnClickListener(coolDownButtonsListener);
                        }
                        RadioButton radioButton = (RadioButton) findViewById(getResources().getIdentifier("rbGenCool12", "id", getContext().getPackageName()));
                        radioButton.setChecked(true);
                        break;
                    case 1:
                        runTimeRadioButtons = generatorRadios;

                        for (RadioButton button : runTimeRadioButtons)
                        {
                            button.setOnClickListener(runTimeButtonsListener);
                        }

                        RadioButton runTimeRadioButton = (RadioButton) findViewById(getResources().getIdentifier("rbGenRunTime10", "id", getContext().getPackageName()));
                        runTimeRadioButton.setChecked(true);
                        break;
                    case 2:
                        durationRadioButtons = generatorRadios;
                        for (RadioButton button : durationRadioButtons)
                        {
                            button.setOnClickListener(durationButtonsListener);
                        }

                        RadioButton durationRadioButton = (RadioButton) findViewById(getResources().getIdentifier("rbGenDuration3", "id", getContext().getPackageName()));
                        durationRadioButton.setChecked(true);
                        break;
                }
            }
        }
    }

    /**
     * Before the confirmation dialog, the timer is reset to the full chosen duration and the
     * shared complete, started and cancelled flags are cleared, so a new run starts from a clean
     * state. Pressing Done calls runSelfTest.
     */
    void onStartSelfTest ()
    {
        if (xtractor.getLastConnectedTransponder() != null)
        {
            selfTestCountDownTimer = CountdownTimeManager.RefreshInstance(mSelfTestDurationMillis, TimeUnit.SECONDS.toMillis(1), getContext());
            selfTestComplete = false;
            Xtractor.isSelfTestStarted = false;
            Xtractor.selfTestCanceled = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.SelfTestSetDurationTitle);
            builder.setMessage(R.string.SelfTestSetDuration);
            builder.setNegativeButton(R.string.CancelSelfTest, null);
            builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialogInterface, int i)
                {
                    runSelfTest();
                }
            });
            builder.create().show();
        }
        else
            {
                Toast.makeText(getContext(), R.string.NotConnected, Toast.LENGTH_SHORT).show();
                Log.w("Warning", "Transponder Disconnected");
                return;
            }
    }

    /**
     * The device is told to stop first. The status text is posted to the main thread, and Start is
     * re-enabled at once.
     */
    void stopSelfTest (final boolean canceled)
    {
        xtractor.stopSelfTest(canceled);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run ()
            {
                selfTestStatusView.setText(canceled ? R.string.SelfTestCanceled : R.string.SelfTestCompleteTitle);
            }
        });

        enableCancel(false);
    }

    void onCancelSelfTest ()
    {
        stopSelfTest(true);
    }

    @Override protected void onMessageReceived (Context context, String questionId, Intent intent)
    {
        // A disconnect during a running test is handled as an abort. The cancelled text set by
        // setSelfTestStopped is then replaced by the failed title. The dialog is skipped if the
        // activity is finishing, and a failed cast or show is logged.
        if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.SELF_TEST_DISCONNECTED))
        {
            if (xtractor.isSelfTestRunning())
            {
                setSelfTestStopped(true);
            }
            selfTestStatusView.setText(R.string.SelfTestFailedTitle);

            Activity activity;
            AlertDialog alert;

            try
            {
                activity = (Activity) getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Connectivity Error");
                builder.setMessage("Connection to the Transponder was disconnected, Please close and run self-test again for valid batteries values");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });

                alert = builder.create();

                if (activity.isFinishing())
                {

                }
                else
                    {
                        alert.show();
                    }

            } catch (Exception e) { logger.e("onMessageReceived ST Disconnected",e);}


        }
        else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.SELF_TEST_START_FAILED))
        {
            selfTestStatusView.setText(R.string.SelfTestFailedToStart);
        }
        else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.COUNTDOWN_TIMER_TICK))
        {
            final String timeRemaining;
            Bundle extras = intent.getExtras();
            // Each tick is formatted as zero-padded mm:ss, the same way as formatRemainingTime.
            // For example, 125000 ms becomes "2:5 ", then "02:05". A tick without the extra shows
            // "00:00".
            if (extras.getSerializable("millisUntilFinished") != null)
            {
                long millisUntilFinished = extras.getLong("millisUntilFinished", 0);

                String minutes = String.format("%d:%d ", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                String[] timePieces = minutes.trim().split(":", 2);

                timePieces[0] = Integer.valueOf(timePieces[0]) < 10 ? "0" + timePieces[0] : timePieces[0];
                timePieces[1] = Integer.valueOf(timePieces[1]) < 10 ? "0" + timePieces[1] : timePieces[1];

                timeRemaining = timePieces[0] + ":" + timePieces[1];
            }
            else
            {
                timeRemaining = formatRemainingTime(0);
            }
            selfTestCountDownView.setText(timeRemaining);
        }
        else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.GENERATOR_SELF_TEST_SELECTED))
        {
            // Inflates the generator layout once if it is absent. Unlike onAddGenerator, this does
            // not relabel the button or wire the radio-button listeners.
            LinearLayout genSelfTest = (LinearLayout) findViewById(R.id.genselftestlayout);
            if (genSelfTest == null)
            {
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.genLayoutInsertionPoint);
                inflate(getContext(), R.layout.question_generator_self_test, viewGroup);
            }
        }
        else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.SELF_TEST_STATUS))
        {
            checkSelfTestStatusAsync();
        }
        else
        {
            super.onMessageReceived(context, questionId, intent);
        }
    }

    /**
     * Format remaining time given the milliseconds left on Self test timer.
     * @param millisUntilFinished - long of millis remaining until finished
     * @return - formatted string in [0x]X:[0x]Y form (where X = minutes, Y = seconds remaining).
     */
    private String formatRemainingTime(long millisUntilFinished)
    {
        String minutes = String.format("%d:%d ", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

        // Splitting and padding turn 0 ms into "00:00". Values of 10 or more keep their digits, so
        // 600000 ms gives "10:00".
        String[] timePieces = minutes.trim().split(":", 2);

        timePieces[0] = Integer.valueOf(timePieces[0]) < 10 ? "0"+timePieces[0] : timePieces[0];
        timePieces[1] = Integer.valueOf(timePieces[1]) < 10 ? "0"+timePieces[1] : timePieces[1];

        return  timePieces[0] + ":" + timePieces[1];
    }

    void checkSelfTestStatusAsync()
    {
        try
        {
            // While a check is in progress, further calls return at once. The flag is cleared
            // after checkSelfTestStatus returns or throws, and on failure any background tasks
            // registered under the "checkSelfTestStatusAsync" id are cancelled.
            if(atomicNetworkBusy.get()) return; else atomicNetworkBusy.set(true);
            xtractor.checkSelfTestStatus();
            atomicNetworkBusy.set(false);
        }
        catch(Exception ex)
        {
            logger.e(ex.getMessage(), ex);
            atomicNetworkBusy.set(false);
            CancelCheckSelfTestStatusAsync();
        }
    }

    protected void CancelCheckSelfTestStatusAsync()
    {
        BackgroundExecutor.cancelAll("checkSelfTestStatusAsync", true);
    }


    /**
     * These statics are shared by every instance and are overwritten by each constructor call.
     */
    protected static Question mQuestion;
    protected static QuestionViewBase mGeneratorView;
    protected static QuestionGroupView mQuestionGroupView;
    protected static Context mContext;
    protected static ReportViewModel mReportViewModel;
    protected static ReportValidator mReportValidator;

    Button startSelfTest;
    Button cancelSelfTest;
    RadioGroup radGroup;
    RadioButton radSelfTestPerformedYes;
    RadioButton radSelfTestPerformedNo;
    TextView selfTestStatusView;
    TextView selfTestCountDownView;
    TextView tvTimeRemaining;
    EditText editSelfTestStartTime;
    EditText editSelfTestEndTime;
    Button addGenerator;
    Xtractor xtractor;

    /**
     * initializeGeneratorLayout rebuilds these lists each time the generator layout is set up, and
     * the click listeners below read them to keep one button checked per group.
     */
    protected static ArrayList<RadioButton> coolDownRadioButtons = new ArrayList<>();
    protected static ArrayList<RadioButton> runTimeRadioButtons = new ArrayList<>();
    protected static ArrayList<RadioButton> durationRadioButtons = new ArrayList<>();
    CountdownTimeManager selfTestCountDownTimer;
    /**
     * Updated from the number in the tapped run-time or cool-down row's label; 10 until the user
     * picks one.
     */
    int generatorRuntime = 10;
    int generatorCoolDown = 10;
    protected static int mSelfTestDuration = Xtractor.SELFTEST_DURATION_MIN; // default duration is 10 minutes
    /**
     * 10 minutes gives 600000 ms. The duration radio buttons set it along with mSelfTestDuration.
     */
    protected static long mSelfTestDurationMillis = TimeUnit.MINUTES.toMillis(mSelfTestDuration);
    DateTime mSelfTestStartDate;
    /**
     * Static so a COMPLETE or OFF status stops a running test only once across all instances.
     * IN_PROGRESS and onStartSelfTest clear it.
     */
    static boolean selfTestComplete = false;
    /**
     * Set while checkSelfTestStatusAsync is polling, so overlapping status requests are dropped
     * instead of queued.
     */
    static AtomicBoolean atomicNetworkBusy = new AtomicBoolean(false);
    /**
     * Counts consecutive failed status polls; the second one while a test runs shows "Status
     * Unknown".
     */
    static AtomicInteger atomicTimeoutCount = new AtomicInteger(0);

    public static final String SELFTEST_TIME_FORMAT = "HH:mm:ss";

    /**
     * The duration buttons sit in separate parents, so this listener acts as their radio group: it
     * unchecks every other button and reads the minutes from the tapped row's "textview" label.
     * For example, "15" sets mSelfTestDuration to 15 and mSelfTestDurationMillis to 900000, which
     * the next onStartSelfTest uses for the timer.
     */
    View.OnClickListener durationButtonsListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (durationRadioButtons.size() > 0)
            {
                int checkedId = v.getId();

                for (RadioButton button : durationRadioButtons)
                {
                    if (button.getId() != checkedId)
                    {
                        button.setChecked(false);
                    }
                    else
                    {
                        LinearLayout layout = (LinearLayout) button.getParent();

                        TextView textView = (TextView) layout.findViewWithTag("textview");
                        if (textView != null)
                        {
                            mSelfTestDuration = Integer.parseInt(textView.getText().toString());
                            mSelfTestDurationMillis = TimeUnit.MINUTES.toMillis(mSelfTestDuration);
                        }
                    }
                }
            }
        }
    };

    /**
     * Works like the duration listener, but stores the tapped row's number in generatorRuntime.
     */
    View.OnClickListener runTimeButtonsListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (runTimeRadioButtons.size() > 0)
            {
                    int checkedId = v.getId();

                    for (RadioButton button : runTimeRadioButtons)
                    {
                        if (button.getId() != checkedId)
                        {
                            button.setChecked(false);
                        }
                        else
                            {
                                LinearLayout layout = (LinearLayout) button.getParent();

                                TextView textView = (TextView) layout.findViewWithTag("textview");
                                if (textView != null)
                                {
                                    generatorRuntime = Integer.parseInt(textView.getText().toString());

                                }
                            }
                    }
            }
        }
    };

    /**
     * Works like the duration listener, but stores the tapped row's number in generatorCoolDown.
     */
    View.OnClickListener coolDownButtonsListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (coolDownRadioButtons.size() > 0) {
                int checkedId = v.getId();

                for (RadioButton button : coolDownRadioButtons)
                {
                    if (button.getId() != checkedId)
                    {
                        button.setChecked(false);
                    }
                    else
                        {
                            LinearLayout layout = (LinearLayout) button.getParent();

                            TextView textView = (TextView) layout.findViewWithTag("textview");
                            if (textView != null)
                            {
                                generatorCoolDown = Integer.parseInt(textView.getText().toString());
                            }
                        }
                }
            }
        }
    };
}
