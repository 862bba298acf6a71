/*
 * Robolectric test of two read-only parts of the report screen, using native graphics so that
 * drawing produces real pixels. First it fills the readings grid through view-model answers and an
 * extraction-completed broadcast. Then it sets self-test and outage discharge data and draws both
 * charts. cells finds a grid row by its header text, and colours samples the pixels of a drawn
 * view.
 */
package alpha.xtractorxm360.android.android.activities;

import static alpha.xtractorxm360.android.TestSupport.*;
import static alpha.xtractorxm360.android.android.activities.ReportScreenSupport.*;
import static org.junit.Assert.*;

import alpha.xtractorxm360.android.AlphaDischargeGraph;
import alpha.xtractorxm360.android.AlphaOutageGraph;
import alpha.xtractorxm360.android.AlphaSelfTestGraph;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 9's read-only views: the info grid and the self-test and outage discharge charts. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportGridAndGraphsTest {
  @org.junit.Rule public final org.junit.rules.TestRule app = freshApp();
  @Test public void infoGridShowsAnswersAndGraphsDrawTheDischarge() throws Exception {
    profile(null, PROJECT, null);
    ReportScreenSupport r = open(null);
    r.section(1, 1); // the readings grid
    // The Output row's first value cell is empty before any extraction.
    assertEquals("", cells(r, "Output").get(1));
    r.vm().setAnswer("OutputVoltage", "89.5", true); // as an extraction leaves them
    r.vm().setAnswer("OutputCurrent1", "10", true);
    // The answers show in the grid only once the extraction-completed broadcast has been handled
    // on the main looper.
    XTractorBroadcastManager_.getInstance_(r.activity).postExtractionCompleted();
    idle();
    assertEquals(List.of("Output", "89.5", "10", ""), cells(r, "Output"));

    ArrayList<String> rows = new ArrayList<>();
    // Builds 30 records of 16 comma-separated values. Batteries 0 to 3 fall by 0.05 per record and
    // 0.01 per battery, for example 13.00 for record 0, battery 0 and 13.0 − 1.45 − 0.03 = 11.52
    // for record 29, battery 3. The other 12 values are 0.
    for (int t = 0; t < 30; t++) {
      StringBuilder row = new StringBuilder();
      for (int b = 0; b < 16; b++) row.append(b < 4 ? String.format("%.2f", 13.0 - 0.05 * t - 0.01 * b) : "0").append(b < 15 ? "," : "");
      rows.add(row.toString());
    }
    // The same rows, date, record interval and temperature go to both the SelfTest and the Outage
    // answer keys.
    for (String kind : new String[] {"SelfTest", "Outage"}) {
      r.vm().setAnswer("Discharge" + kind, rows, true);
      r.vm().setAnswer("Discharge" + kind + "Date", "2024-05-01 10:00", true);
      r.vm().setAnswer("Discharge" + kind + "MinutesBetweenRecords", "2", true);
      r.vm().setAnswer("Discharge" + kind + "Temperature", "77", true);
    }
    r.section(0, 3); // the discharge page
    List<AlphaDischargeGraph> graphs = r.views(AlphaDischargeGraph.class);
    graphs.removeIf(g -> g.getVisibility() != View.VISIBLE); // each graph question shows the chart of its data type
    assertEquals(2, graphs.size());
    for (AlphaDischargeGraph g : graphs)
      assertTrue(colours(g).size() > 4); // white ground, axes, text and one colour per battery A1..A4
    List<String> texts = new ArrayList<>();
    // A Canvas that records each drawText call instead of drawing, so the chart's text can be
    // checked.
    graphs.get(0).draw(new Canvas(Bitmap.createBitmap(graphs.get(0).getWidth(), graphs.get(0).getHeight(), Bitmap.Config.ARGB_8888)) {
      @Override public void drawText(String text, float x, float y, Paint paint) { texts.add(text); }
    });
    // The 77 °F temperature answer is shown with its Celsius value: (77 − 32) × 5/9 = 25.0.
    assertTrue(texts.toString(), texts.toString().contains("77.0 \u00B0F / 25.0 \u00B0C")); // the subtitle's degree signs
    assertTrue(graphs.get(0) instanceof AlphaSelfTestGraph);
    assertTrue(graphs.get(1) instanceof AlphaOutageGraph);
  }

  /**
   * Returns the texts of the first TableRow whose first TextView equals header, and fails the test
   * if no row matches.
   */
  static List<String> cells(ReportScreenSupport r, String header) {
    for (TableRow row : r.views(TableRow.class)) {
      List<TextView> t = new ArrayList<>();
      collect(row, TextView.class, t);
      if (!t.isEmpty() && header.contentEquals(t.get(0).getText())) {
        List<String> out = new ArrayList<>();
        for (TextView v : t) out.add(v.getText().toString());
        return out;
      }
    }
    throw new AssertionError("no row " + header);
  }

  /**
   * Draws the view into a bitmap and collects the colour of every second pixel along each axis.
   * Transparent is removed, so only drawn colours are counted.
   */
  static Set<Integer> colours(View v) {
    Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(bmp));
    Set<Integer> seen = new HashSet<>();
    for (int x = 0; x < bmp.getWidth(); x += 2)
      for (int y = 0; y < bmp.getHeight(); y += 2) seen.add(bmp.getPixel(x, y));
    seen.remove(Color.TRANSPARENT);
    return seen;
  }
}
