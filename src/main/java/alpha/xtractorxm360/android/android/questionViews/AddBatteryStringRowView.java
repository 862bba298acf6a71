/*
 * A table row that edits one battery string's readings: the manufacturer type, date code, ID,
 * meter reading, and no-load and under-load voltages. Each edit is written into a shared
 * BatteryInfo, and an optional IBatteryStringRowListener is told the key of the value that
 * changed. The current profile's fieldsMap decides each field's state. A field is hidden when its
 * entry is missing or Unavailable. Only a Required field gets a red "*" badge and a Validate
 * registered in the Form. onAfterViews must run once the view fields and profileManager are set.
 * It builds the badges and validators first, then fills the fields from batteryInfo. Badges turn
 * blue when valid and red when not, and are rechecked when focus leaves a field.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.configuration.Field;
import alpha.xtractorxm360.android.android.report.BatteryInfo;
import alpha.xtractorxm360.android.android.validators.DateCodeValidator;
import alpha.xtractorxm360.android.android.validators.RangeValidator;
import alpha.xtractorxm360.android.androidvalidator.Form;
import alpha.xtractorxm360.android.androidvalidator.NotEmptyValidator;
import alpha.xtractorxm360.android.androidvalidator.Validate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Arrays;

public class AddBatteryStringRowView extends TableRow
{
    AlphaLogger logger;
    TextView labelSpin;
    TextView labelMeter;
    TextView labelDate;
    TextView labelID;
    TextView labelNoLoad;
    TextView labelUnderLoad;
    TextView textStringName;
    Spinner spinnerManufacturers;
    EditText textDateCode;
    EditText textIdNumber;
    EditText textMeterReading;
    EditText textNoLoad;
    EditText textUnderLoad;
    EditText textCorrectedReading;
    /**
     * Each badge is null unless its field is Required, so every use goes through null checks or
     * setBadgeViewState, which ignores null.
     */
    BadgeView manufacturerBadge;
    BadgeView dateCodeBadge;
    BadgeView meterReadingBadge;
    BadgeView noLoadBadge;
    BadgeView underLoadBadge;
    BadgeView battIdBadge;
    BatteryInfo batteryInfo;
    /**
     * A Validate is created only when its field is visible and its badge exists, so it is null for
     * optional or hidden fields.
     */
    Validate noLoadValidate;
    Validate underLoadValidate;
    Validate dateCodeValidate;
    Validate meterReadingValidate;
    Validate battIdValidate;
    ProfileManager profileManager;
    /**
     * Collects every Validate created in initializeUI, so the whole row can be checked as one
     * form.
     */
    Form validator = new Form();
    boolean isRequired = true;
    IBatteryStringRowListener updateListener;

    /**
     * Only stores the arguments; no UI is built until onAfterViews runs.
     */
    public AddBatteryStringRowView(Context context, BatteryInfo batteryInfo, boolean isRequired)
    {
        super(context);
        this.batteryInfo = batteryInfo;
        this.isRequired = isRequired;
    }

    /**
     * Layout-inflation constructor; batteryInfo stays null, which initializeValues tolerates but
     * the edit handlers dereference.
     */
    public AddBatteryStringRowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Matches case-insensitively against the spinner's current items and selects the first match.
     * A null or empty type selects position 0. For example, "acme" not in the list becomes item 1
     * of a rebuilt adapter and is selected.
     */
    private void setBatteryTypeSelected(String type)
    {
        if (type != null  && !type.equalsIgnoreCase(""))
        {
            for (int i = 0; i < spinnerManufacturers.getCount(); i++)
            {
                String val = spinnerManufacturers.getItemAtPosition(i).toString();
                if (val.equalsIgnoreCase(type))
                {
                    spinnerManufacturers.setSelection(i);
                    return;
                }
            }
        }

        // Type not in the list: rebuild the adapter with the custom type inserted as the second entry
        if (type != null  && !type.isEmpty())
        {
            // The rebuild always starts from the resource array, so a custom type inserted earlier
            // is dropped. The list is copied into an ArrayList because Arrays.asList is fixed-size
            // and ArrayAdapter.insert would throw on it.
            ArrayList<String> spinnerArray = new ArrayList<String>(Arrays.asList(getContext().getResources().getStringArray(R.array.manufactures)));
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.insert(type, 1);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerManufacturers.setAdapter(spinnerArrayAdapter);
            spinnerManufacturers.setSelection(1);
        }
        else
        {
            spinnerManufacturers.setSelection(0);
        }
    }

    /**
     * Blue marks a valid value and red an invalid one. A null badge, meaning the field is not
     * Required, is left alone.
     */
    void setBadgeViewState(BadgeView badgeView, boolean isValid)
    {
        if (badgeView != null)
        {
            badgeView.setTextColor(isValid ?  Color.BLUE : Color.RED);
        }
    }

    public void setOnValueUpdateListener(IBatteryStringRowListener listener)
    {
        this.updateListener = listener;
    }

    /**
     * Handles a spinner pick. An empty item clears the type and reds the badge. "other" in any
     * case opens a dialog for a custom type. Any other item is stored directly. Every path that
     * changes batteryInfo notifies the listener. itemSelected must be non-null.
     */
    void onItemSelect(boolean fromUser, Object itemSelected)
    {
        // The key is built from the string name, e.g. a name of "A" gives "BattAType". It is
        // captured by the dialog callback below.
        String setIdentifier = String.format("Batt%sType", this.batteryInfo.getName());
        String textValue = itemSelected.toString();
        if (textValue == null  || textValue.equalsIgnoreCase(""))
        {
            batteryInfo.setBattType(null);
            setBadgeViewState(manufacturerBadge, false);
            if (updateListener != null)
                updateListener.onValueUpdated(this.batteryInfo, setIdentifier);
        }
        else
        {
            if (textValue.equalsIgnoreCase("other"))
            {
                final EditText txtUrl = new EditText(getContext());
                txtUrl.setHint(getContext().getResources().getString(R.string.OtherForDropDowns));
                String title = getContext().getResources().getString(R.string.OtherForDropDowns);

                final String OK = getContext().getResources().getString(R.string.ok);
                final String CANCEL = getContext().getResources().getString(R.string.cancel);

                new AlertDialog.Builder(getContext())
                        .setTitle(title)
                        .setMessage(null)
                        .setView(txtUrl)
                        .setPositiveButton(OK, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                String value = txtUrl.getText().toString();
                                // Typing the trigger word itself stores an empty type, and
                                // setBatteryTypeSelected("") then selects position 0. The badge is
                                // still set blue.
                                if (value.equalsIgnoreCase("other"))
                                {
                                    value = "";
                                }
                                batteryInfo.setBattType(value);
                                setBatteryTypeSelected(value);
                                setBadgeViewState(manufacturerBadge, true);
                                if (updateListener != null)
                                    updateListener.onValueUpdated(batteryInfo, setIdentifier);
                            }
                        })
                        .setNegativeButton(CANCEL, new DialogInterface.OnClickListener()
                        {
                            // Cancel changes nothing: batteryInfo keeps its old type while the
                            // spinner stays on "other".
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            }
                        }).show();
            }
            else
            {
                batteryInfo.setBattType(textValue);
                setBadgeViewState(manufacturerBadge, true);
                if (updateListener != null)
                    updateListener.onValueUpdated(batteryInfo, setIdentifier);
            }
        }
        return;
    }

    /**
     * Finds the edited field by identity, stores the text in the matching BatteryInfo setter, and
     * takes that value's key from batteryInfo. The listener is notified only when the view is one
     * of the five known fields. The hint colour is updated for any view.
     */
    void onTextChanged(TextView view, CharSequence charSequence)
    {
        String setIdentifier = null;
        if (textDateCode == view)
        {
            batteryInfo.setDateCode(charSequence);
            setIdentifier = batteryInfo.getBattDateKey();
        }
        else if (textIdNumber == view)
        {
            batteryInfo.setIdNumber(charSequence);
            setIdentifier = batteryInfo.getBattIdKey();
        }
        else if (textMeterReading == view)
        {
            batteryInfo.setMeterReading(charSequence);
            setIdentifier = batteryInfo.getBattMeterReadKey();
            // Also recomputes the temperature-corrected reading. Text that does not parse,
            // including empty text, makes the corrected value 0.
            setMhosCorrectedValue(charSequence);
        }
        else if (textNoLoad == view)
        {
            batteryInfo.setvNoLoad(charSequence);
            setIdentifier = batteryInfo.getBattVNoLoadKey();
        }
        else if (textUnderLoad == view)
        {
            batteryInfo.setvUnderLoad(charSequence);
            setIdentifier = batteryInfo.getBattUnderLoadKey();
        }
        if (charSequence != null && charSequence.length() > 0)
        {
            // A gray hint means a value is present; a red hint flags an empty field.
            view.setHintTextColor(Color.LTGRAY);
        }
        else
        {
            view.setHintTextColor(Color.RED);
        }
        if (setIdentifier != null)
        {
            if (updateListener != null)
                updateListener.onValueUpdated(batteryInfo, setIdentifier);
        }
    }

    /**
     * Runs validation only when focus is lost, and only for a field that has a badge, i.e. a
     * Required one. Other fields keep their badge colour unchanged.
     */
    void focusChangedOnSomeTextViews(View  view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            BadgeView badgeView = null;
            boolean isValid = true;
            if (textDateCode == view)
            {
                if (dateCodeBadge != null)
                {
                    isValid = dateCodeValidate.isValid();
                    badgeView = dateCodeBadge;
                }
            }
            else  if (textMeterReading == view)
            {
                if (meterReadingBadge != null)
                {
                    isValid = meterReadingValidate.isValid();
                    badgeView = meterReadingBadge;
                }
            }
            else  if (textNoLoad == view)
            {
                if (noLoadBadge != null)
                {
                    isValid = noLoadValidate.isValid();
                    badgeView = noLoadBadge;
                }
            }
            else  if (textUnderLoad == view)
            {
                if (underLoadBadge != null)
                {
                    isValid = underLoadValidate.isValid();
                    badgeView = underLoadBadge;
                }
            }
            else  if (textIdNumber == view)
            {
                if (battIdBadge != null)
                {
                    isValid = battIdValidate.isValid();
                    badgeView = battIdBadge;
                }
            }
            if (badgeView != null)
            {
                if (isValid)
                {
                    setBadgeViewState(badgeView, true);
                }
                else
                {
                    setBadgeViewState(badgeView, false);
                }
            }
        }
        return;
    }

    /**
     * A key absent from the profile counts as hidden, the same as Unavailable. The current profile
     * must be non-null.
     */
    boolean  isVisible(String fieldsKey)
    {
        Field field = profileManager.getCurrentProfile().fieldsMap.get(fieldsKey);
        if (field == null || field.getFieldState() == Field.FieldState.Unavailable)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns a red "*" badge at the view's top-left, with a transparent background and 20 pixels
     * of right padding. A field that is not Required gets null.
     */
    BadgeView createBadge(View view, String fieldsKey)
    {
        BadgeView badgeView = null;
        Field field = profileManager.getCurrentProfile().fieldsMap.get(fieldsKey);
        if (field != null && field.getFieldState() == Field.FieldState.Required)
        {
            badgeView = new BadgeView(getContext(), view);
            badgeView.setBadgeBackgroundColor(Color.TRANSPARENT);
            badgeView.setText("*");
            badgeView.setPadding(0,0, 20,0);
            badgeView.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
            badgeView.setTextColor(Color.RED);
            badgeView.show();
        }
        return badgeView;
    }

    /**
     * The order matters: initializeValues reads the Validate objects that initializeUI creates. If
     * the order were reversed, they would still be null and every filled field would be treated as
     * valid.
     */
    void onAfterViews()
    {
        initializeUI();
        initializeValues();
    }

    /**
     * Labels show only for Required fields and are otherwise made INVISIBLE, which keeps their
     * space in the row. Each hidden input uses GONE. A validator is attached only to a field that
     * is both visible and Required.
     */
    void initializeUI()
    {
        showBadge(labelSpin, "BattType");
        showBadge(labelMeter, "BattMhos");
        showBadge(labelDate, "BattDate");
        showBadge(labelID, "BattID");
        showBadge(labelNoLoad, "BattVNoLoad");
        showBadge(labelUnderLoad, "BattVLoad");
        manufacturerBadge = createBadge(labelSpin, "BattType");
        meterReadingBadge = createBadge(labelMeter, "BattMhos");
        dateCodeBadge = createBadge(labelDate, "BattDate");
        battIdBadge = createBadge(labelID, "BattID");
        noLoadBadge = createBadge(labelNoLoad, "BattVNoLoad");
        underLoadBadge = createBadge(labelUnderLoad, "BattVLoad");

        if (!isVisible("BattType"))
        {
            spinnerManufacturers.setVisibility(View.GONE);
        }
        if (!isVisible("BattDate"))
        {
            textDateCode.setVisibility(View.GONE);
        }
        else if (dateCodeBadge != null)
        {
            dateCodeValidate = new Validate(textDateCode);
            dateCodeValidate.addValidator(new DateCodeValidator(getContext()));
            validator.addValidates(dateCodeValidate);
        }

        if (!isVisible("BattMhos"))
        {
            textMeterReading.setVisibility(View.GONE);
        }
        else if (meterReadingBadge != null)
        {
            meterReadingValidate = new Validate(textMeterReading);
            // Conductance is range-checked between 0 and 2550. The message reads "<tooltip> 0 and
            // 2550 <mhos unit>".
            meterReadingValidate.addValidator(new RangeValidator(getContext(), 0, 2550
                    , String.format("%s 0 and 2550 %s"
                    , getContext().getString(R.string.ToolTipBattConductance)
                    , getContext().getString(R.string.mhos))));
            validator.addValidates(meterReadingValidate);
        }

        if (!isVisible("BattVNoLoad"))
        {
            textNoLoad.setVisibility(View.GONE);
        }
        else if (noLoadBadge != null)
        {
            noLoadValidate = new Validate(textNoLoad);
            // The no-load voltage is range-checked between 0 and 18, and the under-load field
            // below uses the same bounds and message.
            noLoadValidate.addValidator(new RangeValidator(getContext(), 0, 18
                    , String.format("%s 0 and 18 %s"
                    , getContext().getString(R.string.ToolTipBattVoltage)
                    , getContext().getString(R.string.volts))));
            validator.addValidates(noLoadValidate);
        }

        if (!isVisible("BattVLoad"))
        {
            textUnderLoad.setVisibility(View.GONE);
        }
        else  if (underLoadBadge != null)
        {
            underLoadValidate = new Validate(textUnderLoad);
            underLoadValidate.addValidator(new RangeValidator(getContext(), 0, 18,
                    String.format("%s 0 and 18 %s"
                            , getContext().getString(R.string.ToolTipBattVoltage)
                            , getContext().getString(R.string.volts))));
            validator.addValidates(underLoadValidate);
        }

        if (!isVisible("BattID"))
        {
            textIdNumber.setVisibility(View.GONE);
        }
        else  if (battIdBadge != null)
        {
            battIdValidate = new Validate(textIdNumber);
            // The ID has no format rule; it only has to be non-empty.
            battIdValidate.addValidator(new NotEmptyValidator(getContext()));
            validator.addValidates(battIdValidate);
        }
    }

    /**
     * Installs a fresh manufacturer adapter before applying batteryInfo, because
     * setBatteryTypeSelected may replace it with one holding a custom type. Each stored value is
     * copied into its field, and its badge is coloured by its validator; a missing validator
     * counts as valid.
     */
    void initializeValues()
    {
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.manufactures, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerManufacturers.setAdapter(spinnerArrayAdapter);

        if (this.batteryInfo != null)
        {
            textStringName.setText(this.batteryInfo.getName());
            if (this.batteryInfo.getReportBattType() != null)
            {
                setBatteryTypeSelected(this.batteryInfo.getReportBattType());
                setBadgeViewState(manufacturerBadge, true);
            }
            if (this.batteryInfo.getDateCode() != null)
            {
                textDateCode.setText(this.batteryInfo.getDateCode());
                setBadgeViewState(dateCodeBadge, dateCodeValidate == null || dateCodeValidate.isValid());
            }
            if (this.batteryInfo.getIdNumber() != null)
            {
                textIdNumber.setText(this.batteryInfo.getIdNumber());
                setBadgeViewState(battIdBadge, battIdValidate == null || battIdValidate.isValid());
            }
            if (this.batteryInfo.getMeterReading() != null)
            {
                textMeterReading.setText(this.batteryInfo.getMeterReading().toString());
                setBadgeViewState(meterReadingBadge, meterReadingValidate == null || meterReadingValidate.isValid());
            }
            if (this.batteryInfo.getCorrectedMeterReading() != null)
            {
                textCorrectedReading.setText(this.batteryInfo.getCorrectedMeterReading().toString());
            }
            if (this.batteryInfo.getvNoLoad() != null)
            {
                textNoLoad.setText(this.batteryInfo.getvNoLoad().toString());
                // An extracted no-load value keeps the badge colour from createBadge, which is
                // red, because it is not revalidated here.
                if (!this.batteryInfo.isExtracted())
                {
                    setBadgeViewState(noLoadBadge, noLoadValidate == null || noLoadValidate.isValid());
                }
            }
            else
            {
                // A missing no-load value explicitly reds the badge. A missing under-load value
                // simply leaves its badge as created.
                setBadgeViewState(noLoadBadge, false);
            }
            if (this.batteryInfo.getvUnderLoad() != null)
            {
                textUnderLoad.setText(this.batteryInfo.getvUnderLoad().toString());
                if (!this.batteryInfo.isUnderLoadExtracted())
                {
                    setBadgeViewState(underLoadBadge, (underLoadValidate == null || underLoadValidate.isValid()));
                }
                else
                {
                    // An extracted under-load value is locked against editing, while an extracted
                    // no-load value stays editable.
                    textUnderLoad.setEnabled(false);
                }
            }
        }
    }

    /**
     * Controls only the label's visibility, not the badge; the "*" itself comes from createBadge.
     */
    private void showBadge(View view, String fieldsKey)
    {
        Field field = profileManager.getCurrentProfile().fieldsMap.get(fieldsKey);
        if (field != null && field.getFieldState() == Field.FieldState.Required)
        {
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores and selects the type without notifying the listener or recolouring the badge.
     */
    public void setBatteryType(String battType)
    {
        this.batteryInfo.setBattType(battType);
        setBatteryTypeSelected(battType);
    }

    /**
     * A null or unparseable value makes the parse throw, the catch leaves 0, and the corrected
     * reading becomes 0.
     */
    public void setMhosCorrectedValue(CharSequence value)
    {
        double doubleValue = 0;
        try {
            doubleValue = Double.parseDouble(value.toString());
        }
        catch (Exception ex)
        {
        }
        setMhosCorrectedValue(doubleValue);
    }

    // Temperature-corrects the conductance reading to 25 C (0.7% per degree)
    public void setMhosCorrectedValue(double meterReading)
    {
        // The correction raises readings taken below 25 C. For example, 800 at 15 C gives -10
        // degrees, so -0.07, a factor of 1.07 and a result of 856.
        double temperature = this.batteryInfo.getTemperature();
        double degreesAwayFrom25 = temperature - 25;
        double percentAwayFrom25C = degreesAwayFrom25 * .007;
        double multipileBy = 1 - percentAwayFrom25C;
        double mhosAt25C = meterReading * multipileBy;
        // Rounded: in floating point 1000 * 0.93 is 929.99..., which a plain cast would make 929.
        int roundedOff = (int)Math.round(mhosAt25C);
        // The rounded value is stored in batteryInfo as well as shown, so the display and the
        // saved data always match.
        batteryInfo.setCorrectedMeterReading(roundedOff);

        textCorrectedReading.setText(Integer.toString(roundedOff));
    }
}
