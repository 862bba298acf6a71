/*
 * Reads a transponder over HTTP through RetrofitClient. Each request is an XML read or write list
 * that is zero-padded, XXTEA-encrypted and Base64-encoded, and each reply is decoded back to XML
 * and parsed into a key/value map. getInfo first fetches general info to learn the transponder
 * name. It then reads the standard set, the extra set only for a DM3.1, and the DOCSIS set,
 * renaming and converting values through config_mappings into one XM31GeneralData that extract
 * later turns into report answers. A separate self-test path writes a control value taken from
 * testValue and polls two items to classify progress.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.XMLParser;
import alpha.xtractorxm360.android.XXTEA;
import alpha.xtractorxm360.android.XXTEAKeys;
import alpha.xtractorxm360.android.android.common.FileUtils;
import alpha.xtractorxm360.android.android.connectivitymanager.ConnectivityReceiver;
import alpha.xtractorxm360.android.android.report.BatteryInfo;
import alpha.xtractorxm360.android.android.rest.RetrofitClient;
import alpha.xtractorxm360.android.android.rest.XM31DataExtractor;
import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.Info;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.transponder.TransponderType;
import alpha.xtractorxm360.android.android.transponder.TypeOfTransponder;
import alpha.xtractorxm360.android.android.transponder.XM31GeneralData;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XM31Extractor extends BaseExtractor {

    XM31DataExtractor xm31DataExtractor;
    Xtractor xtractor;
    /**
     * Value embedded in the self-test write: startSelfTest sets 2 and stopSelfTest sets 1, each
     * before getSelfTestXML builds the request, so it must be assigned first.
     */
    private int testValue = 2;
    /**
     * Written by the self-test write callback in onResponse or onFailure.
     */
    boolean result = false;

    @Override
    public void setRootUrl(String ipAddress) {
        RetrofitClient.setRootUrl(ipAddress);
    }

    /**
     * Builds the transponder data through four requests in a fixed order: general info must come
     * first, because its transponder name decides whether the XM31 set is read. Each request's
     * failure is printed and skipped, so the remaining reads still run.
     */
    @Override
    public TransponderInfo<ITransponderData> getInfo() {
        XM31GeneralData xm31GeneralData = new XM31GeneralData();
        TransponderInfo<ITransponderData> transponderInfo = new TransponderInfo<>(TransponderType.XM31, TypeOfTransponder.XM31, xm31GeneralData, hasGenerator);

        //get XM31 Transponder type to check if it is a DM3.1
        getXM31TransponderInfo(transponderInfo);

        getSafeData(transponderInfo);

      // The comparison is exact and case-sensitive, so only the name "DM3.1" triggers the extra
      // read.
      if ("DM3.1".equals(xm31GeneralData.getInfo().getSystem().getTransponder())) {
            getXM31Data(transponderInfo);
       }

        getDOCSISData(transponderInfo);
        return transponderInfo;
    }

    /**
     * Turns each parsed value into a report answer after the base class has run. A TamperSwitch of
     * "open" or "closed" in any case becomes false or true, and other tamper text passes through.
     * A BatteryTemp of exactly 90.0 becomes an empty answer, a null or empty one is skipped, and
     * non-numeric text makes parseDouble throw NumberFormatException out of this method. Keys for
     * which isRawAlarm returns true are left out; every other key passes unchanged.
     */
    @Override
    public void extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel) throws ExtractException {
        super.extract(transponderInfo, reportViewModel);

        XM31GeneralData generalData = (XM31GeneralData) transponderInfo.getTransponderData();

        Map<String, String> parsedValues = generalData.getParsedValues();
        for (Map.Entry<String, String> entrySet : parsedValues.entrySet()) {
            String key = entrySet.getKey();
            String value = entrySet.getValue();

            if (key.equalsIgnoreCase("TamperSwitch")) {
                if (value.equalsIgnoreCase("open")) {
                    reportViewModel.setAnswer(key, false, true);
                } else if (value.equalsIgnoreCase("closed")) {
                    reportViewModel.setAnswer(key, true, true);
                } else {
                    reportViewModel.setAnswer(key, value, true);
                }
            } else if (key.equalsIgnoreCase("BatteryTemp")) {
                if(value != null && !value.isEmpty()) {
                    if (Double.parseDouble(value) == 90.0) {
                        reportViewModel.setAnswer(key, "", true);
                    } else {
                        reportViewModel.setAnswer(key, value, true);
                    }
                }
            } else if (!isRawAlarm(key)) {
                reportViewModel.setAnswer(entrySet.getKey(), entrySet.getValue(), true);
            }

        }
    }

    /**
     * Fetches general info with getGeneralData, which takes no XML request, stores the parsed Info
     * and copies its transponder name into the parsed values as TransponderType. An IOException is
     * only printed, leaving the Info unset.
     */
    private void getXM31TransponderInfo(TransponderInfo<ITransponderData> transponderInfo) {
        Call<String> res = RetrofitClient.getClient().getGeneralData(0);

        try {
            Response<String> callResponse = res.execute();
            alphaLogger.d("XM31Extractor == > getInfo1");
            String xm31Info = callResponse.body();
            alphaLogger.d("xm31Info === >" + xm31Info);
            String xmlData = decodeXM31Response(xm31Info);
            alphaLogger.d("xmlData === >" + xmlData);
            processXM31TransponderInfoResponse(xmlData, (XM31GeneralData) transponderInfo.getTransponderData());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the standard item set from getSafeXML; getInfo calls it for every transponder.
     */
    public void getSafeData(TransponderInfo<?> transponderInfo) {
        getData(transponderInfo, getSafeXML());
    }

    private void getXM31Data(TransponderInfo<?> transponderInfo) {
        getData(transponderInfo, getXM31XML());
    }

    private void getDOCSISData(TransponderInfo<?> transponderInfo) {
        getData(transponderInfo, getDOCSISXML());
    }

    /**
     * Shared path of the three reads: encrypt the request XML, send it with readData, decrypt the
     * reply and fold it into the transponder data through processResponse. An IOException is
     * printed and that set is skipped, so one failing read does not stop the next.
     */
    private void getData(TransponderInfo<?> transponderInfo, String getXmlType) {
        String xmlEncode = encodeXmlRequest(getXmlType);
        Call<String> res = RetrofitClient.getClient().readData(0, xmlEncode);

        try {
            Response<String> callResponse = res.execute();
            alphaLogger.d("XM31Extractor == > getInfo");
            String xm31Info = callResponse.body();
            alphaLogger.d("xm31Info === >" + xm31Info);
            // An HTTP error has no body; the read is skipped like a failed one.
            if (xm31Info == null) return;
            String xmlData = decodeXM31Response(xm31Info);
            alphaLogger.d("xmlData === >" + xmlData);
            processResponse(xmlData, (XM31GeneralData)transponderInfo.getTransponderData());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A parse error is printed and neither the Info nor TransponderType is stored.
     */
    private void processXM31TransponderInfoResponse(String xmlData, XM31GeneralData generalData) {
        XMLParser xmlParser = new XMLParser();
        try {
            Info xmlInfo = xmlParser.parseInfo(new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8)));
            generalData.setInfo(xmlInfo);
            generalData.getParsedValues().put("TransponderType", xmlInfo.getSystem().getTransponder());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the self-test write built from testValue with enqueue, so the request runs
     * asynchronously and its outcome reaches selfTestXM31 from onResponse or onFailure.
     */
    private boolean callToApiSelfTest(final SelfTestXM31 selfTestXM31) {
        String request = getSelfTestXML();
        String xmlEncode = encodeXmlRequest(request);

        RetrofitClient.getClient().writeData(0, xmlEncode).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String xm31Info = response.body();
                alphaLogger.d("xm31Info === >" + xm31Info);
                String xmlData = xm31Info != null ? decodeXM31Response(xm31Info) : null;
                alphaLogger.d("xmlData === >" + xmlData);

                // Any reply with a body that lacks a "<fail>" element is taken as success; an
                // HTTP error has no body.
                if(xmlData != null && !xmlData.contains("<fail>")) {
                    //self test successfully requested
                    selfTestXM31.getStatusAfterCompletion(true);
                    result = true;
                } else {
                    //self test request failed
                    selfTestXM31.getStatusAfterCompletion(false);
                    result = false;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                selfTestXM31.getStatusAfterCompletion(false);
                result = false;
            }
        });

        return result;
    }

    /**
     * Returns an empty map if the request or the parsing throws or the reply has no body, which
     * checkSelfTestStatus then reports as NOT_FOUND.
     */
    private HashMap<String, String> getSelfTestData() {
        String request = getSelfTestPollingXML();
        String xmlEncode = encodeXmlRequest(request);
        HashMap<String, String> map = new HashMap<>();
        Call<String> res = RetrofitClient.getClient().readData(0, xmlEncode);

        try {
            Response<String> callResponse = res.execute();
            String selfTestInfo = callResponse.body();
            if (selfTestInfo == null) return map;
            String selfTestDecodedData = decodeXM31Response(selfTestInfo);

            XMLParser xmlParser = new XMLParser();
            map = xmlParser.parse(new ByteArrayInputStream(selfTestDecodedData.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Resets testValue to 2 before the write is built; any exception thrown while sending is
     * logged and the method returns false.
     */
    boolean startSelfTest(final SelfTestXM31 selfTestXM31) {
        boolean finalResult = false;
        testValue = 2;
        try {
            finalResult = callToApiSelfTest(selfTestXM31);
            alphaLogger.d(String.format("Start self test: %s", finalResult));
        } catch (Exception e) {
            e.printStackTrace();
            alphaLogger.d(String.format("Start self test exception: %s", e.getMessage()));
        }

        return finalResult;
    }

    /**
     * Sends the same write with testValue 1; the outcome is reported only through selfTestXM31's
     * callback.
     */
    void stopSelfTest(final SelfTestXM31 selfTestXM31) {
        testValue = 1;
        try {
            callToApiSelfTest(selfTestXM31);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            alphaLogger.d(String.format("Stop self test: %s", (Object) null));
        } catch (Exception e) {
            e.printStackTrace();
            alphaLogger.d(String.format("Stop self test exception: %s", e.getMessage()));
        }
    }

    /**
     * Keeps only parsed keys that appear in config_mappings and stores each value, after
     * performValueAdjustment, under every name mapped to that key. Example: a key mapped to two
     * names yields two entries holding the same adjusted value, while an unlisted key is dropped.
     * A parse error is printed and setAllParsedValues is not called.
     */
    private void processResponse(String xmlData, XM31GeneralData generalData) {

        Map<String, String> parsedResponse = new HashMap<>();
        Map<String, String> parsedResponseAdjusted = new HashMap<>();

        XMLParser xmlParser = new XMLParser();
        try {
            parsedResponse = xmlParser.parse(new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8)));

            /** Set key values **/
            for (Map.Entry<String, String> keyValuePair : parsedResponse.entrySet()) {
                if (config_mappings.containsKey(keyValuePair.getKey())) {
                    List<String> lstMappings = config_mappings.get(keyValuePair.getKey());
                    if (lstMappings != null) {
                        for (String mapping : lstMappings) {
                            String value = performValueAdjustment(keyValuePair.getKey(), keyValuePair.getValue());
                            parsedResponseAdjusted.put(mapping, value);
                        }
                    }
                }
            }

            generalData.setAllParsedValues(parsedResponseAdjusted);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with testValue 2 the request carries <value>2</value> for psEquipmentControl.1.
     */
    private String getSelfTestXML() {
        return "<write><item><name>psEquipmentControl.1</name><type>int</type><value>" + testValue + "</value></item></write>";
    }

    /**
     * Requests the two items that checkSelfTestStatus later tells apart by the substrings "520"
     * and "607" in their keys.
     */
    private String getSelfTestPollingXML() {
        return "<read> <get>1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.520</get><get>1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.607</get></read> ";
    }

    /**
     * Applies the conversions in a fixed order: division by 100, division by 10, hex address
     * formatting, then enum naming. Each step touches only the fields it is configured or coded
     * for. Enum naming runs last, so it receives the raw integer text unless a configured list
     * also rewrote that field.
     */
    private String performValueAdjustment(String fieldName, String value){
        value = performDivisionBy100Adjustment(fieldName, value);
        value = performDivisionBy10Adjustment(fieldName, value);
        value = performIpAdjustment(fieldName, value);
        value = performEnumAdjustment(fieldName, value);
        return value;
    }

    private String performDivisionBy10Adjustment(String fieldName, String value){
        return performDivisionAdjustment(fieldName, value, "xm3_division_by_10_adjustment_fields", 10);
    }

    private String performDivisionBy100Adjustment(String fieldName, String value) {
        return performDivisionAdjustment(fieldName, value, "xm3_division_by_100_adjustment_fields", 100);
    }

    /**
     * Replaces integer codes of six specific fields with text; an unlisted code returns the
     * original string and any other field passes through. Example: batsysChargerMode.1 "4" becomes
     * "bulk" and psTamper.1 "2" becomes "open". Null or empty values are returned before parsing,
     * but non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private String performEnumAdjustment(String fieldName, String value){
        if("batsysChargerMode.1".equals(fieldName)){
            if(isNullOrEmpty(value)){
                return value;
            }

            switch (Integer.parseInt(value)) {
                case 0:
                    return "off";
                case 1:
                    return "rest";
                case 2:
                    return "float";
                case 3:
                    return "accept";
                case 4:
                    return "bulk";
                case 5:
                    return "refresh";
                case 6:
                    return "manualRefresh";
                case 7:
                    return "test";
                default:
                    break;
            }
        } else if("1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.2011".equals(fieldName)){
            if(isNullOrEmpty(value)){
                return value;
            }

            switch (Integer.parseInt(value)) {
                case 0:
                    return "English";
                case 1:
                    return "Spanish";
                case 2:
                    return "French";
                case 3:
                    return "Portuguese";
                case 4:
                    return "German";
                default:
                    break;
            }
        } else if("psTamper.1".equals(fieldName)){
            if(isNullOrEmpty(value)){
                return value;
            }

            switch (Integer.parseInt(value)) {
                case 1:
                    return "closed";
                case 2:
                    return "open";
                default:
                    break;
            }
        } else if("docsIfDownChannelModulation.3".equals(fieldName)){
            if(isNullOrEmpty(value)){
                return value;
            }

            switch (Integer.parseInt(value)) {
                case 1:
                    return "unknown";
                case 2:
                    return "other";
                case 3:
                    return "qam64";
                case 4:
                    return "qam256";
                default:
                    break;
            }
        } else if("docsIfUpChannelType.4".equals(fieldName)){
            if(isNullOrEmpty(value)){
                return value;
            }

            switch (Integer.parseInt(value)) {
                case 0:
                    return "unknown";
                case 1:
                    return "tdma";
                case 2:
                    return "atdma";
                case 3:
                    return "scdma";
                case 4:
                    return "tdmaAndAtdma";
                default:
                    break;
            }
        } else if("atiBBSysViewTempProbeStatus.0".equals(fieldName)){
            if(isNullOrEmpty(value)){
                return value;
            }

            switch (Integer.parseInt(value)) {
                case 1:
                    return "ok";
                case 2:
                    return "missing";
                default:
                    break;
            }
        }

        return value;
    }

    /**
     * Fields listed under xm3_ip_adjustment_fields hold space-separated hex octets and become
     * dotted decimal. Example: "C0 A8 01 0A" gives 192.168.1.10. Each octet is followed by a dot,
     * so substring drops the final one.
     */
    private String performIpAdjustment(String fieldName, String value){
        if (config_mappings.containsKey("xm3_ip_adjustment_fields")) {
            List<String> lstMappings = config_mappings.get("xm3_ip_adjustment_fields");
            if (lstMappings != null) {
                if (lstMappings.contains(fieldName)) {
                    if (!isNullOrEmpty(value)) {
                        // space separated hex octets to dotted decimal
                        String[] mac = value.split(" ");
                        String ip = "";
                        for (String m : mac) {
                            ip += Integer.parseInt(m, 16) + ".";
                        }
                        ip = ip.substring(0, ip.length() - 1);
                        value = ip;
                    }
                }
            }
        }

        // commonPhysAddress.0 is rewritten whatever config_mappings holds: "00 1a 2b" becomes
        // "00:1A:2B".
        if (fieldName.equals("commonPhysAddress.0")) {
            if(!isNullOrEmpty(value)) {
                value = value.replaceAll(" ", ":").toUpperCase();
            }
        }

        return value;
    }

    /**
     * Divides only when configKey lists the field and the value is non-empty, returning
     * Float.toString of the quotient. Example with divider 100: "1250" becomes "12.5". Non-numeric
     * text makes Float.parseFloat throw NumberFormatException.
     */
    private String performDivisionAdjustment(String fieldName, String value, String configKey, int divider) {
        if (config_mappings.containsKey(configKey)) {
            List<String> lstMappings = config_mappings.get(configKey);
            if (lstMappings != null) {
                if (lstMappings.contains(fieldName)) {
                    if(!isNullOrEmpty(value)){
                        float decValue = Float.parseFloat(value);
                        decValue /= divider;
                        value = Float.toString(decValue);
                    }
                }
            }
        }

        return value;
    }

    private String encodeXmlRequest(String requestXml) {
        return encodeRequestField(requestXml);
    }

    /**
     * Packs the four key ints big-endian, which is ByteBuffer's default order, into 16 key bytes.
     * It zero-pads the UTF-8 request to a multiple of 4 bytes, encrypts it with XXTEA and
     * Base64-encodes the result for the request parameter.
     */
    public String encodeRequestField(String dataToEncode) {
        ByteBuffer bfKey = ByteBuffer.allocate(4 * 4);

        // XXTEA request key (placeholder, set the device key here)
        int[] intKey = new int[]{
                0x00000000,
                0x00000000,
                0x00000000,
                0x00000000,
        };

        IntBuffer intbuf =
                bfKey.asIntBuffer();
        intbuf.put(intKey);

        byte[] bKey = bfKey.array();
        byte[] dataBytes = dataToEncode.getBytes(StandardCharsets.UTF_8);
        int dataLen = dataBytes.length;
        int modLength = dataLen % 4;

        // pad the data with zero bytes to a multiple of 4
        byte[] originalDataWithPadding;
        // Example: a 10-byte request has modLength 2, so it is copied into a 12-byte array whose
        // last two bytes stay zero; replies padded the same way lose such bytes in
        // decodeXM31Response.
        if (modLength != 0) {
            originalDataWithPadding = new byte[dataLen + (4 - modLength)];
        } else {
            originalDataWithPadding = new byte[dataLen];
        }
        System.arraycopy(dataBytes, 0, originalDataWithPadding, 0, dataBytes.length);

        byte[] encodedResult = XXTEA.encrypt(originalDataWithPadding, bKey);
        // Flag 0 is Base64.DEFAULT.
        byte[] encodedData = Base64.encode(encodedResult, 0);
        String encodedRequest = new String(encodedData, StandardCharsets.UTF_8);

        alphaLogger.d("encodeRequestField== Input ==");
        alphaLogger.d("encodeRequestField\t" + dataToEncode);
        alphaLogger.d("encodeRequestField == q parameter == ");
        alphaLogger.d("encodeRequestField\t" + encodedRequest);

        return encodedRequest;
    }

    @Override
    public void extractBatterySelfTestInfo() throws ExtractException {
        ITransponderData tp = this.getInfo().getTransponderData();
        if (tp == null) {
            return ;
        }
        List<BatteryInfo> listBatteryInfo = tp.getBatteries();
        for(BatteryInfo bi : listBatteryInfo) {
            bi.setvUnderLoad(bi.getvNoLoad());
            reportViewModel.setAnswer(bi.getBattUnderLoadKey(), bi.getvNoLoad(), true);
            FileUtils.saveBatteryVoltageToTempFile(rootContext, bi.getBattUnderLoadKey(), bi.getvNoLoad());
        }

    }

    /**
     * this method decodes Base64 encoded, XXTEA encrypted xml data received over the network
     *
     * @return Decoded XML data
     */
    public String decodeXM31Response(String response) {
        // The key buffer holds four bytes per int of the first XXTEAKeys entry, written big-endian
        // like the request key.
        ByteBuffer bfKey = ByteBuffer.allocate(XXTEAKeys.values()[0].getKeyValue().length * 4);
        IntBuffer intBuf;

      /*The key, given as ints*/
        int key[] = XXTEAKeys.values()[0].getKeyValue();

        intBuf = bfKey.asIntBuffer();
        intBuf.put(key);
        byte[] bKey = bfKey.array();

        //Base64 decoded response
        byte[] bytes = Base64.decode(response, 0);

        //Decrypt
        byte[] decryptedData = XXTEA.decrypt(bytes, bKey);

        // strip the trailing zero (0x00) bytes that pad the reply to whole words
        int end = decryptedData.length;
        // Example: a decrypted array ending in 0x3E 0x00 0x00 loses its last two bytes.
        while (end > 0 && decryptedData[end - 1] == 0) {
            end--;
        }

        return new String(decryptedData, 0, end, StandardCharsets.UTF_8);
    }

    public static boolean isNullOrEmpty(String str) {
        return (str == null || str.isEmpty());
    }


    /**
     * Classifies the self-test from one poll. Without a network it posts a disconnect broadcast
     * and returns TIMED_OUT, which is also passed to selfTestXM31Status. Otherwise the result
     * depends on the remaining-time and running values and on the static
     * Xtractor.isSelfTestStarted flag.
     */
    public SelfTestStatusResult checkSelfTestStatus(final SelfTestXM31Status selfTestXM31Status) {
        SelfTestStatusResult selfTestStatusResult = new SelfTestStatusResult();
        String remainingTimeValue = null;
        String selfTestIsRunningValue = null;

        if (!ConnectivityReceiver.isNetworkAvailable()) {
            broadcastManager.postSelfTestDisconnected();
            selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.TIMED_OUT;
            selfTestXM31Status.getStatus(selfTestStatusResult);
            return selfTestStatusResult;
        }

        // An empty map, whether from a failed request, a missing body or a parse error, leaves
        // both values null and ends in NOT_FOUND.
        HashMap<String, String> map = getSelfTestData();
        // get responses with 520 and 607 only
        for (Map.Entry<String, String> entrySet : map.entrySet()) {
            // Keys are matched by substring and "607" is checked first, so a key containing both
            // numbers counts as remaining time.
            if (entrySet.getKey().contains("607")) {
                remainingTimeValue = entrySet.getValue();
            } else if (entrySet.getKey().contains("520")) {
                selfTestIsRunningValue = entrySet.getValue();
            }
        }

        //check if responses were retrieved and are not null
        if (remainingTimeValue == null || selfTestIsRunningValue == null) {
            // Clearing the flag means a later finished reading cannot count as COMPLETE until
            // another poll has seen the test in progress.
            Xtractor.isSelfTestStarted = false;
            selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.NOT_FOUND;
        } else if (!remainingTimeValue.equals("0") && selfTestIsRunningValue.contains("4")) {
            Xtractor.isSelfTestStarted = true;
            selfTestStatusResult.calculateRemainingTime(remainingTimeValue);
            int totalTimeSeconds = selfTestStatusResult.getSecondsElapsed();

            alphaLogger.d(String.format("%s", remainingTimeValue));
            alphaLogger.d(String.format("%s", totalTimeSeconds));

            // A -1 from getSecondsElapsed marks a remaining time that calculateRemainingTime could
            // not use, reported as ERROR.
            if (totalTimeSeconds != -1) {
                selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.IN_PROGRESS;
            } else {
                selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.ERROR;
            }
        } else if (remainingTimeValue.equals("0") && !selfTestIsRunningValue.equals("4")) {
            // COMPLETE needs the started flag left by an earlier in-progress poll, and
            // stopXM31SelfTest is then called on xtractor. A finished reading with no earlier
            // in-progress poll is ERROR.
            if (Xtractor.isSelfTestStarted) {
                xtractor.stopXM31SelfTest();
                selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.COMPLETE;
            } else {
                selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.ERROR;
            }
        } else {
            // Reached, for example, by remaining "0" with running exactly "4", or by a non-zero
            // remaining time whose running value has no "4".
            selfTestStatusResult.status = SelfTestStatusResult.EnumSelfTestStatus.ERROR;
        }

        return selfTestStatusResult;
    }

    /**
     * Receives whether the self-test write got a reply body without a <fail> element.
     */
    public interface SelfTestXM31 {
        boolean getStatusAfterCompletion(boolean result);
    }

    public interface SelfTestXM31Time {
        void getTimeLeft(HashMap<String, String> result);
    }

    /**
     * Receives the result when checkSelfTestStatus finds no network.
     */
    public interface SelfTestXM31Status {
        void getStatus(SelfTestStatusResult result);
    }

    /**
     * docsIfDownChannelModulation.3 and docsIfUpChannelType.4 from this set are two of the fields
     * performEnumAdjustment turns into names.
     */
    private String getDOCSISXML() {
        return "<read> <walk>docsIfDownChannelId</walk><walk>docsIf31CmDsOfdmChanChannelId</walk> " +
               "<get>docsIfDownChannelFrequency.3</get><get>docsIfDownChannelFrequency.49</get><get>docsIf31CmDsOfdmChanSubcarrierZeroFreq.3" +
               "</get><get>docsIf31CmDsOfdmChannelPowerCenterFrequency.3.0</get><get>docsIfDownChannelModulation.3</get><get>docsIfDownChannelModulation.49" +
               "</get><get>docsIfDownChannelPower.49</get><get>docsIf31CmDsOfdmChannelPowerRxPower.3.0</get><get>docsIf3SignalQualityExtRxMER.49</get>" +
               "<get>docsIf3CmStatusUsT3Timeouts.4</get><get>docsIf3CmStatusUsT4Timeouts.4</get><walk>docsDevNmAccessIp" +
               "</walk><walk>docsDevNmAccessControl</walk><get>docsIfCmStatusTxPower.2</get><get>docsIf3CmStatusUsTxPower.4</get><get>docsIfUpChannelId.4" +
               "</get><get>docsIfUpChannelFrequency.4</get><get>docsIfUpChannelType.4</get><get>docsIf3SignalQualityExtRxMER.3</get></read>";
    }

    /**
     * Includes batsysChargerMode.1, psTamper.1, atiBBSysViewTempProbeStatus.0 and
     * commonPhysAddress.0, which the value adjustments convert by field name.
     */
    private String getSafeXML() {
        return "<read>" +
                "<walk>atiMgmtSnmpTrapServerAddress</walk>" +
                "<walk>psTemperature</walk>" +
                "<get>psStringChargeCurrent.1.1</get>" +
                "<get>psStringFloat.1.1</get>" +
                "<get>batsysChargerMode.1</get>" +
                "<get>atiProdCompFwVersion.1</get>" +
                "<get>commonNetworkIpAddress.0</get>" +
                "<get>commonPhysAddress.0</get>" +
                "<get>psInputVoltage.1</get>" +
                "<get>atiBBSysViewStandbyEvents.0</get>" +
                "<get>atiBBSysViewInverterRuntime.0</get>" +
                "<get>psSoftwareVersion.1</get>" +
                "<get>atiBBSysViewSelfTestDuration.0</get>" +
                "<get>atiBBSysViewSelfTestInterval.0</get>" +
                "<get>psTamper.1</get>" +
                "<get>psdBsInverterTotalRuntime.1</get>" +
                "<get>atiBBSysAppsUtilQualFreq24HourMaxDuration.0</get>" +
                "<get>atiBBSysAppsUtilQualFreqLifetimeMaxDuration.0</get>" +
                "<get>atiBBSysAppsUtilQualFreqLifetimeCount.0</get>" +
                "<get>atiBBSysAppsUtilQualOutage24HourMaxDuration.0</get>" +
                "<get>atiBBSysAppsUtilQualOutageLifetimeMaxDuration.0</get>" +
                "<get>atiBBSysAppsUtilQualOutageLifetimeCount.0</get>" +
                "<get>atiBBSysAppsUtilQualSag24HourMaxDuration.0</get>" +
                "<get>atiBBSysAppsUtilQualSagLifetimeMaxDuration.0</get>" +
                "<get>atiBBSysAppsUtilQualSagLifetimeCount.0</get>" +
                "<get>atiBBSysAppsUtilQualSurge24HourMaxDuration.0</get>" +
                "<get>atiBBSysAppsUtilQualSurgeLifetimeMaxDuration.0</get>" +
                "<get>atiBBSysAppsUtilQualSurgeLifetimeCount.0</get>" +
                "<get>atiBBSysViewTempProbeStatus.0</get>" +
                "<get>psOutputVoltage.1</get>" +
                "<walk>psOutputCurrent</walk>" +
                "<get>psDeviceId.1</get>" +
                "<get>psdlsMajorAlarm.1.25966</get>" +
                "<get>psdlsMinorAlarm.1.25966</get>" +
                "<walk>psBatteryVoltage</walk>" +
                "<walk>manufTestProdCompSerialNumber.1</walk>" +
                "</read>";
    }

    /**
     * Read only when the transponder name is "DM3.1"; its item ending in .2011 is mapped to a
     * language name by performEnumAdjustment.
     */
    private String getXM31XML() {
        return "<read>" +
               "<get>1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.411</get>" +
               "<get>1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.409</get>" +
               "<get>1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.412</get>" +
               "<get>1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.407</get>" +
               "<get>1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.410</get>" +
               "<get>1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.414</get>" +
               "<get>1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.500</get>" +
               "<get>1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.2011</get>" +
               "</read>";
    }

}
