package alpha.xtractorxm360.android.android.report;

/**
 * One parameter of a ScriptAction: {"value": "..."}.
 */
public class ScriptActionParam {

    String value;

    public String getValue() {
        return value;
    }
}
