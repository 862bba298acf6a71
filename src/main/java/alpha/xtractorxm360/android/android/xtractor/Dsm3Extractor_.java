/*
 * Builds a `Dsm3Extractor` bound to an Android context by wiring its logger, broadcast manager,
 * `rootContext` and a new `DsmDataExtractor_` client. `rebind` repeats this wiring for a new
 * context, which replaces the REST client, so a root URL set earlier is not carried over.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.rest.DsmDataExtractor_;

import android.content.Context;

public final class Dsm3Extractor_
        extends Dsm3Extractor {

    private Context context;


    private Dsm3Extractor_(Context context) {
        this.context = context;
        init_();
    }

    /**
     * Every call builds a fresh instance; nothing is cached.
     */
    public static Dsm3Extractor_ getInstance_(Context context) {
        return new Dsm3Extractor_(context);
    }

    private void init_() {
        alphaLogger = AlphaLogger_.getInstance_(context);
        broadcastManager = XTractorBroadcastManager_.getInstance_(context);
        rootContext = context;
        dsmDataExtractor = new DsmDataExtractor_(context);
    }

    public void rebind(Context context) {
        this.context = context;
        init_();
    }

}
