/*
 * Checks the PDF in three ways. Every bundled script asset is read into ScriptAction lists with
 * Gson, and each action's parameter count is checked against COUNTS, along with the resources,
 * images and answer keys its parameters name. An XMReportFactory is wired by hand with a
 * three-action script, and the drawn text and fill colours are read back from the file. Finally,
 * the view model's PDF file name and path are checked against its answers.
 */
package alpha.xtractorxm360.android.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.report.ScriptAction;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.save.SaveSupport;
import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the PDF rests on: the scripts' parameters as XMReportFactory reads them, their drawing, the file name. */
@RunWith(RobolectricTestRunner.class)
public class PdfRulesTest {
  Context ctx = RuntimeEnvironment.getApplication();

  /** Parameter counts each action reads (text reads 3, or 5 and more: exactly 4 throws). */
  static final Map<String, int[]> COUNTS = Map.ofEntries(
      Map.entry("imageDecl", new int[] {2}), Map.entry("nextPage", new int[] {0}), Map.entry("keyValueBox", new int[] {7}),
      Map.entry("value", new int[] {5}), Map.entry("text", new int[] {3, 5}), Map.entry("line", new int[] {4}),
      Map.entry("filledBox", new int[] {5}), Map.entry("changeColor", new int[] {1}), Map.entry("changeLineColor", new int[] {1}),
      Map.entry("changeFontSize", new int[] {1}), Map.entry("changeFont", new int[] {1}), Map.entry("boxWithText", new int[] {5, 6, 7}),
      Map.entry("boxWithValue", new int[] {5, 6, 7}), Map.entry("image", new int[] {5}), Map.entry("textAndValueRight", new int[] {4}),
      Map.entry("imageList", new int[] {3}));

  @Test public void scriptsUseEachActionWithTheParametersTheFactoryReads() throws Exception {
    // used collects every action seen, for the check at the end. declared collects image names
    // from imageDecl and is shared across scripts, so an image action passes only if it was
    // declared earlier in the same or an earlier script.
    Set<String> used = new HashSet<>(), declared = new HashSet<>();
    for (String script : new String[] {"pmc_pdf_script.json", "pmc_old_battery_data.json", "pmc_config_generator.json",
        "pmc_additional_site_data.json", "pmc_images.json"}) {
      List<ScriptAction> actions = new Gson().fromJson(new String(ctx.getAssets().open(script).readAllBytes(), StandardCharsets.UTF_8),
          new TypeToken<List<ScriptAction>>() {}.getType());
      for (ScriptAction a : actions) {
        String where = script + " " + a.getAction() + " " + a.getActionParams().size();
        int n = a.getActionParams().size();
        // where names the script, the action and the parameter count, so a failing assertion
        // points at the action.
        assertTrue(where, COUNTS.containsKey(a.getAction()) && java.util.Arrays.stream(COUNTS.get(a.getAction())).anyMatch(c -> c == n));
        used.add(a.getAction());
        for (int i = 0; i < n; i++) {
          String v = a.getActionParams().get(i).getValue();
          // A value starting with trnslt names a string resource after those six characters, for
          // example pdf_site_id; getIdentifier returns 0 when no such resource exists.
          if (v.startsWith("trnslt"))
            assertNotEquals(where + " " + v, 0, ctx.getResources().getIdentifier(v.substring(6), "string", ctx.getPackageName()));
        }
        // first is null only for parameterless actions such as nextPage, and no case below reads
        // it for those.
        String first = n > 0 ? a.getActionParams().get(0).getValue() : null;
        switch (a.getAction()) {
          // Opening the asset throws and fails the test if the image is missing. The second
          // parameter is the name that later image actions refer to.
          case "imageDecl": ctx.getAssets().open(first).close(); declared.add(a.getActionParams().get(1).getValue()); break;
          case "image": assertTrue(where + " " + first, declared.contains(first)); break;
          // The fifth parameter of filledBox must name a color resource.
          case "filledBox":
            assertNotEquals(where, 0, ctx.getResources().getIdentifier(a.getActionParams().get(4).getValue(), "color", ctx.getPackageName()));
            break;
          case "changeColor": case "changeLineColor":
            assertNotEquals(where, 0, ctx.getResources().getIdentifier(first, "color", ctx.getPackageName()));
            break;
          case "keyValueBox": case "value": case "boxWithValue": case "textAndValueRight":
            // keyValueBox and textAndValueRight carry the answer key second, the other two first;
            // the key must be a letter followed by letters or digits.
            String key = a.getAction().equals("keyValueBox") || a.getAction().equals("textAndValueRight") ? a.getActionParams().get(1).getValue() : first;
            assertTrue(where + " " + key, key.matches("[A-Za-z][A-Za-z0-9]*"));
            break;
        }
      }
    }
    // Each used action already passed the containsKey check, so equality means every COUNTS entry
    // appears in some script.
    assertEquals(COUNTS.keySet(), used);
  }

