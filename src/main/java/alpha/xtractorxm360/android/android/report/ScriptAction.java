package alpha.xtractorxm360.android.android.report;

import java.util.List;

/**
 * One step of a PDF script (assets pmc_*.json, a JSON array of these), read by XMReportFactory.
 * JSON form: {"action": "keyValueBox", "actionParams": [{"value": "SiteID"}, {"value": "50"}, ...]}.
 * Every parameter value is a string, numbers included.
 */
public class ScriptAction {

    String action;
    List<ScriptActionParam> actionParams;

    public String getAction() {
        return action;
    }

    public List<ScriptActionParam> getActionParams() {
        return actionParams;
    }
}
