package alpha.xtractorxm360.android.android.report;

/**
 * A spinner or radio entry: the shown name and the value stored as the answer. The no-argument
 * form is the blank entry, with a null name and value.
 */
public class Option {

    String name;
    Object value;

    public Option() {
    }

    public Option(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The spinner shows this text and raises it as the answer, so the blank entry gives "".
     */
    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
