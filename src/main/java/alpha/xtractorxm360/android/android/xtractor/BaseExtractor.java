package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Base class for all implementation of IExtractor.
 */
public abstract class BaseExtractor implements IExtractor {

    /** BaseExtractor Methods **/

    public boolean getHasGenerator() { return hasGenerator; }

    /**
     * Sets the global config mappings to be used by an extractor for data manipulation
     * @param config_mappings  HashMap <String, List<String>>
     */
    @Override
    public void setConfigMappings(HashMap<String, List<String>> config_mappings) { this.config_mappings = config_mappings; }

    /** IExtractor Methods **/
    @Override
    public void extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel)
            throws ExtractException {
        // Only stores the two references. A subclass that overrides extract without calling super
        // leaves these fields unset.
        this.reportViewModel = reportViewModel;
        this.transponderInfo = transponderInfo;
    }

    /**
     * The raw alarm values that the transponder data's getAlarms() reads. They are left out of the
     * answers: the report's alarms, with their severities, are filled from getAlarms() instead.
     */
    protected static boolean isRawAlarm(String key) {
        return key.equals("Alarm1") || key.equals("Alarm2");
    }

    /**
     * The context, broadcast manager and logger are assigned by the generated subclass's init_,
     * not by this class.
     */
    protected Context rootContext;

    protected XTractorBroadcastManager broadcastManager;


    protected TransponderInfo<?> transponderInfo;

    protected ReportViewModel reportViewModel;

    protected AlphaLogger alphaLogger;
    /** protected variables **/
    protected HashMap<String, List<String>> config_mappings = null;
    /**
     * config_mappings stays null until setConfigMappings is called. hasGenerator has no setter
     * here and stays false unless a subclass assigns it.
     */
    protected boolean hasGenerator = false;
}
