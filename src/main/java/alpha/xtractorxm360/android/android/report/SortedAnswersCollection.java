/*
 * Holds answers keyed by value key in insertion order. This LinkedHashMap drops entries whose key
 * is null or empty, and it can be built from a JSON object whose members look like {"value": ...,
 * "isExtracted": ...}.
 */
package alpha.xtractorxm360.android.android.report;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SortedAnswersCollection extends LinkedHashMap<String, Answer> {

    public SortedAnswersCollection() {
        super();
    }

    public SortedAnswersCollection(JSONObject jObject) {
        super();
        putAllAnswers(jObject);
    }

    public boolean has(String key) {
       return containsKey(key);
    }
    public Answer getAnswer(String key) {
        if(has(key)) {
            return get(key);
        }
        return null;
    }

    /**
     * Any object that is not an Answer is ignored.
     */
    public void putAnswer(Object answer) {
        if(answer instanceof Answer) putAnswer((Answer)answer);
    }
    public void putAnswer(String key, Answer value) {
        // A null or empty key is dropped silently, while a null value is allowed.
        if (key != null && !key.isEmpty()) {
            put(key, value);
        }
    }

    public void putAnswer(Answer answer) {
        if (answer != null) {
            putAnswer(answer.valueKey, answer);
        }
    }

    public void putAllAnswers(SortedAnswersCollection answers) {
        putAll(answers);
    }

    /**
     * Each member must be a JSON object; anything else throws ClassCastException, which is not
     * caught here. A member with no "value" or "isExtracted" key makes get throw JSONException,
     * which is printed, and that entry is skipped.
     */
    public void putAllAnswers(JSONObject answers) {
        Iterator<?> iterator = answers.keys();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            try {
                JSONObject jsonObject = (JSONObject) answers.get(key);
                Answer a = null;

                if(jsonObject != null) {
                    Object value = jsonObject.get("value");
                    // JSON null prints as "null", so both a JSON null and the text "null" become a
                    // Java null.
                    value = (value != null && value.toString().equals("null")) ? null : value;
                    Boolean isExtracted = Boolean.valueOf(jsonObject.get("isExtracted")!=null ? jsonObject.get("isExtracted").toString() : "false");
                    a = new Answer(key, value, isExtracted);
                }
                putAnswer(key, a);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

}
