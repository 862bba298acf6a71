/*
 * Builds Idh4Extractor instances tied to an Android Context and wires their collaborators from it:
 * logger, broadcast manager, root context and a data extractor made from that context.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.rest.Idh4DataExtractor_;

import android.content.Context;

public final class Idh4Extractor_
    extends Idh4Extractor
{

    private Context context_;

    private Idh4Extractor_(Context context) {
        context_ = context;
        init_();
    }

    public static Idh4Extractor_ getInstance_(Context context) {
        return new Idh4Extractor_(context);
    }

    private void init_() {
        alphaLogger = AlphaLogger_.getInstance_(context_);
        broadcastManager = XTractorBroadcastManager_.getInstance_(context_);
        rootContext = context_;
        idh4DataExtractor = new Idh4DataExtractor_(context_);
    }

    /**
     * Swaps the context and rebuilds every collaborator, including a new data extractor in place
     * of the old one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
