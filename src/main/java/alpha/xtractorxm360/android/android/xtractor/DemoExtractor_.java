/*
 * Builds a DemoExtractor tied to an Android Context, making a new object on each getInstance_
 * call, with init_ filling the logger, broadcast manager and rootContext from that context.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;

import android.content.Context;

public final class DemoExtractor_ extends DemoExtractor {
    private Context context_;

    private DemoExtractor_(Context context) {
        context_ = context;
        init_();
    }

    public static DemoExtractor_ getInstance_(Context context) {
        return new DemoExtractor_(context);
    }

    private void init_() {
        alphaLogger = AlphaLogger_.getInstance_(context_);
        broadcastManager = XTractorBroadcastManager_.getInstance_(context_);
        rootContext = context_;
    }

    /**
     * Reruns init_ so that all three fields follow the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
