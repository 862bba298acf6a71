/*
 * One stored response, keyed by question id, with its value, an extracted flag and an error flag;
 * the fields marked @Expose are the ones Gson serializes. isAnswered treats a null value or one
 * whose text is empty as unanswered. Equality and hashCode use the key, value and extracted flag,
 * and leave out isError.
 */
package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.XTBaseModel;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class Answer extends XTBaseModel {

    @Expose
    boolean isError;

    @Expose
    String valueKey;

    @Expose
    Object value;

    @Expose
    boolean isExtracted;

    /**
     * isExtracted is unboxed here, so it must not be null.
     */
    public Answer(String valueKey, Object value, Boolean isExtracted) {
        this.valueKey = valueKey;
        this.value = value;
        this.isExtracted = isExtracted;
    }

    public String getValueKey() {
        return valueKey;
    }

    public void setValueKey(String valueKey) {
        this.valueKey = valueKey;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean getIsExtracted() {
        return isExtracted;
    }

    public void setIsExtracted(boolean extracted) {
        this.isExtracted = extracted;
    }

    public boolean isError() {
        return isError;
    }

    /**
     * A value of "" gives false, while 0 gives true because its text "0" is non-empty.
     */
    public boolean isAnswered() {
        return this.value != null && !this.value.toString().isEmpty();
    }

    public void setError(boolean error) {
        isError = error;
    }

    @Override
    public String toString() {
        // Gives null, not the text "null", when there is no value.
        return value != null ? value.toString() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Lets an Answer be compared with a raw value, e.g. an answer whose value is "YES" equals
        // the string "YES".
        if (!(o instanceof Answer)) return value != null && value.equals(o);

        Answer answer = (Answer) o;

        if (isExtracted != answer.isExtracted) return false;
        if (!Objects.equals(value, answer.value)) return false;
        return Objects.equals(valueKey, answer.valueKey);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals; isError is left out, so changing the error state
        // does not change map or set membership.
        return Objects.hash(valueKey, value, isExtracted);
    }
}
