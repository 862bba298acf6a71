package alpha.xtractorxm360.android;

import org.androidannotations.annotations.EBean;

/**
 * Holds the transponder root and the cancel flag that Xtractor passes on for the CIB extraction.
 */
@EBean(scope = EBean.Scope.Singleton)
public class XtractCIB {

    String rootUri;
    boolean canceled;

    public void setRootUri(String rootUri) {
        this.rootUri = rootUri;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
