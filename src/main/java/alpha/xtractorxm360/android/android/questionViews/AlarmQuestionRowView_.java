/*
 * Builds alarm rows: it inflates the row layout once, binds the row's widgets and connects their
 * events to the row's handlers. Both constructors inject the profile manager through `init_`. Both
 * `build` overloads then force `onFinishInflate`, which inflates the layout and sends a
 * view-changed notice. `onViewChanged` looks up each widget, attaches spinner and radio listeners
 * and ends with `onAfterViews`, which fills the widgets from the alarm.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.report.AlarmDetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmQuestionRowView_
    extends AlarmQuestionRowView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation and the view-changed notice happen at most once per instance, even if
     * `onFinishInflate` is called again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AlarmQuestionRowView_(Context context, AlarmDetails alarmDetails) {
        super(context, alarmDetails);
        init_();
    }

    /**
     * Used when the row comes from XML attributes. The inherited alarm field stays null on this
     * path.
     */
    public AlarmQuestionRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Rows created in code are not inflated by a layout inflater, so `onFinishInflate` is called
     * here to inflate and bind them before they are returned.
     */
    public static AlarmQuestionRowView build(Context context, AlarmDetails alarmDetails) {
        AlarmQuestionRowView_ instance = new AlarmQuestionRowView_(context, alarmDetails);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The first call inflates the row layout into this row and triggers `onViewChanged`. Every
        // call then reaches the parent's `onFinishInflate`.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_alarm, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers this row with its own notifier, briefly swapped in as the current one, and injects
     * the profile manager. The earlier notifier is restored afterwards.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needed before `onAfterViews`, which checks field visibility through this manager.
        profileManager = ProfileManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Attribute-based factory. The resulting row has no alarm attached.
     */
    public static AlarmQuestionRowView build(Context context, AttributeSet attrs) {
        AlarmQuestionRowView_ instance = new AlarmQuestionRowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields stay null for any id the row layout does not contain. The listener blocks below
        // skip such widgets.
        spinnerAlarmType = ((Spinner) hasViews.internalFindViewById(R.id.spinnerAlarmType));
        imageAlarmSeverity = ((ImageView) hasViews.internalFindViewById(R.id.imageAlarmSeverity));
        texAlarmSeverity = ((TextView) hasViews.internalFindViewById(R.id.texAlarmSeverity));
        spinnerAlarmAction = ((Spinner) hasViews.internalFindViewById(R.id.spinnerAlarmAction));
        radioAlarmClearedOnSiteYes = ((RadioButton) hasViews.internalFindViewById(R.id.radioAlarmClearedOnSiteYes));
        radioAlarmClearedOnSiteNo = ((RadioButton) hasViews.internalFindViewById(R.id.radioAlarmClearedOnSiteNo));
        // The No and Yes buttons share one handler, which tells them apart by identity.
        if (radioAlarmClearedOnSiteNo!= null) {
            radioAlarmClearedOnSiteNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean flag) {
                    checkedChangedOnSomeCheckBoxs(compoundButton,flag);
                }

            });
        }
        if (radioAlarmClearedOnSiteYes!= null) {
            radioAlarmClearedOnSiteYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean flag) {
                    checkedChangedOnSomeCheckBoxs(compoundButton,flag);
                }

            });
        }
        // Item selections pass the spinner position. A cleared selection passes `false` and -1,
        // and the handler ignores that pair.
        if (spinnerAlarmType!= null) {
            spinnerAlarmType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onItemSelected(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {
                    alarmTypeItemSelected(true, i);
                }

                @Override
                public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
                    alarmTypeItemSelected(false, -1);
                }

            });
        }
        if (spinnerAlarmAction!= null) {
            spinnerAlarmAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onItemSelected(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {
                    // Passes the chosen adapter item cast to `String`, so the action adapter must
                    // hold strings.
                    alarmActionItemSelected(true, (String)adapterView.getAdapter().getItem(i));
                }

                @Override
                public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
                    alarmActionItemSelected(false, null);
                }

            });
        }
        // Runs after every listener is attached, so selections made while filling the widgets can
        // already reach the handlers.
        onAfterViews();
    }

}
