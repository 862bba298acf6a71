/*
 * Subclass of AlarmDetails that can be created only through getInstance_; it keeps a Context,
 * which rebind replaces.
 */
package alpha.xtractorxm360.android.android.report;

import android.content.Context;

public final class AlarmDetails_
    extends AlarmDetails
{

    private Context context_;

    private AlarmDetails_(Context context) {
        context_ = context;
        init_();
    }

    public static AlarmDetails_ getInstance_(Context context) {
        return new AlarmDetails_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
