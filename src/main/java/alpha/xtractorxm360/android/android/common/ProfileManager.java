/*
 * Holds the single user profile shared by the app, plus the site the user has currently selected,
 * and builds that profile's configuration. getCurrentProfile lazily reads the first stored
 * UserProfile, or creates one keyed by the device ID. load then does its work inside one database
 * transaction: it tries to download a zipped configuration bundle and site assignments into the
 * app's config folder, then reads fields, sites, work items and site assignments from those files
 * or from bundled assets. Lookups such as getField, getSite and checkSiteId read the maps that
 * load fills, so they find nothing until load has run. checkSiteId turns a typed site ID into a
 * dialog and reports the user's button choice through ICheckSiteIDCallback.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.configuration.Field;
import alpha.xtractorxm360.android.android.configuration.Site;
import alpha.xtractorxm360.android.android.configuration.WorkItem;
import alpha.xtractorxm360.android.android.services.SiteAssignmentList;
import alpha.xtractorxm360.android.android.services.XTractor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.kobjects.base64.Base64;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Application-wide singleton scope, so the cached profile and selected-site fields below are one
 * shared state for every component that injects this bean.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ProfileManager {

    /**
     * File names looked up in the config folder, which is also where the downloaded zip is
     * unpacked; fields and work items fall back to asset files of the same name.
     */
    private static final String CONFIG_FIELDS = "fields.txt";
    private static final String CONFIG_PROJECTS = "project.txt";
    private static final String CONFIG_SITE_ASSIGNMENTS = "siteAssignments.txt";
    private static final String CONFIG_WORKITEMS = "workItems.txt";

    /**
     * Receives the outcome of checkSiteId, one method per dialog button; the found-site methods
     * get the matched Site, while the not-found methods get the trimmed ID as typed.
     */
    public interface ICheckSiteIDCallback {
        void onFoundCorrectAddress(Site siteConfig);
        void onFoundWrongAddress(Site siteConfig);
        void onWrongSiteId(Site siteConfig);
        void onNotFoundCancel(String enteredID);
        void onNotFoundContinue(String enteredID);
    }

    // Context

    @RootContext
    Context rootContext;

    // Global Objects

    @App
    AlphaApplication alphaApplication;

    @Bean
    ZipUtils zipUtils;

    @Bean
    ExceptionManager exceptionManager;

    @Bean
    AlphaLogger logger;

    /**
     * Cached profile; null until getCurrentProfile first runs, after which it is reused for every
     * call.
     */
    UserProfile currentProfile;

    /**
     * Holds a clone of the chosen Site rather than the entry in the profile's sites map.
     */
    Site selectedSite;
    /**
     * Set only by setUnknownSiteDescription; selecting another site does not clear it.
     */
    String selectedSiteDescription;

    /**
     * An ID that is absent from the sites map, or given before sites are loaded, becomes a bare
     * Site carrying only that ID. Null or empty IDs leave the selection unchanged. isValidated is
     * written onto the map's own instance before cloning, so the map entry keeps the flag too.
     */
    public void setSelectedSite(String newSiteId, boolean isValidated) {
        if (newSiteId == null || newSiteId.isEmpty()) return;
        Site newSite = getSite(newSiteId);

        if (newSite == null) {
            newSite = new Site();
            newSite.siteId = newSiteId;
        }

        newSite.isValidated = isValidated;
        setSelectedSite(newSite);
    }

    /**
     * Null clears the selection; if cloning throws, the error is reported and the previous
     * selection stays.
     */
    public void setSelectedSite(Site newSite) {
        try {
            if (newSite != null) {
                selectedSite = newSite.clone();
            }
            else {
                selectedSite = newSite;
            }
        } catch (CloneNotSupportedException e) {
            exceptionManager.handleError(rootContext, "Could not select site: " + e.getLocalizedMessage(), e);
        }
    }

    public Site getSelectedSite() {
        return selectedSite;
    }

    public String getSelectedSiteId() {
        return selectedSite != null ? selectedSite.siteId : null;
    }

    /**
     * Returns an empty string rather than null when no unknown site has been entered.
     */
    public String getUnknownSiteDescription() {
        return selectedSiteDescription == null ? "" : selectedSiteDescription;
    }

    /**
     * The user's text for a site not in the map becomes both the ID of a new bare selected Site
     * and the stored description.
     */
    public void setUnknownSiteDescription(String newSiteId) {
        Site site = new Site();
        site.siteId = newSiteId;
        setSelectedSite(site);
        selectedSiteDescription = newSiteId;
    }

    /**
     * Persists a fresh profile whose only set value is the device's ANDROID_ID; a saveCommit
     * failure propagates to getCurrentProfile, which reports it.
     */
    private void createDefault() throws Exception
    {
        String android_id = Settings.Secure.getString(alphaApplication.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        currentProfile = new UserProfile();
        currentProfile.setDeviceId(android_id);
        currentProfile.saveCommit();
    }

    public UserProfile getCurrentProfile()
    {
        if (currentProfile == null) {
            // Reads the first stored profile row; if there is none, a default profile is created
            // below.
            currentProfile = new Select().from(UserProfile.class).limit(1).executeSingle();

            if (currentProfile == null) {
                try {
                    createDefault();
                } catch (Exception e) {
                    exceptionManager.handleError(rootContext, "Get profile failed: " + e.getMessage(), e);
                }
            } else {
                // A stored profile with a key but no email gets its email from the XTractor
                // service. setEmail only changes the in-memory object; it is persisted by a later
                // saveCommit, such as the one in load.
                if (currentProfile.getPkey() != null && currentProfile.getEmail() == null) {
                    XTractor alpha = new XTractor();
                    String email = alpha.GetUserEmail(false, currentProfile.getPkey());
                    if (email != null)
                        currentProfile.setEmail(email);
                }
            }
        }

        return currentProfile;
    }

    /**
     * Warms the cached profile; any exception is printed and swallowed.
     */
    public void initialize() {
        try {
            getCurrentProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean load() throws IOException {
        return load(null);
    }

    /**
     * userPkey chooses whose configs to download, and null means the current profile's key.
     * Returns false when there is no profile or when a step outside the loaders' own catches
     * throws; a failed download alone still returns true.
     */
    public boolean load(String userPkey) {
        //load the user
        if (getCurrentProfile() == null)
            return false;

        // The profile saveCommit and any other database writes made here share one transaction;
        // endTransaction in finally commits only if setTransactionSuccessful was reached, so an
        // exception rolls them back.
        ActiveAndroid.beginTransaction();
        try {
            //set the logger id
            logger.setUserIdentifier(currentProfile.getPkey(), currentProfile);
            // A failed or skipped download is not fatal: the loaders then read whatever files are
            // already in the config folder, or, for fields and work items, the bundled assets.
            boolean configsDownloaded = downloadConfigs(userPkey);
            if (!configsDownloaded) {
                logger.showUIToast(rootContext, "Site Selection failed to update. Using last known configuration.");
            }

            // Each loader catches its own errors and installs an empty collection, so one bad file
            // does not stop the loaders after it.
            loadFields(configsDownloaded);
            loadSites(configsDownloaded);
            loadWorkItems(configsDownloaded);
            loadSiteAssignments(configsDownloaded);

            // Stamps the modification time; UserProfile.onBeforeSave sets it again during the
            // save.
            currentProfile.setLastModifiedDateTime(new Date());
            currentProfile.saveCommit();

            ActiveAndroid.setTransactionSuccessful();

        } catch (Exception e) {
            exceptionManager.handleError(rootContext, "Failed to load profile", null);
            logger.e("Failed to load profile,", e);
            logger.showUIToast(rootContext, "Failed to load profile.");
            return false;
        } finally {
            ActiveAndroid.endTransaction();
        }

        return true;
    }

    /**
     * False when the field is not configured or fieldsMap is not loaded.
     */
    public boolean isFieldRequired(String fieldId) {
        return (getField(fieldId) != null && getField(fieldId).isRequired());
    }

    /**
     * A configured field counts as visible in any state except Unavailable, including NotSet;
     * unknown fields are not visible.
     */
    public boolean isFieldVisible(String fieldId) {
        return (getField(fieldId) != null && getField(fieldId).getFieldState() != Field.FieldState.Unavailable);
    }

    /**
     * Case-insensitive because fieldsMap is a CaseInsensitiveMap, e.g. "Name" and "NAME" find the
     * same field.
     */
    public Field getField(String fieldId) {
        if (currentProfile != null && currentProfile.fieldsMap != null)
            return currentProfile.fieldsMap.get(fieldId);

        return null;
    }

    /**
     * Unlike getField, this needs currentProfile to be non-null; a missing map or an unknown field
     * yields NotSet.
     */
    public Field.FieldState getFieldState(String fieldId) {
        if (currentProfile.fieldsMap != null) {
            Field field = currentProfile.fieldsMap.get(fieldId);
            if (field != null)
                return field.getFieldState();
        }

        return Field.FieldState.NotSet;
    }

    /**
     * Fetches the project bundle as a Base64 string, writes it to configs.zip in the config folder
     * and unpacks it there, then fetches site assignments and writes them to siteAssignments.txt
     * with Simple XML. Returns true only when all of this succeeds; no internet, a null or empty
     * response, or any exception gives false.
     */
    private boolean downloadConfigs(String userPkey) {
        if (alphaApplication.isInternetAvailable == false)
            return false;

        if (userPkey == null)
            userPkey = getCurrentProfile().getPkey();

        try {
            String configFolder = alphaApplication.getApplicationConfigPath();

            XTractor alpha = new XTractor();

            String zipFileStr = alpha.GetProjectFile(userPkey);
            if (zipFileStr != null && !zipFileStr.isEmpty()) {
                byte[] configFile = Base64.decode(zipFileStr);

                File configDirectory = new File(configFolder);
                zipUtils.checkPathTraversalVulnerability(configDirectory);
                configDirectory.mkdirs();

                // The folder path is concatenated without a separator, so getApplicationConfigPath
                // must end with one for files to land inside the folder.
                File zipFile = new File(configFolder + "configs.zip");
                zipUtils.checkPathTraversalVulnerability(zipFile);
                FileOutputStream fos = new FileOutputStream(zipFile);

                fos.write(configFile);
                fos.close();
                // The loaders that run after this method read their files from this same folder.
                zipUtils.unzip(zipFile, configFolder);

                File assignmentFile = new File(configFolder + CONFIG_SITE_ASSIGNMENTS);
                zipUtils.checkPathTraversalVulnerability(assignmentFile);
                Serializer serializer = new Persister();

                // Assignments come from a separate service call, not from the zip.
                SiteAssignmentList assignmentList = alpha.GetSiteAssignments(userPkey);
                serializer.write(assignmentList, assignmentFile);

                return true;

            }
        } catch (Exception e) {
            exceptionManager.logger.e("ProfileManager: failed to download latest configs: " + e.getMessage(), e);
        }

        return false;
    }

    /**
     * When online, prefers a fresh download and saves it to siteAssignments.txt. The saved file is
     * read only while siteAssignments is still null, which happens after a failed download or a
     * null result, or when offline with nothing loaded yet. A read failure leaves an empty
     * SiteAssignmentList; a missing file leaves the field unchanged.
     */
    private void loadSiteAssignments(boolean configsDownloaded) {
        Serializer serializer = new Persister();

        File assignmentFile = null;
        try {
            String configFolder = alphaApplication.getApplicationConfigPath();
            assignmentFile = new File(configFolder + CONFIG_SITE_ASSIGNMENTS);

            if(alphaApplication.isInternetAvailable) {
                XTractor alpha = new XTractor();
                currentProfile.siteAssignments = alpha.GetSiteAssignments(currentProfile.getPkey());
                if(currentProfile.siteAssignments != null)
                    serializer.write(currentProfile.siteAssignments, assignmentFile);
            }
        } catch (Exception e) {
            // Cleared so that the file fallback below runs.
            currentProfile.siteAssignments = null;
            exceptionManager.logger.e("ProfileManager: Cannot download site assignment, using config file", e);
        }

        // If this failed, try loading the file.
        try {
            // If building the path threw, assignmentFile is null here, and the resulting exception
            // lands in the catch below, which installs an empty list.
            if (currentProfile.siteAssignments == null && assignmentFile.exists())
                currentProfile.siteAssignments = serializer.read(SiteAssignmentList.class, assignmentFile);
        } catch (Exception e) {
            currentProfile.siteAssignments = new SiteAssignmentList();
            exceptionManager.logger.e("ProfileManager: failed to load site assignments", e);
        }
    }

    /**
     * A downloaded or previously saved fields.txt takes priority; otherwise the copy bundled in
     * the app's assets is read.
     */
    private void loadFields(boolean configsDownloaded) {
        try {
            String configFolder = alphaApplication.getApplicationConfigPath();
            File configFile = new File(configFolder + CONFIG_FIELDS);
            if (!configFile.exists()) {
                InputStreamReader inputStreamReader = new InputStreamReader(rootContext.getAssets().open(CONFIG_FIELDS));
                currentProfile.fieldsMap = Field.importConfig(inputStreamReader, currentProfile);
            } else
                currentProfile.fieldsMap = Field.importConfig(configFile.getPath(), currentProfile);


        } catch (Exception e) {
            // On any error the profile gets an empty map, so field lookups then return null or
            // NotSet.
            currentProfile.fieldsMap = new CaseInsensitiveMap<>();
            exceptionManager.logger.e("Failed to import fields: " + e.getMessage(), e);
        }
    }

    /**
     * Same file-then-asset order as loadFields; exceptions are caught here and leave an empty
     * list.
     */
    private void loadWorkItems(boolean configsDownloaded) throws Exception {
            try {
                String configFolder = alphaApplication.getApplicationConfigPath();
                File configFile = new File(configFolder + CONFIG_WORKITEMS);

                if (!configFile.exists()) {
                    InputStreamReader inputStreamReader = new InputStreamReader(rootContext.getAssets().open(CONFIG_WORKITEMS));
                    currentProfile.workItems = WorkItem.importConfig(inputStreamReader, currentProfile);
                } else
                    currentProfile.workItems = WorkItem.importConfig(configFile.getPath(), currentProfile);


            } catch (Exception e) {
                currentProfile.workItems = new ArrayList<>();
                exceptionManager.logger.e("Failed to import workitems: " + e.getMessage(), e);
            }
    }

    /**
     * Sites have no asset fallback: without project.txt the sites map keeps its earlier value,
     * which is null on a fresh profile, and getSite then returns null for every ID.
     */
    private void loadSites(boolean configsDownloaded) {
        try {
            String configFolder = alphaApplication.getApplicationConfigPath();
            File configFile = new File(configFolder + CONFIG_PROJECTS);
            if (configFile.exists())
                currentProfile.sites = Site.importConfig(configFile.getPath(), currentProfile);
        } catch (Exception e) {
            currentProfile.sites = new CaseInsensitiveMap<>();
            exceptionManager.logger.e("Failed to import sites: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the same value as getSelectedSite.
     */
    public Site getCurrentSite() {
        return selectedSite;
    }

    /**
     * Returns null for a null or empty ID, for a missing or empty map, or for an ID not in the
     * map; matching ignores case.
     */
    public Site getSite(String siteIDStr) {
        if (currentProfile != null && currentProfile.sites != null && currentProfile.sites.size() > 0) {
            if (siteIDStr != null && !siteIDStr.isEmpty()) {

                return currentProfile.sites.get(siteIDStr);
            }
        }

        return null;
    }

    /**
     * The subclass routes calls to the main thread, because this method builds and shows dialogs.
     */
    @UiThread
    public void checkSiteId(Context context,  final CharSequence siteIDStr, final ICheckSiteIDCallback callback) {

        if (siteIDStr == null || siteIDStr.toString().isEmpty())
            return;

        // Trimmed before lookup and before being passed to the not-found callbacks, so " 12 "
        // finds site "12". The empty check above runs before trimming, so an all-space ID reaches
        // the lookup as an empty string.
        final String newSiteIDStr = siteIDStr.toString().trim();

        // A null sites map is treated like an unknown ID.
        final Site foundSite = (currentProfile.sites != null) ? currentProfile.sites.get(newSiteIDStr) : null;
        if (foundSite == null) {
            // When the profile disallows undefined sites, the only button reports cancel;
            // otherwise the user may also choose to continue with the unknown ID.
            if(currentProfile.getDisallowUndefinedSites()) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.NoProjectDataForSiteIDTitle)
                        .setMessage(R.string.NoProjectDataForSiteIDTitle)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // A null callback is allowed: the dialog still shows and the click
                                // is ignored.
                                if (callback != null)
                                    callback.onNotFoundCancel(newSiteIDStr);
                            }
                        })
                        .show();
            }
            else {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.NoProjectDataForSiteIDTitle)
                        .setMessage(R.string.NoProjectDataForSiteID)
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (callback != null)
                                    callback.onNotFoundCancel(newSiteIDStr);
                            }
                        })
                        .setCancelable(false)
                        .setPositiveButton(R.string.ContinueAnyway, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (callback != null)
                                    callback.onNotFoundContinue(newSiteIDStr);
                            }
                        })
                        .show();
            }
        }
        else {
            // Shows the matched site's street after the VerifyAddress text; the three buttons
            // report, in turn, a wrong ID, a wrong address and a correct address.
            String address = String.format("%s %s", context.getResources().getString(R.string.VerifyAddress), foundSite.getStreet());

            // Not cancelable, so the back key cannot dismiss the dialog; only a button click
            // closes it and fires the callback.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.VerifyAddressTitle)
                    .setMessage(address)
                    .setCancelable(false)
                    .setNegativeButton(R.string.WrongSiteID, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (callback != null)
                                callback.onWrongSiteId(foundSite);
                        }
                    })
                    .setNeutralButton(R.string.Incorrect, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (callback != null)
                                callback.onFoundWrongAddress(foundSite);
                        }
                    })
                    .setPositiveButton(R.string.Correct, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (callback != null)
                                callback.onFoundCorrectAddress(foundSite);
                        }
                    })
                    .show();

        }
    }

}
