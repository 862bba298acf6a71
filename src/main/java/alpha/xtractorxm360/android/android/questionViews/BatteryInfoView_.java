/*
 * Builds a BatteryInfoView from the listitem_batteryinfo layout and binds its three text views.
 * Each constructor registers the instance with its own change notifier. A build method then calls
 * onFinishInflate, which inflates the layout into the view and notifies that notifier.
 * onViewChanged then looks up the text views by id and calls onAfterViews to fill them. An
 * instance made through a constructor alone keeps its views unbound until onFinishInflate runs.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.report.BatteryInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BatteryInfoView_ extends BatteryInfoView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so the layout is inflated and the views bound only once,
     * whether the call comes from a build method or from the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BatteryInfoView_(Context context, BatteryInfo batteryInfo) {
    	 super(context, batteryInfo);
    	 init_();   
    }

    public static BatteryInfoView build(Context context, BatteryInfo batteryInfo) {
        BatteryInfoView_ instance_ = new BatteryInfoView_(context, batteryInfo);
        instance_.onFinishInflate();
        return instance_;
    }
    
    public BatteryInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static BatteryInfoView build(Context context, AttributeSet attrs) {
        BatteryInfoView_ instance_ = new BatteryInfoView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public BatteryInfoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BatteryInfoView build(Context context, AttributeSet attrs, int defStyle) {
        BatteryInfoView_ instance_ = new BatteryInfoView_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.listitem_batteryinfo, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
    
    private void init_() {
        // Makes this instance's notifier the current one just long enough to register the listener
        // on it, then restores the previous notifier so that other views being built keep their
        // own.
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
        textVoltage = ((TextView) hasViews.internalFindViewById(R.id.textVoltage));
        textString = ((TextView) hasViews.internalFindViewById(R.id.textString));
        textPreVoltage = ((TextView) hasViews.internalFindViewById(R.id.textPreVoltage));
        onAfterViews();
    }    
}
