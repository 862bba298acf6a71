/*
 * Shows one alarm as a table row: an alarm-type spinner, a severity icon and label, an action
 * spinner and yes/no "cleared on site" buttons. Setup code pushes the alarm's stored values into
 * the widgets. Selection and check handlers write the user's choices back into the same
 * `AlarmDetails`. Severity is derived from the alarm type's spinner position through a fixed
 * lookup table. Whether the cleared-on-site buttons can be used depends on the profile manager.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.report.Alarm;
import alpha.xtractorxm360.android.android.report.AlarmDetails;
import alpha.xtractorxm360.android.android.views.DataTableView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

class AlarmQuestionRowView extends TableRow implements DataTableView.IDataTableRowView
{
    /**
     * The record this row edits. Reads and writes both go straight to it, and `getRecord` hands
     * back the same object.
     */
    AlarmDetails alarm;

    Spinner spinnerAlarmType;

    ImageView imageAlarmSeverity;

    TextView texAlarmSeverity;

    Spinner spinnerAlarmAction;

    RadioButton radioAlarmClearedOnSiteYes;

    RadioButton radioAlarmClearedOnSiteNo;

    // Severity per alarm type spinner position; position 0 has no severity
    private static List<Alarm.Severity> m_alarmSeverities = Arrays.asList(null,
            Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major,
            Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major,
            Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major,
            Alarm.Severity.Major, Alarm.Severity.Major,

            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,

            Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major,
            Alarm.Severity.Major,

            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,

            Alarm.Severity.Major
    );

    /**
     * Left unset here. It must be assigned before `onAfterViews` runs, which calls
     * `isFieldVisible` on it.
     */
    ProfileManager profileManager;

    public AlarmQuestionRowView(Context context, AlarmDetails alarmDetails) {
        super(context);
        alarm = alarmDetails;
    }

    /**
     * Layout-attribute constructor. It leaves `alarm` null, so `onAfterViews`, `canDelete` and the
     * handlers would fail until an alarm is supplied.
     */
    public AlarmQuestionRowView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public Object getRecord() { return alarm; }

    @Override
    public boolean canDelete() { return alarm.isDeletable(); };

    void selectSpinner(Spinner spinner, String value, boolean add) {
        // A non-empty value is matched against the spinner items ignoring case, and the first
        // match is selected. A null or empty value skips straight to position 0.
        if (value != null && !value.equalsIgnoreCase("")){
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)) {
                    spinner.setSelection(i);
                    return;
                }
            }
            // When no item matches and `add` is true, the whole adapter is replaced by a one-item
            // list holding just the value. The later `setSelection(0)` then shows that value.
            if (add)
                spinner.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, new String[]{value}));
        }
        // Fallback for no match or no value. For example, if "Fan" matches nothing and `add` is
        // false, the existing first item is shown instead; the alarm's stored value itself is not
        // changed here.
        spinner.setSelection(0);
    }


    void onAfterViews() {
        // The type spinner may take on the stored type even if it is not in the list. The action
        // spinner never does.
        selectSpinner(spinnerAlarmType, alarm.getAlarmType(), true);
        // Alarms that cannot be deleted keep a fixed type, because their spinner is disabled.
        spinnerAlarmType.setEnabled(alarm.isDeletable());

        selectSpinner(spinnerAlarmAction, alarm.getTechNotesActionsTaken(), false);

        setSeverityIcon();

        // When the field is visible, a null cleared-on-site value leaves both buttons unchecked.
        // Otherwise the button matching the stored flag is checked.
        if (profileManager.isFieldVisible("AlarmCleared")){
            if (alarm.isClearedOnSite() != null) {
                if (alarm.isClearedOnSite())
                    radioAlarmClearedOnSiteYes.setChecked(true);
                else
                    radioAlarmClearedOnSiteNo.setChecked(true);
            }
        }
        else
        {
            // When the field is hidden, both buttons are disabled and made non-clickable, so the
            // stored value cannot be changed from this row.
            radioAlarmClearedOnSiteNo.setEnabled(false);
            radioAlarmClearedOnSiteNo.setClickable(false);

            radioAlarmClearedOnSiteYes.setEnabled(false);
            radioAlarmClearedOnSiteYes.setClickable(false);
        }
    }

    protected void setSeverityIcon()
    {
        String severity = alarm.getSeverity();
        if (severity != null){
            // Builds a drawable name from the severity in lower case. For example, "Major" gives
            // "alarm_major", which is then looked up in this app's package.
            String imageName = String.format("alarm_%s",  severity.toLowerCase());
            int resID = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
            // `getIdentifier` returns 0 when no such drawable exists. In that case the icon is
            // left as it was, but the label is still set.
            if (resID != 0)
                imageAlarmSeverity.setImageResource(resID);
            texAlarmSeverity.setText(alarm.getSeverity().toUpperCase());
        }
    }

    public void alarmTypeItemSelected(boolean selected, int position){
        // Ignored when nothing is selected, which comes with position -1, and for alarms that
        // cannot be deleted.
        if (selected && alarm.isDeletable()) {
            String item = spinnerAlarmType.getItemAtPosition(position).toString();
            alarm.setAlarmType(item);
            // Position 0 clears the severity. Any other position indexes the table: for example,
            // positions 1–14 give Major, 15–26 Minor, 27–31 Major, 32–51 Minor and 52 Major.
            if (position != 0)
                alarm.setSeverity(m_alarmSeverities.get(position).toString());
            else alarm.setSeverity(null);
            setSeverityIcon();
        }
    }

    public void alarmActionItemSelected(boolean selected, String item){
        alarm.setTechNotesActionsTaken(item);
    }

    void checkedChangedOnSomeCheckBoxs(CompoundButton checkBox, boolean isChecked) {
        // Only a button becoming checked writes the flag. Uncheck events are ignored, so the
        // stored value follows whichever button was checked last.
        if (checkBox == radioAlarmClearedOnSiteNo && isChecked)
            alarm.setClearedOnSite(false);
        else if (checkBox == radioAlarmClearedOnSiteYes && isChecked)
            alarm.setClearedOnSite(true);
    }

}
