package alpha.xtractorxm360.android.androidvalidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the Validate objects of a screen.
 */
public class Form {

    /**
     * Transient because a Validate holds its view: subclasses such as ReportValidator are
     * serialized into fragment arguments. Created again on first use after that.
     */
    private transient List<AbstractValidate> mValidates;

    /**
     * A null Validate (an input with nothing to check) is ignored.
     */
    public void addValidates(AbstractValidate validate) {
        if (validate == null)
            return;
        if (mValidates == null)
            mValidates = new ArrayList<>();
        mValidates.add(validate);
    }
}
