/*
 * Builds and drives an editable table for one battery string: a row view for each battery is
 * inserted just below `headerRow`, and column headers and controls are hidden when the current
 * profile marks their field Unavailable. Rows report edits back through `onValueUpdated`, which
 * copies the first battery's type to untyped rows or recomputes the no-load and under-load voltage
 * totals. The separator and fused radio groups write straight into the shared `BatteryString`
 * model. The change-battery button runs `checkValidation`, which leads through warranty,
 * replacement and clear-views dialogs; `isDateValid` carries state between them. The constructor
 * must set `batteryString` and `reportViewModel` before `onAfterViews` runs, because that method
 * reads both.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.configuration.Field;
import alpha.xtractorxm360.android.android.report.BatteryInfo;
import alpha.xtractorxm360.android.android.report.BatteryString;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.DataTableView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Editor for a single `BatteryString`; it listens to each row view it builds, and as a data-table
 * row its record is the battery string itself.
 */
@EViewGroup(R.layout.add_battery_string)
public class AddBatteryStringView extends LinearLayout implements IBatteryStringRowListener, DataTableView.IDataTableRowView{
    /**
     * Used to build every dialog; `showBatteryReplaceDialog` casts it to `Activity`, so it must be
     * an activity context.
     */
    private final Context context;
    /**
     * Shared between the validation methods and the OK handler in `showDialog`: false at OK time
     * means the warranty warning was shown, and the replacement dialog should open next.
     */
    private boolean isDateValid = true;
    //add header row and items locator
    @ViewById
    TextView headerManufacturer;
    /**
     * Each header cell is hidden in `initializeHeaders` when its profile field is Unavailable.
     */
    @ViewById
    TextView headerId;
    @ViewById
    TextView headerDateCode;
    @ViewById
    TextView headerLoad;
    @ViewById
    TextView headerNoLoad;
    @ViewById
    TableLayout rootLayout;
    @ViewById
    TableRow headerRow;
    @ViewById
    TextView labelSeparater;
    @ViewById
    TextView textFusedLabel;
    @ViewById
    RadioButton radSeparatorYes;
    @ViewById
    RadioButton radSeparatorNo;
    @ViewById
    RadioGroup radioGroupSeparatorPresent;
    @ViewById
    RadioButton radStringFusedYes;
    @ViewById
    RadioButton radStringFusedNo;
    @ViewById
    RadioGroup radioGroupStringFused;
    @ViewById
    Button btnAddBattery;
    @ViewById
    Button btnChangeBattery;
    @ViewById
    TextView labelFused;
    @ViewById
    Button btnDeleteBattery;
    @ViewById
    LinearLayout groupFused;
    @ViewById
    LinearLayout groupSeparator;

    /**
     * Filled from the model totals in `onAfterViews`, then rewritten with two decimals by the
     * `calculate*Sum` methods.
     */
    @ViewById
    EditText textNoLoadTotal;
    @ViewById
    EditText textUnderLoadTotal;

    //add battery string object
    BatteryString batteryString;

    //add report view model object
    ReportViewModel reportViewModel;

    //add profile manager object
    @Bean
    ProfileManager profileManager;

    BadgeView badgeSeparatorPresent;
    BadgeView badgeFused;

    /**
     * `batteryString` must not be null: `onAfterViews` and `createDefaultBatteries` call methods
     * on it directly.
     */
    public AddBatteryStringView(Context context,BatteryString batteryString,ReportViewModel reportViewModel) {
        super(context);
        this.context = context;
        this.batteryString = batteryString;
        this.reportViewModel = reportViewModel;
    }

