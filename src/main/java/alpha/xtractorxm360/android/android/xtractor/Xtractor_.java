/*
 * Keeps one process-wide Xtractor bound to the application context and fills its inherited
 * collaborator fields before the superclass's onAfterInject hook runs. getInstance_ builds the
 * object on first call through the private constructor and init_, then returns the same instance
 * on every later call. fillSiteLocationDetails is overridden so the superclass logic always
 * executes on the Android main thread, whichever thread calls it.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.XtractCIB_;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ExceptionManager_;
import alpha.xtractorxm360.android.android.common.LocationTracker_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Xtractor_ extends Xtractor {


    /**
     * Application context captured at construction; init_ hands it to every collaborator lookup
     * and copies it into rootContext.
     */
    private Context context_;

    private Xtractor_(Context context) {
        context_ = context;
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static Xtractor_ getInstance_(Context context) {

        if ( instance_ == null ) {
            // The current view-change notifier is set aside and replaced by null while the
            // singleton is built, then restored, so construction registers nothing with whatever
            // notifier was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored instead of the caller's, so a short-lived Activity
            // is not kept alive for the singleton's lifetime.
            instance_ = new Xtractor_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static Xtractor_ instance_;

    /**
     * All collaborator fields are assigned before onAfterInject is called, so that hook can rely
     * on them being set.
     */
    private void init_() {
        alphaApplication = AlphaApplication_.getInstance();
        broadcastManager = XTractorBroadcastManager_.getInstance_(context_);
        exceptionManager = ExceptionManager_.getInstance_(context_);
        alphaLogger = AlphaLogger_.getInstance_(context_);
        dsm3Extractor = Dsm3Extractor_.getInstance_(context_);
        idh4Extractor = Idh4Extractor_.getInstance_(context_);
        idh3Extractor = Idh3Extractor_.getInstance_(context_);
        xm31Extractor = XM31Extractor_.getInstance_(context_);
        demoExtractor = DemoExtractor_.getInstance_(context_);
        xtractCIB = XtractCIB_.getInstance_(context_);
        locationTracker = LocationTracker_.getInstance_(context_);
        provisioner = DeviceProvisioner_.getInstance_(context_);
        rootContext = context_;
        onAfterInject();
    }

    @Override
    public void fillSiteLocationDetails(final ReportViewModel reportViewModel) {
        // Already on the main thread: the superclass method runs synchronously and finishes before
        // this call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.fillSiteLocationDetails(reportViewModel);
        } else {
            // Off the main thread the work is posted with an empty id and zero delay, so this call
            // returns before the details are filled.
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    Xtractor_ .super.fillSiteLocationDetails(reportViewModel);
                }

            }, 0L);
        }
    }


}
