/*
 * Serves prepared demo answers as though they were read from a transponder. setDemoData stores a
 * transponder type, a type-of-transponder value and a sorted answer collection. getInfo wraps
 * these in a TransponderInfo whose data is a DemoGeneralData over that collection, and extract
 * copies every answer from that data into the report. setDemoData must be called before getInfo,
 * and extract needs a TransponderInfo that carries DemoGeneralData.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.report.SortedAnswersCollection;
import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.transponder.TransponderType;
import alpha.xtractorxm360.android.android.transponder.TypeOfTransponder;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import java.util.Map;

class DemoExtractor extends BaseExtractor {

    TypeOfTransponder typeOfTransponder;
    TransponderType transponderType;
    SortedAnswersCollection demoData;

    public void setDemoData(TransponderType transponderType, TypeOfTransponder typeOfTransponder, SortedAnswersCollection demoData) {
        this.demoData = demoData;
        this.transponderType = transponderType;
        this.typeOfTransponder = typeOfTransponder;
    }

    /**
     * Returns information about the transponder along with any transponder data that
     * has already been extracted
     *
     * @return TransponderInfo<ITransponderData>
     */
    @Override
    public TransponderInfo<ITransponderData> getInfo() {
        return new TransponderInfo<ITransponderData>(
                transponderType,
                typeOfTransponder,
                new DemoGeneralData(demoData), false);
    }


    @Override
    public void setRootUrl(String rootUrl) {

    }

    @Override
    public void extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel) {
        // The cast throws ClassCastException unless the info came from getInfo here or otherwise
        // holds a DemoGeneralData.
        Map<String, Answer> treeMap = ((DemoGeneralData)transponderInfo.getTransponderData()).getDemoData();
        for(Map.Entry<String,Answer> entry : treeMap.entrySet()) {
            // Each answer keeps its key, value and extracted flag, in the collection's own
            // iteration order.
            reportViewModel.setAnswer(entry.getKey(), entry.getValue().getValue(), entry.getValue().getIsExtracted());
        }
    }

    @Override
    public void extractBatterySelfTestInfo() {

    }
}
