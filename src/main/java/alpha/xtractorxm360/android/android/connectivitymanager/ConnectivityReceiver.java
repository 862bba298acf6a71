package alpha.xtractorxm360.android.android.connectivitymanager;

import alpha.xtractorxm360.android.android.AlphaApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives connectivity changes and passes the new state to the listener set through
 * AlphaApplication.setConnectivityListener.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isNetworkAvailable());
        }
    }

    /**
     * True when some network is connected (wifi, cellular, bluetooth or ethernet), with or
     * without internet: the transponder's wifi has none.
     */
    public static boolean isNetworkAvailable() {
        return AlphaApplication.isNetworkAvailable();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
