/*
 * Reads a DSM3 device's state as JSON through the REST client `dsmDataExtractor`, parses each
 * reply into `DsmGeneralData` with Gson, and writes the mapped values into a `ReportViewModel`.
 * `getInfo` fetches the general section and wraps it in a `TransponderInfo`. `extract` takes that
 * info, fetches four more sections on its own, and passes every section through `fillDsmDetails`,
 * which turns device ids into answer keys via `config_mappings`. `startSelfTest` and
 * `stopSelfTest` post a form to the device, and `checkSelfTestStatus` polls the inverter status
 * text. Every call needs `dsmDataExtractor` assigned first, which `Dsm3Extractor_` does when it is
 * built.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.FileUtils;
import alpha.xtractorxm360.android.android.connectivitymanager.ConnectivityReceiver;
import alpha.xtractorxm360.android.android.report.BatteryInfo;
import alpha.xtractorxm360.android.android.rest.DsmDataExtractor;
import alpha.xtractorxm360.android.android.transponder.ConfigValue;
import alpha.xtractorxm360.android.android.transponder.ConfigValueCollection;
import alpha.xtractorxm360.android.android.transponder.DsmData;
import alpha.xtractorxm360.android.android.transponder.DsmGeneralData;
import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.transponder.TransponderType;
import alpha.xtractorxm360.android.android.transponder.TypeOfTransponder;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.springframework.util.LinkedMultiValueMap;

public class Dsm3Extractor extends BaseExtractor {
    /**
     * Form body for the self-test post; a multi-value map lets each field go out as a form
     * parameter. Being an inner class, it can only be created from a `Dsm3Extractor` instance.
     */
    public class SelfTestData extends LinkedMultiValueMap<String, String> {
        /**
         * Form data for the self test request: {"PSselftest" = selfTest, "PSdeviceId" = deviceId}
         */
        public SelfTestData(String selfTest, String deviceId) {
            this.add("PSselftest", selfTest);
            this.add("PSdeviceId", deviceId);
        }
    }

    /**
     * REST client behind every fetch and post here. No code in this class assigns it;
     * `Dsm3Extractor_.init_` creates it.
     */
    DsmDataExtractor dsmDataExtractor;
    /**
     * How many times start and stop post the command. With 3, attempts 0, 1 and 2 are made, and
     * only an exception from attempt 2 is kept for the failure message.
     */
    protected int numberOfAttemptsSelfTest = 3;

    @Override
    public void setRootUrl(String detectUri) {
        // The base URL is handed straight to the REST client rather than stored here, so it
        // applies only to the client instance current at the time of the call.
        dsmDataExtractor.setRootUrl(detectUri);
    }

    @Override
    public TransponderInfo<ITransponderData> getInfo() {
        // Without a network only a broadcast is posted; the fetch below is still tried.
        if (!ConnectivityReceiver.isNetworkAvailable()) {
            broadcastManager.postSelfTestDisconnected();
        }
        String generalAsJson = null;
        // Two attempts at most: the first success breaks out, and if both throw, `generalAsJson`
        // stays null.
        for (int i = 0; i < 2; i++) {
            try {
                // The header is set again before each attempt, so a retry sends it too.
                dsmDataExtractor.setHeader("Connection", "close");
                generalAsJson = dsmDataExtractor.getGeneralData();
                break;
            }  catch (Exception e) {
                alphaLogger.e("dsmDataExtractor.getGeneralData", e);
            }
        }
        // Convert all the json to dsm general data (null when both attempts failed: no data then).
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.FINAL).create();
        // The Gson above skips static, transient and final fields, so only plain instance fields
        // of `DsmGeneralData` are filled from the JSON.
        DsmGeneralData generalData = gson.fromJson(generalAsJson, DsmGeneralData.class);
        // True only when a reply arrived and it has a generator section; the value is kept in the
        // base field and also passed into the result.
        hasGenerator = generalData != null && generalData.getGenerator() != null;

        return new TransponderInfo<>(TransponderType.DSM3, TypeOfTransponder.Indian, generalData, hasGenerator);
    }

    /**
     * Returns a result whose status follows these cases. No network gives `TIMED_OUT` at once.
     * Both fetches throwing gives `TIMED_OUT`, and a null reply without an exception gives
     * `NOT_FOUND`. A status containing "Remote Self Test" gives `IN_PROGRESS`, or `ERROR` when no
     * elapsed time can be read. Any other status text gives `OFF`, and a missing status gives
     * `NOT_FOUND`.
     */
    public SelfTestStatusResult checkSelfTestStatus() {
        SelfTestStatusResult selfTestStatusResult = new SelfTestStatusResult();

        if (!ConnectivityReceiver.isNetworkAvailable()) {
            broadcastManager.postSelfTestDisconnected();
            selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.TIMED_OUT;
            return selfTestStatusResult;
        }

        String generalAsJson = null;
        for (int i = 0; i < 2; i++) {
            try {
                dsmDataExtractor.setHeader("Connection", "close");
                generalAsJson = dsmDataExtractor.getGeneralData();
                break;
            } catch (Exception e) {
                alphaLogger.e("dsmDataExtractor.getGeneralData", e);
                // The last exception is kept on the result even if a later attempt succeeds; the
                // decision below only looks at it when no JSON arrived.
                selfTestStatusResult.e = e;
            }
        }

        if(generalAsJson != null) {
            alphaLogger.d(generalAsJson);
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.FINAL).create();
            DsmGeneralData generalData = gson.fromJson(generalAsJson, DsmGeneralData.class);
            String inverterStatus = generalData.getPowerSupplyInverterStatusValue();
            if (inverterStatus != null && inverterStatus.contains("Remote Self Test")) {
                // The status text is stored on the result, which derives the elapsed seconds from
                // it; -1 is taken below as an unreadable status.
                selfTestStatusResult.setValue(inverterStatus);
                int secondsElapsed = selfTestStatusResult.getSecondsElapsed();
                alphaLogger.d(String.format("%s", inverterStatus));
                alphaLogger.d(String.format("%s", secondsElapsed));

                if(secondsElapsed != -1) {
                    selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.IN_PROGRESS;
                } else {
                    selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.ERROR;
                }

            } else if(inverterStatus != null) {
                alphaLogger.i(String.format("isSelfTestRunning -> Self Test not in progress. Inverter Status: %s", inverterStatus));
                selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.OFF;
            } else {
                alphaLogger.e(String.format("isSelfTestRunning -> Unable to determine self test status"));
                selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.NOT_FOUND;
            }
            return selfTestStatusResult;
        } else {
            // Tells a failed request (an exception was caught) from a reply that simply held
            // nothing.
            if(selfTestStatusResult.e != null) {
                alphaLogger.w("dsmDataExtractor.getGeneralData timed out or encountered an error \n\n %s", selfTestStatusResult.e);
                selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.TIMED_OUT;
            } else {
                alphaLogger.w("dsmDataExtractor.getGeneralData could not find inverter status");
                selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.NOT_FOUND;
            }
        }

        return selfTestStatusResult;
    }


    @Override
    public void extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel) throws ExtractException {
        // Base work runs before the null check, so it sees a null `transponderInfo` too.
        super.extract(transponderInfo, reportViewModel);

        if (transponderInfo == null) return;

        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.FINAL).create();

        // Each of the four extra sections is fetched and parsed in its own try block, so one
        // failing request leaves the others intact. A failure is logged with the section name and
        // message and leaves that section's data null.
        String advCommAsJson = null;
        DsmGeneralData advCommData = null;
        try {
            advCommAsJson = dsmDataExtractor.getAdvComm();
            if (advCommAsJson != null) {
                advCommData = gson.fromJson(advCommAsJson, DsmGeneralData.class);
            }
        } catch (Exception e) {
            alphaLogger.e(String.format(rootContext.getString(R.string.FailedToRetrieveDSMData), "advComm", e.getMessage()), e);
        }

        String advPSAsJson = null;
        DsmGeneralData advPsData = null;
        try {
            advPSAsJson = dsmDataExtractor.getAdvPS();
            if (advPSAsJson != null) {
                advPsData = gson.fromJson(advPSAsJson, DsmGeneralData.class);
            }
        } catch (Exception e) {
            alphaLogger.e(String.format(rootContext.getString(R.string.FailedToRetrieveDSMData), "advPS", e.getMessage()), e);
        }

        String appsOverviewJson = null;
        DsmGeneralData appsOverviewData = null;
        try {
            appsOverviewJson = dsmDataExtractor.getAppsOverview();
            if (appsOverviewJson != null) {
                appsOverviewData = gson.fromJson(appsOverviewJson, DsmGeneralData.class);
            }
        } catch (Exception e) {
            alphaLogger.e(String.format(rootContext.getString(R.string.FailedToRetrieveDSMData), "appsOverview", e.getMessage()), e);
        }

        String xm3PS1Json;
        DsmGeneralData xm3PS1Data = null;
        try {
            xm3PS1Json = dsmDataExtractor.getXM3PS1();
            if(xm3PS1Json != null) {
                xm3PS1Data = gson.fromJson(xm3PS1Json, DsmGeneralData.class);
            }
        } catch (Exception e) {
            alphaLogger.e(String.format(rootContext.getString(R.string.FailedToRetrieveDSMData), "xm3PS1", e.getMessage()), e);
        }

        // The general section is not fetched again; it is the one `getInfo` put into
        // `transponderInfo`. A null here throws only after the four extra fetches above have
        // already run.
        DsmGeneralData generalData = (DsmGeneralData) transponderInfo.getTransponderData();
        if (generalData == null) {
            alphaLogger.d(String.format(rootContext.getString(R.string.DSMDataIsNull), "generalData"));
            throw new ExtractException("GeneralData is null.");
        }

        // The general sections are applied first, then the extra ones in fetch order. Each
        // `fillDsmDetails` call ignores a null section.
        fillDsmDetails(generalData.getCommunication(), reportViewModel);
        fillDsmDetails(generalData.getPowerSupply(), reportViewModel);
        fillDsmDetails(generalData.getIOConfig(), reportViewModel);
        fillDsmDetails(generalData.getBattery(), reportViewModel);
        fillDsmDetails(generalData.getGenerator(), reportViewModel);

        // A missing optional section is only logged at debug level and does not stop the extract.
        if (advCommData != null) {
            fillDsmDetails(advCommData.getNetwork(), reportViewModel);
            fillDsmDetails(advCommData.getDocsis(), reportViewModel);
            fillDsmDetails(advCommData.getSnmp(), reportViewModel);
            fillDsmDetails(advCommData.getMiscellaneous(), reportViewModel);
        } else {
            alphaLogger.d(String.format(rootContext.getString(R.string.DSMDataIsNull), "advCommData"));
        }

        if (advPsData != null) {
            fillDsmDetails(advPsData.getAdvPowerSupply(), reportViewModel);
        } else {
            alphaLogger.d(String.format(rootContext.getString(R.string.DSMDataIsNull), "advPsData"));
        }

        if (appsOverviewData != null) {
            fillDsmDetails(appsOverviewData.getAlphaApps(), reportViewModel);
            fillDsmDetails(appsOverviewData.getAppsUtility(), reportViewModel);
        } else {
            alphaLogger.d(String.format(rootContext.getString(R.string.DSMDataIsNull), "appsOverview"));
        }

        if (xm3PS1Data != null) {
            fillDsmDetails(xm3PS1Data.getAdvPowerSupplyHwFw(), reportViewModel);
            // The advanced power supply section is applied from this reply as well as from
            // `advPsData` above, so both replies feed the report.
            fillDsmDetails(xm3PS1Data.getAdvPowerSupply(), reportViewModel);
        } else{
            alphaLogger.d(String.format(rootContext.getString(R.string.DSMDataIsNull), "xm3PS1"));
        }
    }

    /**
     * Fetches the general data again through `getInfo` rather than reusing an earlier result, and
     * does nothing until the `reportViewModel` field is set or when no data comes back.
     */
    @Override
    public void extractBatterySelfTestInfo() throws ExtractException {
        if(this.reportViewModel == null) {
            return;
        }
        TransponderInfo<ITransponderData> transponderInfo = getInfo();
        ITransponderData transponderData = transponderInfo.getTransponderData();
        if(transponderData == null) {
            return;
        }

        for(BatteryInfo batteryInfo : transponderData.getBatteries()) {
            Float voltage = batteryInfo.getvNoLoad();
            // The under-load voltage is set to the no-load reading. It is then written both as a
            // report answer and to a temp file under the battery's under-load key.
            batteryInfo.setvUnderLoad(voltage);

            reportViewModel.setAnswer(batteryInfo.getBattUnderLoadKey(), voltage, true);
            FileUtils.saveBatteryVoltageToTempFile(rootContext, batteryInfo.getBattUnderLoadKey(), voltage);
        }
    }

    /**
     * Fills every value collection of one section. A section missing from the reply (null) is
     * skipped, and so is a null collection by the overload below.
     */
    void fillDsmDetails(DsmData dsmData, ReportViewModel reportViewModel) {
        if (dsmData == null) return;
        fillDsmDetails(dsmData.getConfigValues(), reportViewModel);
        fillDsmDetails(dsmData.getClasses(), reportViewModel);
        fillDsmDetails(dsmData.getImages(), reportViewModel);
        fillDsmDetails(dsmData.getSetImages(), reportViewModel);
        fillDsmDetails(dsmData.getSetInputs(), reportViewModel);
        fillDsmDetails(dsmData.getRFThresholds(), reportViewModel);
        fillDsmDetails(dsmData.getRadioButtons(), reportViewModel);
    }

    /**
     * For each value whose id has an entry in `config_mappings`, only the first listed answer key
     * is used. Duration keys are converted to whole minutes, "Volts" is removed for voltage keys,
     * and the tamper switch is turned into a boolean where the text allows.
     */
    void fillDsmDetails(ConfigValueCollection values, ReportViewModel reportViewModel) {
        if (values != null) {
            for (ConfigValue configValue : values) {
                String key = configValue.getId();
                String value = configValue.getValue();
                // Ids without a mapping are skipped without a log.
                if (config_mappings.get(key) != null) {
                    String answerKey = config_mappings.get(key).get(0);
                    if (answerKey.endsWith("Duration")) {
                        try {
                            // Duration text such as "01h:05m:40s" parses to 01:05:40, giving 65
                            // minutes of the day; 40 seconds is 30 or more, so the answer is "66".
                            // If parsing fails, the stack trace is printed and the raw text is
                            // kept as the value.
                            SimpleDateFormat formatter = new SimpleDateFormat("HH'h':mm'm':ss's'");
                            Log.i("INFO", key + " | " + value);
                            Date date = formatter.parse(value);
                            DateTime time = new DateTime(date);
                            int minutesToDuration = time.getMinuteOfDay();

                            // Round to the nearest minute.
                            if (time.getSecondOfMinute() >= 30) {
                                minutesToDuration++;
                            }
                            value = String.valueOf(minutesToDuration);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (answerKey.contains("Voltage")) {
                        // Removes the word wherever it occurs; for example "27.1Volts" becomes
                        // "27.1".
                        value = value.replace("Volts", "");
                    }

                    // The comparison ignores case: "open" or "not installed" becomes false,
                    // "closed" or "installed" becomes true, and any other text is stored as it is.
                    if(answerKey.equalsIgnoreCase("TamperSwitch")){
                        if(value.equalsIgnoreCase("open") || value.equalsIgnoreCase("not installed")){
                            reportViewModel.setAnswer(answerKey, false, true);
                        }else if(value.equalsIgnoreCase("closed") || value.equalsIgnoreCase("installed")){
                            reportViewModel.setAnswer(answerKey, true, true);
                        }else {
                            reportViewModel.setAnswer(answerKey, value, true);
                        }
                    }else {
                        reportViewModel.setAnswer(answerKey, value, true);
                    }
                }
            }
        }
    }

    /**
     * Posts the start form up to `numberOfAttemptsSelfTest` times. It succeeds only on a reply
     * equal to "OK" ignoring case, and a non-OK reply is retried just like an exception. On
     * failure a toast shows the last kept exception's message, or "No information available" when
     * there is none.
     */
    boolean startSelfTest() {
        boolean succeeded = false;
        Exception ex = null;
        String answer = null;

        try {
            // Credentials are set before the loop; an exception here is caught by the outer catch
            // and skips every attempt.
            dsmDataExtractor.setHttpBasicAuth("<username>", "<password>");

            for (int attemptCount = 0; attemptCount < numberOfAttemptsSelfTest; attemptCount++) {
                try {
                    // The start request sends selftest "2"; stop sends "1". Both send device id
                    // "1".
                    answer = dsmDataExtractor.selfTest(new SelfTestData("2", "1"));
                    if (answer != null && answer.equalsIgnoreCase("OK")) {
                        succeeded = true;
                        break;
                    }
                } catch (Exception e) {
                    // Only the failure of the last attempt is reported.
                    if (attemptCount == numberOfAttemptsSelfTest - 1) {
                        e.printStackTrace();
                        alphaLogger.d(String.format("Could not start self test: %s", e.getMessage()));
                        ex = e;
                    }
                }
            }

            // Logs the answer from the last attempt made, which stays null if every attempt threw.
            alphaLogger.d(String.format("Start self test: %s", answer));
        } catch (Exception e) {
            e.printStackTrace();
            ex = e;
            alphaLogger.d(String.format("Start self test exception: %s", e.getMessage()));
        }

        if (!succeeded) {
            alphaLogger.d("Start self test failed");
            String message = "Start self test failed: " + (ex != null && ex.getMessage() != null ? ex.getMessage() : "No information available");
            alphaLogger.showUIToast(rootContext, message);
        }

        return succeeded;
    }

    /**
     * Works the same way as `startSelfTest`, but sends the stop value in the form.
     */
    boolean stopSelfTest() {
        boolean succeeded = false;
        Exception ex = null;
        String answer = null;

        try {
            dsmDataExtractor.setHttpBasicAuth("<username>", "<password>");

            for (int attemptCount = 0; attemptCount < numberOfAttemptsSelfTest; attemptCount++) {
                try {
                    // Stop sends selftest "1" with device id "1".
                    answer = dsmDataExtractor.selfTest(new SelfTestData("1", "1"));
                    if (answer != null && answer.equalsIgnoreCase("OK")) {
                        succeeded = true;
                        break;
                    }
                } catch (Exception e) {
                    // Only the failure of the last attempt is reported.
                    if (attemptCount == numberOfAttemptsSelfTest - 1) {
                        e.printStackTrace();
                        alphaLogger.d(String.format("Could not stop self test: %s", e.getMessage()));
                        ex = e;
                    }
                }
            }

            alphaLogger.d(String.format("Stop self test: %s", answer));
        } catch (Exception e) {
            e.printStackTrace();
            ex = e;
            alphaLogger.d(String.format("Stop self test exception: %s", e.getMessage()));
        }

        if (!succeeded) {
            alphaLogger.d("Stop self test failed");
            String message = "Stop self test failed: " + (ex != null && ex.getMessage() != null ? ex.getMessage() : "No information available");
            alphaLogger.showUIToast(rootContext, message);
        }

        return succeeded;
    }


}
