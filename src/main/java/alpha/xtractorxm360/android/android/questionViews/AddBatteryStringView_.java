/*
 * Attaches the battery-string editor layout to a view and hooks its controls up to the handlers
 * that the parent view defines. The constructor injects the profile manager. `build` then calls
 * `onFinishInflate`, which inflates the layout once and sends a view-changed notice. That notice
 * reaches `onViewChanged`, which looks up each child view, attaches click and check listeners and
 * finally runs `onAfterViews`. The add and delete operations are overridden so the parent's work
 * always runs on the main thread, either at once or posted to it.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.report.BatteryString;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddBatteryStringView_
    extends AddBatteryStringView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first `onFinishInflate` call so later calls skip inflating and notifying again
     * and only forward to the parent.
     */
    private boolean alreadyInflated_ = false;
    /**
     * This view's own notifier. The listener is registered on it during `init_`, and
     * `onFinishInflate` fires it once the layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs `init_` after the parent constructor, so the profile manager is injected before any
     * layout is inflated.
     */
    public AddBatteryStringView_(Context context, BatteryString batteryString, ReportViewModel reportViewModel) {
        super(context, batteryString, reportViewModel);
        init_();
    }

    /**
     * Preferred way to create the view in code: a view built this way is not inflated from XML, so
     * nothing else would call `onFinishInflate` and the children would never be bound.
     */
    public static AddBatteryStringView build(Context context, BatteryString batteryString, ReportViewModel reportViewModel) {
        AddBatteryStringView_ instance = new AddBatteryStringView_(context, batteryString, reportViewModel);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the battery-string layout with this view as the parent, so the layout's
            // children become children of this view and `findViewById` can reach them.
            inflate(getContext(), R.layout.view_add_battery_string, this);
            // Must follow inflation: `onViewChanged` looks children up by id and would get null
            // for every one of them before the layout exists.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Reached on every call, inflated or not, so the parent's own finish-inflate handling
        // always runs.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one just long enough for the next line to
        // register on it. The previous notifier is kept so it can be restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fetches the shared profile manager for this context and stores it in the parent's field.
        profileManager = ProfileManager_.getInstance_(getContext());
        // Puts the earlier notifier back, so views created later do not register on this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller expects; a mismatch shows up as a
        // `ClassCastException` at the call site.
        return ((T) findViewById(id));
    }

    public void onViewChanged(HasViews hasViews) {
        // Binds every widget field from the inflated layout. An id that is missing from the layout
        // leaves its field null.
        rootLayout = ((TableLayout) hasViews.internalFindViewById(R.id.root_layout));
        headerRow = ((TableRow) hasViews.internalFindViewById(R.id.battery_header_row));
        btnAddBattery = ((Button) hasViews.internalFindViewById(R.id.btnAddBattery));
        btnChangeBattery = ((Button) hasViews.internalFindViewById(R.id.btnChangeBattery));
        btnDeleteBattery = ((Button) hasViews.internalFindViewById(R.id.btnDeleteBattery));
        labelSeparater = ((TextView) hasViews.internalFindViewById(R.id.labelSeparater));
        labelFused = ((TextView) hasViews.internalFindViewById(R.id.labelFused));
        radioGroupSeparatorPresent = ((RadioGroup) hasViews.internalFindViewById(R.id.radioGroupSeparatorPresent));
        radioGroupStringFused = ((RadioGroup) hasViews.internalFindViewById(R.id.radioGroupStringFused));
        radStringFusedYes = ((RadioButton) hasViews.internalFindViewById(R.id.radStringFusedYes));
        radStringFusedNo = ((RadioButton) hasViews.internalFindViewById(R.id.radStringFusedNo));
        radSeparatorYes = ((RadioButton) hasViews.internalFindViewById(R.id.radSeparatorYes));
        radSeparatorNo = ((RadioButton) hasViews.internalFindViewById(R.id.radSeparatorNo));
        textNoLoadTotal = ((EditText) hasViews.internalFindViewById(R.id.textNoLoadTotal));
        textUnderLoadTotal = ((EditText) hasViews.internalFindViewById(R.id.textUnderLoadTotal));
        textFusedLabel = ((TextView) hasViews.internalFindViewById(R.id.textFusedLabel));
        headerManufacturer = ((TextView) hasViews.internalFindViewById(R.id.headerManufacturer));
        headerDateCode = ((TextView) hasViews.internalFindViewById(R.id.headerDateCode));
        headerId = ((TextView) hasViews.internalFindViewById(R.id.headerId));
        headerNoLoad = ((TextView) hasViews.internalFindViewById(R.id.headerNoLoad));
        headerLoad = ((TextView) hasViews.internalFindViewById(R.id.headerLoad));
        groupSeparator = ((LinearLayout) hasViews.internalFindViewById(R.id.groupSeparator));
        groupFused = ((LinearLayout) hasViews.internalFindViewById(R.id.groupFused));
        // Each listener is attached only if its widget was found, so a layout without some control
        // does not crash here.
        if (btnAddBattery!= null) {
            btnAddBattery.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnAddBatteryClicked();
                }

            });
        }
        if (btnChangeBattery!= null) {
            btnChangeBattery.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnChangeBatteryClicked();
                }

            });
        }
        if (btnDeleteBattery!= null) {
            btnDeleteBattery.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnDeleteBatteryClicked();
                }

            });
        }
        // All four yes/no radio buttons, for separator and fused, send both check and uncheck
        // events to the single `onCheckChanged` handler.
        if (radSeparatorYes!= null) {
            radSeparatorYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean flag) {
                    onCheckChanged(compoundButton,flag);
                }

            });
        }
        if (radStringFusedYes!= null) {
            radStringFusedYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean flag) {
                    onCheckChanged(compoundButton,flag);
                }

            });
        }
        if (radSeparatorNo!= null) {
            radSeparatorNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean flag) {
                    onCheckChanged(compoundButton,flag);
                }

            });
        }
        if (radStringFusedNo!= null) {
            radStringFusedNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean flag) {
                    onCheckChanged(compoundButton,flag);
                }

            });
        }
        // Called last, once every field and listener is in place, so the parent's setup code can
        // rely on them.
        onAfterViews();
    }

    @Override
    void deleteBatteryString() {
        // Checks whether the caller is already on the main looper's thread; if so, the parent's
        // delete runs at once and synchronously.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.deleteBatteryString();
            return ;
        }
        // Otherwise posts the parent's delete to the UI thread with zero delay. The caller returns
        // before the deletion happens.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddBatteryStringView_.super.deleteBatteryString();
            }
        }, 0);
    }

    /**
     * nameFormat is final so the queued runnable can still read it after this method returns.
     */
    @Override
    void addBatteryString(final String nameFormat) {
        // Same main-thread check as for delete: a direct call when already on the UI thread,
        // otherwise the work is queued and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addBatteryString(nameFormat);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddBatteryStringView_.super.addBatteryString(nameFormat);
            }
        }, 0);
    }

}
