/*
 * Subclass of FileUtils that hands out one shared instance per process, built lazily on the first
 * call around the application context of the context passed in.
 */
package alpha.xtractorxm360.android.android.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileUtils_
    extends FileUtils
{

    private static FileUtils_ instance_;
    private Context context_;

    private FileUtils_(Context context) {
        context_ = context;
    }

    public static FileUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is detached while the instance is built and init_
            // runs, and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FileUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
