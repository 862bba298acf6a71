package alpha.xtractorxm360.android.save;

import alpha.xtractorxm360.android.android.activities.DashboardActivity_;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import android.view.MenuItem;
import androidx.appcompat.widget.Toolbar;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the Dashboard, save, list, upload and menu tests: the Dashboard, saved reports and the text of a PDF. */
public final class SaveSupport {
  private SaveSupport() {}

  private static final List<ActivityController<DashboardActivity_>> dashboards = new ArrayList<>();

  /** Starts the Dashboard; closeDashboards ends it. */
  public static DashboardActivity_ dashboard() {
    ActivityController<DashboardActivity_> controller = Robolectric.buildActivity(DashboardActivity_.class).setup();
    dashboards.add(controller);
    return controller.get();
  }

  /**
   * Pauses and destroys the Dashboards a test started, which stops their monitor loops, and wakes those loops from
   * their 10 s sleep so that they end now: each holds one of the few background threads the next test needs.
   */
  public static void closeDashboards() {
    for (ActivityController<DashboardActivity_> controller : dashboards) controller.pause().stop().destroy();
    dashboards.clear();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      for (StackTraceElement frame : thread.getStackTrace()) {
        if (frame.getMethodName().equals("monitorConnection")) thread.interrupt();
      }
    }
  }

  /** An item of the Dashboard's toolbar menu. */
  public static MenuItem menuItem(DashboardActivity_ activity, int id) {
    return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
  }

  /** A permanently saved report (database row and PDF), made through the view model as the report screen does. */
  public static ReportViewModel savedReport(String siteId) throws Exception {
    ReportViewModel vm = new ReportViewModel(RuntimeEnvironment.getApplication());
    vm.createNew();
    vm.setAnswer("SiteID", siteId, false, false);
    vm.setAnswer("MSOName", "MSO " + siteId, false, false);
    vm.setAnswer("StateOrProvince", "ON", false, false);
    vm.save(false);
    return vm;
  }

  /** A PDF's Flate streams (its pages' content), inflated. */
  public static List<String> pdfContents(File pdf) throws Exception {
    byte[] data = Files.readAllBytes(pdf.toPath());
    String raw = new String(data, StandardCharsets.ISO_8859_1);
    List<String> contents = new ArrayList<>();
    Matcher stream = Pattern.compile("(?<!end)stream\r?\n").matcher(raw);
    while (stream.find()) {
      Inflater inflater = new Inflater();
      inflater.setInput(data, stream.end(), raw.indexOf("endstream", stream.end()) - stream.end());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      try {
        for (int n; !inflater.finished() && (n = inflater.inflate(buf)) > 0; ) out.write(buf, 0, n);
      } catch (java.util.zip.DataFormatException notFlate) {
        continue; // an image
      }
      contents.add(out.toString("ISO-8859-1"));
    }
    return contents;
  }

  /** The text lines a PDF draws, read from its Flate content streams (pdfjet writes each as a hex string). */
  public static List<String> pdfText(File pdf) throws Exception {
    List<String> lines = new ArrayList<>();
    for (String content : pdfContents(pdf)) {
      Matcher text = Pattern.compile("<([0-9A-Fa-f]*)>\\] TJ").matcher(content);
      while (text.find()) {
        byte[] chars = new byte[text.group(1).length() / 2];
        for (int i = 0; i < chars.length; i++) chars[i] = (byte) Integer.parseInt(text.group(1).substring(2 * i, 2 * i + 2), 16);
        lines.add(new String(chars, StandardCharsets.ISO_8859_1).trim());
      }
    }
    return lines;
  }
}
