/*
 * Holds a single process-wide XMReportFactory built from the application context. The first
 * getInstance_ call constructs it, injects the application, exception manager and file utilities,
 * sets its context and then calls onAfterInject; later calls return the same object.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.android.AlphaApplication_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XMReportFactory_
    extends XMReportFactory
{

    private Context context_;
    private static XMReportFactory_ instance_;

    private XMReportFactory_(Context context) {
        context_ = context;
    }

    public static XMReportFactory_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new XMReportFactory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        application = AlphaApplication_.getInstance();
        exceptionManager = ExceptionManager_.getInstance_(context_);
        fileUtils = FileUtils_.getInstance_(context_);
        context = context_;
        // Called last, so it can rely on every field assigned above.
        onAfterInject();
    }

}
