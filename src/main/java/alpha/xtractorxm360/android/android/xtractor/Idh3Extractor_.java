/*
 * Builds an `Idh3Extractor` bound to an Android context by wiring its logger, broadcast manager
 * and `rootContext`. No REST client is created, because pages are loaded with Jsoup. `rebind`
 * repeats the wiring for a new context.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;

import android.content.Context;

public final class Idh3Extractor_
        extends Idh3Extractor {

    private Context context;


    private Idh3Extractor_(Context context) {
        this.context = context;
        init_();
    }

    public static Idh3Extractor_ getInstance_(Context context) {
        return new Idh3Extractor_(context);
    }

    private void init_() {
        alphaLogger = AlphaLogger_.getInstance_(context);
        broadcastManager = XTractorBroadcastManager_.getInstance_(context);
        rootContext = context;
    }

    public void rebind(Context context) {
        this.context = context;
        init_();
    }

}
