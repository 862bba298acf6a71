package alpha.xtractorxm360.android.save;

import static org.robolectric.Shadows.shadowOf;

import alpha.xtractorxm360.android.android.activities.DashboardActivity_;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the save, list, upload and menu tests: waiting, broadcasts, saved reports and the text of a PDF. */
public final class SaveSupport {
  private SaveSupport() {}

  /** Idles the main looper until the condition holds; fails after 10 s. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      Thread.sleep(20);
    }
  }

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

  /**
   * FileProvider keeps its roots in a static cache, which outlives a test's folders under Robolectric: cleared before
   * and after a test that shares files, so that neither it nor the next test resolves an earlier test's folder.
   */
  public static void forgetFileProviderRoots() throws Exception {
    java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((java.util.Map<?, ?>) roots.get(null)).clear();
  }

  /** Collects the local broadcasts of these actions, in order. */
  public static List<String> listen(String... actions) {
    List<String> got = new ArrayList<>();
    IntentFilter filter = new IntentFilter();
    for (String a : actions) filter.addAction(a);
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) { got.add(intent.getAction()); }
    }, filter);
    return got;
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

  /** The text lines a PDF draws, read from its Flate content streams (pdfjet writes each as a hex string). */
  public static List<String> pdfText(File pdf) throws Exception {
    byte[] data = Files.readAllBytes(pdf.toPath());
    String raw = new String(data, StandardCharsets.ISO_8859_1);
    List<String> lines = new ArrayList<>();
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
      Matcher text = Pattern.compile("<([0-9A-Fa-f]*)>\\] TJ").matcher(out.toString("ISO-8859-1"));
      while (text.find()) {
        byte[] chars = new byte[text.group(1).length() / 2];
        for (int i = 0; i < chars.length; i++) chars[i] = (byte) Integer.parseInt(text.group(1).substring(2 * i, 2 * i + 2), 16);
        lines.add(new String(chars, StandardCharsets.ISO_8859_1).trim());
      }
    }
    return lines;
  }
}
