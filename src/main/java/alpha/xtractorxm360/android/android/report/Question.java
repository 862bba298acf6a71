package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.XTBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of the report template, filled by Gson from reporttemplate.json. The JSON keys are
 * the field names: questionId, dataType, inputType, valueRef, required, readonly,
 * validationExpression, valuesDefinitions, editable, inlineEdit, data.
 */
public class Question extends XTBaseModel {

    String questionId;
    String dataType;
    String inputType;
    /**
     * Id of another question whose answer this one mirrors when it has none of its own.
     */
    String valueRef;
    boolean required;
    boolean readonly;
    String validationExpression;
    List<ValueDefinition> valuesDefinitions;
    boolean editable;
    boolean inlineEdit;
    /**
     * Info grid rows: a header text followed by the answer keys shown in that row.
     */
    List<ArrayList<String>> data;

    /**
     * The current answer, set by the question view. Not part of the template.
     */
    transient Answer value;

    public String getQuestionId() {
        return questionId;
    }

    /**
     * Never null; an absent data type reads as "".
     */
    public String getDataType() {
        return dataType != null ? dataType : "";
    }

    /**
     * Never null; an absent input type reads as "".
     */
    public String getInputType() {
        return inputType != null ? inputType : "";
    }

    public String getValueRef() {
        return valueRef;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean getIsReadonly() {
        return readonly;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public String getValidationExpression() {
        return validationExpression;
    }

    public List<ValueDefinition> getValuesDefinitions() {
        return valuesDefinitions;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isInlineEdit() {
        return inlineEdit;
    }

    public List<ArrayList<String>> getData() {
        return data;
    }

    public void setValue(Answer value) {
        this.value = value;
    }
}
