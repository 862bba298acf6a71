/*
 * Application object that stores itself as a process-wide static instance, starts the
 * ActiveAndroid database and the profile manager on creation, and releases them on termination.
 * Other code reaches it through getInstance to test connectivity, build storage folder paths and
 * register the connectivity listener. The connectivity check has two stages: isNetworkAvailable
 * asks the system for an active transport, then checkInternetAvailability makes an HTTP request
 * and keeps the outcome in isInternetAvailable for later readers.
 */
package alpha.xtractorxm360.android.android;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.ExceptionManager;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.connectivitymanager.ConnectivityReceiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AlphaApplication extends MultiDexApplication {

	private static AlphaApplication appInstance;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex has to be installed here, before any class from a secondary dex file is loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Set before the initialization below, so any code reached from it that calls getInstance
		// gets this object rather than null.
		appInstance = this;

		ActiveAndroid.initialize(this);

		// perform all post creation initialization
		profileManager.initialize();
	}

	public static synchronized AlphaApplication getInstance() {
		return appInstance;
	}

    public ProfileManager profileManager;
    public ProfileManager getProfileManager() { return profileManager; }

	public String getDatabasePath() {
		return ActiveAndroid.getDatabase().getPath();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		ActiveAndroid.dispose();

		// clean up
		exceptionManager.dispose();
	}

	ExceptionManager exceptionManager;

	public boolean isTestMode = false;

	/**
	 * Returns true only when the active network reports Wi-Fi, cellular, Bluetooth or Ethernet
	 * transport. A missing network, missing capabilities or an SDK below 23 gives false. It does
	 * not test whether the network reaches the internet.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) AlphaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

		final int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.M) {
			Network activeNetwork = connectivityManager.getActiveNetwork();
			if (activeNetwork == null) {
				return false;
			}
			NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
			if (capabilities != null) {
				return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
						capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
						capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
						capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
			}else{
				return false;
			}
		}
		return false;
	}

	/**
	 * Holds the result of the last checkInternetAvailability call and stays false until that call
	 * succeeds.
	 */
	public boolean isInternetAvailable = false;
	public void checkInternetAvailability() {
		if(isNetworkAvailable()) {
			try {
				// The probe URL comes from the default shared preferences key internet_check_url.
				// The 500 ms limit covers only the connect step; reading the response code has no
				// timeout set.
				HttpURLConnection urlc = (HttpURLConnection) (new URL(PreferenceManager.getDefaultSharedPreferences(this).getString("internet_check_url", "http://www.google.com/")).openConnection());
				urlc.setRequestProperty("User-Agent", "test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(500);
				urlc.connect();
				// Only status 200 counts as online, so a 204 or 500 response sets false.
				isInternetAvailable = (urlc.getResponseCode() == 200);
			} catch (Exception e) {
				// Any failure, including a malformed URL from preferences, is reported and treated
				// as offline.
				exceptionManager.handleError(getApplicationContext(), "No Internet connection", e, false, false);
				isInternetAvailable =  false;
			}
		}else{
			isInternetAvailable =  false;
		}
	}

	/**
	 * Builds the path filesDir/xtractor/ and creates the folder when it is missing. The mkdir
	 * result is ignored, so an existing folder is fine. An IOException goes to the caller, unlike
	 * in the sibling path methods.
	 */
	public String getApplicationRootFolderPath() throws IOException {
		String filesDir = getFilesDir().getPath();
		String applicationFileStorePath = filesDir + "/xtractor/";
		File fl = new File(applicationFileStorePath);
		Files.createParentDirs(fl);
		fl.mkdir();
		return applicationFileStorePath;
	}

	public String getApplicationConfigPath() throws IOException {
		String configPath = getApplicationRootFolderPath() + "configs/";
		try {
			File fl = new File(configPath);
			Files.createParentDirs(fl);
			fl.mkdir();
		}catch (IOException ex){
			// The error is reported and the path is still returned, even though the folder may not
			// exist.
			exceptionManager.handleError(this, getString(R.string.UnknownErrorTitle) + " creating configs dir", ex);
		}
		return configPath;
	}

	public String getApplicationReportPath() {
		// Reports go in the external folder, not in the internal root.
		String reportPath = getApplicationExternalPath() + "reports/";
		try {
			File fl = new File(reportPath);
			Files.createParentDirs(fl);
			fl.mkdir();
		}catch (IOException ex){
			exceptionManager.handleError(this, getString(R.string.UnknownErrorTitle) + " creating reports dir", ex);
		}
		return reportPath;
	}

	public String getApplicationExternalPath(){
		// Uses the app-specific external files directory.
		String externalPath = getApplicationContext().getExternalFilesDir(null) + "/xtractor/";
		try {
			File fl = new File(externalPath);
			Files.createParentDirs(fl);
			fl.mkdir();
		}catch (IOException ex){
			exceptionManager.handleError(this, getString(R.string.UnknownErrorTitle) + " creating reports dir", ex);
		}
		return externalPath;
	}

	public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
		// The listener is a static field, so the app holds one at a time and each call replaces
		// the last one.
		ConnectivityReceiver.connectivityReceiverListener = listener;
	}

	public boolean clearApplicationCache() {
		return true;
	}
}
