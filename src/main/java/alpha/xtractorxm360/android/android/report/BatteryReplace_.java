/*
 * Subclass of BatteryReplace that holds a Context; getInstance_ returns a new object on every
 * call, and rebind swaps the context and reruns the empty init_.
 */
package alpha.xtractorxm360.android.android.report;

import android.content.Context;

public final class BatteryReplace_
    extends BatteryReplace
{

    private Context context_;

    private BatteryReplace_(Context context) {
        context_ = context;
        init_();
    }

    public static BatteryReplace_ getInstance_(Context context) {
        return new BatteryReplace_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
