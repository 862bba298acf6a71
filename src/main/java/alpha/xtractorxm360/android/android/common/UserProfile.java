/*
 * Represents the user profile row stored through ActiveAndroid columns, plus in-memory
 * configuration that ProfileManager fills. Only the @Column fields are persisted. sites,
 * workItems, fieldsMap and siteAssignments are plain public fields, so ProfileManager.load must
 * rebuild them each time the profile is read. Saving stamps the modification time through
 * onBeforeSave.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.android.XTBaseDataModel;
import alpha.xtractorxm360.android.android.configuration.Field;
import alpha.xtractorxm360.android.android.configuration.Site;
import alpha.xtractorxm360.android.android.configuration.WorkItem;
import alpha.xtractorxm360.android.android.services.SiteAssignmentList;

import com.activeandroid.annotation.Column;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public class UserProfile extends XTBaseDataModel {

    /**
     * Key passed to service calls; ProfileManager fetches the email and configs with it, and skips
     * the email lookup when it is null.
     */
    @Column(name = "Pkey")
    String pkey;

    @Column(name = "FirstName")
    String firstName;

    @Column(name = "LastName")
    String lastName;

    @Column(name = "Email")
    String email;

    @Column(name = "PhoneNumber")
    String phoneNumber;

    @Column(name = "ContractorID")
    String contractorID;

    @Column(name = "lastActivatedDateTime")
    Date lastActivatedDateTime;

    /**
     * Set to the device's ANDROID_ID when a default profile is created.
     */
    @Column(name = "DeviceId")
    String deviceId;

    @Column(name = "KeyId")
    Integer keyId;

    @Column(name = "IsDemoMode")
    Boolean isDemoMode;

    @Column(name = "lastModifiedDateTime")
    Date lastModifiedDateTime;

    @Column(name = "ProjectId")
    String projectId;

    @Column(name = "MSOName")
    String msoName;

    @Column(name = "Region")
    String region;

    @Column(name = "Country")
    String country;

    /**
     * Nullable Boolean; getDisallowUndefinedSites reads null as false.
     */
    @Column(name = "DisallowUndefinedSites")
    Boolean disallowUndefinedSites;

    /**
     * Keyed by site ID, ignoring case; filled from project.txt by ProfileManager.loadSites.
     */
    public CaseInsensitiveMap<String, Site> sites;
    public List<WorkItem> workItems;
    /**
     * Keyed by field ID, ignoring case; empty when the fields config failed to import.
     */
    public CaseInsensitiveMap<String, Field> fieldsMap;

    public SiteAssignmentList siteAssignments;

    public String getPkey() {
        return pkey;
    }

    public void setPkey(String pkey) {
        this.pkey = pkey;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContractorID() {
        return contractorID;
    }

    public void setContractorID(String contractorID) {
        this.contractorID = contractorID;
    }

    public Date getLastActivatedDateTime() {
        return lastActivatedDateTime;
    }

    public void setLastActivatedDateTime(Date lastActivatedDateTime) {
        this.lastActivatedDateTime = lastActivatedDateTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getKeyId() {
        return keyId;
    }

    public void setKeyId(Integer keyId) {
        this.keyId = keyId;
    }

    public Boolean getIsDemoMode() {
        return isDemoMode;
    }

    public void setIsDemoMode(Boolean demoMode) {
        isDemoMode = demoMode;
    }

    public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getMsoName() {
        return msoName;
    }

    public void setMsoName(String msoName) {
        this.msoName = msoName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * A project counts as assigned only when its ID is non-null and non-empty.
     */
    public boolean isProjectAssigned() {
        return projectId != null && !projectId.isEmpty();
    }

    public void setDisallowUndefinedSites(Boolean disallowUndefinedSites) {
        this.disallowUndefinedSites = disallowUndefinedSites;
    }

    /**
     * Null counts as false, so checkSiteId lets users continue with an unknown site unless this is
     * explicitly true.
     */
    public boolean getDisallowUndefinedSites() {return disallowUndefinedSites != null && disallowUndefinedSites;}

    /**
     * Runs before a save and overwrites any value stored through setLastModifiedDateTime with the
     * save time.
     */
    @Override
    protected boolean onBeforeSave()
    {
        this.lastModifiedDateTime = new Date();
        return super.onBeforeSave();
    }
}
