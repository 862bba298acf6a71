/*
 * Subclass that supplies ZipUtils as one shared instance: getInstance_ builds it once with the
 * application context, and init wires in the application object and a logger before the instance
 * is returned, with the view-change notifier set aside during construction.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.android.AlphaApplication_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZipUtils_
    extends ZipUtils
{

    private Context context;
    private static ZipUtils_ instance;

    private ZipUtils_(Context context) {
        this.context = context;
    }

    public static ZipUtils_ getInstance_(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ZipUtils_(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init() {
        alphaApplication = AlphaApplication_.getInstance();
        logger = AlphaLogger_.getInstance_(context);
    }

}
