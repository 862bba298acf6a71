/*
 * Renders a report view model into a PDF by replaying JSON layout scripts, and builds smoothed
 * voltage discharge charts. onAfterInject reads five script lists from the app assets.
 * generatePdfFile then runs the main list and, depending on the report, the old-battery,
 * generator, additional-site and image lists once each. Every action is dispatched by name to a
 * process method that reads its positional parameters, flips y through calculateYFromBottom and
 * draws with PDFjet; font, colour and the declaredImages map carry over from action to action. The
 * constructor sets no collaborators, so context, application and exceptionManager must be
 * assigned, and onAfterInject run, before any report is generated; createDischargeChart parses
 * sixteen comma-separated voltages per row, runs them through windowed smoothing, median and
 * extrapolation steps, and plots one line per column that held data.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.ExponentialWeight;
import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.Utilities;
import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.report.Image;
import alpha.xtractorxm360.android.android.report.ImageList;
import alpha.xtractorxm360.android.android.report.ScriptAction;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pdfjet.Align;
import com.pdfjet.Box;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Letter;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextLine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.afree.chart.AFreeChart;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.NumberTickUnit;
import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.chart.title.LegendTitle;
import org.afree.chart.title.TextTitle;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.geom.OvalShape;
import org.afree.graphics.geom.RectShape;
import org.afree.ui.HorizontalAlignment;

public class XMReportFactory {

  /**
   * When true, createDischargeChart also plots the unsmoothed readings as point markers on a
   * second renderer; otherwise only the smoothed lines are drawn.
   */
  static boolean IS_PLOTTING_RAW_POINTS = false;
  /**
   * Largest difference from the centre sample at which the median filter keeps a neighbour; it is
   * also handed to every ExponentialWeight built during smoothing.
   */
  static double OUTLIER_LIMIT = 0.5;
  public static final String PDF_STRING_ENCODING = "ISO-8859-1";

  /**
   * Prefix that marks script text as the name of a string resource to look up; see
   * getMultiLingualString.
   */
  private static final String TRANSLATE_CODEWORD = "trnslt";

  /**
   * Main layout script, always run first by generatePdfFile; it stays null if its asset failed to
   * load.
   */
  List<ScriptAction> pdfActions;
  /**
   * Script run once after the main one when the report has a generator.
   */
  List<ScriptAction> pdfGeneratorActions;
  /**
   * Script run last, and only when the report's image list exists and is non-empty.
   */
  List<ScriptAction> pdfImages;
  /**
   * Script run right after the main one when the report has old battery data.
   */
  List<ScriptAction> pdfOldBattery;
  /**
   * Script run after the generator script when the report has additional site data.
   */
  List<ScriptAction> pdfAdditionalSiteData;


  /**
   * Used for assets, string and colour resources and chart axis labels; the empty constructor
   * leaves this and the next three fields for the caller to assign.
   */
  Context context;
  AlphaApplication application;
  FileUtils fileUtils;
  /**
   * Receives load failures in onAfterInject and any exception raised while generateReport writes
   * the PDF.
   */
  ExceptionManager exceptionManager;


  private final int COLOR_FONT = 0xC1D82F;
  private final int COLOR_HEADER_BG = 0x2C2C2C;

  private final CoreFont FONT_BASE = CoreFont.HELVETICA;

  private final int PADDING_HEADER_LEFT = 5;
  private final int PADDING_HEADER_TOP = 15;

  private final int HEADER_HEIGHT = 20;
  private final int HEADER_FONT_SIZE = 14;
  private final int CELL_FONT_SIZE = 7;

  private final int PDF_MARGIN = 50;
  /**
   * Usable page width between the 50-unit side margins: 612 - 100 = 512 for a US Letter portrait
   * page of 612 by 792 points. drawText centres against half of it.
   */
  private final int PDF_WIDTH = (int) Letter.PORTRAIT[0] - PDF_MARGIN * 2;
  /**
   * Usable height with both margins and another 100 units removed: 792 - 100 - 100 = 592.
   */
  private final int PDF_HEIGHT = (int) Letter.PORTRAIT[1] - PDF_MARGIN * 2 - 100;

  // chart font styles
  int PLAIN = 0;
  int ITALIC = 1;
  int BOLD = 2;


  /**
   * Loads the PDF layout scripts from the assets.
   */
  void onAfterInject() {
    // Gson skips final, transient and static fields, so only the plain instance fields of each
    // ScriptAction are filled from JSON. Each of the five files is read in its own try block, so a
    // missing asset leaves only that list null and reports the error while the others still load.
    // A null list later makes generatePdfFile throw when it iterates it, which generateReport
    // catches. Must run after context and exceptionManager are set.
    final Gson gson = new GsonBuilder()
        .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
        .create();
    try {
      pdfActions = gson.fromJson(new InputStreamReader(context.getAssets().open("pmc_pdf_script.json")), new TypeToken<ArrayList<ScriptAction>>(){}.getType());
    }
    catch (IOException e) {
      exceptionManager.handleError(context, e.getMessage(), e);
    }
    try {
      pdfGeneratorActions = gson.fromJson(new InputStreamReader(context.getAssets().open("pmc_config_generator.json")), new TypeToken<ArrayList<ScriptAction>>(){}.getType());
    }
    catch (IOException e) {
      exceptionManager.handleError(context, e.getMessage(), e);
    }
    try {
      pdfImages = gson.fromJson(new InputStreamReader(context.getAssets().open("pmc_images.json")), new TypeToken<ArrayList<ScriptAction>>(){}.getType());
    }
    catch (IOException e) {
      exceptionManager.handleError(context, e.getMessage(), e);
    }
    try {
      pdfOldBattery = gson.fromJson(new InputStreamReader(context.getAssets().open("pmc_old_battery_data.json")), new TypeToken<ArrayList<ScriptAction>>(){}.getType());
    }
    catch (IOException e) {
      exceptionManager.handleError(context, e.getMessage(), e);
    }
    try {
      pdfAdditionalSiteData = gson.fromJson(new InputStreamReader(context.getAssets().open("pmc_additional_site_data.json")), new TypeToken<ArrayList<ScriptAction>>(){}.getType());
    }
    catch (IOException e) {
      exceptionManager.handleError(context, e.getMessage(), e);
    }
  }

  /**
   * Does nothing; collaborators are assigned afterwards and onAfterInject loads the scripts.
   */
  public XMReportFactory() {

  }


  /**
   * Lays the headings out four to a row, each followed by an empty shaded value cell, so a full
   * row holds eight cells of width (512 + 5) / 8 = 64 by integer division. Six headings give one
   * row of eight cells and one of four; an empty array gives an empty list.
   */
  List<List<Cell>> getData(String[] headings, Font font, Page page) {
    final List<List<Cell>> lines = new ArrayList<List<Cell>>();
    int headerWidth = (PDF_WIDTH + 5) / 8;

    List<Cell> line = null;
    int i = 0;
    for (final String heading : headings) {
      if (i % 4 == 0) {
        line = new ArrayList<Cell>();
        lines.add(line);
      }
      final Cell headerCell = new Cell(font, heading);
      headerCell.setWidth(headerWidth);
      line.add(headerCell);
      final Cell valueCell = new Cell(font);
      valueCell.setBgColor(0xD3D3D3);
      valueCell.setWidth(headerWidth);
      line.add(valueCell);
      i++;
    }
    return lines;
  }


  /**
   * Matches exact two-digit strings, ignoring case, and returns a lowercase three-letter month
   * name. "1" without its leading zero, "13" or any other text gets the fixed error string, and a
   * null argument throws NullPointerException at the first comparison.
   */
  public String convertNumberMonthToTextMonth(String dateTimeMonth) {
    String returnValue = "ERROR! Call Sam.";
    if (dateTimeMonth.equalsIgnoreCase("01")) {
      returnValue = "jan";
    }
    else if (dateTimeMonth.equalsIgnoreCase("02")) {
      returnValue ="feb";
    }
    else if (dateTimeMonth.equalsIgnoreCase("03")) {
      returnValue = "mar";
    }
    else if (dateTimeMonth.equalsIgnoreCase("04")) {
      returnValue ="apr";
    }
    else if (dateTimeMonth.equalsIgnoreCase("05")) {
      returnValue = "may";
    }
    else if (dateTimeMonth.equalsIgnoreCase("06")) {
      returnValue = "jun";
    }
    else if (dateTimeMonth.equalsIgnoreCase("07")) {
      returnValue = "jul";
    }
    else if (dateTimeMonth.equalsIgnoreCase("08")) {
      returnValue = "aug";
    }
    else if (dateTimeMonth.equalsIgnoreCase("09")) {
      returnValue = "sep";
    }
    else if (dateTimeMonth.equalsIgnoreCase("10")) {
      returnValue = "oct";
    }
    else if (dateTimeMonth.equalsIgnoreCase("11")) {
      returnValue = "nov";
    }
    else if (dateTimeMonth.equalsIgnoreCase("12")) {
      returnValue = "dec";
    }

    return returnValue;
  }


  /**
   * Converts a report and any pictures into a pdf.
   * @param alphaReport  The report
   * @param cellImageFile  Lower image on the extra page, may be null
   * @param fullImageFile  Upper image on the extra page, may be null
   */
  public void generateReport(ReportViewModel alphaReport, InputStream cellImageFile, InputStream fullImageFile) {
    // A null report produces no file and no error.
    if (alphaReport == null) {
      return;
    }

    try {
      String outputPdf = alphaReport.getPdfFilePath();
      // Creates any missing parent folders of the output path first, since the FileOutputStream in
      // generatePdfFile does not create them.
      Files.createParentDirs(new File(outputPdf));
      this.generatePdfFile(outputPdf, alphaReport, cellImageFile, fullImageFile);
    } catch (Exception e) {
      // Every failure while writing, including a null script list or an unparsable script
      // parameter, ends here and is not rethrown, so the method returns normally either way.
      exceptionManager.handleError(context, "Failed to generate PDF", e);
    }
  }

  /**
   * Returns the string width at the font's current size; maxWidth does not enter the result.
   */
  private float getTextWidth(Font font, String someText, float maxWidth) {
    return font.stringWidth(someText);
  }

  /**
   * Left edge that centres the text in the span: startingX + (fullWidth - textWidth) / 2, so a
   * 50-wide text in a 200-wide span from x 100 starts at 175. A text wider than the span gets an x
   * left of startingX.
   */
  private float getXCoordToCenterThisText(Font font, String someText, float startingX, float fullWidth) throws Exception {
    float textWidth = getTextWidth(font, someText, fullWidth);
    return startingX + ((fullWidth - textWidth) / 2.0F);
  }

  /**
   * Left edge that puts the text's right end at startingX + fullWidth; for x 100, span 200 and
   * text width 50 this is 250.
   */
  private float getXCoordToRightJustifyThisText(Font font, String someText, float startingX, float fullWidth) throws Exception {
    float textWidth = getTextWidth(font, someText, fullWidth);
    return startingX + fullWidth - textWidth;
  }

  private float getYCoordToCenterThisText(Font font, String someText, float startingY, float fullHeight) {
    // No vertical centring is applied; the starting y is used as is.
    return startingY;
  }


  /**
   * Places text in a span using "center", "right" or, for any other value, left placement. Right
   * and left placement are inset by m_TEXT_PADDING from the edge they anchor to. When
   * shouldVerticallyCenter is false the padding is also added to startingY.
   */
  private void drawTextAligned(Page pg, Font font, String someText, float startingX, float startingY, float fullWidth, float fullHeight,
                               boolean shouldVerticallyCenter, String justification, int color) throws Exception {

    String linePart = someText;
    String linePart2 = null;
    // Splitting is only tried when the text plus 3 units of padding on each side is wider than
    // fullWidth.
    if (fullWidth < getTextWidth(font, someText, fullWidth) + m_TEXT_PADDING * 2) {
      int algoPos = someText.length() / 2;
      int splitIndexLessThanHalf = -1;
      // Searches outward from the middle, checking the left candidate before the right at each
      // distance. For "ab cd ef" (length 8, middle 4) distance 1 finds the space at 5, so the
      // parts become "ab cd" and "ef", with the space dropped. When no space is found only a
      // warning is printed and the text stays whole.
      for (int i = 0; i < someText.length() / 2; i++) {
        int fpos = algoPos - i;
        int spos = algoPos + i;
        if (fpos >= 0 && someText.charAt(fpos) == ' ') {
          splitIndexLessThanHalf = fpos;
          break;
        }
        if (spos < someText.length() && someText.charAt(spos) == ' ') {
          splitIndexLessThanHalf = spos;
          break;
        }
      }

      if (splitIndexLessThanHalf != -1) {
        linePart = someText.substring(0, splitIndexLessThanHalf);
        linePart2 = someText.substring(splitIndexLessThanHalf + 1);
      }
      else {
        Utilities.println("WARNING (PDFUtility): Cannot fit " + someText + " into the space given and cannot break it up either!");
      }
    }

    if (justification.equalsIgnoreCase("center")) {
      if (linePart2 != null) {
        getXCoordToCenterThisText(font, linePart, startingX, fullWidth);
      }
      float xCoordToCenter = getXCoordToCenterThisText(font, linePart2 != null ? linePart2 : linePart, startingX, fullWidth);
      if (shouldVerticallyCenter) {
        drawText(pg, linePart2 != null ? linePart2 : linePart, xCoordToCenter, getYCoordToCenterThisText(font, linePart2 != null ? linePart2 : linePart, startingY, fullHeight), font, color, "center");
      }
      else {
        drawText(pg, linePart2 != null ? linePart2 : linePart, xCoordToCenter, startingY + m_TEXT_PADDING, font, color, "center");
      }

    }
    else if (justification.equalsIgnoreCase("right")) {
      if (linePart2 != null) {
        getXCoordToRightJustifyThisText(font, linePart, startingX, fullWidth);
      }
      // Right placement pulls the text back by the padding from the span's right edge, then calls
      // drawText in left mode so x is not moved again.
      float xCoordToRightJustify = getXCoordToRightJustifyThisText(font, linePart2 != null ? linePart2 : linePart, startingX, fullWidth) - m_TEXT_PADDING;
      if (shouldVerticallyCenter) {
        drawText(pg, linePart2 != null ? linePart2 : linePart, xCoordToRightJustify, getYCoordToCenterThisText(font, (linePart2 != null ? linePart2 : linePart), startingY, fullHeight), font, color, "left");
      }
      else {
        drawText(pg, linePart2 != null ? linePart2 : linePart, xCoordToRightJustify, startingY + m_TEXT_PADDING, font, color, "left");
      }
    }
    else {
      // Any other justification anchors the text at the padded left edge of the span.
      if (shouldVerticallyCenter) {
        drawText(pg, linePart2 != null ? linePart2 : linePart, startingX + m_TEXT_PADDING, getYCoordToCenterThisText(font, (linePart2 != null ? linePart2 : linePart), startingY, fullHeight), font, color, "left");
      }
      else {
        drawText(pg, linePart2 != null ? linePart2 : linePart, startingX + m_TEXT_PADDING, startingY + m_TEXT_PADDING, font, color, "left");
      }
    }
  }

  /**
   * A colour name that getColor recognises.
   */
  private static String m_DEFAULT_FILL_BOX_COLOR = "ALPHA_COOL_GRAY_25";
  /**
   * Inset in points that drawTextAligned keeps between the span edges and the text.
   */
  private static float m_TEXT_PADDING = 3;


  /**
   * Vertical placement choice that drawBoxWithText passes on to drawWrapText.
   */
  enum VAlign {TOP, CENTER, BOTTOM}

  // flag: Align.CENTER centres the text horizontally, Align.RIGHT right-aligns it, anything else left-aligns it
  private void drawWrapText(String text, Page pg, Font font, Integer fontColor,
                            float xVal, float yVal, float width, float height,
                            int flag, VAlign vAlign)
      throws Exception {
    // Two trailing spaces are added before measuring, so alignment and the fit test treat the text
    // as slightly wider than it is.
    TextLine textLine = new TextLine(font, text + "  ");
    float textX = xVal;
    float textY = yVal;
    boolean bBreakText = false;
    if (flag == Align.CENTER) {
      float x = (width - textLine.getWidth()) / 2;
      textX += x;
    } else if (flag == Align.RIGHT) {
      float x = width - textLine.getWidth();
      textX += x;
    }

    if (fontColor != null) {
      textLine.setColor(fontColor);
    }

    // Baseline for a single line is yVal + (height + textHeight) / 2; for a 20-high box and 8-high
    // text that is yVal + 14. Boxes exactly 10 high have 3 more units taken off.
    textY += (height + textLine.getHeight()) / 2;
    if (height == 10) {
      textY -= 3;
    }

    // Splitting is tried when the padded text leaves less than 2 units to spare. It starts at the
    // middle character; if that is neither whitespace nor '/', the first space at or after the
    // middle is tried, then the first '/', then the first space anywhere, and each of the first
    // two is passed over when fewer than 3 characters remain from it to the end. For "Battery
    // Voltage" the middle index 7 is a space, giving "Battery" and " Voltage". An empty text
    // reaching here throws on charAt(0).
    if (textLine.getWidth() >= width || width - textLine.getWidth() < 2f) {
      int splitIndex = text.length() / 2;
      if (!Character.isWhitespace(text.charAt(splitIndex)) && text.charAt(splitIndex) != '/') {
        splitIndex = text.indexOf(' ', splitIndex);
        if (splitIndex < 0 || text.length() - splitIndex < 3)
          splitIndex = text.indexOf('/');
        if (splitIndex < 0 || text.length() - splitIndex < 3)
          splitIndex = text.indexOf(" ");
      }

      // A split index of 0 or -1 means no usable break, and the whole line is drawn even though it
      // overflows. The second line begins with the split character itself, so a '/' stays visible.
      if (splitIndex > 0) {
        bBreakText = true;
        String firstLine = text.substring(0, splitIndex) + "  ";
        String secondLine = text.substring(splitIndex) + "  ";
        TextLine firstTextLine = new TextLine(font, firstLine);
        TextLine secondTextLine = new TextLine(font, secondLine);
        float firstX = xVal;
        float firstY = yVal;
        // The first line sits 4 units before the single-line baseline and the second 6 units after
        // the first, so the pair shares the box height.
        firstY += (height + firstTextLine.getHeight() - 8) / 2;
        if (flag == Align.CENTER) {
          float x = (width - firstTextLine.getWidth()) / 2;
          firstX += x;
        } else if (flag == Align.RIGHT) {
          float x = width - firstTextLine.getWidth();
          firstX += x;
        }
        firstTextLine.setPosition(firstX, firstY);

        float secondX = xVal;
        float secondY = (firstY + 6);

        if (flag == Align.CENTER) {
          float x = (width - secondTextLine.getWidth()) / 2;
          secondX += x;
        } else if (flag == Align.RIGHT) {
          float x = width - secondTextLine.getWidth();
          secondX += x;
        }
        secondTextLine.setPosition(secondX, secondY);

        firstTextLine.drawOn(pg);
        secondTextLine.drawOn(pg);
      }
    }
    if (!bBreakText) {
      textLine.setPosition(textX, textY);
      textLine.drawOn(pg);
    }
  }

  /**
   * Script parameters by index: 0 label (translated when prefixed), 1 answer key, 2 x, 3 y from
   * the bottom, 4 label width, 5 value width, 6 height. The label is right-aligned in its part of
   * the box, and the answer, upper-cased, is centred in the shaded value part.
   */
  private void processKeyValueBox(ScriptAction oneAction, Page pg, Font font, final ReportViewModel alphaReport) throws Exception {
    String labelText = getMultiLingualString(oneAction.getActionParams().get(0).getValue());
    String valueText = oneAction.getActionParams().get(1).getValue();
    float startingX = Float.parseFloat(oneAction.getActionParams().get(2).getValue());
    // The same 16-unit shift that drawBoxWithText applies, so both kinds of box land in the same
    // place for the same script y.
    float startingY = calculateYFromBottom(Float.parseFloat(oneAction.getActionParams().get(3).getValue())) - 16;
    float labelWidth = Float.parseFloat(oneAction.getActionParams().get(4).getValue());
    float valueWidth = Float.parseFloat(oneAction.getActionParams().get(5).getValue());
    float boxHeight = Float.parseFloat(oneAction.getActionParams().get(6).getValue());

    //draw the box on the screen over the value, this time we'll make it gray
    Box boxGray = new Box(startingX + labelWidth, startingY, valueWidth, boxHeight);
    boxGray.setFillShape(true);
    boxGray.setColor(0xD3D3D3);
    boxGray.drawOn(pg);

    TextLine tlx = new TextLine(font, labelText);
    // Value baseline is startingY + (boxHeight + label text height) / 2, the same vertical centre
    // that drawWrapText gives a single-line label.
    float yCoordToCenter = startingY + ((boxHeight + tlx.getHeight()) / 2);
    drawWrapText(labelText, pg, font, null, startingX, startingY,
        labelWidth, boxHeight, Align.RIGHT, VAlign.CENTER);

    //outline the label and value
    Line line = new Line(startingX, startingY, startingX + labelWidth + valueWidth, startingY);
    line.drawOn(pg);

    line.setPointB(startingX, startingY + boxHeight);
    line.drawOn(pg);

    line.setPointA(startingX, startingY + boxHeight);
    line.setPointB(startingX + labelWidth + valueWidth, startingY + boxHeight);
    line.drawOn(pg);

    line.setPointA(startingX + labelWidth + valueWidth, startingY);
    line.setPointB(startingX + labelWidth + valueWidth, startingY + boxHeight);
    line.drawOn(pg);

    //write the value
    Answer matchingAnswer = alphaReport.getAnswer(valueText);
    // A missing answer or a null value prints as an empty string. An answer marked not extracted
    // is drawn in 0xFF0000, the value getColor returns for RED.
    String valueTextString = "";
    if ((matchingAnswer != null) && (matchingAnswer.getValue() != null)) {
      valueTextString = matchingAnswer.getValue().toString();
    }
    //Note: convert all to uppercase.
    valueTextString = valueTextString.toUpperCase();
    float imageHeight = font.getSize();
    TextLine tlz = new TextLine(font, valueTextString);
    if (matchingAnswer != null && matchingAnswer.getIsExtracted() == false) {
      tlz.setColor(0xFF0000);
    }
    // Centres the value in its area: x = startingX + labelWidth + (valueWidth - textWidth) / 2.
    tlz.setPosition(startingX + labelWidth + (valueWidth - tlz.getWidth()) / 2, yCoordToCenter);
    tlz.drawOn(pg);
  }

  //Private Routines
  private int getColor(String colorName) {
    // Maps a colour name, ignoring case, to a 0xRRGGBB value. Null and unknown names return 0, and
    // unknown ones are also logged; because drawText treats 0 as "keep the default colour",
    // neither changes text colour there. Some names share a value, for example ORANGE and
    // ALPHA_ORANGE.
    if (colorName == null) {
      return 0;
    }
    if (colorName.equalsIgnoreCase("DEFAULT_BOX_SHADE") ||  colorName.equalsIgnoreCase("ALPHA_COOL_GRAY_25")  ) {
      return 0xE0E1E1;
    }
    else if (colorName.equalsIgnoreCase("DARK_GRAY_DARKER")) {
      return 0xA9A9A9;
    }
    else if (colorName.equalsIgnoreCase("HP_GREEN")) {
      return 0xC1D82F;
    }
    else if (colorName.equalsIgnoreCase("ORANGE")) {
      return 0xFFA500;
    }
    else if (colorName.equalsIgnoreCase("DARK_GRAY")) {
      return 0xA9A9A9;
    }
    else if (colorName.equalsIgnoreCase("GRAY")) {
      return 0x808080;
    }
    else if (colorName.equalsIgnoreCase("RED")) {
      return 0xFF0000;
    }
    else if (colorName.equalsIgnoreCase("BLUE")) {
      return 0x0000FF;
    }
    else if (colorName.equalsIgnoreCase("CYAN")) {
      return 0x00FFFF;
    }
    else if (colorName.equalsIgnoreCase("YELLOW")) {
      return 0xFFFF00;
    }
    else if (colorName.equalsIgnoreCase("ALPHA_ARROW_BLUE")) {
      return 0x5F9EA0;
    }
    else if (colorName.equalsIgnoreCase("ALPHA_COOL_GRAY")) {
      return 0x778899;
    }
    else if (colorName.equalsIgnoreCase("ALPHA_COOL_GRAY_50")) {
      return 0x708090;
    }
    else if (colorName.equalsIgnoreCase("ALPHA_ORANGE")) {
      return 0xFFA500;
    }
    else if (colorName.equalsIgnoreCase("ALPHA_BLUE")) {
      return 0xB0C4DE;
    }
    else {
      Utilities.println("The color " + colorName + " is not a recognized color for the pdf utility.");
      return 0;
    }
  }

  /**
   * Writes the whole document in one pass. The main script always runs. After each pass, the next
   * of the old-battery, generator, additional-site and image scripts whose condition holds and
   * that has not yet run is chosen, so each runs at most once and in that order. The loop ends
   * when none is left, and the two optional streams then get a page of their own.
   */
  public void generatePdfFile(String outputFile, ReportViewModel alphaReport, InputStream cellImageFile, InputStream fullImageFile) throws Exception {
    FileOutputStream fos = new FileOutputStream(outputFile);
    PDF pdf = new PDF(fos);
    Page pg = new Page(pdf, Letter.PORTRAIT);

    // Colour for later text actions; 0 keeps each TextLine's default colour. changeColor and
    // changeLineColor both set it.
    int currentColor = 0;
    // This font object is resized in place by changeFontSize and replaced by changeFont; either
    // change stays in force for later actions, also across scripts.
    Font font = new Font(pdf, FONT_BASE);
    boolean bHasImages = alphaReport.getImageList() != null && !alphaReport.getImageList().isEmpty();
    boolean bHasAdditionalSiteData = alphaReport.hasAdditionalSiteData();
    boolean bHasOldBatteries = alphaReport.hasOldBatterData();

    List<ScriptAction> theActionsToProcess = pdfActions;
    boolean bDoneWithOldBatteryActions = false;
    boolean bDoneWithGeneratorActions = false;
    boolean bDoneWithImages = false;
    boolean bDoneWithAdditionalData = false;
    while (true) {
      for (ScriptAction oneAction : theActionsToProcess) {

        Log.e("action1",oneAction.getAction());
        // Names are compared exactly, case included; an action with any other name is skipped
        // without notice.
        if (oneAction.getAction().equals("imageDecl")) {
          String imageFilePathFromJson = oneAction.getActionParams().get(0).getValue();
          String shortName = oneAction.getActionParams().get(1).getValue();
          // Registers a short name for an image file. A later declaration with the same name
          // replaces it, and the map keeps its entries between calls.
          declaredImages.put(shortName, imageFilePathFromJson);
        }
        else if (oneAction.getAction().equals("nextPage")) {
          // Later actions draw on the new page.
          pg = new Page(pdf, Letter.PORTRAIT);
        }
        else if (oneAction.getAction().equals("keyValueBox")) {
          processKeyValueBox(oneAction, pg, font, alphaReport);
        }
        else if (oneAction.getAction().equals("value")) {
          processValue(oneAction, pdf, pg, font, currentColor, alphaReport);
        }
        else if (oneAction.getAction().equals("text")) {
          processText(oneAction, pdf, pg, font, currentColor);
        }
        else if (oneAction.getAction().equals("line")) {
          processLine(oneAction, pg);
        }
        else if (oneAction.getAction().equals("filledBox")) {
          processFilledBox(oneAction, pg);
        }
        else if (oneAction.getAction().equals("changeColor")) {
          currentColor = processChangeColor(oneAction, pg);
        }
        else if (oneAction.getAction().equals("changeLineColor")) {
          currentColor = processChangeColor(oneAction, pg);
        }
        else if (oneAction.getAction().equals("changeLineSize")) {
          //don't support this yet
        }
        else if (oneAction.getAction().equals("changeFontSize")) {
          changeFontSize(oneAction, pg, font);
        }
        else if (oneAction.getAction().equals("changeFont")) {
          font = processChangeFont(oneAction, pdf, pg, font);
        }
        else if (oneAction.getAction().equals("boxWithText")) {
          processBoxWithText(oneAction, pg, font, currentColor);
        }
        else if (oneAction.getAction().equals("boxWithValue")) {
          processBoxWithValue(oneAction, pg, font, currentColor, alphaReport);
        }
        else if (oneAction.getAction().equals("image")) {
          processImage(oneAction, pdf, pg);
        }
        else if (oneAction.getAction().equals("textAndValueRight")) {
          processTextAndValueRight(oneAction, pg, font, currentColor, alphaReport);
        }
        else if (oneAction.getAction().equals("imageList")) {
          // Pages that processImageList adds are not handed back, so actions after it still draw
          // on pg.
          processImageList(oneAction, pg, font, currentColor, alphaReport, pdf);
        }
      }

      if (bHasOldBatteries && !bDoneWithOldBatteryActions) {
        theActionsToProcess = pdfOldBattery;
        bDoneWithOldBatteryActions = true;
      }
      else if (alphaReport.getHasGenerator() && !bDoneWithGeneratorActions) {
        theActionsToProcess = pdfGeneratorActions;
        bDoneWithGeneratorActions = true;
      }
      else if (bHasAdditionalSiteData && !bDoneWithAdditionalData) {
        theActionsToProcess = pdfAdditionalSiteData;
        bDoneWithAdditionalData = true;
      }
      else if (!bHasImages || bDoneWithImages) {
        break;
      }
      else {
        theActionsToProcess = pdfImages;
        bDoneWithImages = true;
      }
    }

    //put the upper and lower image on an extra page if either exists
    if (cellImageFile != null || fullImageFile != null) {
      pg = new Page(pdf, Letter.PORTRAIT);
      // Header and footer are looked up as declared short names, so a script must have declared
      // them for them to come from the assets or the images folder. If nothing opens, the image is
      // left out silently.
      drawImage("header", 0, pdf, pg, 50, 770, 512, 50);
      // The full image fills the upper 300-high area starting 82 units from the top (792 - 710),
      // and the cell image the lower one starting at 392 (792 - 400).
      if (fullImageFile != null) {
        drawImage(fullImageFile, 0, pdf, pg, 50, 710, 512, 300);
      }
      if (cellImageFile != null) {
        drawImage(cellImageFile, 0, pdf, pg, 50, 400, 512, 300);
      }
      drawImage("footer", 0, pdf, pg, 50, 75, 512, 34);
    }
    // flush finishes writing the document to the stream; only after it is the file closed.
    pdf.flush();
    fos.close();
  }

  /**
   * Parameters: 0 caption x, 1 first caption y from the bottom, 2 top of the first image from the
   * bottom. Each image whose file exists is decoded only to read its pixel size, which becomes its
   * drawn size. Its category caption is drawn centred at the caption y, and the image is placed
   * with its top at imageTop. Missing files are skipped without output.
   */
  private void processImageList(ScriptAction oneAction, Page pg, Font font, int currentColor, final ReportViewModel alphaReport, PDF pdf) throws Exception {
    float startingX = Float.parseFloat(oneAction.getActionParams().get(0).getValue());
    float startingY = calculateYFromBottom(Float.parseFloat(oneAction.getActionParams().get(1).getValue()));
    float imageTop = Float.parseFloat(oneAction.getActionParams().get(2).getValue());

    Font fontBold = new Font(pdf, CoreFont.HELVETICA_BOLD);
    // Fixed from the first image's top, so on every new page the images restart 75 units higher
    // than on the first.
    float topSafetyBuffer = imageTop + 75;  //to make sure the images and the text start with enough room for the header
    final ImageList list = alphaReport.getImageList();
    if (list != null) {
      Page myPage = pg;
      for (int x = 0; x < list.size(); x++) {
        Image image = list.get(x);
        if (new File(image.imageFilePath).exists()) {
          Bitmap bmp = BitmapFactory.decodeFile(image.imageFilePath);
          int height = bmp.getHeight();
          int width = bmp.getWidth();

          //draw category text.
          drawText(myPage, image.category, startingX, startingY, fontBold, 0, "center");
          // Example with imageTop 700 and a 200-high image: bottom 500, next caption at 486 from
          // the bottom, next imageTop 480. The check then gives 480 - 200 - 10 = 270, so the page
          // continues.
          float imageBottom = imageTop - height;
          startingY = calculateYFromBottom(imageBottom - 14);

          //draw image.
          drawImage(image.imageFilePath, 0, pdf, myPage, startingX, imageTop, width, height);
          imageTop = (imageBottom - 10 - 10);

          // The room check uses the current image's height, not the next one's. Below zero, a new
          // page starts with the next caption 16 above topSafetyBuffer and the next image top at
          // it.
          float diffBmppg = imageTop - height - 10;

          if (diffBmppg < 0) {
            myPage = new Page(pdf, Letter.PORTRAIT);
            startingY = calculateYFromBottom(16 + topSafetyBuffer);
            imageTop = topSafetyBuffer;
          }
        }
      }
    }
  }

  /**
   * Parameters: 0 label, 1 answer key, 2 x of the right end, 3 y. Label and answer are joined with
   * a space and placed so the text ends 5 units left of x: for x 500 and an 80-wide text it starts
   * at 415. drawText is given "right", which it handles as left placement, so x is not moved
   * again.
   */
  private void processTextAndValueRight(ScriptAction oneAction, Page pg, Font font, int currentColor, final ReportViewModel alphaReport) throws Exception {
    String labelText = getMultiLingualString(oneAction.getActionParams().get(0).getValue());
    String valueString = oneAction.getActionParams().get(1).getValue();
    float startingX = Float.parseFloat(oneAction.getActionParams().get(2).getValue());
    float startingY = calculateYFromBottom(Float.parseFloat(oneAction.getActionParams().get(3).getValue()));

    Answer matchingAnswer = alphaReport.getAnswer(valueString);
    String valueTextString = "";
    if ((matchingAnswer != null) && (matchingAnswer.getValue() != null)) {
      valueTextString = matchingAnswer.getValue().toString();
    }

    String totalLine = labelText + " " + valueTextString;
    TextLine textLine = new TextLine(font, totalLine);
    float xValNew = startingX - textLine.getWidth() - 5;
    drawText(pg, totalLine, xValNew, startingY, font, currentColor, "right");
  }

  /**
   * Parameters: 0 answer key, 1 x, 2 y, 3 width, 4 height, then optionally 5 justification
   * (default left), 6 vertical placement and 7 footnote. Vertical centring stays on unless
   * parameter 6 exists and is neither "center" nor "bottom". The footnote is taken only when there
   * are exactly eight parameters and the eighth is non-empty.
   */
  private void processBoxWithValue(ScriptAction oneAction, Page pg, Font font, int currentColor, final ReportViewModel alphaReport) throws Exception {
    String theValue = oneAction.getActionParams().get(0).getValue();
    Answer matchingAnswer = alphaReport.getAnswer(theValue);
    String valueTextString = "";
    if ((matchingAnswer != null) && (matchingAnswer.getValue() != null)) {
      valueTextString = matchingAnswer.getValue().toString();
    }

    float insetX = Float.parseFloat(oneAction.getActionParams().get(1).getValue());
    float insetY = calculateYFromBottom(Float.parseFloat(oneAction.getActionParams().get(2).getValue()));
    Float width = Float.parseFloat(oneAction.getActionParams().get(3).getValue());
    Float height = Float.parseFloat(oneAction.getActionParams().get(4).getValue());
    String justification = "left";
    if (oneAction.getActionParams().size() >= 6) {
      justification = oneAction.getActionParams().get(5).getValue();
    }
    boolean verticallyCenterText = true;
    if (oneAction.getActionParams().size() >= 7 && !oneAction.getActionParams().get(6).getValue().equalsIgnoreCase("center") && !oneAction.getActionParams().get(6).getValue().equalsIgnoreCase("bottom")) {
      verticallyCenterText = false;
    }

    String footnote = null;
    if (oneAction.getActionParams().size() == 8 && !oneAction.getActionParams().get(7).getValue().equals("")) {
      footnote = oneAction.getActionParams().get(7).getValue();
    }

    // Answers marked not extracted are drawn in 0xFF0000. Everything else gets 0, which
    // drawWrapText does apply as a colour, because it only skips null.
    int fontColorToUse = 0;
    if (matchingAnswer != null && matchingAnswer.getIsExtracted() == false) {
      fontColorToUse = 0xFF0000;
    }


    drawBoxWithText(valueTextString, insetX, insetY, width, height, justification, verticallyCenterText, footnote, fontColorToUse, pg, font);
  }

  /**
   * Parameters: 0 answer key, 1 x, 2 y, 3 width, 4 colour name. drawText's centre mode places the
   * text at x + 256 - textWidth / 2, so with x 50 and a 40-wide value it starts at 286. Parameter
   * 3 must still parse as a number.
   */
  private void processValue(ScriptAction oneAction, PDF pdf, Page pg, Font font, int currentColor, final ReportViewModel alphaReport) throws Exception {
    String valueString = oneAction.getActionParams().get(0).getValue();
    float startingX = Float.parseFloat(oneAction.getActionParams().get(1).getValue());
    float startingY = calculateYFromBottom(Float.parseFloat(oneAction.getActionParams().get(2).getValue()));
    Float lineWidth = Float.parseFloat(oneAction.getActionParams().get(3).getValue());
    int fontColorToUse = getColor(oneAction.getActionParams().get(4).getValue());

    Answer matchingAnswer = alphaReport.getAnswer(valueString);
    String valueTextString = "";
    if ((matchingAnswer != null) && (matchingAnswer.getValue() != null)) {
      valueTextString = matchingAnswer.getValue().toString();
    }

    drawText(pg, valueTextString, startingX, startingY, font, fontColorToUse, "center");
  }

  /**
   * Changes the size of the shared font object itself, so everything drawn with it afterwards uses
   * the new size.
   */
  private void changeFontSize(ScriptAction oneAction, Page pg, Font font) {
    String sizeString = oneAction.getActionParams().get(0).getValue();
    Float theSize = Float.parseFloat(sizeString);
    font.setSize(theSize);
  }

  /**
   * Creates a new Helvetica face on each call: "italics", "bold-italics" and "bold" pick oblique,
   * bold oblique and bold, and anything else picks regular. The new font copies the old one's
   * size, so a size set earlier survives the switch.
   */
  private Font processChangeFont(ScriptAction oneAction, PDF pdf, Page pg, Font font) throws Exception {
    String theFont = oneAction.getActionParams().get(0).getValue();
    Font retVal = null;
    if (theFont.equalsIgnoreCase("italics")) {
      retVal = new Font(pdf, CoreFont.HELVETICA_OBLIQUE);
      retVal.setItalic(true);
    } else if (theFont.equalsIgnoreCase("bold-italics")) {
      retVal = new Font(pdf, CoreFont.HELVETICA_BOLD_OBLIQUE);
      retVal.setItalic(true);
    } else if (theFont.equalsIgnoreCase("bold")) {
      retVal = new Font(pdf, CoreFont.HELVETICA_BOLD);
      retVal.setItalic(false);
    } else {
      retVal = new Font(pdf, CoreFont.HELVETICA);
      retVal.setItalic(false);
    }
    retVal.setSize(font.getSize());
    return retVal;
  }

  /**
   * Shared by changeColor and changeLineColor; only parameter 0 is read.
   */
  private int processChangeColor(ScriptAction oneAction, Page pg) {
    String theColor = oneAction.getActionParams().get(0).getValue();
    return getColor(theColor);
  }

  /**
   * Parameters: 0 x, 1 y from the bottom with 18 subtracted after conversion, 2 width, 3 height, 4
   * the name of an Android colour resource in this package, not one of getColor's names. A name
   * with no such resource gives identifier 0, and Resources.getColor then throws
   * NotFoundException.
   */
  private void processFilledBox(ScriptAction oneAction, Page pg) throws Exception {
    float startingX = Float.parseFloat(oneAction.getActionParams().get(0).getValue());
    float startingY = calculateYFromBottom(Float.parseFloat(oneAction.getActionParams().get(1).getValue())) - 18;
    float inwidth = Float.parseFloat(oneAction.getActionParams().get(2).getValue());
    float inHeight = Float.parseFloat(oneAction.getActionParams().get(3).getValue());
    String colorString = oneAction.getActionParams().get(4).getValue();
    // The colour resource named in the script, as 0xRRGGBB (the alpha byte dropped).
    int colorForFill = context.getResources().getColor(context.getResources().getIdentifier(colorString, "color", context.getPackageName())) & 0xFFFFFF;

    Box aBox = new Box(startingX, startingY, inwidth, inHeight);
    aBox.setColor(colorForFill);
    aBox.setFillShape(true);
    aBox.drawOn(pg);
  }

  /**
   * Parameters: 0 start x, 1 start y, 2 end x, 3 end y. Both y values are converted with
   * calculateYFromBottom, so a script line at y 100 is drawn at 692.
   */
  private void processLine(ScriptAction oneAction, Page pg) throws Exception {
    float startingX = Float.parseFloat(oneAction.getActionParams().get(0).getValue());
    float startingY = calculateYFromBottom(Float.parseFloat(oneAction.getActionParams().get(1).getValue()));
    float endingX = Float.parseFloat(oneAction.getActionParams().get(2).getValue());
    float endingY = calculateYFromBottom(Float.parseFloat(oneAction.getActionParams().get(3).getValue()));

    Line aLine = new Line(startingX, startingY, endingX, endingY);
    aLine.drawOn(pg);
  }

  /**
   * Text that starts with the prefix names a string resource: "trnsltvoltage" looks up the
   * resource "voltage". Text without the prefix is returned untouched and is not capitalised.
   */
  private String getMultiLingualString(String origText) {
    String replText = origText;
    // do we need to translate?
    if (replText.startsWith(TRANSLATE_CODEWORD)) {
      // try to get the localized word from the native resources
      String resourceName = replText.substring(TRANSLATE_CODEWORD.length());
      try {
        int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        replText = context.getString(id);
      } catch (Exception e) {
        replText = replText.substring(TRANSLATE_CODEWORD.length());
      }
      replText = Utilities.capitalizeEveryFirstLetter(replText);

      // spell out the oe ligature
      if (replText.contains("œ")) {
        // œ is not in ISO-8859-1.
        replText = replText.replace("œ", "oe");
      }
      Utilities.println("(PDFUtility) Translating " + resourceName + " to " + replText);
    }
    return replText;
  }

  /**
   * Parameters: 0 text, 1 x, 2 y, and optionally 3 width and 4 justification. Once a fourth
   * parameter exists the fifth must too, or get(4) throws.
   */
  private void processText(ScriptAction oneAction, PDF pdf, Page pg, Font font, int currentColor) throws Exception {
    String textString = getMultiLingualString(oneAction.getActionParams().get(0).getValue());

    float startingX = Float.parseFloat(oneAction.getActionParams().get(1).getValue());
    float startingY = calculateYFromBottom(Float.parseFloat(oneAction.getActionParams().get(2).getValue()));

    Float lineWidth = 0f;
    String justification = "left";
    if (oneAction.getActionParams().size() > 3) {
      lineWidth = Float.parseFloat(oneAction.getActionParams().get(3).getValue());
      justification = oneAction.getActionParams().get(4).getValue();
    }

    drawText(pg, textString, startingX, startingY, font, currentColor, justification);
  }

  /**
   * Only "center" moves x, by half of PDF_WIDTH minus half the text width, so x is measured from
   * where a 512-wide span would start; other values keep x as given. A colour of 0 leaves the
   * TextLine's default colour.
   */
  private void drawText(Page pg, String text, float startingX, float startingY, Font font, int currentColor, String justification) throws Exception {
    TextLine textLine = new TextLine(font, text);
    if (justification.equalsIgnoreCase("center")) {
      startingX = startingX + ((PDF_WIDTH / 2) - textLine.getWidth() / 2);
    }
    textLine.setPosition(startingX, startingY);
    if (currentColor != 0) {
      textLine.setColor(currentColor);
    }
    textLine.setFont(font);
    textLine.drawOn(pg);
  }

  /**
   * Returns page height minus y, clamped to the range 0 to the page height: y 700 gives 92, y -10
   * gives 802 clamped to 792, and y 900 gives -108 clamped to 0.
   */
  private Float calculateYFromBottom(Float y) {
    Float startingY = Letter.PORTRAIT[1] - y;
    if (startingY < 0) {
      startingY = 0f;
    }
    if (startingY > Letter.PORTRAIT[1]) {
      startingY = Letter.PORTRAIT[1];
    }
    return startingY;
  }

  /**
   * Converts y itself, so callers pass script coordinates. The image sits at position 0,0 relative
   * to the box, which is placed at x and the converted y.
   */
  private void drawImage(InputStream file, int type, PDF pdf, Page pg, float x, float y, float width, float height) throws Exception {
    y = calculateYFromBottom(y);
    com.pdfjet.Image img = new com.pdfjet.Image(pdf, file, type);
    Box box = new Box(x, y, width, height);
    img.setPosition(0,0);
    img.placeIn(box);
    img.drawOn(pg);
  }

  /**
   * Maps a short name to an asset-relative file name. imageDecl actions fill it and nothing clears
   * it, so declarations from earlier reports remain.
   */
  HashMap<String, String> declaredImages = new HashMap<>();
  /**
   * Tries three sources in order and uses the first that opens: the declared file in the app
   * assets, the same file under the application's images folder, then the short name itself as a
   * file path, so a full path such as processImageList passes can be used directly. When none
   * opens, nothing is drawn and no error is raised.
   */
  private void drawImage(String shortName, int type, PDF pdf, Page pg, float x, float y, float width, float height) throws Exception {
    InputStream imgStream = null;
    String fileName = declaredImages.get(shortName);
    try {
      imgStream = new BufferedInputStream(context.getAssets().open(fileName));
    } catch(Exception e) {
        // do nothing
    }
    if (imgStream == null) {
      try {
        imgStream = new FileInputStream(application.getApplicationRootFolderPath() + "images/" + fileName);
      } catch(Exception e) {
        // do nothing
      }
    }
    if (imgStream == null) {
      try {
        imgStream = new FileInputStream(shortName);
      } catch(Exception e) {
        // do nothing
      }
    }

    if (imgStream != null) {
      drawImage(imgStream, type, pdf, pg, x, y, width, height);
    }
  }

  /**
   * Parameters: 0 image short name, 1 x, 2 y, 3 width, 4 height. y is left unconverted because
   * drawImage converts it.
   */
  private void processImage(ScriptAction oneAction, PDF pdf, Page pg) throws Exception {
    String imageName = oneAction.getActionParams().get(0).getValue();
    Float startingX = Float.parseFloat(oneAction.getActionParams().get(1).getValue());
    Float startingY = Float.parseFloat(oneAction.getActionParams().get(2).getValue());
    Float width = Float.parseFloat(oneAction.getActionParams().get(3).getValue());
    Float height = Float.parseFloat(oneAction.getActionParams().get(4).getValue());

    drawImage(imageName, 0, pdf, pg, startingX, startingY, width, height);
  }


  /**
   * Shifts y by 16 like processKeyValueBox, draws the text with drawWrapText, then outlines the
   * box. The outline uses one Line moved through the four edges in box-relative coordinates: left,
   * top, right, bottom. The Box serves only as the frame those edges are placed in.
   */
  private void drawBoxWithText(String inTextString, float insetX, float insetY, float inWidth,
                               float inHeight, String justification, boolean verticallyCenterText, String footnote, Integer fontColor,
                               Page pg, Font font) throws Exception {
    insetY = insetY - 16;
    Box aBox = new Box(insetX, insetY, inWidth, inHeight);
    aBox.setFillShape(true);
    aBox.setColor(0xFF0000);

    TextLine textLine = new TextLine(font, inTextString);
    textLine.setFont(font);

    // Justification other than "center" or "right" keeps this initial flag, which drawWrapText
    // handles as left placement.
    int flag = 0;
    float fontHeight;
    float fontWidth;
    VAlign vAlign = VAlign.TOP;
    if (fontColor != null) {
      textLine.setColor(fontColor);
    }

    if (verticallyCenterText == true) {
      fontHeight = textLine.getHeight();
      vAlign = VAlign.CENTER;
    }
    if (justification.equalsIgnoreCase("center")) {
      fontWidth = textLine.getWidth();
      flag = Align.CENTER;
    } else if (justification.equalsIgnoreCase("right")) {
      flag = Align.RIGHT;
    }
    drawWrapText(inTextString, pg, font, fontColor, insetX, insetY,
        inWidth, inHeight, flag, vAlign);

    // outline the box
    Line aLine = new Line(0, 0, 0, inHeight);
    aLine.placeIn(aBox);
    aLine.drawOn(pg);

    aLine.setPointB(inWidth, 0);
    aLine.placeIn(aBox);
    aLine.drawOn(pg);

    aLine.setPointA(inWidth, inHeight);
    aLine.placeIn(aBox);
    aLine.drawOn(pg);

    aLine.setPointB(0, inHeight);
    aLine.placeIn(aBox);
    aLine.drawOn(pg);
  }

  /**
   * Same parameter layout as boxWithValue, except parameter 0 is literal text (translated when
   * prefixed). No colour is passed, so drawWrapText keeps the default.
   */
  private void processBoxWithText(ScriptAction oneAction, Page pg, Font font, int currentColor) throws Exception {
    String inTextString = getMultiLingualString(oneAction.getActionParams().get(0).getValue());
    float insetX = Float.parseFloat(oneAction.getActionParams().get(1).getValue());
    float insetY = calculateYFromBottom(Float.parseFloat(oneAction.getActionParams().get(2).getValue()));
    Float inWidth = Float.parseFloat(oneAction.getActionParams().get(3).getValue());
    Float inHeight = Float.parseFloat(oneAction.getActionParams().get(4).getValue());
    String justification = "left";
    if (oneAction.getActionParams().size() >= 6) {
      justification = oneAction.getActionParams().get(5).getValue();
    }
    boolean verticallyCenterText = true;
    if (oneAction.getActionParams().size() >= 7 && !oneAction.getActionParams().get(6).getValue().equalsIgnoreCase("center") && !oneAction.getActionParams().get(6).getValue().equalsIgnoreCase("bottom")) {
      verticallyCenterText = false;
    }

    String footnote = null;
    if (oneAction.getActionParams().size() == 8 && !oneAction.getActionParams().get(7).getValue().equals("")) {
      footnote = oneAction.getActionParams().get(7).getValue();
    }

    drawBoxWithText(inTextString, insetX, insetY, inWidth, inHeight, justification, verticallyCenterText, footnote, null, pg, font);
  }



  /**
   * Create a XY-Line chart with a subtitle describing the battery and test conditions.
   *
   * @param title
   * @param contents
   * @param timeBetweenSamplesInMinutes
   * @param batteryType
   * @param ambientTempF
   * @param gravityVoltsPerCellSent
   * @return the AFreeChart chart
   */
  public AFreeChart createDischargeChart(String title, ArrayList<String> contents, int timeBetweenSamplesInMinutes, String batteryType, double ambientTempF, double gravityVoltsPerCellSent) {
    // Builds the plain chart first, then adds the condition subtitle and sets Arial fonts for the
    // legend, axes and title. Fahrenheit is converted with (F - 32) / 1.8, so 77 becomes 25.0.
    // Both temperatures are formatted with "#.0", which writes 0.5 as ".5", and the last number is
    // printed as given, followed by " A".
    AFreeChart retChart = createDischargeChart(title, contents, timeBetweenSamplesInMinutes);

    DecimalFormat dec = new DecimalFormat("#.0");
    double ambientTempC = (ambientTempF - 32.0) / 1.8;
    String ambientTempCSent = dec.format(ambientTempC);
    String ambientTempFSent = dec.format(ambientTempF);
    TextTitle textTitle = new TextTitle(batteryType + ", " + ambientTempFSent + " \u00B0F / " + ambientTempCSent + " \u00B0C, " + gravityVoltsPerCellSent + " A", new org.afree.graphics.geom.Font("Arial", ITALIC, 14));
    retChart.addSubtitle(textTitle);
    // The base chart is built with a legend, so getLegend has one to return here.
    retChart.getLegend().setItemFont(new org.afree.graphics.geom.Font("Arial", BOLD, 12));

    XYPlot originalPlot = retChart.getXYPlot();
    ValueAxis originalYAxis = originalPlot.getRangeAxis();
    originalYAxis.setLabelFont(new org.afree.graphics.geom.Font("Arial", BOLD, 14));
    originalYAxis.setTickLabelFont(new org.afree.graphics.geom.Font("Arial", PLAIN, 12));
    ValueAxis originalXAxis = originalPlot.getDomainAxis();
    originalXAxis.setLabelFont(new org.afree.graphics.geom.Font("Arial", BOLD, 14));
    originalXAxis.setTickLabelFont(new org.afree.graphics.geom.Font("Arial", PLAIN, 12));
    retChart.getTitle().setFont(new org.afree.graphics.geom.Font("Arial", BOLD, 18));

    return retChart;
  }

  /**
   * Create a XY-Line chart
   *
   * @param title
   * @param rows
   * @param timeBetweenSamplesInMinutes
   * @return the AFreeChart chart
   */
  public AFreeChart createDischargeChart(String title, ArrayList<String> rows, int timeBetweenSamplesInMinutes) {

    // Sixteen smooth and sixteen raw series, one per CSV column, named A1 to D4 for the legend.
    // Only columns with at least one positive reading are added to the chart.
    XYPlot plot = new XYPlot();
    XYSeries csSmoothVCell1 = new XYSeries("A1");
    XYSeries csSmoothVCell2 = new XYSeries("A2");
    XYSeries csSmoothVCell3 = new XYSeries("A3");
    XYSeries csSmoothVCell4 = new XYSeries("A4");
    XYSeries csSmoothVCell5 = new XYSeries("B1");
    XYSeries csSmoothVCell6 = new XYSeries("B2");
    XYSeries csSmoothVCell7 = new XYSeries("B3");
    XYSeries csSmoothVCell8 = new XYSeries("B4");
    XYSeries csSmoothVCell9 = new XYSeries("C1");
    XYSeries csSmoothVCell10 = new XYSeries("C2");
    XYSeries csSmoothVCell11 = new XYSeries("C3");
    XYSeries csSmoothVCell12 = new XYSeries("C4");
    XYSeries csSmoothVCell13 = new XYSeries("D1");
    XYSeries csSmoothVCell14 = new XYSeries("D2");
    XYSeries csSmoothVCell15 = new XYSeries("D3");
    XYSeries csSmoothVCell16 = new XYSeries("D4");


    XYSeries rawVCell1 = new XYSeries("A1");
    XYSeries rawVCell2 = new XYSeries("A2");
    XYSeries rawVCell3 = new XYSeries("A3");
    XYSeries rawVCell4 = new XYSeries("A4");
    XYSeries rawVCell5 = new XYSeries("B1");
    XYSeries rawVCell6 = new XYSeries("B2");
    XYSeries rawVCell7 = new XYSeries("B3");
    XYSeries rawVCell8 = new XYSeries("B4");
    XYSeries rawVCell9 = new XYSeries("C1");
    XYSeries rawVCell10 = new XYSeries("C2");
    XYSeries rawVCell11 = new XYSeries("C3");
    XYSeries rawVCell12 = new XYSeries("C4");
    XYSeries rawVCell13 = new XYSeries("D1");
    XYSeries rawVCell14 = new XYSeries("D2");
    XYSeries rawVCell15 = new XYSeries("D3");
    XYSeries rawVCell16 = new XYSeries("D4");

    boolean[] dataSetHasData = new boolean[16];
    dataSetHasData[0] = false;
    dataSetHasData[1] = false;
    dataSetHasData[2] = false;
    dataSetHasData[3] = false;
    dataSetHasData[4] = false;
    dataSetHasData[5] = false;
    dataSetHasData[6] = false;
    dataSetHasData[7] = false;
    dataSetHasData[8] = false;
    dataSetHasData[9] = false;
    dataSetHasData[10] = false;
    dataSetHasData[11] = false;
    dataSetHasData[12] = false;
    dataSetHasData[13] = false;
    dataSetHasData[14] = false;
    dataSetHasData[15] = false;

    int[] dataSetRejectedDataCount = new int[16];
    dataSetRejectedDataCount[0] = 0;
    dataSetRejectedDataCount[1] = 0;
    dataSetRejectedDataCount[2] = 0;
    dataSetRejectedDataCount[3] = 0;
    dataSetRejectedDataCount[4] = 0;
    dataSetRejectedDataCount[5] = 0;
    dataSetRejectedDataCount[6] = 0;
    dataSetRejectedDataCount[7] = 0;
    dataSetRejectedDataCount[8] = 0;
    dataSetRejectedDataCount[9] = 0;
    dataSetRejectedDataCount[10] = 0;
    dataSetRejectedDataCount[11] = 0;
    dataSetRejectedDataCount[12] = 0;
    dataSetRejectedDataCount[13] = 0;
    dataSetRejectedDataCount[14] = 0;
    dataSetRejectedDataCount[15] = 0;

    // x is the row count and the sample count of every per-column array.
    int x = rows.size();
    double[][] dx = new double[16][x];

    // Running range of the smoothed values. Each time minVoltage is updated it is raised to at
    // least 6.
    double maxVoltage = Double.MIN_VALUE;
    double minVoltage = Double.MAX_VALUE;

    double[][] originalValue = new double[16][x];
    for (int i = 0; i < rows.size(); i++) {
      //Split the csv row into the separate cell voltages
      String rowVolts = rows.get(i);
      // Reading stops at the first row with fewer than 16 fields; that row and all later ones stay
      // zero in originalValue. Fields beyond the sixteenth are ignored.
      String[] separatedVolts = rowVolts.split(",");
      if (separatedVolts == null || separatedVolts.length < 16) {
        break;
      }
      for (int ix = 0; ix < 16; ix++) {
        try {
          double doubledV = Utilities.parseDouble(separatedVolts[ix]);
          // Zero, negative and unparseable readings leave 0 in place and do not mark the column as
          // having data.
          if (doubledV > 0) {
            originalValue[ix][i] = doubledV;
            dataSetHasData[ix] = true;
          }
        }
        catch (Exception e) {
          Utilities.println("WARNING: The voltage " + separatedVolts[ix] + " failed to convert to a double.");
        }
      }
    }

    // Integer division: 2-minute samples give 5 and 1-minute samples give 10. Any interval over 10
    // gives 0, and an interval of 0 throws ArithmeticException.
    int numSlopesToAverage = 10 / timeBetweenSamplesInMinutes;

    // Smoothing chain, each step returning a new array. It starts with two light passes over the
    // first samples (1 up to numSlopesToAverage, then up to numSlopesToAverage + 3). From
    // numSlopesToAverage to the second-last sample it then runs a wide pass, a 7-point median and
    // another wide pass. With 2-minute samples that is indices 1–4, 1–7, then 5 to x - 2.
    double[][] originalValueSmoothed = smoothMovingAverageExponentialWeights(originalValue, dataSetHasData, x, 2, 0.9, 1, numSlopesToAverage, true);
    double[][] originalValueSmoothed2 = smoothMovingAverageExponentialWeights(originalValueSmoothed, dataSetHasData, x, 2, 0.75, 1, numSlopesToAverage + 3, true);
    double[][] originalValueSmoothedExtrapolated = smoothMovingAverageExponentialWeights(originalValueSmoothed2, dataSetHasData, x, 7, 0.5, numSlopesToAverage, x - 1, false);
    originalValueSmoothedExtrapolated = smoothMovingMedian(originalValueSmoothedExtrapolated, dataSetHasData, x, 3, numSlopesToAverage, x - 1, true);
    originalValueSmoothedExtrapolated = smoothMovingAverageExponentialWeights(originalValueSmoothedExtrapolated, dataSetHasData, x, 7, 0.5, numSlopesToAverage, x - 1, true);
    // extrapolate appends one sample, so the final pass runs over x + 1 samples and smooths up to
    // and including index x. That appended value only serves as a neighbour, because the plotting
    // loop reads indices below x. extrapolate reads the last three samples, so a column with data
    // needs at least three rows or this step throws.
    originalValueSmoothedExtrapolated = extrapolate(originalValueSmoothedExtrapolated, dataSetHasData, x, 1);
    originalValueSmoothedExtrapolated = smoothMovingAverageExponentialWeights(originalValueSmoothedExtrapolated, dataSetHasData, x + 1, 5, 0.7, numSlopesToAverage, x + 1, true);

    double[][] m_OriginalVoltsPerCell = originalValue;

    int rowCount = 0;
    for (int i = 0; i < x; i++) {
      String rowVolts = rows.get(i);
      String[] separatedVolts = rowVolts.split(",");
      double sum = 0;
      double count = 0;
      for (int ix = 0; ix < 16; ix++) {
        if (dataSetHasData[ix] == false) {
          continue;
        }
        try {
          // Raw and smoothed points are added together once the raw field parses. If parsing
          // fails, neither series gets a point for this row and column.
          double volts = Utilities.parseDouble(separatedVolts[ix]);
          double doubledV = originalValueSmoothedExtrapolated[ix][i];
          sum += doubledV;
          count++;
          switch (ix) {
            case 0:
              csSmoothVCell1.add(rowCount, doubledV);
              rawVCell1.add(rowCount, volts);
              break;
            case 1:
              csSmoothVCell2.add(rowCount, doubledV);
              rawVCell2.add(rowCount, volts);
              break;
            case 2:
              csSmoothVCell3.add(rowCount, doubledV);
              rawVCell3.add(rowCount, volts);
              break;
            case 3:
              csSmoothVCell4.add(rowCount, doubledV);
              rawVCell4.add(rowCount, volts);
              break;
            case 4:
              csSmoothVCell5.add(rowCount, doubledV);
              rawVCell5.add(rowCount, volts);
              break;
            case 5:
              csSmoothVCell6.add(rowCount, doubledV);
              rawVCell6.add(rowCount, volts);
              break;
            case 6:
              csSmoothVCell7.add(rowCount, doubledV);
              rawVCell7.add(rowCount, volts);
              break;
            case 7:
              csSmoothVCell8.add(rowCount, doubledV);
              rawVCell8.add(rowCount, volts);
              break;
            case 8:
              csSmoothVCell9.add(rowCount, doubledV);
              rawVCell9.add(rowCount, volts);
              break;
            case 9:
              csSmoothVCell10.add(rowCount, doubledV);
              rawVCell10.add(rowCount, volts);
              break;
            case 10:
              csSmoothVCell11.add(rowCount, doubledV);
              rawVCell11.add(rowCount, volts);
              break;
            case 11:
              csSmoothVCell12.add(rowCount, doubledV);
              rawVCell12.add(rowCount, volts);
              break;
            case 12:
              csSmoothVCell13.add(rowCount, doubledV);
              rawVCell13.add(rowCount, volts);
              break;
            case 13:
              csSmoothVCell14.add(rowCount, doubledV);
              rawVCell14.add(rowCount, volts);
              break;
            case 14:
              csSmoothVCell15.add(rowCount, doubledV);
              rawVCell15.add(rowCount, volts);
              break;
            case 15:
              csSmoothVCell16.add(rowCount, doubledV);
              rawVCell16.add(rowCount, volts);
              break;
            default:
              break;
          }

          // Only positive smoothed values shape the axis range.
          if (doubledV > 0) {
            if (doubledV > maxVoltage) {
              maxVoltage = doubledV;
            }
            if (doubledV < minVoltage) {
              minVoltage = Math.max(6, doubledV);
            }
          }
        } catch (Exception e) {
          Utilities.println("WARNING: The voltage " + separatedVolts[ix] + " failed to convert to a double.");
        }
      }

      double averageV = sum / count;
      for (int ix = 0; ix < 16; ix++) {
        if (dataSetHasData[ix] == false) {
          continue;
        }

        double valueCell = averageV;
        double valueTests = m_OriginalVoltsPerCell[ix][i];
        double deltaV = valueCell - valueTests;
        dx[ix][i] = deltaV;
      }

      // The x axis is elapsed minutes: 0, t, 2t and so on for sample interval t.
      rowCount += timeBetweenSamplesInMinutes;
    }

    // Series are added in column order, so the legend lists only columns with data, from A1 to D4.
    XYSeriesCollection dataSet = new XYSeriesCollection();
    XYSeriesCollection dataSetRaw = new XYSeriesCollection();
    if (dataSetHasData[0] == true) {
      dataSet.addSeries(csSmoothVCell1);
      dataSetRaw.addSeries(rawVCell1);
    }
    if (dataSetHasData[1] == true) {
      dataSet.addSeries(csSmoothVCell2);
      dataSetRaw.addSeries(rawVCell2);
    }
    if (dataSetHasData[2] == true) {
      dataSet.addSeries(csSmoothVCell3);
      dataSetRaw.addSeries(rawVCell3);
    }
    if (dataSetHasData[3] == true) {
      dataSet.addSeries(csSmoothVCell4);
      dataSetRaw.addSeries(rawVCell4);
    }
    if (dataSetHasData[4] == true) {
      dataSet.addSeries(csSmoothVCell5);
      dataSetRaw.addSeries(rawVCell5);
    }
    if (dataSetHasData[5] == true) {
      dataSet.addSeries(csSmoothVCell6);
      dataSetRaw.addSeries(rawVCell6);
    }
    if (dataSetHasData[6] == true) {
      dataSet.addSeries(csSmoothVCell7);
      dataSetRaw.addSeries(rawVCell7);
    }
    if (dataSetHasData[7] == true) {
      dataSet.addSeries(csSmoothVCell8);
      dataSetRaw.addSeries(rawVCell8);
    }
    if (dataSetHasData[8] == true) {
      dataSet.addSeries(csSmoothVCell9);
      dataSetRaw.addSeries(rawVCell9);
    }
    if (dataSetHasData[9] == true) {
      dataSet.addSeries(csSmoothVCell10);
      dataSetRaw.addSeries(rawVCell10);
    }
    if (dataSetHasData[10] == true) {
      dataSet.addSeries(csSmoothVCell11);
      dataSetRaw.addSeries(rawVCell11);
    }
    if (dataSetHasData[11] == true) {
      dataSet.addSeries(csSmoothVCell12);
      dataSetRaw.addSeries(rawVCell12);
    }
    if (dataSetHasData[12] == true) {
      dataSet.addSeries(csSmoothVCell13);
      dataSetRaw.addSeries(rawVCell13);
    }
    if (dataSetHasData[13] == true) {
      dataSet.addSeries(csSmoothVCell14);
      dataSetRaw.addSeries(rawVCell14);
    }
    if (dataSetHasData[14] == true) {
      dataSet.addSeries(csSmoothVCell15);
      dataSetRaw.addSeries(rawVCell15);
    }
    if (dataSetHasData[15] == true) {
      dataSet.addSeries(csSmoothVCell16);
      dataSetRaw.addSeries(rawVCell16);
    }


    // Lines without point shapes for the smoothed data.
    XYLineAndShapeRenderer origRenderer = new XYLineAndShapeRenderer(true, false);

    // Axis labels come from string resources, formatted as "<Time> (<Minutes>)" and "<Voltage>
    // (<V>)".
    NumberAxis domainAxis = new NumberAxis(String.format("%s (%s)", context.getResources().getString(R.string.Time), context.getResources().getString(R.string.Minutes)));

    NumberAxis rangeAxis = new NumberAxis(String.format("%s (%s)", context.getResources().getString(R.string.Voltage), context.getResources().getString(R.string.V)));

    plot.setDataset(0, dataSet);
    plot.setRenderer(0, origRenderer);
    plot.setDomainAxis(0, domainAxis);
    plot.setRangeAxis(0, rangeAxis);
    plot.mapDatasetToDomainAxis(0, 0);
    plot.mapDatasetToRangeAxis(0, 0);

    // Raw readings share the same axes but are drawn as shapes only, with no lines.
    if (IS_PLOTTING_RAW_POINTS) {
      XYLineAndShapeRenderer rawVoltsRenderer = new XYLineAndShapeRenderer(false, true);

      plot.setDataset(1, dataSetRaw);
      plot.setRenderer(1, rawVoltsRenderer);
      plot.mapDatasetToDomainAxis(1, 0);
      plot.mapDatasetToRangeAxis(1, 0);
    }

    AFreeChart chart = new AFreeChart(title, AFreeChart.DEFAULT_TITLE_FONT, plot, true);

    // One-volt ticks between the whole volts around the data, with the lower bound never under 6:
    // a range of 11.3 to 13.6 gives an axis from 11 to 14.
    NumberAxis range = (NumberAxis) chart.getXYPlot().getRangeAxis();
    range.setTickUnit(new NumberTickUnit(1.00));
    range.setLowerBound(Math.max(Math.floor(minVoltage), 6));
    range.setUpperBound(Math.ceil(maxVoltage));


    LegendTitle l = chart.getLegend();
    l.setHorizontalAlignment(HorizontalAlignment.CENTER);
    l.setMargin(0, 43, 4, 0);


    // An oval 3 units across marks raw points; the empty rectangle hides the markers on the smooth
    // lines.
    OvalShape os = new OvalShape(1, 1, 3, 3);
    RectShape rs = new RectShape(0, 0, 0, 0);


    // Shapes are set for all 16 series indices even when fewer series exist.
    for (int i = 0; i < 16; i++) {
      plot.getRenderer(0).setSeriesShape(i, rs);

      if (IS_PLOTTING_RAW_POINTS) {
        plot.getRenderer(1).setSeriesShape(i, os);
      }
    }

    return chart;
  }

  /**
   * Smooths the data with an exponentially weighted moving average.
   *
   * @param origV               the original voltages, one row per cell
   * @param dataSetHasData      which cells have data
   * @param len                 the number of samples per cell
   * @param adjacentPointsUsed  how many points in each direction to use
   * @param e                   exponential weight
   * @param startAt             first sample to smooth
   * @param endAt               sample before which smoothing stops
   * @param ignoreOutlierPoints whether points outside the data are replaced by the centre point
   * @return a new array of smoothed values
   */
  private double[][] smoothMovingAverageExponentialWeights(double[][] origV, boolean[] dataSetHasData, int len, int adjacentPointsUsed, double e, int startAt, int endAt, boolean ignoreOutlierPoints) {
    // The result holds len samples per column, and columns without data stay 0. Samples before
    // startAt and from endAt on are copied unchanged. Inside that range, each sample becomes the
    // numerator over the denominator of an ExponentialWeight fed the window around it. The window
    // reaches adjacentPointsUsed to each side but shrinks to the distance to the last sample: for
    // len 10 and 2, sample 3 uses 1–5, sample 8 uses 7–9 and sample 9 only itself.
    double[][] retValue = new double[16][len];

    fillStart(retValue, origV, dataSetHasData, Math.min(len, startAt));

    for (int i = Math.max(0, startAt); i < Math.min(len, endAt); i++) {
      int adjacent = Math.min(adjacentPointsUsed, len - 1 - i);

      for (int ix = 0; ix < 16; ix++) {
        if (dataSetHasData[ix] == false) {
          continue;
        }

        // The window size is fixed before the inner loop; only the start side can reach negative
        // indices.
        ExponentialWeight weighted = new ExponentialWeight(origV[ix][i], -adjacent, e, XMReportFactory.OUTLIER_LIMIT);

        for (int j = i - adjacent; j <= i + adjacent; j++) {
          if (ignoreOutlierPoints == true) {
            // Padding keeps the count at 2 * adjacent + 1; without it fewer points reach the
            // weight near index 0.
            weighted.weightAndAddPoint(j >= 0 && j < len ? origV[ix][j] : origV[ix][i]);
          } else if (j >= 0 && j < len) {
            weighted.weightAndAddPoint(origV[ix][j]);
          }
        }

        retValue[ix][i] = weighted.getNumerator() / weighted.getDenominator();
      }
    }

    fillEnd(retValue, origV, dataSetHasData, endAt, len);

    return retValue;
  }

  /**
   * Copies samples 0 to startAt - 1 of each column with data; callers cap startAt at len.
   */
  private void fillStart(double[][] retValue, double[][] origV, boolean[] dataSetHasData, int startAt) {
    for (int i = 0; i < startAt; i++) {
      for (int ix = 0; ix < 16; ix++) {
        if (dataSetHasData[ix] == false) {
          continue;
        }
        retValue[ix][i] = origV[ix][i];
      }
    }
  }

  /**
   * Copies samples from startAt up to endBefore - 1 for columns with data; when startAt is at or
   * past endBefore nothing is copied.
   */
  private void fillEnd(double[][] retValue, double[][] origV, boolean[] dataSetHasData, int startAt, int endBefore) {
    for (int i = startAt; i < endBefore; i++) {
      for (int ix = 0; ix < 16; ix++) {
        if (dataSetHasData[ix] == false) {
          continue;
        }
        retValue[ix][i] = origV[ix][i];
      }
    }
  }

  /**
   * Median counterpart of the weighted pass, with the same copying of untouched ranges and the
   * same window shrinking toward the last sample. A neighbour more than 0.5 away from the centre
   * sample is replaced by the centre value before sorting, so a single spike cannot become the
   * median.
   */
  private double[][] smoothMovingMedian(double[][] originalValueSmoothedExtrapolated, boolean[] dataSetHasData, int len, int sampleRangeAroundEachPoint, int startAt, int endBefore, boolean ignoreOutlierPoints) {
    double[][] retValue = new double[16][len];
    fillStart(retValue, originalValueSmoothedExtrapolated, dataSetHasData, Math.min(len, startAt));

    for (int i = Math.max(0, startAt); i < Math.min(len, endBefore); i++) {
      int adjacent = Math.min(sampleRangeAroundEachPoint, len - 1 - i);

      for (int ix = 0; ix < 16; ix++) {
        if (dataSetHasData[ix] == false) {
          continue;
        }

        Vector<Double> neighborPoints = new Vector<Double>(adjacent * 2 + 1);

        for (int j = i - adjacent; j <= i + adjacent; j++) {
          if (ignoreOutlierPoints == true) {
            if (j >= 0 && j < len) {
              double neighborValue = originalValueSmoothedExtrapolated[ix][j];
              if (Math.abs(neighborValue - originalValueSmoothedExtrapolated[ix][i]) > XMReportFactory.OUTLIER_LIMIT) {
                neighborValue = originalValueSmoothedExtrapolated[ix][i];
              }

              neighborPoints.add(neighborValue);
            } else {
              neighborPoints.add(originalValueSmoothedExtrapolated[ix][i]);
            }
          } else if (j >= 0 && j < len) {
            double neighborValue = originalValueSmoothedExtrapolated[ix][j];
            if (Math.abs(neighborValue - originalValueSmoothedExtrapolated[ix][i]) > 0.5) {
              neighborValue = originalValueSmoothedExtrapolated[ix][i];
            }

            neighborPoints.add(neighborValue);
          }
        }

        Object[] doubleArray = neighborPoints.toArray();
        double[] values = new double[doubleArray.length];
        for (int k = 0; k < doubleArray.length; k++) {
          values[k] = (Double) doubleArray[k];
        }

        // Example: centre 12.0 with neighbours 11.9, 12.8, 12.1, 11.8, 12.05 and 12.2. The 12.8
        // becomes 12.0, and the sorted list 11.8, 11.9, 12.0, 12.0, 12.05, 12.1, 12.2 has median
        // 12.0.
        Arrays.sort(values);

        final int middle = values.length / 2;
        double median = 0;
        // Padded windows always have odd length. An even count only happens without padding near
        // index 0, and then the two middle values are averaged.
        if (values.length % 2 == 1) {
          median = values[middle];
        } else {
          median = (values[middle - 1] + values[middle]) / 2.0f;
        }

        retValue[ix][i] = median;
      }
    }

    fillEnd(retValue, originalValueSmoothedExtrapolated, dataSetHasData, endBefore, len);
    return retValue;
  }

  // Copies the data and adds one extrapolated point at index len, based on the last three points.
  private double[][] extrapolate(double[][] originalValueSmoothed, boolean[] dataSetHasData, int len, int numNewPoints) {
    // Columns without data stay 0 in the longer result. When numNewPoints is above 1, only index
    // len is filled and the rest stay 0.
    double[][] retValue = new double[16][len + numNewPoints];

    for (int i = 0; i < len; i++) {
      for (int ix = 0; ix < 16; ix++) {
        if (dataSetHasData[ix] == false) {
          continue;
        }
        retValue[ix][i] = originalValueSmoothed[ix][i];
      }
    }

    for (int ix = 0; ix < 16; ix++) {
      if (dataSetHasData[ix] == false) {
        continue;
      }

      // slope1 is the last step and slope2 the one before it. The next step continues the change
      // between them and is then forced non-positive by min(s, -s). Falling 12.6, 12.5, 12.3 gives
      // slopes -0.1 and -0.2, a step of -0.3 and a new value of 12.0. Rising 12.0, 12.1, 12.3
      // gives +0.3, turned into -0.3, so also 12.0.
      double slope1 = getSlope(originalValueSmoothed[ix][len - 2], originalValueSmoothed[ix][len - 1], 1);
      double slope2 = getSlope(originalValueSmoothed[ix][len - 3], originalValueSmoothed[ix][len - 2], 1);
      double deltaSlopes = (slope1 - slope2);
      double startingSlope = slope1;
      double newSlope = startingSlope + deltaSlopes;
      newSlope = Math.min(newSlope, -newSlope);
      retValue[ix][len] = originalValueSmoothed[ix][len - 1] + newSlope;
    }

    return retValue;
  }

  /**
   * Change per unit distance; every caller passes 1, so the result is the plain difference.
   */
  private double getSlope(double startValue, double endValue, double distance) {
    return (endValue - startValue) / distance;
  }



}
