/*
 * Reads IDH4 general data as text through idh4DataExtractor, splits it into comma-separated lines
 * and stores each line's values under names listed in config_mappings for that line's first field.
 * getInfo wraps the raw text and the resulting name-to-value map in an Idh4GeneralData inside a
 * TransponderInfo. extract later writes those parsed values into a ReportViewModel, turning
 * TamperSwitch wording into booleans and skipping keys that isRawAlarm reports. idh4DataExtractor
 * is not assigned here and must be set before any of these calls.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.rest.Idh4DataExtractor;
import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.Idh4GeneralData;
import alpha.xtractorxm360.android.android.transponder.IdhBaseGeneralData;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.transponder.TransponderType;
import alpha.xtractorxm360.android.android.transponder.TypeOfTransponder;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Idh4Extractor extends BaseExtractor {

    Idh4DataExtractor idh4DataExtractor;

    @Override
    public void setRootUrl(String rootUrl) {
        idh4DataExtractor.setRootUrl(rootUrl);
    }

    /**
     * Extrait les informations du transpondeur.
     *
     * @return Les informations propre du transpondeur.
     */
    @Override
    public TransponderInfo<ITransponderData> getInfo() {
        String idh4GeneralData = this.idh4DataExtractor.getIdh4GeneralData();
        HashMap<String, String> parsedData = new HashMap<>();

        // Lines must end in CRLF; text using bare "\n" stays one line, and only its first field
        // can match a mapping.
        String[] generalInfoLines = idh4GeneralData.split("\r\n");
        for (String line : generalInfoLines) {
            // Quotes are stripped before splitting, so quoted fields match mapping keys and are
            // stored without quotes.
            line = line.replace("\"", "");

            Log.d("IDH4", line);

            String[] parts = line.split(",");
            if (parts.length > 1) {
                // The first field picks the list of target names; lines with no matching list are
                // ignored.
                List<String> mappings = this.config_mappings.get(parts[0]);
                if (mappings != null) {
                    int i = 1;
                    int k = 0;
                    // Empty and "ok" fields are skipped without using a name. Example: "X,,ok,12,
                    // 5" with names [a,b] gives a=12 and b=5. Extra fields are dropped, and fewer
                    // fields leave later names unset. A name repeated on a later line overwrites
                    // the earlier value.
                    while(i < parts.length && k < mappings.size()) {
                        String part = parts[i];
                        if (!part.equals("") && !part.equals("ok")) {
                            parsedData.put(mappings.get(k), part.trim());
                            k++;
                        }

                        i++;
                    }
                }
            }
        }

        Idh4GeneralData generalData = new Idh4GeneralData(idh4GeneralData, parsedData);
        return new TransponderInfo<>(TransponderType.IDH4, TypeOfTransponder.IDH4, generalData, false);
    }

    @Override
    public void extract(TransponderInfo<?> info, ReportViewModel viewModel) throws ExtractException {
        // The base handling runs before any answers are set from the parsed values.
        super.extract(info, viewModel);

        // Assumes the info came from getInfo or carries an IdhBaseGeneralData; any other data type
        // throws ClassCastException.
        IdhBaseGeneralData data = (IdhBaseGeneralData)info.getTransponderData();

        for (Map.Entry<String, String> entry : data.getParsedValues().entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();

            if (key.equalsIgnoreCase("TamperSwitch")) {
                // "open" and "not installed" map to false, "closed" and "installed" to true, and
                // any other text is passed on as it is.
                if (val.equalsIgnoreCase("open") || val.equalsIgnoreCase("not installed")) {
                    viewModel.setAnswer(key, false, true);
                } else if (val.equalsIgnoreCase("closed") || val.equalsIgnoreCase("installed")) {
                    viewModel.setAnswer(key, true, true);
                } else {
                    viewModel.setAnswer(key, val, true);
                }
            } else if (!isRawAlarm(key)) {
                viewModel.setAnswer(entry.getKey(), entry.getValue(), true);
            }
        }
    }

    @Override
    public void extractBatterySelfTestInfo() throws ExtractException {
        // Only re-reads and re-parses the general data; the returned info is not kept.
        this.getInfo();
    }

    /**
     * Loads "mapping_<key>.json" from rootContext's assets as a map from line key to value names.
     * Returns null if the asset cannot be opened or read.
     */
    HashMap<String, List<String>> getSpecificConfigMappings(String key) {
        HashMap<String, List<String>> mapping = null;

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.excludeFieldsWithModifiers(
                    Modifier.FINAL,
                    Modifier.TRANSIENT,
                    Modifier.STATIC).create();
            Type mapType = new TypeToken<HashMap<String, List<String>>>() {}.getType();
            InputStream is = this.rootContext.getAssets().open(String.format("mapping_%s.json", key));
            Reader reader = new InputStreamReader(is);
            mapping = gson.fromJson(reader, mapType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mapping;
    }
}
