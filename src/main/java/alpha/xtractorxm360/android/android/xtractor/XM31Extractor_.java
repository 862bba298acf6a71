/*
 * Builds an XM31Extractor bound to an Android Context, wiring its logger, broadcast manager,
 * Xtractor and root context from that Context through each class's getInstance_.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;

import android.content.Context;

public final class XM31Extractor_
    extends XM31Extractor
{

    private Context context_;

    private XM31Extractor_(Context context) {
        context_ = context;
        init_();
    }

    public static XM31Extractor_ getInstance_(Context context) {
        return new XM31Extractor_(context);
    }

    private void init_() {
        alphaLogger = AlphaLogger_.getInstance_(context_);
        broadcastManager = XTractorBroadcastManager_.getInstance_(context_);
        xtractor = Xtractor_.getInstance_(context_);
        rootContext = context_;
    }

    /**
     * Replaces the Context and rewires every dependency from it, so all four fields follow the new
     * Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