    /**
     * Parses an MMyy code and returns the whole years elapsed between it and now, counting a year
     * only once the current month reaches the code's month; an unparseable code gives 0.
     */
    public static int getDiffYears(String datecode) {
        //the date code is in MMyy format


        SimpleDateFormat format = new SimpleDateFormat("MMyy");
        Date someDate = null;
        try {
            someDate = format.parse(datecode);
            SimpleDateFormat sdf = new SimpleDateFormat("MMyyyy");
            Date date = new Date();
            // Only prints the current month and year to standard output; the result does not
            // depend on it.
            System.out.println(sdf.format(date));

            Calendar a = getCalendar(someDate);
            Calendar b = getCalendar(date);
            // Raw year difference, which the check below lowers by one when the anniversary month
            // has not come yet. Example: a code whose month is later than the current month, five
            // calendar years back, gives 5 - 1 = 4.
            int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
            // The parsed code always falls on day 1, so the day test never fires; in the same
            // month as the code, no decrement happens.
            if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                    (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
                diff--;
            }
            return diff;
        } catch (ParseException e) {
            e.printStackTrace();
            // Returning 0 means an unparseable code counts as under five years old in both
            // validation paths.
            return 0;
        }
    }

    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }



    /**
     * Builds a red asterisk on a transparent background at the top-left of the given view and
     * shows it at once.
     */
    BadgeView createBadge(View view){
        BadgeView  badge = new BadgeView(getContext(),view);
        badge.setBadgeBackgroundColor(Color.TRANSPARENT);
        badge.setText("*");
        badge.setPadding(0,0,20,0);
        badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
        badge.setTextColor(Color.RED);
        badge.show();

        return badge;
    }
    /**
     * Returns false only for a null label, or for a profile field that exists and is Unavailable.
     * A missing field counts as visible. So does any exception during lookup, such as from a null
     * current profile, which is printed instead.
     */
    boolean isVisible(String label) {
        if (label == null)
            return false;

        try {
            Field field = profileManager.getCurrentProfile().fieldsMap.get(label);

            if (field != null)
                if (field.getFieldState() != null)
                    if (field.getFieldState() == Field.FieldState.Unavailable)
                        return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * The change button is disabled only when both replacement fields are hidden; this is the same
     * case in which `showBatteryReplaceDialog` returns without showing anything.
     */
    void initializeHeaders(){
        if(!isVisible("BattType")){
            headerManufacturer.setVisibility(View.GONE);
        }
        if(!isVisible("BattDate")){
            headerDateCode.setVisibility(View.GONE);
        }
        if(!isVisible("BattID")){
            headerId.setVisibility(View.GONE);
        }
        if(!isVisible("BattVNoLoad")){
            headerNoLoad.setVisibility(View.GONE);
        }
        if(!isVisible("BattVLoad")){
            headerLoad.setVisibility(View.GONE);
        }
        if(!isVisible("BattReplacementReason")&& !isVisible("BattReplacementNote")){
            btnChangeBattery.setEnabled(false);
        }
    }
    /**
     * Headers are set up first, then rows are inserted relative to `headerRow`, then the radio
     * groups and totals are filled from the model.
     */
    @AfterViews
    void onAfterViews() {
        initializeHeaders();
        this.setPadding(2,2,0,0);

        // Taken before any rows are added; `createDefaultBatteries` inserts after this position.
        int headerIndex = rootLayout.indexOfChild(headerRow);

        // Four batteries means the optional fourth row exists, so only deletion is offered.
        // `addBatteryString` and `deleteBatteryString` swap the buttons the same way.
        if (batteryString != null)
            if (batteryString.getBatteries().size() >= 4) {
                btnAddBattery.setVisibility(View.GONE);
                btnDeleteBattery.setVisibility(View.VISIBLE);
            }

        createDefaultBatteries(headerIndex);


        //add separator button
        Field separatorPresentField = profileManager.getField("StringBattSeparator");

        // A null model value leaves both radios unchecked. Checking one here fires
        // `onCheckChanged`, which writes the same value back to the model.
        if (separatorPresentField != null && separatorPresentField.getFieldState() != Field.FieldState.Unavailable) {
                if (batteryString.isSeparatorPresent() != null)
                    if (batteryString.isSeparatorPresent())
                        radSeparatorYes.setChecked(true);
                    else
                        radSeparatorNo.setChecked(true);

                // The required marker uses INVISIBLE rather than GONE, so the layout keeps its
                // space either way.
                if(separatorPresentField.isRequired())
                    labelSeparater.setVisibility(View.VISIBLE);
                else
                    labelSeparater.setVisibility(View.INVISIBLE);

            }
            else {
                // The field is missing or Unavailable, so both radios are disabled and the group
                // is hidden.
                radSeparatorNo.setEnabled(false);
                radSeparatorNo.setClickable(false);

                radSeparatorYes.setEnabled(false);
                radSeparatorYes.setClickable(false);
                radioGroupSeparatorPresent.setVisibility(GONE);
                groupSeparator.setVisibility(INVISIBLE);

            }


        //add string fused button
        Field fusedPresentField = profileManager.getField("StringFused");
        if (fusedPresentField != null && fusedPresentField.getFieldState() != Field.FieldState.Unavailable) {
                if (batteryString.isStringFused() != null)
                    if (batteryString.isStringFused())
                        radStringFusedYes.setChecked(true);
                    else
                        radStringFusedNo.setChecked(true);

                if (fusedPresentField.isRequired())
                    labelFused.setVisibility(View.VISIBLE);
                else
                    labelFused.setVisibility(View.INVISIBLE);

            }
            else {
                radStringFusedNo.setEnabled(false);
                radStringFusedNo.setClickable(false);

                radStringFusedYes.setEnabled(false);
                radStringFusedYes.setClickable(false);
                radioGroupStringFused.setVisibility(GONE);
                groupFused.setVisibility(INVISIBLE);

            }

        //calculation of sum for no load and under load
        textUnderLoadTotal.setText(String.valueOf(batteryString.getUnderLoadTotal()));
        textNoLoadTotal.setText(String.valueOf(batteryString.getNoLoadTotal()));

    }

    //This method creates the three default batteries and adds a row for each battery
    private void createDefaultBatteries(int headerIndex) {
        if (batteryString == null || batteryString.getBatteries().size() == 0) {
            for (int index = 1; index <= 3; index += 1) {
                BatteryInfo batteryInfo = BatteryInfo.create(String.format("%s%d", batteryString.getStringName(), index), reportViewModel.getModel());
                batteryString.addBattery(batteryInfo);
            }
        }
        for (BatteryInfo batteryInfo : batteryString.getBatteries()) {
            AddBatteryStringRowView addBattRowView =  AddBatteryStringRowView_.build(getContext(), batteryInfo, true);
            addBattRowView.setOnValueUpdateListener(this);
            addBattRowView.setPadding(0,5,0,5);

            rootLayout.addView(addBattRowView, ++headerIndex);
        }


        // An asterisk icon on the change button signals that a replacement reason or note is
        // required.
        if (profileManager.isFieldRequired("BattReplacementReason") || profileManager.isFieldRequired("BattReplacementNote"))
            btnChangeBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_asterisk, 0, 0, 0);
        else
            btnChangeBattery.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }


    //dialog ui for replace battery information
    private void showBatteryReplaceDialog() {

        // Create custom dialog object
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.replace_batt_title));
        // Get the layout inflater
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        //spinner array values
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getContext(), R.array.changeBatteryReason, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        View v = inflater.inflate(R.layout.custom_dialog, null);
        final Spinner spinnerReason = (Spinner) v.findViewById(R.id.spinReplaceReason);
        spinnerReason.setAdapter(adapter);

        final EditText editText = (EditText) v.findViewById(R.id.textReplaceNotes);
        alertDialog.setView(v);

        boolean isReplaceReasonVisible = true;
        boolean isReplaceNoteVisible = true;
        if (!isVisible("BattReplacementReason")) {
            spinnerReason.setVisibility(View.GONE);
            isReplaceReasonVisible = false;
        }

        if (!isVisible("BattReplacementNote")) {
            editText.setVisibility(View.GONE);
            isReplaceNoteVisible = false;
        }

        if (!isReplaceReasonVisible && !isReplaceNoteVisible)
            return;

        //dialog text and button values
        alertDialog.setPositiveButton("Replace Old Data",null
        ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User pressed cancel button
                dialog.dismiss();

            }
        }).setNeutralButton("Clear Current Data", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the row inputs; the dialog then closes as the neutral button normally
                // does.
                clearViews();
            }

        });

        final AlertDialog dialog = alertDialog.create();

        final boolean finalIsReplaceReasonVisible = isReplaceReasonVisible;
        final boolean finalIsReplaceNoteVisible = isReplaceNoteVisible;

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setText("Replace OLd Data");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        boolean isValid = true;

                        // The required flag is read from the note field, and only the note check
                        // below uses it.
                        boolean isReasonRequired = profileManager.isFieldRequired("BattReplacementNote");

                        //check replace reason validation
                        String spinnerText = "";
                        // Position 0 counts as no choice. When the reason spinner is hidden,
                        // `spinnerText` stays empty and the reason is not checked.
                        if (finalIsReplaceReasonVisible && spinnerReason.getSelectedItemPosition() != 0) {
                            spinnerText = spinnerReason.getSelectedItem().toString();
                        } else if (spinnerReason != null && finalIsReplaceReasonVisible) {
                            // `simple_spinner_item` inflates a plain `TextView`, so the selected
                            // view can take the error directly.
                            TextView errorSpin = (TextView) spinnerReason.getSelectedView();
                            errorSpin.setError("Please select reason");
                            isValid = false;
                        }

                        //check replace note validation for required
                        if (isValid && isReasonRequired && finalIsReplaceNoteVisible && editText.getText().toString().isEmpty()) {
                            editText.setError("Please enter the reason");
                            isValid = false;

                        } //check replace note validation for other freetext
                        else if (isValid && finalIsReplaceNoteVisible && spinnerText.equals("Other") && editText.getText().toString().isEmpty()) {
                            editText.setError("Please enter the reason");
                            isValid = false;
                        }


                        if (isValid) {
                            //call store old data method
                            batteryString.saveOldBatt(spinnerText, editText.getText().toString());
                            dialog.dismiss();
                            showClearViewsDialog(context.getString(R.string.new_battery_install_title), context.getString(R.string.new_battery_install_msg));
                        }

                    }
                });

            }
        });
        dialog.show();
    }

    //validation on five years of battery string
    public boolean dateCodeValidation(){
        isDateValid = true;
        for(BatteryInfo info : batteryString.getBatteries()){
            if(info.getDateCode()!=null && !info.getDateCode().equals("") && isDateValid) {
                if (getDiffYears(info.getDateCode()) >= 5) {
                    isDateValid = false;
                    break;
                }
            }
        }
        return  isDateValid;
    }

    //validation for battery string replace
    private void checkValidation(){
        boolean isComplete = batteryString.getBatteries().size() > 0;//complete only when there is at least one battery
        isDateValid = true;
        //check for datecode and volatges input
        for(BatteryInfo info : batteryString.getBatteries())
        {
            if(info.getName() != null && info.getDateCode()!=null && info.getvNoLoad()!=null)
            {
                // An empty date code passes the null test but fails to parse, so it counts as 0
                // years.
                if (info.getDateCode()!=null && getDiffYears(info.getDateCode()) >= 5) {
                    isDateValid = false;
                }
            }else{
                isComplete = false;
                break;
            }
        }

        if(isComplete) {
            if (!isDateValid) {
                showDialog(context.getString(R.string.battery_warrenty_title),context.getString(R.string.battery_warrenty_msg));
            } else {
                showBatteryReplaceDialog();
            }
        }else{
            //if datecode and volatges field is empty; its OK only closes the dialog
            isDateValid = true;
            showDialog(context.getString(R.string.validate_datecode),context.getString(R.string.validate_datecode_voltages));
        }
    }

    //check for battery string five  years warrenty
    public void showDialog(String title, String message) {
        //dialog text and button values to show warrenty for battery
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!isDateValid){
                    showBatteryReplaceDialog();
                    isDateValid = true;
                }
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //this method shows a message and clears all views when it is confirmed
    public void showClearViewsDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearViews();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //this method is used to clear all views
    private void clearViews() {
        int headerIndex = rootLayout.indexOfChild(headerRow);
        headerIndex += 1;

        int totalTableCount = rootLayout.getChildCount();

        for (int index = headerIndex; index < (totalTableCount - headerIndex); index += 1) {
            View view = rootLayout.getChildAt(index);
            if (view instanceof AddBatteryStringRowView) {
                AddBatteryStringRowView addBattRowView = (AddBatteryStringRowView) view;
                addBattRowView.spinnerManufacturers.setSelection(0);
                addBattRowView.textDateCode.setText("");
                addBattRowView.textIdNumber.setText("");
                addBattRowView.textMeterReading.setText("");
                addBattRowView.textCorrectedReading.setText("");
                addBattRowView.textNoLoad.setText("");
                addBattRowView.textUnderLoad.setText("");
                // Both radio groups and the model flags are reset inside the loop, so they change
                // only when at least one row is visited.
                radioGroupStringFused.clearCheck();
                radioGroupSeparatorPresent.clearCheck();
                // `clearCheck` fires `onCheckChanged` with `isChecked` false, which changes
                // nothing, so the model flags are reset to null here.
                batteryString.setSeparatorPresent(null);
                batteryString.setStringFused(null);
            }
        }
    }

    /**
     * Only the newly checked button updates the model; the callback for the button being unchecked
     * is ignored.
     */
    @CheckedChange({R.id.radSeparatorYes, R.id.radSeparatorNo, R.id.radStringFusedYes, R.id.radStringFusedNo})
    void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == radSeparatorYes && isChecked) {
            batteryString.setSeparatorPresent(true);
        }
        else if (buttonView == radSeparatorNo && isChecked) {
            batteryString.setSeparatorPresent(false);
        }
        else if (buttonView == radStringFusedYes && isChecked) {
            batteryString.setStringFused(true);
        }
        else if (buttonView == radStringFusedNo && isChecked) {
            batteryString.setStringFused(false);
        }
    }


    /**
     * Blue for checked, red otherwise; the annotation makes it run on the UI thread.
     */
    @UiThread
    void setBadgeViewState(BadgeView badge, boolean isChecked) {
        int textColor = Color.BLUE;

        if (!isChecked) {
            textColor = Color.RED;
        }

        badge.setTextColor(textColor);
    }

    @Click
    void btnAddBatteryClicked() {
        // "%s4" adds the string name, so string "B" gets battery "B4".
        addBatteryString("%s4");
    }

    @Click
    void btnChangeBatteryClicked() {
        checkValidation();
    }

    @Click
    void btnDeleteBatteryClicked() {
        deleteBatteryString();
    }

    /**
     * Null readings are skipped. For example, 12.5, 12.25 and a missing value give "24.75". `%.2f`
     * follows the default locale, so the decimal separator can be a comma.
     */
    double  calculateUnderLoadSum(){
        Double sumUnderLoad = 0.0;
        for(BatteryInfo info : batteryString.getBatteries())
        {
            Float underLoad = info.getvUnderLoad();
            if(underLoad!=null){
                sumUnderLoad = sumUnderLoad + underLoad;
            }
        }
        textUnderLoadTotal.setText(String.format("%.2f",sumUnderLoad));

        return sumUnderLoad;
    }
    double  calculateNoLoadSum(){
        Double sumNoLoad = 0.0;
        for(BatteryInfo info : batteryString.getBatteries())
        {
            Float noLoad = info.getvNoLoad();
            if(noLoad!=null){
                sumNoLoad = sumNoLoad + noLoad;
            }
        }
        textNoLoadTotal.setText(String.format("%.2f",sumNoLoad));

        return sumNoLoad;
    }

    //this method removes the fourth battery view
    void deleteBatteryString() {
        rootLayout.removeViewAt(4);
        batteryString.removeBattery(3);

        btnAddBattery.setVisibility(View.VISIBLE);
        btnDeleteBattery.setVisibility(View.GONE);
    }

    /**
     * Formats the name from the string name, adds the battery to the model, and inserts its row at
     * header + 4, right after the three existing rows. The model and the table must stay in step.
     */
    void addBatteryString(String nameFormat) {
        int headerIndex = rootLayout.indexOfChild(headerRow);


        BatteryInfo batteryInfo = BatteryInfo.create(String.format(nameFormat, batteryString.getStringName()), reportViewModel.getModel());
        batteryString.addBattery(batteryInfo);

        AddBatteryStringRowView addBattRowView = AddBatteryStringRowView_.build(getContext(), batteryInfo,true);
        addBattRowView.setOnValueUpdateListener(this);
        addBattRowView.setPadding(0,5,0,5);
        rootLayout.addView(addBattRowView, headerIndex+4);

        btnAddBattery.setVisibility(View.GONE);
        btnDeleteBattery.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the given battery's type to every row whose type is null or empty; rows that already
     * have a type keep it.
     */
    void syncTypeDropDownTo(BatteryInfo batteryInfo){
        batteryInfo.getBattType();

        int headerIndex = rootLayout.indexOfChild(headerRow);
        headerIndex += 1;

        int totalTableCount = rootLayout.getChildCount();

        //copy the battery type to every row that has no type selected yet
        for (int index = headerIndex; index < (totalTableCount - headerIndex); index += 1) {
            View view = rootLayout.getChildAt(index);
            if (view instanceof AddBatteryStringRowView) {
                AddBatteryStringRowView addBattRowView = (AddBatteryStringRowView) view;
                if(addBattRowView.batteryInfo.getBattType()==null || addBattRowView.batteryInfo.getBattType().isEmpty()){
                    addBattRowView.setBatteryType(batteryInfo.getBattType());
                }
            }
        }
    }

    /**
     * A tag containing "1Type" copies the type to other rows. Tags ending in "VNoLoad" and "VLoad"
     * recompute their own totals; neither suffix matches the other.
     */
    @Override
    public void onValueUpdated(BatteryInfo batteryInfo, String tag) {
        //sync manifactuere type value for other battery types
        if(tag.contains("1Type")) {
            this.syncTypeDropDownTo(batteryInfo);
        }else
        if(tag.endsWith("VNoLoad")){
            this.calculateNoLoadSum();
        }
        else
            if(tag.endsWith("VLoad")){
                this.calculateUnderLoadSum();
            }
    }

    @Override
    public Object getRecord() {
        return batteryString;
    }

    /**
     * A string named "A", in any case, cannot be deleted.
     */
    @Override
    public boolean canDelete() {
        return !batteryString.getStringName().equalsIgnoreCase("A");
    }

    public interface BatteryDialogView {
        void onCloseDialog();
    }
}
