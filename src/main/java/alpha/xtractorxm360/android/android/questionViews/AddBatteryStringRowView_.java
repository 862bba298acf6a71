/*
 * Extends AddBatteryStringRowView with the AndroidAnnotations wiring that fills in its fields and
 * listeners. Each constructor runs init_, which sets profileManager and logger and registers this
 * view with its own OnViewChangedNotifier. The build methods then call onFinishInflate. It
 * inflates the row layout once and fires the notifier, which calls onViewChanged to look up the
 * views and attach listeners before onAfterViews runs. The super class's
 * focusChangedOnSomeTextViews, onItemSelect and onTextChanged receive all later user input.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.report.BatteryInfo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddBatteryStringRowView_ extends AddBatteryStringRowView implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second onFinishInflate, for example from the framework after build already
     * called it. Without it the layout would be inflated again, adding duplicate children and
     * rebinding listeners.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; init_ registers this view on it, so notifyViewChanged reaches only
     * this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * init_ runs before any inflation, so profileManager and logger are already set when
     * onAfterViews later runs.
     */
    public AddBatteryStringRowView_(Context context, BatteryInfo batteryInfo, boolean isRequired) {
        super(context, batteryInfo, isRequired);
        init_();
    }

    public AddBatteryStringRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view created in code is not inflated by the framework, so build calls onFinishInflate
     * itself to inflate the layout and bind the views before returning.
     */
    public static AddBatteryStringRowView build(Context context, AttributeSet attrs) {
        AddBatteryStringRowView_ instance = new AddBatteryStringRowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the row layout's children directly to this view,
            // so findViewById can find them.
            inflate(getContext(), R.layout.view_add_battery_string_row, this);
            // Calls onViewChanged on this view, which binds every field and listener and ends with
            // onAfterViews.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Called after binding so super.onFinishInflate already sees the bound fields.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current. Swapping in this
        // view's notifier first, and restoring the previous one afterwards, keeps views built
        // during another view's setup on their own notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fields inherited from the super class, each taken from its getInstance_ accessor with
        // this view's context.
        profileManager = ProfileManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the caller expects the wrong view type, the ClassCastException
        // surfaces at the caller's assignment.
        return ((T) findViewById(id));
    }

    /**
     * Same steps as the other build, for a row created from a BatteryInfo and a required flag.
     */
    public static AddBatteryStringRowView build(Context context, BatteryInfo batteryInfo, boolean isRequired) {
        AddBatteryStringRowView_ instance = new AddBatteryStringRowView_(context, batteryInfo, isRequired);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these lookups returns null if the layout lacks that id; each listener below is
        // attached only when its view is present.
        spinnerManufacturers = ((Spinner) hasViews.internalFindViewById(R.id.spinnerManufacturers));
        labelSpin = ((TextView) hasViews.internalFindViewById(R.id.labelSpin));
        labelDate = ((TextView) hasViews.internalFindViewById(R.id.labelDate));
        labelID = ((TextView) hasViews.internalFindViewById(R.id.labelID));
        labelMeter = ((TextView) hasViews.internalFindViewById(R.id.labelMeter));
        labelNoLoad = ((TextView) hasViews.internalFindViewById(R.id.labelNoLoad));
        labelUnderLoad = ((TextView) hasViews.internalFindViewById(R.id.labelUnderLoad));
        textStringName = ((TextView) hasViews.internalFindViewById(R.id.textStringName));
        textDateCode = ((EditText) hasViews.internalFindViewById(R.id.textDateCode));
        textIdNumber = ((EditText) hasViews.internalFindViewById(R.id.textIdNumber));
        textMeterReading = ((EditText) hasViews.internalFindViewById(R.id.textMeterReading));
        textCorrectedReading = ((EditText) hasViews.internalFindViewById(R.id.textCorrectedReading));
        textNoLoad = ((EditText) hasViews.internalFindViewById(R.id.textNoLoad));
        textUnderLoad = ((EditText) hasViews.internalFindViewById(R.id.textUnderLoad));
        // Focus changes are forwarded for four fields: date code, meter reading, no-load and
        // under-load. The ID number and corrected reading fields get no focus listener.
        if (textDateCode != null) {
            textDateCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    AddBatteryStringRowView_.this.focusChangedOnSomeTextViews(view, hasFocus);
                }

            }
            );
        }
        if (textMeterReading!= null) {
            textMeterReading .setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    AddBatteryStringRowView_.this.focusChangedOnSomeTextViews(view, hasFocus);
                }

            }
            );
        }
        if (textNoLoad!= null) {
            textNoLoad .setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    AddBatteryStringRowView_.this.focusChangedOnSomeTextViews(view, hasFocus);
                }

            }
            );
        }
        if (textUnderLoad!= null) {
            textUnderLoad .setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    AddBatteryStringRowView_.this.focusChangedOnSomeTextViews(view, hasFocus);
                }

            }
            );
        }
        // Both callbacks go to onItemSelect: a selection passes true with the adapter's item, and
        // losing the selection passes false with null.
        if (spinnerManufacturers!= null) {
            spinnerManufacturers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    AddBatteryStringRowView_.this.onItemSelect(false, null);
                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes the spinner's adapter, so the item object itself is
                    // passed, not its position or row id.
                    AddBatteryStringRowView_.this.onItemSelect(true, adapterView.getAdapter().getItem(i));
                }
            }
            );
        }
        // Views are looked up again by id for the text watchers. Five fields get one (date code,
        // ID number, meter reading, no-load, under-load); textCorrectedReading has none.
        TextView textView = ((TextView) hasViews.internalFindViewById(R.id.textDateCode));
        if (textView!= null) {
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                }
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Only onTextChanged forwards; s is the whole current text, not just the
                    // changed span. Typing "5" after "12" passes "125" with this view.
                    AddBatteryStringRowView_.this.onTextChanged(textView,s);
                }
            }
            );
        }
        TextView textView0 = ((TextView) hasViews.internalFindViewById(R.id.textIdNumber));
        if (textView0!= null) {
            textView0 .addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                }
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Same forwarding for the ID number field, so every keystroke there reaches
                    // onTextChanged with textView0.
                    AddBatteryStringRowView_.this.onTextChanged(textView0,s);
                }
            }
            );
        }
        TextView textView1 = ((TextView) hasViews.internalFindViewById(R.id.textMeterReading));
        if (textView1!= null) {
            textView1 .addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                }
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Forwards meter reading edits. Because this field also has a focus listener,
                    // it reports both focus changes and keystrokes.
                    AddBatteryStringRowView_.this.onTextChanged(textView1,s);
                }
            }
            );
        }
        TextView textView2 = ((TextView) hasViews.internalFindViewById(R.id.textNoLoad));
        if (textView2!= null) {
            textView2 .addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                }
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Forwards no-load edits together with this field's view, so the handler can
                    // tell it apart from the others.
                    AddBatteryStringRowView_.this.onTextChanged(textView2,s);
                }
            }
            );
        }
        TextView textView3 = ((TextView) hasViews.internalFindViewById(R.id.textUnderLoad));
        if (textView3!= null) {
            textView3 .addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                }
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Forwards under-load edits; like the others, the empty before and after
                    // callbacks mean only the finished change is reported.
                    AddBatteryStringRowView_.this.onTextChanged(textView3,s);
                }
            }
            );
        }
        // Runs last, after every field is bound and every listener attached, so onAfterViews can
        // rely on the views and injected helpers being set.
        onAfterViews();
    }

}
