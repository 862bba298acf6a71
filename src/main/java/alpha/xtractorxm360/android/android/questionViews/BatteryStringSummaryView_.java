/*
 * Battery-string summary row that inflates its layout into itself, binds its six text views and
 * keeps redraws on the main thread. Either constructor runs init_, which registers the row on a
 * private notifier. build then calls onFinishInflate, which inflates once and fires that notifier.
 * onViewChanged binds the fields and calls onAfterViews, which subscribes to the string and draws
 * it. refreshSummary is overridden so observer updates from other threads are posted to the UI
 * thread.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.report.BatteryString;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BatteryStringSummaryView_
    extends BatteryStringSummaryView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate so the layout is inflated and the views bound only once per
     * instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BatteryStringSummaryView_(Context context, BatteryString childStringReport) {
        super(context, childStringReport);
        init_();
    }

    public static BatteryStringSummaryView build(Context context, BatteryString childStringReport) {
        BatteryStringSummaryView_ instance = new BatteryStringSummaryView_(context, childStringReport);
        // Without this call the constructor alone inflates nothing and the text fields stay null.
        instance.onFinishInflate();
        return instance;
    }

    public BatteryStringSummaryView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static BatteryStringSummaryView build(Context context, AttributeSet attrs) {
        BatteryStringSummaryView_ instance = new BatteryStringSummaryView_(context, attrs);
        // Same inflate-after-construct order as the other build, for rows created from attributes;
        // these have no string, so nothing is drawn.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_battery_string_summary, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped in only while registering and then restored, so the
        // listener is tied to this row's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All six fields are bound before onAfterViews, because its first refreshSummary writes
        // into them.
        textString = ((TextView) hasViews.internalFindViewById(R.id.textString));
        textNumBatt = ((TextView) hasViews.internalFindViewById(R.id.textNumBatt));
        textIds = ((TextView) hasViews.internalFindViewById(R.id.textIds));
        textFused = ((TextView) hasViews.internalFindViewById(R.id.textFused));
        textNoLoad = ((TextView) hasViews.internalFindViewById(R.id.textNoLoad));
        textUnderLoad = ((TextView) hasViews.internalFindViewById(R.id.textUnderLoad));
        onAfterViews();
    }

    @Override
    void refreshSummary() {
        // On the main looper thread the redraw runs at once, because views may only be touched
        // from that thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshSummary();
            return;
        }
        // From any other thread the redraw is queued on the UI thread with zero delay instead of
        // running here.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Calls the base redraw and not this override, so the queued task does not check
                // the thread again.
                BatteryStringSummaryView_.super.refreshSummary();
            }
        }, 0L);
    }

}
