package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.XTBaseModel;

import java.util.List;

/**
 * One choice of a question, from the template keys value, values and range {lo, hi}. An answer
 * selects it when it equals value, is one of values, or lies in range. Gson reads JSON numbers as
 * Double.
 */
public class ValueDefinition extends XTBaseModel {

    Object value;
    List<Object> values;
    Range range;

    public Object getValue() {
        return value;
    }

    public List<Object> getValues() {
        return values;
    }

    public Range getRange() {
        return range;
    }

    public static class Range extends XTBaseModel {
        Object lo;
        Object hi;

        public Object getLo() {
            return lo;
        }

        public Object getHi() {
            return hi;
        }
    }
}
