/*
 * Holds one device activation entry from the licensing JSON: a device id and its date-time text.
 */
package alpha.xtractorxm360.android.android.activation;

import com.google.gson.annotations.Expose;

public class AndroidActivation {

    @Expose
    public String deviceId;

    @Expose
    public String dateTime;

    public AndroidActivation(String deviceId, String dateTime) {
        this.deviceId = deviceId;
        this.dateTime = dateTime;
    }
}
