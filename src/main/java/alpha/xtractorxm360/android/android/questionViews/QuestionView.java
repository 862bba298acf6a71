/*
 * Renders one report question as an Android input widget and keeps the report model in step with
 * what the user enters. onInitializeQuestion reads the question's input type and hands off to one
 * init method: single-line text, multi-line text, drop-down, radio choice or button. The four
 * input init methods detach their widget's listener while they fill it from the current answer,
 * build a fresh Validate, and reattach the listener at the end. Edits then flow back through
 * raiseValueChanged from the focus, selection and checked-change listeners. A local broadcast
 * receiver, registered after injection and unregistered on detach, shows or hides a verify marker
 * for this question, and onValueChanged keeps the Fahrenheit and Celsius battery temperature
 * questions converted into each other.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.Utilities;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.report.Option;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.ValueDefinition;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;
import alpha.xtractorxm360.android.androidvalidator.EmailValidator;
import alpha.xtractorxm360.android.androidvalidator.NotEmptyValidator;
import alpha.xtractorxm360.android.androidvalidator.PhoneValidator;
import alpha.xtractorxm360.android.androidvalidator.RegExpValidator;
import alpha.xtractorxm360.android.androidvalidator.Validate;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public class QuestionView extends QuestionViewBase {
    /**
     * Widgets for every input kind live on each question view; onInitializeQuestion picks the one
     * matching the question's input type, and the others keep whatever visibility they already
     * had.
     */
    protected TextView      label;
    protected TextView      labelRequired;
    protected Spinner       valueSpinner;
    protected Button        valueButton;

    protected EditText      valueText;
    protected EditText      valueMultiText;
    protected RadioGroup    valueChoice;

    /**
     * Shown or hidden only by mMessageReceiver, according to the isError extra of a matching
     * broadcast.
     */
    protected ImageView     imageNeedsVerify;

    protected FrameLayout   valueCustom;
    protected LocationManager locationManager;
    /**
     * afterTextChanged runs after each edit, not only when typing stops, so wherever this watcher
     * is attached the full current text is passed on every keystroke.
     */
    TextWatcher valueTextWatcher = new TextWatcher() { //on finish typing, raise value change
        public void afterTextChanged(Editable s) { raiseValueChanged(s.toString());  }

        public void beforeTextChanged(CharSequence s, int start,int count, int after){}

        public void onTextChanged(CharSequence s, int start, int before, int count){}
    };
    /**
     * Commits the multi-line text when focus leaves and marks the view as holding unsaved data
     * when focus arrives; unlike the single-line listener, it runs no validation first.
     */
    View.OnFocusChangeListener valueMultiTextChangeListener = new View.OnFocusChangeListener() {
        @Override
        //called when multi-text field has focus changed
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus)
            {   //field lost focus
                // The pending entry is dropped before the value is reported, because the text is
                // being committed at this point.
                clearUnsavedModelData();
                if (v instanceof EditText) {
                    String editValue = ((EditText) v).getText().toString();
                    raiseValueChanged(editValue);
                }
            }
            else {
                //field gained focus
                setUnsavedModelData(v);
            }
        }
    };
    /**
     * Same focus handling as the multi-line listener, plus a validation pass before the value is
     * raised.
     */
    View.OnFocusChangeListener valueTextChangeListener = new View.OnFocusChangeListener() {
        @Override
        //called when the text field has focus changed
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus)
            {   //field lost focus
                clearUnsavedModelData();
                // Falls back to the view's string form when the view is not an EditText.
                String val = v.toString();
                if (v instanceof EditText) {
                    val = ((EditText) v).getText().toString();
                }

                // The value is raised whether or not isValid returns true.
                validateField.isValid();
                raiseValueChanged(val);
            }
            else {
                //field gained focus
                setUnsavedModelData(v);
            }
        }
    };
    /**
     * Returning false leaves every key event to the default handling.
     */
    View.OnKeyListener valueKeyListener = new android.view.View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            return false;
        }
    };
    /**
     * Reports the tag of the checked button, not its text: the tag is the raw definition or option
     * value, or "YES"/"NO", while the text is the upper-cased label.
     */
    RadioGroup.OnCheckedChangeListener valueChoiceListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group == null) {
                return;
            }
            View radioButton = group.findViewById(checkedId);
            // When the selection is cleared, checkedId is View.NO_ID, the lookup finds nothing and
            // no value is raised.
            if (radioButton != null) {
                Object value = radioButton.getTag();
                raiseValueChanged(value);
            }
        }
    };
    /**
     * Listens for the SITE_ID_STATUS broadcasts registered in onAfterInject and reacts only to
     * those whose questionId extra matches this question, ignoring case.
     */
    private transient BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("questionId").equalsIgnoreCase(question.getQuestionId())) {
                if (getQuestionVisibility() == View.VISIBLE) { //if it's on current tab

                    // A broadcast without an isError extra counts as no error and hides the
                    // marker.
                    boolean isError = intent.getBooleanExtra("isError", false);
                    imageNeedsVerify.setVisibility(isError ? View.VISIBLE : View.GONE);

                }
            }
        }
    };
    /**
     * Passes the string form of the selected adapter item, which is an Option when the adapter
     * from initOptionsInput is set, including the leading new Option() at position 0.
     */
    private AdapterView.OnItemSelectedListener valueSpinnerListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            raiseValueChanged(parent.getItemAtPosition(pos).toString());
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };

    public QuestionView(Question question, QuestionGroupView groupView, ReportViewModel viewHelper, Context context, ReportValidator reportValidator) {
        super(question, groupView, viewHelper, context, reportValidator);
    }

    @Override
    protected void onAfterInject() {
        super.onAfterInject();
        // Paired with the unregister in onDetachedFromWindow, so the receiver lives from injection
        // until the view leaves the window.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.SITE_ID_STATUS));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering needs a context to reach the LocalBroadcastManager instance; without one
        // the step is skipped.
        if (getContext()!= null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Clears the whole collection held by the view model, not only this view's entry.
     */
    private void clearUnsavedModelData() {
        reportViewModel.unsavedModelData.clear();
    }
    /**
     * Each focus gain assigns a newly generated id, replacing the one set in onInitializeQuestion,
     * before the view and this question view are handed to the view model.
     */
    private void setUnsavedModelData(View view) {
        view.setId(View.generateViewId());
        reportViewModel.setUnsavedModelData(view, this);
    }

    /**
     * Maps a numeric answer to the value of the first value definition whose range holds it
     * strictly, with both ends excluded; any other answer is returned as is. For a range of 10 to
     * 20, an answer of 15 yields the definition's value, while 10 or 20 stay raw.
     */
    Object getUIValue(Answer answer) {
        Object value = answer.getValue();
        if ((question.getValuesDefinitions() != null)
                && (question.getValuesDefinitions().size() > 0)) {
            for (ValueDefinition valueDef : question.getValuesDefinitions()) {
                if (valueDef.getRange() != null ) {
                    // A null or non-numeric answer or range bound throws inside the try; the error
                    // is logged and the next definition is tried.
                    try {
                        if (Float.parseFloat(answer.getValue().toString()) > Float.parseFloat(valueDef.getRange().getLo().toString())
                                && Float.parseFloat(answer.getValue().toString()) < Float.parseFloat(valueDef.getRange().getHi().toString())) {

                            value = valueDef.getValue();
                            break;
                        }
                    }
                    catch(Exception e) {
                        logger.e("getUIValue Exception: " + e.getMessage(), e);
                    }
                }
            }
        }
        return value;
    }

    protected void initEditText(){ //populate value: valueText
        // A new Validate on every call means validators added by an earlier initialisation are not
        // carried over.
        validateField = new Validate(valueText);
        // The focus listener is detached while the field is configured and filled, and reattached
        // at the end of this method.
        valueText.setOnFocusChangeListener(null);

        String dataType = question.getDataType();
        // The default is plain text with the email-address variation; the branches below replace
        // it or OR flags onto it.
        Integer inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        String hint = null;
        // These types get a bare number keypad with no decimal point and no minus sign.
        if (dataType.equalsIgnoreCase("int")
                || dataType.equalsIgnoreCase("shortmonthdate")
                || dataType.equalsIgnoreCase("zip")
                || dataType.equalsIgnoreCase("datecode")) {

            inputType = InputType.TYPE_CLASS_NUMBER;
        }
        else if (dataType.equalsIgnoreCase("name")) {
            // Variations share one bit field: email is 0x20 and person name is 0x60, so the OR
            // leaves 0x60, the person-name variation.
            inputType = inputType | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;

        }
        else if (dataType.equalsIgnoreCase("decimal")
                || dataType.equalsIgnoreCase("tempf")
                || dataType.equalsIgnoreCase("tempc") ) {
            // Decimal and temperature values need a decimal point and may be negative, so both
            // number flags are added.
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;

        }
        else if (dataType.equalsIgnoreCase("phone")) {
            inputType = InputType.TYPE_CLASS_PHONE;
            validateField.addValidator(new PhoneValidator(getContext()));


        }
        else if (dataType.equalsIgnoreCase("email")) {
            // The default already carries this flag, so inputType stays the same; only the
            // EmailValidator is new.
            inputType = inputType | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            validateField.addValidator(new EmailValidator(getContext()));


        }
        else if (dataType.equalsIgnoreCase("macaddress")) {
            // MAC addresses get only a hint, with the default keyboard and no input filter.
            hint = "##:##:##:##:##:##";
        }
        else if (dataType.equalsIgnoreCase("ipaddress")) {
            inputType = InputType.TYPE_CLASS_PHONE;

            hint = "###.###.###.###";

            InputFilter[] filters = new InputFilter[1];
            // In an InputFilter, returning "" drops the typed text and returning null accepts it
            // unchanged.
            filters[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    if (source.equals(".")) {
                        String prevInput = valueText.getText().toString();
                        // Looks at the character just before the insertion point: typing "." with
                        // the cursor after "192." finds a dot at dstart - 1 and is dropped.
                        if (prevInput.length() > 1 && dstart > 0 && prevInput.charAt(dstart - 1) == '.') {
                            //consecutive dots not allowed
                            return "";
                        }
                        if (prevInput.split("\\.").length > 3){
                            //more than three dots not allowed
                            return "";
                        }

                    }
                    else if (source.length() == 1 && !Character.isDigit(source.charAt(0))) {
                        return "";
                    }
                    return null;
                }
            };
            // setFilters replaces any filters set on the field before.
            valueText.setFilters(filters);
        }
        if (dataType.equalsIgnoreCase("string")){
            // Applied after the type chain, so string fields keep the default input type while
            // being upper-cased and limited to 50 characters.
            valueText.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(50)});
        }


        Answer answer = getAnswer();
        if (answer != null){
            // Shows the mapped value from getUIValue, so a ranged question displays its definition
            // value instead of the raw number.
            Object value = getUIValue(answer);
            if (value != null) {
                valueText.setText(value.toString());
            }
        }


        // The field is locked when the question is read-only or its answer was extracted and holds
        // a value.
        if (question.getIsReadonly()||(answer!= null&&answer.getValue() != null&&answer.getValue() != ""&&answer.getIsExtracted())){
            // ReportDate and ReportTime are disabled outright and get no long-press unlock.
            if (question.getQuestionId().equalsIgnoreCase("ReportDate")||question.getQuestionId().equalsIgnoreCase("ReportTime")){
                valueText.setEnabled(false);
            }
            else {
                // Other locked fields are greyed and made unfocusable, and a long press unlocks
                // them.
                valueText.setFocusable(false);

                valueText.setTextColor(Color.rgb(166,166,166));
                valueText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // answer is the one captured when this method ran; unlocking restores
                        // touch focus and black text and clears the extracted flag.
                        if (question.isReadonly()||answer.getIsExtracted()){
                            valueText.setFocusableInTouchMode(true);
                            valueText.setTextColor(Color.BLACK);
                            setIsExtracted(false);
                        }
                        return true;
                    }
                });


            }
        }
        // The Required hint is set first, so the MAC or IP hint below overrides it: a required
        // ipaddress field shows "###.###.###.###".
        if (question.isRequired()) {
            valueText.setHint(R.string.Required);
            validateField.addValidator(new NotEmptyValidator(getContext()));
        }
        if (hint != null) {
            valueText.setHint(hint);
        }

        // A question's validation expression adds a regular-expression check on top of any type
        // and required validators.
        if (question.getValidationExpression() != null && question.getValidationExpression() != "")
        {
            RegExpValidator expValidator = new RegExpValidator(getContext());
            expValidator.setPattern(question.getValidationExpression());
            validateField.addValidator(expValidator);
        }
        if (inputType != null) {
            valueText.setInputType(inputType);
        }
        int intType = valueText.getInputType();
        // Visibility and the focus listener are set last, once the field holds its value and
        // validators.
        valueText.setVisibility(getQuestionVisibility());
        valueText.setOnFocusChangeListener(valueTextChangeListener);


    }  //init valueText EditText
    protected void initMultiText () {//populate value:
        valueMultiText.setOnFocusChangeListener(null);

        // The Validate is created after the listener is detached, so the old listener cannot
        // validate against it while the field is being set up.
        validateField = new Validate(valueMultiText);

        if (options != null && options.size() > 0) {
            for (Option option : options) {
                if (option.getName().equalsIgnoreCase("lines")) {
                    // setHeight takes pixels, so the "lines" option value is used as a pixel
                    // height, not a line count; a value that is not an integer makes parseInt
                    // throw.
                    valueMultiText.setHeight(Integer.parseInt(option.getValue().toString()));
                }
            }
        }
        valueMultiText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        valueMultiText.setHorizontallyScrolling(false);
        // Multi-line input is capped at 200 characters and upper-cased as typed.
        valueMultiText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200) , new InputFilter.AllCaps()});
        Answer answer = getAnswer();
        if (answer != null)
            valueMultiText.setText(answer.toString());
        if (question.isRequired()){
            // The Required hint is set only when no hint is already present, so a hint given in
            // the layout is kept.
            if (valueMultiText.getHint() == null)
                valueMultiText.setHint(R.string.Required);
            validateField.addValidator(new NotEmptyValidator(getContext()));
        }
        valueMultiText.setVisibility(getQuestionVisibility());
        valueMultiText.setOnFocusChangeListener(valueMultiTextChangeListener);

    } //init valueMultiText EditText
    protected void initOptionsInput() { //populate value: valueSpinner
        valueSpinner.setOnItemSelectedListener(null);
        validateField = new Validate(valueText);

        Answer answer = getAnswer();

        // Both widgets start hidden; each path below sets the visibility of the widget it uses.
        valueText.setVisibility(View.GONE);
        valueSpinner.setVisibility(View.GONE);

        // An extracted answer, except for PSMakeModel, is shown as text through initEditText,
        // which sets its own Validate, listener and visibility instead of the spinner's.
        if (answer != null && answer.getIsExtracted() && !question.getQuestionId().equalsIgnoreCase("PSMakeModel")){
            initEditText();
            return;
        }
        if (options != null && options.size() > 0) {
            // A leading new Option() is added only when the first option has a non-null value;
            // options is changed in place, so the insert persists across later calls.
            if (options.get(0).getValue() != null)
                options.add(0, new Option());
            // The adapter is built on the same options list, so options added to it later also
            // show in the spinner.
            ArrayAdapter<Option> spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, options);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            valueSpinner.setAdapter(spinnerAdapter);
        }
        if (answer != null) {
            boolean foundValueSelected = false;
            String answerString = answer.toString();
            // An answer of "other" opens a dialog for a free-text value instead of selecting an
            // entry, and the spinner selection is not set on this path.
            if ((answerString != null) && answerString.equalsIgnoreCase("other"))
            {
                //make a dialog to fill in a given answer
                final EditText txtUrl = new EditText(getContext());
                txtUrl.setHint(getContext().getResources().getString(R.string.OtherForDropDowns));
                final String currentQuestionId = question.getQuestionId();
                String title = getContext().getResources().getString(R.string.OtherForDropDowns);
                String positiveButton = getContext().getResources().getString(R.string.ok);
                String negativeButton = getContext().getResources().getString(R.string.cancel);
                new AlertDialog.Builder(getContext())
                        .setTitle(title)
                        .setMessage(null)
                        .setView(txtUrl)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String strValue = txtUrl.getText().toString();
                                // Typing "other" again is saved as an empty string; Cancel leaves
                                // the answer as it was.
                                if (strValue.equalsIgnoreCase("other"))//You can't enter "other"
                                    strValue = "";
                                if (strValue != null)
                                    reportViewModel.setAnswer(currentQuestionId, strValue, false);

                            }
                        })
                        .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
            else {
                for (int i = 0; i < options.size(); i++) {
                    Option option = options.get(i);
                    // Matches each option's value string against the answer's string form,
                    // ignoring case, and selects the first hit.
                    if (option != null && answer != null && option.getValue() != null && answer.getValue() != null && option.getValue().toString().equalsIgnoreCase(answer.toString())) {
                        foundValueSelected = true;
                        valueSpinner.setSelection(i);
                        break;
                    }
                }
                // An answer with no matching option is added at index 1, under the leading entry,
                // and selected: with options [empty, A, B] and answer C, the list becomes [empty,
                // C, A, B] and position 1 is shown.
                if (!foundValueSelected) {
                    if (answer != null && answer.getValue() != null) {
                        Option option = new Option(answer.toString(), answer);
                        options.add(1, option);
                        valueSpinner.setSelection(1);
                    }
                }
            }
        }

        valueSpinner.setVisibility(getQuestionVisibility());
        // Attached only after the selection is set above.
        valueSpinner.setOnItemSelectedListener(valueSpinnerListener);
    }   //init valueSpinner drop-down box
    protected void initChoice() {           //populate value: valueChoice
        // Detaching first means the setChecked calls below do not reach valueChoiceListener; it is
        // reattached at the end of this method.
        valueChoice.setOnCheckedChangeListener(null);
        valueChoice.removeAllViews();

        // No validator is added to this Validate in this method.
        validateField = new Validate(valueText);


        Answer answer = getAnswer();
        // The answer held by the view model is compared with the current one below to decide
        // whether the matched definition's value is raised.
        Answer previousAnswer = reportViewModel.getAnswer(question.getQuestionId());
        if ((question.getValuesDefinitions() != null) && (question.getValuesDefinitions().size() > 0)) {
            for (ValueDefinition valueDef : question.getValuesDefinitions()) {
                final RadioButton radioButton = new RadioButton(getContext());
                // Labels are upper-cased; for int questions, numeric text loses its decimals, so
                // "3.0" shows as "3", while text that fails to parse is kept.
                String strVal = valueDef.getValue().toString().toUpperCase();
                if (question.getDataType().equals("int")){
                    try {
                        float fVal = Float.parseFloat(strVal);
                        strVal = String.format("%.0f", fVal);
                    }
                    catch (Exception e) {
                        //don't process strVal if an exception is encountered
                    }
                }
                radioButton.setText(strVal);
                // The tag keeps the raw definition value, which valueChoiceListener reports when
                // this button is checked.
                radioButton.setTag(valueDef.getValue());
                valueChoice.addView(radioButton);


                if (answer != null && answer.getValue() != null){
                    boolean isCorrectRadioButton = false;


                    // A definition matches on an equal value, on membership in its values list, or
                    // on a range that includes both ends: for a range of 10 to 20, an answer of 20
                    // matches here, though getUIValue would leave 20 unmapped.
                    if (answer.getValue().equals(valueDef.getValue())){
                        isCorrectRadioButton = true;
                    }
                    else if (valueDef.getValues() != null && valueDef.getValues().size() > 0
                            && valueDef.getValues().indexOf(answer.getValue()) >= 0){
                        isCorrectRadioButton = true;
                    }
                    else if (valueDef.getRange() != null) {
                        try {
                            if (Float.parseFloat(answer.getValue().toString()) >= Float.parseFloat(valueDef.getRange().getLo().toString())
                                    && Float.parseFloat(answer.getValue().toString()) <= Float.parseFloat(valueDef.getRange().getHi().toString())) {
                                isCorrectRadioButton = true;
                            }

                        }
                        catch (Exception e){
                            logger.d("Failed to parse float in processing choice ranges: " + e.getMessage());
                        }
                    }
                    if (isCorrectRadioButton){
                        // Each definition is checked on its own, so when several match, the group
                        // keeps the last one checked.
                        radioButton.setChecked(true);

                        // Raised when there is no stored answer or its value is not the same
                        // object as the current one, so a ranged answer such as 15 is reported as
                        // the matched definition's value, keeping the extracted flag.
                        if (previousAnswer == null || previousAnswer.getValue() != answer.getValue()) {

                            // update the model with the matched value definition
                            raiseValueChanged(new Answer(question.getQuestionId(), valueDef.getValue(), answer.getIsExtracted()), true);
                        }
                    }
                }
            }
        }
        else if (options != null && options.size() > 0) {
            for (Option option : options) {
                final RadioButton radioButton = new RadioButton(getContext());
                radioButton.setText(option.getName().toUpperCase());
                radioButton.setTag(option.getValue());
                valueChoice.addView(radioButton);

                if (answer != null && answer.toString() != null) {
                    // Example: with option values "RED" and "BLUE", the answer "RED LIGHT" checks
                    // RED by containment; a later option "RED LIGHT" would still be checked by the
                    // case-insensitive equality test.
                    if (answer.getValue().equals(option.getValue())) {
                        radioButton.setChecked(true);
                    }
                    // A part match counts only while no button is checked, so an exact match wins.
                    else if (answer.toString().equalsIgnoreCase(option.getValue().toString()) || (valueChoice.getCheckedRadioButtonId() == View.NO_ID && answer.toString().contains(option.getValue().toString()))) {
                        radioButton.setChecked(true);
                    }
                }

            }
        }
        else {
            // Without definitions or options, the question becomes YES/NO: YES, 1 or True checks
            // YES, while NO, 0 or False checks NO, matched without regard to case. Any other
            // answer leaves both unchecked, and the tags report "YES" or "NO" whatever form the
            // answer took.
            final RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText("YES");
            radioButton.setTag("YES");
            valueChoice.addView(radioButton);
            final RadioButton radioButton2 = new RadioButton(getContext());
            radioButton2.setText("NO");
            radioButton2.setTag("NO");
            valueChoice.addView(radioButton2);
            if (answer != null && answer.toString() != null) {
                if (answer.toString().equalsIgnoreCase("YES") || answer.toString().equalsIgnoreCase("1")||answer.toString().equalsIgnoreCase("True")) {
                    radioButton.setChecked(true);
                }
                else if (answer.toString().equalsIgnoreCase("NO")||answer.toString().equalsIgnoreCase("0")||answer.toString().equalsIgnoreCase("False")){
                    radioButton2.setChecked(true);
                }
            }
        }
        // Captured for the long-press handler below, which tests it when the user unlocks the
        // group.
        Answer verifyAnswer = getAnswer();
        // An extracted answer that checked a button locks the group: it is greyed and its buttons
        // stop taking clicks and focus until a long press unlocks them and clears the extracted
        // flag.
        if (valueChoice.getCheckedRadioButtonId() != View.NO_ID&& answer!=null) {

            if (answer.getIsExtracted()){

                valueChoice.setFocusable(false);
                valueChoice.setBackgroundColor(Color.rgb(166, 166, 166));
                for (int i = 0; i < valueChoice.getChildCount(); i++)
                {
                    valueChoice.getChildAt(i).setFocusable(false);
                    valueChoice.getChildAt(i).setClickable(false);
                }
                valueChoice.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (question.isReadonly()||verifyAnswer.getIsExtracted()){

                            valueChoice.setFocusableInTouchMode(true);
                            valueChoice.setBackgroundColor(Color.TRANSPARENT);
                            for (int i = 0; i < valueChoice.getChildCount(); i++)
                            {
                                valueChoice.getChildAt(i).setFocusableInTouchMode(true);
                                valueChoice.getChildAt(i).setClickable(true);
                            }
                            setIsExtracted(false);
                        }
                        return true;
                    }
                });


            }

        }
        // Reattached only after the buttons and their checked state are in place.
        valueChoice.setOnCheckedChangeListener(valueChoiceListener);
        valueChoice.setVisibility(getQuestionVisibility());

    } //init valueChoice RadioGroup
    /**
     * Hides the text field, label and spinner and shows the button; only the gps_button question
     * gets a label and a click handler here.
     */
    protected void initButton() {
        valueText.setVisibility(View.GONE);
        label.setVisibility(View.GONE);
        valueSpinner.setVisibility(View.GONE);
        valueButton.setVisibility(View.VISIBLE);

        if (question.getQuestionId().equalsIgnoreCase("gps_button")){
            valueButton.setText(getContext().getResources().getString(R.string.Refresh));
            valueButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is on the fine-location runtime permission. When it is granted, a
                    // GPS refresh request is posted through the broadcast manager; otherwise the
                    // dialog offering the location settings is shown.
                    boolean gpsEnabled = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED;
                    if (gpsEnabled){
                        Toast gpsToast = Toast.makeText(getContext(), "Refreshing GPS coordinates...", Toast.LENGTH_SHORT);
                        gpsToast.show();
                        xTractorBroadcastManager.postRefreshGPSCoordinates();
                    }
                    else {
                        showGPSDisabledAlertToUser();
                    }

                }
            });
        }





    }
    private void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        // setCancelable(false) keeps the dialog open until a button is pressed; the positive
        // button opens the system location-source settings screen.
        alertDialogBuilder.setMessage("GPS is disabled on your device. Do you wish to enable it?")
                .setCancelable(false)
                .setPositiveButton("Go to Settings to enable",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                getContext().startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    protected void setQuestionValue(Object value) {
        // After the base class stores the value, the whole question is initialised again so the
        // widget shows it.
        super.setQuestionValue(value);
        onInitializeQuestion();
    }

    @Override
    protected void setQuestionEnabled(boolean isEnabled){
        valueCustom.setEnabled(isEnabled);
        valueSpinner.setEnabled(isEnabled);
        valueText.setEnabled(isEnabled);
        valueMultiText.setEnabled(isEnabled);
    }  //allows interactive UI to be enabled/disabled

    @Override
    protected void onInitializeQuestion() {
        // Runs on first display and again after each value set, extraction or change of this same
        // question, so every step here must tolerate repeated calls.
        label.setText(getLabel());

        // A new id per call is given to the active widget as its id, its tag string and, with the
        // label text, its content description.
        final int questionIndex = View.generateViewId();

        // labelRequired is only made visible here, never hidden, so for a question that is not
        // required it keeps its layout visibility.
        if (isQuestionRequired()) {
            labelRequired.setVisibility(getQuestionVisibility());   //init question label
        }

        label.setVisibility(getQuestionVisibility());

        String inputType = question.getInputType();
        // An input type outside these five initialises no widget, but validateField is still
        // passed to reportValidator below.
        if (inputType.equalsIgnoreCase("text")) {
            valueText.setId(questionIndex);
            valueText.setContentDescription(label.getText());
            valueText.setTag("" + questionIndex);

            initEditText();//populate value: valueText
        }
        else if (inputType.equalsIgnoreCase("multitext")) {
            valueMultiText.setId(questionIndex);
            valueMultiText.setContentDescription(label.getText());
            valueMultiText.setTag("" + questionIndex);

            initMultiText();//populate value: valueMultiText
        }
        else if (inputType.equalsIgnoreCase("options")) {
            valueSpinner.setId(questionIndex);
            valueSpinner.setContentDescription(label.getText());
            valueSpinner.setTag("" + questionIndex);

            initOptionsInput();//populate value: valueSpinner
        }
        else if (inputType.equalsIgnoreCase("choice")) {
            valueChoice.setId(questionIndex);
            valueChoice.setContentDescription(label.getText());
            valueChoice.setTag("" + questionIndex);

            initChoice();//populate value: valueChoice
        }
        else if(inputType.equalsIgnoreCase("button")){
            logger.d("Create a button here.");
            valueButton.setId(questionIndex);
            valueButton.setContentDescription(label.getText());
            valueButton.setTag("" + questionIndex);

            initButton();
        }
        //add this field's validation
        reportValidator.addValidates(validateField);
    }

    @Override
    protected void onValueExtracted(String questionId, Answer answer) {
        onInitializeQuestion();
    }

    @Override
    protected void onValueChanged(Question relatedQuestion, Object value) {
        // Keeps the Fahrenheit and Celsius battery temperature questions in step, and
        // re-initialises this question when its own value changes.
        Float tempAnswer = null;
        if (this.question.getQuestionId().equalsIgnoreCase("BatteryTempF")&&relatedQuestion.getQuestionId().equalsIgnoreCase("BatteryTemp")){
            // A null or empty source value clears the paired answer to null instead of converting
            // it.
            if (value == null || value.equals(""))
                tempAnswer = null;
            else
                tempAnswer = Float.valueOf(String.format(Locale.US, "%.1f", Utilities.calculateTempF(Float.parseFloat(value.toString()))));

            // The converted value is stored in the model as not extracted, then set on this view,
            // which re-initialises the widget.
            reportViewModel.setAnswer(question.getQuestionId(), tempAnswer, false);
            setQuestionValue(tempAnswer);
        }
        else if (this.question.getQuestionId().equalsIgnoreCase("BatteryTemp")&&relatedQuestion.getQuestionId().equalsIgnoreCase("BatteryTempF")){
            if (value == null || value.equals(""))
                tempAnswer = null;
            else
                tempAnswer = Float.valueOf(String.format(Locale.US, "%.1f", Utilities.calculateTempC(Float.parseFloat(value.toString()))));

            reportViewModel.setAnswer(question.getQuestionId(), tempAnswer, false);

            setQuestionValue(tempAnswer);
        }
        else if (this.question.getQuestionId().equalsIgnoreCase(relatedQuestion.getQuestionId())) {
            // A change to this question's own value rebuilds its widget from the updated answer.
            onInitializeQuestion();
        }
    }
}
