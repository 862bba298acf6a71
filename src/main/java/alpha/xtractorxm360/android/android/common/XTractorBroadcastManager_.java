/*
 * Subclass that supplies XTractorBroadcastManager as one shared instance: getInstance_ builds it
 * on the first call with the application context, and init copies that context into rootContext
 * before the instance is returned.
 */
package alpha.xtractorxm360.android.android.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XTractorBroadcastManager_
    extends XTractorBroadcastManager
{

    private Context context;
    private static XTractorBroadcastManager_ instance;

    private XTractorBroadcastManager_(Context context) {
        this.context = context;
    }

    public static XTractorBroadcastManager_ getInstance_(Context context) {
        if (instance == null) {
            // The current view-change notifier is set aside while the bean is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new XTractorBroadcastManager_(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init() {
        rootContext = context;
    }

}
