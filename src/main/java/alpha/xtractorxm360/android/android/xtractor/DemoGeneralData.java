/*
 * Presents a demo answer collection as general transponder data. Each single-value getter looks up
 * one fixed key and returns toString of that answer's value, so both the answer and its value must
 * be non-null. getBatteries hands the whole collection to BatteryInfo.parseBatteryInfos, and
 * getAlarms yields a new empty list on each call.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.android.report.Alarm;
import alpha.xtractorxm360.android.android.report.BatteryInfo;
import alpha.xtractorxm360.android.android.report.SortedAnswersCollection;
import alpha.xtractorxm360.android.android.transponder.GeneralBaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the Top Level General Data
 */
class DemoGeneralData extends GeneralBaseData {
    /**
     * Set once by the constructor and shared with DemoExtractor through getDemoData.
     */
    private final SortedAnswersCollection demoData;

    public DemoGeneralData(SortedAnswersCollection demoData) {
        this.demoData = demoData;
    }

    @Override
    public String getTransponderModelName() { return demoData.get("TransponderType").getValue().toString(); }

    @Override
    public String getPowerSupplyModelName() { return demoData.get("PSMakeModel").getValue().toString(); }


    @Override
    public String getOutputCurrent() { return demoData.get("OutputCurrent1").getValue().toString(); }

    @Override
    public String getPowerSupplyInverterStatusValue() {
        return demoData.get("InverterStatus").getValue().toString();
    }

    /**
     * @return String output voltage
     */
    @Override
    public String getOutputVoltage() {
        return demoData.get("OutputVoltage").getValue().toString();
    }

    @Override
    public String getTxPower() { return demoData.get("TxPower").getValue().toString(); }

    @Override
    public String getRxPower() { return demoData.get("RxPower").getValue().toString(); }

    @Override
    public String getSnr() { return demoData.get("SNR").getValue().toString(); }

    /**
     * A fresh empty list on every call, so this data contributes no alarms to a demo report.
     */
    @Override
    public List<Alarm> getAlarms() { return new ArrayList<>(); }

    @Override
    public List<BatteryInfo> getBatteries() {
        return BatteryInfo.parseBatteryInfos(demoData);
    }

    /**
     * Returns the held collection itself, which DemoExtractor.extract walks to fill the report.
     */
    public SortedAnswersCollection getDemoData() {
        return demoData;
    }
}
