/*
 * A progress bar subclass that adds nothing beyond the plain context constructor.
 */
package alpha.xtractorxm360.android.android.views;

import android.content.Context;
import android.widget.ProgressBar;

public class PieProgressView extends ProgressBar {

    public PieProgressView(Context context) {
        super(context);
    }

}
