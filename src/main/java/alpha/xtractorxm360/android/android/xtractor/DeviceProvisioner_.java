/*
 * Builds a DeviceProvisioner tied to an Android Context and moves each form post off the calling
 * thread. init_ fills the Dsm3Extractor and the logger and creates a new DsmDataExtractor from the
 * context, and rebind reruns it for a new context.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.rest.DsmDataExtractor_;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.springframework.util.LinkedMultiValueMap;

public final class DeviceProvisioner_ extends DeviceProvisioner {
    private Context context_;

    private DeviceProvisioner_(Context context) {
        context_ = context;
        init_();
    }

    public static DeviceProvisioner_ getInstance_(Context context) {
        return new DeviceProvisioner_(context);
    }

    private void init_() {
        dsm3Extractor = Dsm3Extractor_.getInstance_(context_);
        alphaLogger = AlphaLogger_.getInstance_(context_);
        dsmDataExtractor = new DsmDataExtractor_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call queues one task on BackgroundExecutor and returns at once, so the base sequence
     * issues its posts without waiting for any result, while the base method dispatches and logs
     * inside the task. Any Throwable that gets past it goes to the default uncaught exception
     * handler.
     */
    @Override
    public void submitAlphaClassDMTransponderData(final LinkedMultiValueMap<String, String> paramNameToValue, final String formPage) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DeviceProvisioner_.super.submitAlphaClassDMTransponderData(paramNameToValue, formPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