  @Test public void drawsFillColourTranslatedLabelsAndHandEnteredValuesInRed() throws Exception {
    // The fields are assigned directly, which supplies the context, application and exception
    // manager, and pdfActions holds the three-action script to draw.
    XMReportFactory factory = new XMReportFactory();
    factory.context = ctx;
    factory.application = AlphaApplication_.getInstance();
    factory.exceptionManager = ExceptionManager_.getInstance_(ctx);
    // Gson's default lenient parsing accepts the unquoted names and values.
    factory.pdfActions = new Gson().fromJson("[{action:filledBox,actionParams:[{value:50},{value:700},{value:100},{value:14},{value:BLUE}]},"
        + "{action:keyValueBox,actionParams:[{value:trnsltpdf_site_id},{value:SiteID},{value:50},{value:680},{value:96},{value:160},{value:14}]},"
        + "{action:keyValueBox,actionParams:[{value:Model},{value:PSMakeModel},{value:50},{value:660},{value:96},{value:160},{value:14}]}]",
        new TypeToken<List<ScriptAction>>() {}.getType());
    ReportViewModel vm = new ReportViewModel(ctx);
    vm.setModel(new Report());
    // The third argument tells hand-entered values from device-read ones: SiteID is hand-entered
    // and PSMakeModel is device-read, and this choice sets the colours checked below.
    vm.setAnswer("SiteID", "abc-1", false, false);
    vm.setAnswer("PSMakeModel", "xm3", true, false);
    File pdf = new File(ctx.getFilesDir(), "rules.pdf");
    factory.generatePdfFile(pdf.getPath(), vm, null, null);

    // The trnslt label is translated and the plain one drawn as given, while both values come out
    // upper-cased.
    assertEquals(List.of("Site ID", "ABC-1", "Model", "XM3"), SaveSupport.pdfText(pdf));
    String content = SaveSupport.pdfContents(pdf).get(0);
    assertTrue(content, content.contains("0 0 1 rg\n50 718 m"));  // BLUE fill; its top edge 18 above y=700 from the bottom
    // colourOf reads the fill colour in force just before each value's hex-encoded text.
    assertEquals("1 0 0", colourOf(content, "<4142432D31>"));       // hand-entered ABC-1: red
    assertEquals("0 0 0", colourOf(content, "<584D33>"));           // XM3 read from the device: black
  }

  /**
   * The name is a fixed prefix, the report date, a double dash, the time with its colons turned
   * into dashes, a dash and the site id. The path puts the application's report folder in front of
   * it.
   */
  @Test public void pdfFileNameComesFromReportDateTimeAndSiteId() {
    ReportViewModel vm = new ReportViewModel(ctx);
    vm.setModel(new Report());
    vm.setAnswer("SiteID", "S-1", false, false);
    vm.setAnswer("ReportDate", "2024-03-05", true, false);
    vm.setAnswer("ReportTime", "07:08:09", true, false);
    assertEquals("Alpha PMC - 2024-03-05--07-08-09-S-1.pdf", vm.getPdfFileName());
    assertEquals(AlphaApplication_.getInstance().getApplicationReportPath() + "Alpha PMC - 2024-03-05--07-08-09-S-1.pdf", vm.getPdfFilePath());
    // A time that is not in the full form, such as 7:08, gives no file name at all.
    vm.setAnswer("ReportTime", "7:08", true, false);
    assertNull(vm.getPdfFileName());
  }

  /** The fill colour in force where the content draws this hex string. */
  private static String colourOf(String content, String hex) {
    // Searches backwards from the hex string for the last " rg", the PDF fill-colour operator. It
    // then returns the text between the start of that line and the operator, which is the three
    // RGB numbers, such as "1 0 0".
    int rg = content.lastIndexOf(" rg", content.indexOf(hex));
    return content.substring(content.lastIndexOf('\n', rg) + 1, rg);
  }
}
