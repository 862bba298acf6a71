package alpha.xtractorxm360.android;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XtractCIB_
    extends XtractCIB
{

    private Context context_;
    private static XtractCIB_ instance_;

    private XtractCIB_(Context context) {
        context_ = context;
    }

    /**
     * Lazily creates one shared instance that keeps the application context. Later calls return it
     * regardless of the context passed.
     */
    public static XtractCIB_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new XtractCIB_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
