/*
 * Builds a LocationTracker wired to a context: each getInstance_ call creates a new tracker whose
 * init_ fetches the system LocationManager and an AlphaLogger_ instance.
 */
package alpha.xtractorxm360.android.android.common;

import android.content.Context;
import android.location.LocationManager;

public final class LocationTracker_
    extends LocationTracker
{

    private Context context_;

    private LocationTracker_(Context context) {
        context_ = context;
        init_();
    }

    public static LocationTracker_ getInstance_(Context context) {
        return new LocationTracker_(context);
    }

    private void init_() {
        locationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        logger = AlphaLogger_.getInstance_(context_);
        mContext = context_;
    }

    /**
     * Switches to a new context and reruns init_, replacing the location manager and logger;
     * updates already registered are left as they are.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
