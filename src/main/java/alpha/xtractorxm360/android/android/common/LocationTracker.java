/*
 * Registers itself with the system LocationManager for network and GPS updates and forwards each
 * fix to a listener supplied by the caller. locationManager and logger are not set in this class;
 * they must be filled before getLocation is called, as LocationTracker_ does in init_. getLocation
 * records which providers are on and asks for updates at most once a minute or every 10 metres.
 * stopUsingGPS unregisters this object from every provider.
 */
package alpha.xtractorxm360.android.android.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationTracker implements LocationListener {

    AlphaLogger logger;

    /**
     * Minimum movement in metres between updates, passed to requestLocationUpdates as a float.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    boolean isGPSEnabled = false;

    boolean isNetworkEnabled = false;

    /**
     * Set true in getLocation once either provider is enabled, and never reset to false in this
     * class.
     */
    boolean canGetLocation = false;

    Location location;
    double latitude;
    double longitude;

    LocationManager locationManager;
    Context mContext;
    LocationListener listener;

    /**
     * The listener passed in replaces any earlier one and receives every later fix through
     * onLocationChanged. The stored location field is returned at once, without waiting for a fix.
     */
    public Location getLocation(LocationListener locationListener) {
            try {
                listener = locationListener;

                // getting GPS status
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // getting network status
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGPSEnabled && !isNetworkEnabled) {
                    // no network provider is enabled
                    logger.d("LocationTracker: No network provider is enabled.");
                } else {
                    this.canGetLocation = true;
                    if (isNetworkEnabled) {
                        // Each provider's request is guarded on its own, so a SecurityException
                        // from one provider does not stop the other from being tried.
                        try {
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            logger.d("LocationTracker: Using network provider");
                        } catch (SecurityException e){
                            logger.w("getLocation()", e);
                        }
                    }
                    // if GPS Enabled get lat/long using GPS Services
                    try{
                        // GPS is requested only while no location is stored, and in addition to
                        // the network request when both providers are on.
                        if (isGPSEnabled && location == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            logger.d("LocationTracker: GPS Enabled");
                        }
                    } catch (SecurityException e){
                        logger.w("getLocation()", e);
                    }
                }

            } catch (Exception e) {
                logger.e("getLocation()", e);
            }

            return location;
        }

        /**
         * Stop using GPS listener
         * Calling this function will stop using GPS in your app
         * */
        public void stopUsingGPS(){
            if(locationManager != null){
                locationManager.removeUpdates(LocationTracker.this);
            }
        }

        /**
         * Function to get latitude
         * */
        public double getLatitude(){
            // Without a stored location, the value cached by an earlier call is returned, or 0.0
            // if none was ever read; getLongitude follows the same rule.
            if(location != null){
                latitude = location.getLatitude();
            }

            return latitude;
        }

        /**
         * Function to get longitude
         * */
        public double getLongitude(){
            if(location != null){
                longitude = location.getLongitude();
            }

            return longitude;
        }

        /**
         * Function to check GPS/wifi enabled
         * @return boolean
         * */
        public boolean canGetLocation() {
            return this.canGetLocation;
        }

    @Override
    public void onLocationChanged(Location location){
        logger.d(String.format("Received location long(%f) lat(%f).", location.getLongitude(), location.getLatitude()));
        if(listener != null){
            listener.onLocationChanged(location);
        } else {
            logger.i("onLocationChanged listner is null.");
        }
    }

    @Override
    public void onProviderDisabled(String provider){

    }

    @Override
    public void onProviderEnabled(String provider){

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras){
        logger.d("Status changed");
    }
}
