/*
 * Contract each extractor fulfils: take the device's base URL, read its info, copy that info into
 * a report, refresh battery self-test data, and accept the id-to-answer-key mappings.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import java.util.HashMap;
import java.util.List;

public interface IExtractor {
    void setRootUrl(String detectUri);

    TransponderInfo<ITransponderData> getInfo();

    void extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel) throws ExtractException;

    void extractBatterySelfTestInfo() throws ExtractException;

    void setConfigMappings(HashMap<String, List<String>> configMappings);
}
