/*
 * Tests that the profile manager's load fills a UserProfile with its project header, sites, field
 * rules, work items and site assignments, and keeps the downloaded files in the application config
 * folder. Each test calls load through the application singleton and then checks the profile
 * object it got beforehand from WebServiceRule.online or TestSupport.profile, so load is expected
 * to update that object in place. The offline test depends on order: an online load first writes
 * configs.zip and siteAssignments.txt, later loads read them back, and once that folder is deleted
 * the bundled assets are read instead.
 */
package alpha.xtractorxm360.android.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alpha.xtractorxm360.android.TestSupport;
import alpha.xtractorxm360.android.WebServiceRule;
import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.configuration.Site;
import alpha.xtractorxm360.android.android.services.SiteAssignment;
import com.activeandroid.query.Select;
import com.google.common.io.MoreFiles;
import com.google.common.io.RecursiveDeleteOption;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** Job 2: ProfileManager.load() downloads and imports the project from the stand-in, or falls back offline. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProfileLoadTest {
  /**
   * JUnit creates this rule anew for each test method, so every test starts with its own rule
   * instance around it.
   */
  @Rule public WebServiceRule ws = new WebServiceRule();

  /**
   * Builds a Date at the given whole hour, the given number of days from today's local date, in
   * the system zone; today(9, -3) is 09:00 three days ago. Scheduled visit dates are compared
   * against this, so the assertions hold whatever day the tests run.
   */
  private static Date today(int hour, int days) {
    return Date.from(LocalDate.now().plusDays(days).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant());
  }

  /** Goes online against the stand-in and loads, as the splash screen does after the licence check. */
  private static UserProfile loadOnline() throws Exception {
    UserProfile profile = WebServiceRule.online();
    // load returns true on success, so any test that starts online fails here, before its own
    // checks, if the download or import did not succeed.
    assertTrue(AlphaApplication_.getInstance().getProfileManager().load());
    return profile;
  }

  @Test public void loadDownloadsUnpacksAndImportsTheProject() throws Exception {
    UserProfile profile = loadOnline();
    ProfileManager pm = AlphaApplication_.getInstance().getProfileManager();

    // Joining the five header values with "|" checks them in one assertion, so a failure shows all
    // five side by side.
    assertEquals("NE-2024-PS|Example Cable|North East|USA|false", profile.getProjectId() + "|" + profile.getMsoName()
        + "|" + profile.getRegion() + "|" + profile.getCountry() + "|" + profile.getDisallowUndefinedSites());
    // Reads the first UserProfile row back from the ActiveAndroid database, which shows that load
    // stored the project and did not only fill the object in memory.
    UserProfile row = new Select().from(UserProfile.class).limit(1).executeSingle();
    assertEquals("NE-2024-PS", row.getProjectId());
    assertEquals(6, profile.sites.size());
    // The site is looked up as "ne1004", while the assignment below holds "NE1004"; the test
    // expects getSite to find it under the lower-case key.
    Site site = pm.getSite("ne1004");
    assertEquals("301 Harbor Way|Riverton|NY|10004|5004|14", site.getStreet() + "|" + site.city + "|"
        + site.stateOrProvince + "|" + site.zip + "|" + site.ticketNum + "|" + site.psMapNum);
    // A delta of 0 means the parsed longitude must equal this float exactly.
    assertEquals(-74.0445f, site.gpsLong, 0f);
    assertTrue(pm.isFieldRequired("BattID")); // the downloaded fields.txt (the asset's says Optional)
    assertTrue(pm.isFieldVisible("SelfTestStartTime"));
    assertEquals(3, profile.workItems.size());
    assertEquals("3 - Replace inverter module", profile.workItems.get(2).shortDesc);
    assertEquals("BAT-12V-110", profile.workItems.get(0).parts.get(1).partNumber);

    List<SiteAssignment> assignments = profile.siteAssignments.getSiteAssignments();
    assertEquals(7, assignments.size());
    assertEquals("NE1004", assignments.get(3).siteID);
    // Assignment 3 is due at 09:00 three days ago, and assignment 6 has no date at all, so load
    // must keep a missing visit date as null.
    assertEquals(today(9, -3), assignments.get(3).scheduledVisitDate);
    assertNull(assignments.get(6).scheduledVisitDate);
    String configs = AlphaApplication_.getInstance().getApplicationConfigPath();
    // These two files left in the config folder are what the offline test below loads from.
    assertTrue(new File(configs, "configs.zip").isFile());
    assertTrue(new File(configs, "siteAssignments.txt").isFile());
  }

  @Test public void offlineLoadUsesTheLastFilesThenTheAssets() throws Exception {
    UserProfile profile = loadOnline();
    AlphaApplication app = AlphaApplication_.getInstance();
    ProfileManager pm = app.getProfileManager();
    TestSupport.network(false);
    // After the network is turned off, the application is asked to check connectivity again before
    // the next load runs.
    app.checkInternetAvailability();

    // Clearing sites and assignments first proves the next load rebuilds them from the saved files
    // instead of leaving the earlier objects in place.
    profile.sites = null;
    profile.siteAssignments = null;
    assertTrue(pm.load());
    assertEquals("Site Selection failed to update. Using last known configuration.", ShadowToast.getTextOfLatestToast());
    assertEquals(6, profile.sites.size());
    assertTrue(pm.isFieldRequired("BattID"));
    assertEquals(3, profile.workItems.size());
    assertEquals(7, profile.siteAssignments.getSiteAssignments().size());
    // Assignment 4 read back from the saved file is due at 09:00 tomorrow, as today(9, 1) gives.
    assertEquals(today(9, 1), profile.siteAssignments.getSiteAssignments().get(4).scheduledVisitDate);

    // With the whole config folder gone, the next load has nothing downloaded and reads the
    // assets: there BattID is optional and BattType required, with 14 fields and 2 work items
    // against the download's 3.
    MoreFiles.deleteRecursively(new File(app.getApplicationConfigPath()).toPath(), RecursiveDeleteOption.ALLOW_INSECURE);
    assertTrue(pm.load());
    assertFalse(pm.isFieldRequired("BattID"));
    assertTrue(pm.isFieldRequired("BattType"));
    assertEquals(14, profile.fieldsMap.size());
    assertEquals(2, profile.workItems.size());
    assertEquals("NE-2024-PS", profile.getProjectId()); // the stored profile row keeps the project
  }

  @Test public void anUnreachableServiceKeepsTheLastDownloadedAssignments() throws Exception {
    UserProfile profile = loadOnline();
    TestSupport.setting("api_url", "http://127.0.0.1:1/XTractor.asmx"); // online, but nothing listens there
    // load still returns true when the service cannot be reached; the toast reports the failure
    // and the 7 assignments from the first load stay.
    assertTrue(AlphaApplication_.getInstance().getProfileManager().load());
    assertEquals("Site Selection failed to update. Using last known configuration.", ShadowToast.getTextOfLatestToast());
    assertEquals(7, profile.siteAssignments.getSiteAssignments().size());
  }

  @Test public void aFaultyFileLeavesItsOwnPartEmptyOrCutShort() throws Exception {
    // The three texts are the fields, project and work-item files in "key--->value" lines: the
    // project's first line "P1" has no separator, the second work-item record stops after S,
    // BattType has no third part and BattMhos says "required" in lower case.
    UserProfile profile = TestSupport.profile("BattID--->Battery ID--->Required\nBattType--->Type\nBattMhos--->Mhos--->required\n",
        "P1\nMSO--->m\nR--->r\nC--->c\n",
        "W--->1\nS--->Short\nL--->Long\nP--->Each\n-----------------\nW--->2\nS--->Cut");
    AlphaApplication app = AlphaApplication_.getInstance();
    File configs = new File(app.getApplicationConfigPath());
    assertTrue(profile.sites.isEmpty()); // a header line without "--->" aborts the project import
    assertTrue(profile.workItems.isEmpty()); // a record cut short fails the work items
    assertTrue(app.getProfileManager().isFieldRequired("battid")); // and the other files still load
    assertTrue(app.getProfileManager().isFieldRequired("BattMhos")); // the requirement ignores case
    assertFalse(app.getProfileManager().isFieldRequired("BattType")); // and a missing one is not set

    // in project.txt, a bad value fails the import, as a bad header does
    String site = "\nSiteID--->S%d\nGPSLat--->1.5\nGPSLong--->2\nStreet--->1 Road\nNotes--->\nCity--->Town\nState--->ST\n"
        + "Zip--->00001\nSystem--->s\nHub--->h\nNode--->n\nPwr--->p\nUA--->u\nUM--->m\nPole--->p\nTransformer--->t\n";
    // The template is filled in twice as S1 and S2; S1 has TicketNum 12 and S2 has "7.0", and the
    // test expects that one value to leave the site list empty, not just drop S2.
    Files.write(new File(configs, "project.txt").toPath(), ("Project--->P1\nMSO--->m\nR--->r\nC--->c\n"
        + String.format(site, 1) + "TicketNum--->12\nPSMapNum--->3\n" + String.format(site, 2) + "TicketNum--->7.0\nPSMapNum--->3")
        .getBytes());
    assertTrue(app.getProfileManager().load());
    assertTrue(profile.sites.isEmpty());
    // The header lines are valid here, so the project id P1 is still set although no site was
    // imported.
    assertEquals("P1", profile.getProjectId());
  }

  @Test public void unzipMakesTheFoldersItsEntriesNeed() throws Exception {
    // Passing null for all three texts sets up a profile with none of the custom files, which is
    // all the unzip needs.
    TestSupport.profile(null, null, null);
    String configs = AlphaApplication_.getInstance().getApplicationConfigPath();
    File zip = new File(configs, "sub.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("maps/site.txt")); // no entry of its own for the folder
      out.write("map".getBytes());
    }
    // The archive has no entry for "maps/", so unzip must create that folder itself before writing
    // site.txt into it.
    ZipUtils_.getInstance_(AlphaApplication_.getInstance()).unzip(zip, configs);
    assertEquals("map", new String(Files.readAllBytes(new File(configs, "maps/site.txt").toPath())));
  }
}
