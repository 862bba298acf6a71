/*
 * Sends in-app notifications through the support library's LocalBroadcastManager, so only
 * receivers registered in this process hear them. Each post method builds an Intent whose action
 * is one of the string constants below, adds the extras that receivers read by key, and sends it
 * at once through the root context. A receiver must register for the same action string and read
 * the same extra keys, such as "sectionId", "question_name" or "value", so renaming either on one
 * side alone breaks the link. No state is kept between calls beyond that context.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.Serializable;

@EBean
public class XTractorBroadcastManager {
    /**
     * Filled in by XTractorBroadcastManager_ with the application context; it must be set before
     * any post method runs.
     */
    @RootContext
    Context rootContext;

    /**
     * Action strings are matched exactly, and no two values here are equal, so a receiver
     * registered for one constant hears only posts of that constant.
     */
    public static String CHECK_TRANSPONDER_CONNECTION = "alpha.xtractorxm360.android.checktransponderconnection";

    public static String GLOBAL_FOCUS_CHANGE = "alpha.xtractorxm360.android.focuschanged";

    public static String SECTION_REFRESH = "alpha.xtractorxm360.android.sectionrefresh";

    public static String QUESTION_CHANGED = "alpha.xtractorxm360.android.questionchanged";

    public static String SECTION_VALIDATED = "alpha.xtractorxm360.sectionupdated";

    public static String QUESTION_VALUE_EXTRACTED = "alpha.xtractorxm360.android.questionextracted";

    public static String EXTRACTION_COMPLETE = "alpha.xtractorxm360.android.extraction.complete";

    public static String SELF_TEST_COMPLETED = "alpha.xtractorxm360.android.selftestcompleted";

    // Self test broadcasts
    public static String SELF_TEST_START_FAILED = "alpha.xtractorxm360.android.selfteststartfailed";
    public static String SELF_TEST_STOP_FAILED = "alpha.xtractorxm360.android.selfteststopfailed";
    public static String SELF_TEST_DISCONNECTED = "alpha.xtractorxm360.android.selftestdisconnected";
    public static String SELF_TEST_STATUS = "alpha.xtractorxm360.android.selfteststatus";
    public static String GENERATOR_SELF_TEST_SELECTED = "alpha.xtractorxm360.android.generatorselftestselected";

    public static String REPORTS_UPLOADING = "alpha.xtractorxm360.android.reportuploading";

    public static String REPORTS_UPLOADED = "alpha.xtractorxm360.android.reportuploaded";

    public static String ADVANCED_DETECTED = "alpha.xtractorxm360.android.extraction.advanced";

    public static String DISCHARGE_DETECTED = "alpha.xtractorxm360.android.extraction.discharge";

    public static String REFRESH_GPS_COORDINATES = "alpha.xtractorxm360.android.refreshgpscoordinates";

    public static String REPORT_UPDATED = "alpha.xtractorxm360.android.reportupdated";

    public static String REPORTS_IMAGE_CAPTURED = "alpha.xtractorxm360.android.imagecaptured";

    public static String COUNTDOWN_TIMER_TICK = "alpha.xtractorxm360.android.countdowntimertick";

    public static String SITE_ID_STATUS = "alpha.xtractorxm360.android.siteidstatus";

    public void postFocusChanged() {
        Intent intent = new Intent(GLOBAL_FOCUS_CHANGE);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * Carries the question id and an error flag so a receiver can tell which question the status
     * belongs to and whether it is an error.
     */
    public void postSiteIdStatusUpdated(String questionId, boolean isError) {
        Intent intent = new Intent(SITE_ID_STATUS);
        intent.putExtra("isError", isError);
        intent.putExtra("questionId", questionId);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * The section name travels under "sectionId", the same key postSectionValidated uses, so one
     * receiver can read both.
     */
    public void postSectionRefresh(String sectionName) {
        Intent intent = new Intent(SECTION_REFRESH);
        intent.putExtra("sectionId", sectionName);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * The name is put both directly and inside the bundle under the same key; putExtras merges the
     * bundle into the intent's extras, so the receiver sees a single "question_name". A non-null
     * value that is not Serializable makes the cast throw ClassCastException before anything is
     * sent, while a null value passes the cast.
     */
    public void postQuestionExtracted(String questionname, Object value) {
        Intent intent = new Intent(QUESTION_VALUE_EXTRACTED);
        intent.putExtra("question_name", questionname);

        Bundle bundle = new Bundle();
        bundle.putString("question_name", questionname);
        bundle.putSerializable("question_value", (Serializable) value);
        intent.putExtras(bundle);

        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * A receiver reads the summary back with getSerializableExtra("summary") and a cast to
     * ValidationInfo.
     */
    public void postSectionValidated(String name, ValidationInfo info) {
        Intent intent = new Intent(SECTION_VALIDATED);
        intent.putExtra("sectionId", name);

        Bundle bundle = new Bundle();
        bundle.putSerializable("summary", info);
        intent.putExtras(bundle);

        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * Signal-only broadcasts like this one carry no extras, so receivers learn only that the
     * action was posted.
     */
    public void postExtractionCompleted() {
        Intent intent = new Intent(EXTRACTION_COMPLETE);

        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    // Posts the test completed message together with whether the test was canceled.
    public void postSelfTestCompleted(boolean isCanceled) {
        Intent intent = new Intent(SELF_TEST_COMPLETED);
        intent.putExtra("isCanceled", isCanceled);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postSelfTestStartFailed() {
        Intent intent = new Intent(SELF_TEST_START_FAILED);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postSelfTestStopFailed() {
        Intent intent = new Intent(SELF_TEST_STOP_FAILED);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postSelfTestDisconnected() {
        Intent intent = new Intent(SELF_TEST_DISCONNECTED);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    // Self test status message
    public void postSelfTestStatus() {
        // No status value is attached, so the intent carries nothing but its action.
        Intent intent = new Intent(SELF_TEST_STATUS);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postReportsUploading() {
        Intent intent = new Intent(REPORTS_UPLOADING);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postReportsUploaded() {
        Intent intent = new Intent(REPORTS_UPLOADED);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    // Posts the updated report view model.
    public void postReportUpdated(ReportViewModel report) {
        // A receiver reads the model back under "report" with getSerializableExtra and a cast.
        Intent intent = new Intent(REPORT_UPDATED);

        Bundle bundle = new Bundle();
        bundle.putSerializable("report", report);
        intent.putExtras(bundle);

        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * Sends nothing when the answer or its value is null. The name comes from the question's id
     * when a question is given, otherwise from the answer's value key: a null question and an
     * answer with key "k1" and value 5 post "question_name" "k1" and "value" 5.
     */
    public void postQuestionValueChanged(Question question, Answer answer) {
        Object value = answer != null ? answer.getValue() : null;

        if (value == null) {
            return;
        }

        Intent intent = new Intent(QUESTION_CHANGED);

        Bundle bundle = new Bundle();
        // The question object is attached only when present, so receivers must allow "question" to
        // be missing.
        if (question != null) {
            bundle.putSerializable("question", question);
            intent.putExtra("question_name", question.getQuestionId());
        } else {
            intent.putExtra("question_name", answer.getValueKey());
        }


        // Serializable values are stored as they are; any value matching none of the listed types
        // is sent as its toString text under "value".
        if (value instanceof Serializable) {
            bundle.putSerializable("value", (Serializable) value);
        } else if (value instanceof Integer) {
            bundle.putInt("value", Integer.parseInt(value.toString()));
        } else if (value instanceof Boolean) {
            bundle.putBoolean("value", Boolean.parseBoolean(value.toString()));
        } else if (value instanceof Double) {
            bundle.putDouble("value", Double.parseDouble(value.toString()));
        } else if (value instanceof Float) {
            bundle.putFloat("value", Float.parseFloat(value.toString()));
        } else if (value instanceof Long) {
            bundle.putLong("value", Long.parseLong(value.toString()));
        } else {
            bundle.putString("value", value.toString());
        }

        intent.putExtras(bundle);

        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postRefreshGPSCoordinates() {
        Intent intent = new Intent(REFRESH_GPS_COORDINATES);

        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postSelfTestGenerator() {
        Intent intent = new Intent(GENERATOR_SELF_TEST_SELECTED);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postCheckTransponderConnection() {
        Intent intent = new Intent(CHECK_TRANSPONDER_CONNECTION);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * The remaining time in milliseconds goes out as a long, so receivers must read it with
     * getLongExtra.
     */
    public void postCountdownTimerTick(long millisUntilFinished) {
        Intent intent = new Intent(COUNTDOWN_TIMER_TICK);
        intent.putExtra("millisUntilFinished", millisUntilFinished);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }
}
