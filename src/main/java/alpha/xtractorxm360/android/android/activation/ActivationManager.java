/*
 * Decides and records whether a user profile holds a valid key. isProfileActivated reads the
 * application's cached connectivity flag: online, it accepts any stored key; offline, it needs a
 * stored key and a saved activation time. activateProfile checks a key with the registration
 * service and, on success, writes the key, demo flag, email and time into the profile and saves
 * it. The other helpers turn a JSON licensing response into ActivationInfo and find a device's
 * entry in it.
 */
package alpha.xtractorxm360.android.android.activation;

import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.UserProfile;
import alpha.xtractorxm360.android.android.services.UserRegistrationInfo;
import alpha.xtractorxm360.android.android.services.XTractor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivationManager {
    public enum ActivationStatus {Cached, NotActivated, Activated, Revoked}

    /**
     * These fields are filled by ActivationManager_.init_ and stay null on a plain new
     * ActivationManager.
     */
    AlphaApplication alphaApplication;
    Context context;
    AlphaLogger logger;

    public boolean isProfileCachedActivated(UserProfile profile){
        return (profile != null && profile.getPkey() != null && profile.getLastActivatedDateTime() != null);
    }

    // check to see if this profile is activated
    public ActivationStatus isProfileActivated(UserProfile profile){
        // This reflects the last checkInternetAvailability run, so that method must run first for
        // a current answer.
        if (alphaApplication.isInternetAvailable) {
            if (profile.getPkey() == null){
                return ActivationStatus.NotActivated;
            }
            return ActivationStatus.Activated;
        }else{
            if (isProfileCachedActivated(profile)) {
                return ActivationStatus.Cached;
            }else{
                return ActivationStatus.NotActivated;
            }
        }
    }

    // verifies the key with the registration service and stores the result in the profile
    public ActivationStatus activateProfile(UserProfile profile, String key) {
        try {
            // A null profile throws here, the catch handles it, and the result is NotActivated.
            profile.getDeviceId();
            XTractor xtractor = new XTractor();
            UserRegistrationInfo registrationInfo = xtractor.VerifyUserRegistration(true, key);
            // With isVerified 1, isRevoked 0 and isDemo 1 the result is Activated in demo mode.
            // With isRevoked 1 the profile is left untouched and the result is NotActivated.
            if (registrationInfo.isVerified == 1 && registrationInfo.isRevoked == 0) {
                profile.setLastActivatedDateTime(new Date());
                profile.setPkey(key);
                if (registrationInfo.isDemo == 0) {
                    profile.setIsDemoMode(false);
                } else {
                    profile.setIsDemoMode(true);
                }
                profile.setEmail(xtractor.GetUserEmail(false, key));
                // The changes are saved only here. If GetUserEmail throws, the fields set above
                // stay unsaved on the in-memory profile.
                profile.saveCommit();
                return ActivationStatus.Activated;
            }
        } catch (Exception e) {
            logger.e("Failed to activate: " + e.getMessage(), e);
        }
        return ActivationStatus.NotActivated;
    }

    Integer activateKey(UserProfile profile, String key) {
        return null;
    }

    public String getKeyDetails(Integer keyId) {
        return null;
    }

    JsonLimeLMApi parseLMAPI(String xml) {
        if (xml != null && !xml.isEmpty()) {
            // Drops the first 14 characters and the last one. A 20-character input keeps the five
            // characters at indexes 14 to 18. Input shorter than 15 characters makes substring
            // throw.
            xml = xml.substring(14, xml.length() - 1);
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(xml, JsonLimeLMApi.class);
        }
        return null;
    }

    JsonLimeLMApi getKeyIdDetails(Integer KeyId) {
        return null;
    }

    private Boolean isRevoked(JsonLimeLMApi data) {
        Boolean result = false;
        if (data != null) {
            String isRevoked = data.getPkey().getRevoked();
            if (isRevoked != null) {
                // Only the text true, in any letter case, counts as revoked. A missing value gives
                // false.
                return isRevoked.equalsIgnoreCase("true");
            }
        } else {
            logger.e("Invalid json format: " + data);
        }
        return result;
    }

    ActivationInfo parseActivations(JsonLimeLMApi data) {
        if (data != null) {
            // Any stat other than OK, in any case, gives null.
            if (data.getStat().equalsIgnoreCase("OK")) {
                ActivationInfo activationInfo = new ActivationInfo();

                for (Feature feature : data.getPkey().getFeatures().getFeature()) {
                    if (feature.getName().equalsIgnoreCase("AndroidActivations")) {
                        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
                        List<AndroidActivation> listOfMyClassObject = gson.fromJson(feature.getValue(), new TypeToken<List<AndroidActivation>>() {
                        }.getType());
                        activationInfo.activations = listOfMyClassObject;
                    } else if (feature.getName().equalsIgnoreCase("AndroidMaxActivations")) {
                        try {
                            activationInfo.maxActivationsCount = Integer.parseInt(feature.getValue());
                        } catch (Exception e) {
                            // A value that is not a number, such as ten, becomes 0. If the feature
                            // is absent the count stays null.
                            activationInfo.maxActivationsCount = 0;
                        }
                    } else if (feature.getName().equalsIgnoreCase("IsDemo")) {
                        try {
                            // Any text other than true gives false. If the feature is absent the
                            // flag stays null.
                            activationInfo.isDemoMode = Boolean.parseBoolean(feature.getValue());
                        } catch (Exception ex) {
                            activationInfo.isDemoMode = false;
                        }
                    }
                }

                // After this, activations is never null even when the feature was missing.
                if (activationInfo.activations == null)
                    activationInfo.activations = new ArrayList<AndroidActivation>();
                return activationInfo;
            }
        }
        return null;
    }

    AndroidActivation isActivated(ActivationInfo activations, String deviceId) {
        if (activations != null) {
            for (AndroidActivation activation : activations.activations) {
                // Matches by substring and returns the first hit. A stored id abc123 matches the
                // query c12, and an empty query matches the first entry.
                if (activation.deviceId.contains(deviceId)) {
                    return activation;
                }
            }
        }
        return null;
    }
}
