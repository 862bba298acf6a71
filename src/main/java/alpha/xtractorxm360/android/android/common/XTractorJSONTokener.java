package alpha.xtractorxm360.android.android.common;

import org.json.JSONTokener;

/**
 * The JSON tokener the app parses stored answers with.
 */
public class XTractorJSONTokener extends JSONTokener {

    public XTractorJSONTokener(String s) {
        super(s);
    }
}
