/*
 * Scrapes three HTML status pages from an IDH3 device with Jsoup and stores mapped label and value
 * pairs in `Idh3GeneralData`; `extract` then copies the parsed values into the `ReportViewModel`.
 * `setRootUrl` must come before `getInfo`, because page URLs are built from `detectUri`. A page
 * that fails to load is skipped and the rest are still read. `getSpecificConfigMappings` loads a
 * per-`hardware_maj` mapping file from the app assets.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.Idh3GeneralData;
import alpha.xtractorxm360.android.android.transponder.IdhBaseGeneralData;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.transponder.TransponderType;
import alpha.xtractorxm360.android.android.transponder.TypeOfTransponder;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Idh3Extractor extends BaseExtractor {
    /**
     * Base URL set by `setRootUrl`; page names are appended after a "/".
     */
    String detectUri;

    @Override
    public void setRootUrl(String detectUri) {
        this.detectUri = detectUri;
    }

    @Override
    public TransponderInfo<ITransponderData> getInfo() {
        String[] pageEndPoints = new String[]{"RgSwInfo.asp", "RgConnect.asp", "RgHmsData.asp"};
        ArrayList<Document> documents = new ArrayList<>();

        for (int x = 0; x < pageEndPoints.length; x++) {
            try {
                // Each page gets a 30000 ms timeout, and a base URL "X" gives "X/RgSwInfo.asp".
                Document document = Jsoup.parse(new URL(String.format("%s/%s", detectUri, pageEndPoints[x])), 30000);
                documents.add(document);
            } catch (IOException e) {

                // The page is left out and the loop goes on to the next one, so the result can be
                // built from fewer than three pages.
                e.printStackTrace();
            }
        }

        Idh3GeneralData generalData = new Idh3GeneralData();
        for (Document d : documents) {
            // Only rows with a grey background or class asNormal are read. Their cells are taken
            // as label and value pairs; a last label without a value cell is skipped.
            Elements rows = d.select("TR[bgcolor=#cccccc], TR[class=asNormal]");
            for (int i = 0; i < rows.size(); i++) {
                Element row = rows.get(i);
                Elements children = row.children();
                // Cells are read in pairs, and after each pair the next cell is skipped unless it
                // holds a bold label. Cells [L1, V1, X, L2, V2] yield L1=V1 and L2=V2. Cells [L1,
                // V1, B, V2], with B bold, yield L1=V1 and B=V2, because `continue` lets the loop
                // step onto B as the next label.
                for (int n = 0; n + 1 < children.size(); n++) {
                    String key = children.get(n).text();
                    n++;
                    String value = children.get(n).text();

                    // Label text must match a mapping key exactly, and every answer key listed for
                    // it receives the same value.
                    if (config_mappings.containsKey(key)) {
                        List<String> answerKeys = config_mappings.get(key);
                        if (answerKeys != null) {
                            for (String s : answerKeys) {
                                generalData.setExtractedValues(s, value);
                            }
                        }
                    }
                    // Skip the following cell unless it holds a bold label.
                    if (n + 1 < children.size()) {
                        Element nextCell = children.get(n + 1);
                        Elements boldLabels = nextCell.select("td > b, td > strong");
                        if (boldLabels.size() != 0) continue;
                        n++;
                    }
                }
            }
        }
        
        // The IDH3 result is always reported without a generator.
        return new TransponderInfo<ITransponderData>(TransponderType.IDH3, TypeOfTransponder.Cheetah, generalData, false);
    }

    @Override
    public void extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel) throws ExtractException {
        super.extract(transponderInfo, reportViewModel);
        // Reads the map from `getParsedValues` and writes each entry under its own key.
        IdhBaseGeneralData generalData = (IdhBaseGeneralData) transponderInfo.getTransponderData();
        Map<String, String> parsedDataCollection = generalData.getParsedValues();
        for (Map.Entry<String, String> entry : parsedDataCollection.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // The tamper switch is handled as in `Dsm3Extractor`: text ignoring case maps to false
            // or true, and other text is kept as it is.
            if (key.equalsIgnoreCase("TamperSwitch")) {
                if (value.equalsIgnoreCase("open") || value.equalsIgnoreCase("not installed")) {
                    reportViewModel.setAnswer(key, false, true);
                } else if (value.equalsIgnoreCase("closed") || value.equalsIgnoreCase("installed")) {
                    reportViewModel.setAnswer(key, true, true);
                } else {
                    reportViewModel.setAnswer(key, value, true);
                }
            } else if (!isRawAlarm(key)) {
                reportViewModel.setAnswer(entry.getKey(), entry.getValue(), true);
            }
        }
    }

    @Override
    public void extractBatterySelfTestInfo() throws ExtractException {
        getInfo();
    }

    /**
     * Loads "mapping_<hardware_maj>.json" from assets, so "3" reads "mapping_3.json". It returns
     * null when the file cannot be opened or read, because only `IOException` is caught here.
     */
    HashMap<String, List<String>> getSpecificConfigMappings(String hardware_maj) {
        HashMap<String, List<String>> mappings = null;
        try {
            mappings = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.FINAL)
                    .create().fromJson(new InputStreamReader(rootContext.getAssets().open(String.format("mapping_%s.json", hardware_maj))),
                            new TypeToken<HashMap<String, List<String>>>() {
                            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mappings;
    }
}
