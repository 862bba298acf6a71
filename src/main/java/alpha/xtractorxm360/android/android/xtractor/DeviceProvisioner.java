/*
 * Writes answers from a report onto a device's DSM3 web forms. provisionDevice normalises the root
 * URL and reads the site, street, battery type, heater mat and sixteen per-battery mhos and date
 * answers. It then sets up the shared DsmDataExtractor with that URL, basic auth and a multipart
 * header, and calls submitAlphaClassDMTransponderOnSaveAndClose, which posts one small form per
 * call through submitAlphaClassDMTransponderData. That method picks the DsmDataExtractor call from
 * the form path and only logs failures, so the boolean results do not reflect whether a post
 * succeeded.
 */
package alpha.xtractorxm360.android.android.xtractor;

import alpha.xtractorxm360.android.CalendarXMUtils;
import alpha.xtractorxm360.android.Utilities;
import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.rest.DsmDataExtractor;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import java.util.ArrayList;

import org.springframework.util.LinkedMultiValueMap;

public class DeviceProvisioner {

    private static final String DM3_PS_FORM = "/goform/AdvPS";
    private static final String DM3_GENERAL_FORM = "/goform/DSM3General";
    private static final String DSM3_GENERAL_FORM = "/goform/DSM3General";
    private String rootUrl = "";
    private static final String DSM3_PS_FORM = "/goform/AdvPS";
    private static final String DSM3_BATT_MANAGEMENT_FORM = "/goform/BatteryManagement";
    private static final String DSM3_APPS_OVERVIEW_FORM = "/goform/AppsOverview";


    Dsm3Extractor dsm3Extractor;
    AlphaLogger alphaLogger;
    DsmDataExtractor dsmDataExtractor;

    /**
     * Returns true if the device was provisioned successfully.
     * Takes the rootUrl and configures the device based on the
     * answered questions.
     *
     * @param reportViewModel
     * @param rootUrl
     * @return boolean true if successful, false otherwise
     */
    public boolean provisionDevice(ReportViewModel reportViewModel,
                                   String rootUrl) {

        // A null root URL ends provisioning at once with false, and nothing is posted.
        if(rootUrl == null)
            return false;

        this.rootUrl =
                (rootUrl.endsWith("/"))
                ?   rootUrl.substring(0, rootUrl.length() - 1)
                :   rootUrl;


        // The heater mat counts as installed when the BattMatType1 answer passes
        // Utilities.isNullOrEmptyString as non-empty.
        boolean hasBattMatType =
                !(Utilities.isNullOrEmptyString(
                        getMappedValue("BattMatType1", reportViewModel)));

        // Both lists are filled in the order A1..A4, B1..B4, C1..C4, D1..D4, which is the order
        // the index arithmetic in the save-and-close loop expects; an entry that
        // Utilities.isNullOrEmptyString accepts is skipped there.
        ArrayList<String> mhosList = new ArrayList<String>(16);
        ArrayList<String> datesList = new ArrayList<String>(16);


        mhosList.add(getMappedValue("BattA1MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattA2MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattA3MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattA4MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattB1MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattB2MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattB3MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattB4MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattC1MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattC2MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattC3MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattC4MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattD1MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattD2MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattD3MhosCorrect", reportViewModel));
        mhosList.add(getMappedValue("BattD4MhosCorrect", reportViewModel));
        datesList.add(getMappedValue("BattA1Date", reportViewModel));
        datesList.add(getMappedValue("BattA2Date", reportViewModel));
        datesList.add(getMappedValue("BattA3Date", reportViewModel));
        datesList.add(getMappedValue("BattA4Date", reportViewModel));
        datesList.add(getMappedValue("BattB1Date", reportViewModel));
        datesList.add(getMappedValue("BattB2Date", reportViewModel));
        datesList.add(getMappedValue("BattB3Date", reportViewModel));
        datesList.add(getMappedValue("BattB4Date", reportViewModel));
        datesList.add(getMappedValue("BattC1Date", reportViewModel));
        datesList.add(getMappedValue("BattC2Date", reportViewModel));
        datesList.add(getMappedValue("BattC3Date", reportViewModel));
        datesList.add(getMappedValue("BattC4Date", reportViewModel));
        datesList.add(getMappedValue("BattD1Date", reportViewModel));
        datesList.add(getMappedValue("BattD2Date", reportViewModel));
        datesList.add(getMappedValue("BattD3Date", reportViewModel));
        datesList.add(getMappedValue("BattD4Date", reportViewModel));

        // The site id is sent as the device's system name.
        String siteId = reportViewModel.getModel().getSiteId();

        // These settings have to be in place before any submit, because every form post below goes
        // through this one extractor.
        dsmDataExtractor.setRootUrl(this.rootUrl);
        dsmDataExtractor.setHttpBasicAuth("Alpha", "<password>");
        dsmDataExtractor.setHeader("Content-Type", "multipart/form-data");

        return submitAlphaClassDMTransponderOnSaveAndClose(
                siteId, // system name
                getMappedValue("Street", reportViewModel), // system location
                getMappedValue("BattA1Type", reportViewModel), // battery type
                hasBattMatType, // heater mat installed
                mhosList,
                datesList
        );
    }

    /**
     * Returns the report's answer string for the question name unchanged.
     */
    private String getMappedValue(String questionName, ReportViewModel model) {
        return model.getAnswerString(questionName);
    }


    /**
     * Picks the DsmDataExtractor submit call by a case-insensitive substring of formPage, checked
     * in the order appsoverview, advps, batterymanagement, then general, so "/goform/DSM3General"
     * reaches submitGeneralData through "general". An unmatched path is logged and nothing is
     * sent. Any exception is caught and logged together with the form path and never reaches the
     * caller, and the returned result string is only logged.
     */
    public void submitAlphaClassDMTransponderData(LinkedMultiValueMap<String, String> paramValues,
    String formPage) {
        try {
            String failOrSucceed = null;
            if (formPage.toLowerCase().contains("appsoverview"))
                failOrSucceed = dsmDataExtractor.submitAppsOverview(paramValues);
            else if (formPage.toLowerCase().contains("advps"))
                failOrSucceed = dsmDataExtractor.submitAdvPS(paramValues);
            else if (formPage.toLowerCase().contains("batterymanagement"))
                failOrSucceed = dsmDataExtractor.submitBatteryManagement(paramValues);
            else if (formPage.toLowerCase().contains("general"))
                failOrSucceed = dsmDataExtractor.submitGeneralData(paramValues);
            else {
                alphaLogger.d(String.format("Unknown formPage: %s", formPage));
                return;
            }

            alphaLogger.d(String.format("Provision Data Result: %s (formPage = %s)", failOrSucceed, formPage));
        } catch (Exception ex) {
            ex.printStackTrace();
            alphaLogger.d(String.format("Provision data exception: %s (formPage = %s)", ex.getMessage(), formPage));
        }
    }

    /**
     * Posts the system name and the location as two separate General form submissions, each one
     * only when its value is non-empty, and returns true in every case.
     */
    public boolean submitSystemData(String systemName, String systemLocation)
    {

        LinkedMultiValueMap<String, String> paramValues = new LinkedMultiValueMap<>();
        paramValues.add("Connection", "Close");
        if (!(Utilities.isNullOrEmptyString(systemName)))
        {
            paramValues.add("systemname", systemName);
            submitAlphaClassDMTransponderData(paramValues, DSM3_GENERAL_FORM);
        }

        if (!(Utilities.isNullOrEmptyString(systemLocation)))
        {
            // A new form, as the first may still wait for its background post (DeviceProvisioner_);
            // Connection is added again below.
            paramValues = new LinkedMultiValueMap<>();
            paramValues.add("systemlocation", systemLocation);
            paramValues.add("Connection", "Close");
            submitAlphaClassDMTransponderData(paramValues, DSM3_GENERAL_FORM);
        }

        return true;
    }

    /**
     * Runs the save-and-close sequence in a fixed order: system data, apps-overview authorization,
     * application clock, battery model when a type is given, heater mat, battery-management
     * authorization, then the per-battery dates and mhos values. It returns true at the end
     * whatever the posts' results were, and only exceptions thrown outside the posting calls, such
     * as from date parsing, stop it early.
     */
    public boolean submitAlphaClassDMTransponderOnSaveAndClose(String siteId,
                                                               String street,
                                                               String batteryType,
                                                               boolean isHeaterMatInstalled,
                                                               ArrayList<String> mhosList,
                                                               ArrayList<String> datesList)
    {

        if (!submitSystemData(siteId, street))
            return false;

        // Apps overview gets UserAuthorization in its own post, ahead of the clock post to the
        // same form.
        LinkedMultiValueMap<String, String> paramValues = new LinkedMultiValueMap<>();
        paramValues.add("UserAuthorization", "1");
        submitAlphaClassDMTransponderData(paramValues, DSM3_APPS_OVERVIEW_FORM);

        // step 2: Submit Alpha Clock
        CalendarXMUtils calendarXMUtils = new CalendarXMUtils();


        // The current calendar fields are turned by Utilities.getSecondsSince2000 into an int that
        // is sent as ApplicationClock.
        int requestTime = Utilities.getSecondsSince2000(
                Integer.valueOf(calendarXMUtils.getYear()),
                Integer.valueOf(calendarXMUtils.getMonthNumber()),
                Integer.valueOf(calendarXMUtils.getDay()),
                Integer.valueOf(calendarXMUtils.getHour24()),
                Integer.valueOf(calendarXMUtils.getMinute()),
                Integer.valueOf(calendarXMUtils.getSecond()));

        LinkedMultiValueMap<String, String> paramValuesClock = new LinkedMultiValueMap<>();
        paramValuesClock.add("ApplicationClock", String.valueOf(requestTime));
        submitAlphaClassDMTransponderData(paramValuesClock, DSM3_APPS_OVERVIEW_FORM);

        // The first substring found in list order wins and gives a code from 1 to 14, and a
        // non-empty type matching none of them gives 0. For example, "BATT-220GXL" matches 220GXL
        // and sends 9. An empty or null type sends no battery model at all.
        int bTypeInt;
        if (!Utilities.isNullOrEmptyString(batteryType)) {
            if (batteryType.contains("70HPL")) {
                bTypeInt = 1;
            } else if (batteryType.contains("85GXL")) {
                bTypeInt = 2;
            } else if (batteryType.contains("115HPL")) {
                bTypeInt = 3;
            } else if (batteryType.contains("165GXL")) {
                bTypeInt = 4;
            } else if (batteryType.contains("180GXL")) {
                bTypeInt = 5;
            } else if (batteryType.contains("195GOLD")) {
                bTypeInt = 6;
            } else if (batteryType.contains("195GXL")) {
                bTypeInt = 7;
            } else if (batteryType.contains("210GXL")) {
                bTypeInt = 8;
            } else if (batteryType.contains("220GXL")) {
                bTypeInt = 9;
            } else if (batteryType.contains("220HPL")) {
                bTypeInt = 10;
            } else if (batteryType.contains("220GOLD")) {
                bTypeInt = 11;
            } else if (batteryType.contains("3.5HP")) {
                bTypeInt = 12;
            } else if (batteryType.contains("4.0HP")) {
                bTypeInt = 13;
            } else if (batteryType.contains("170XLT")) {
                bTypeInt = 14;
            } else {
                bTypeInt = 0;
            }

            LinkedMultiValueMap<String, String> paramValuesBatModel = new LinkedMultiValueMap<>();
            paramValuesBatModel.add("PSdeviceId", "1");
            // The model code goes to the AdvPS form in the same post as PSdeviceId 1.
            paramValuesBatModel.add("Battery Model_PS", String.valueOf(bTypeInt));
            submitAlphaClassDMTransponderData(paramValuesBatModel,  DSM3_PS_FORM);
        }

        // The heater mat state is always posted, as "1" or "0".
        LinkedMultiValueMap<String, String> paramValuesHeater = new LinkedMultiValueMap<>();
        paramValuesHeater.add("PSdeviceId", "1");
        paramValuesHeater.add("Heater Mat Installed_PS",
                isHeaterMatInstalled ?  "1" : "0");
        submitAlphaClassDMTransponderData(paramValuesHeater,  DSM3_PS_FORM);



        // Battery management gets its authorization post before the per-battery fields of the same
        // form.
        LinkedMultiValueMap<String, String> paramValuesBatMng = new LinkedMultiValueMap<>();
        paramValuesBatMng.add("UserAuthorization", "1");
        submitAlphaClassDMTransponderData(paramValuesBatMng, DSM3_BATT_MANAGEMENT_FORM);

        // Index i maps to string letter i/4 and battery number i%4+1. For example, i=5 gives
        // "String B Battery 2". Both lists are read at index i, so datesList must be at least as
        // long as mhosList.
        for (int i = 0; i < mhosList.size(); i++) {
            char stringLetter = (char) ((i / 4) + 'A');
            char batteryNumber = (char) (((i % 4) + 1) + '0');
            String bankAndBattery = "String " + stringLetter + " Battery " +
                    batteryNumber;

            // Suffix _1 carries this battery's mhos value and suffix _2 its date.
            String mhosField = bankAndBattery + "_1";
            String dateField = bankAndBattery  + "_2";
            String currentDate = datesList.get(i);
            // A date needs at least two characters and a numeric remainder. A shorter date throws
            // StringIndexOutOfBoundsException, and a non-numeric remainder throws
            // NumberFormatException; both happen outside the caught post and so leave this method.
            if(!Utilities.isNullOrEmptyString(currentDate)) {
                StringBuilder formattedDbString = new StringBuilder();
                // Convert 'MM' + two-digit year into 'M/20yy'
                formattedDbString.append(currentDate.substring(0, 2));
                String monthPadZero = formattedDbString.toString();
                // A leading zero of the month is dropped, so "07" becomes "7".
                if(monthPadZero.charAt(0) == '0')
                    monthPadZero = monthPadZero.substring(1);
                formattedDbString = new StringBuilder();
                formattedDbString.append(monthPadZero);
                formattedDbString.append('/');
                // Worked through: "0719" gives "7/" and year 19, which is at least 10, so the
                // result is "7/2019"; "0507" gives year 7, which is padded with "200" to make
                // "5/2007".
                int lastPartInt = Integer.parseInt(currentDate.substring(2));
                // A year value below 4 ends this iteration, so neither the date nor this battery's
                // mhos value is posted.
                if(lastPartInt < 4)
                    continue;
                if(lastPartInt < 10)
                    formattedDbString.append("200");
                else
                    formattedDbString.append("20");
                formattedDbString.append(String.valueOf(lastPartInt));
                LinkedMultiValueMap<String, String> paramValuesBatInt = new LinkedMultiValueMap<>();
                paramValuesBatInt.add(dateField, formattedDbString.toString());
                submitAlphaClassDMTransponderData(paramValuesBatInt,
                        DSM3_BATT_MANAGEMENT_FORM);
            }
            // Mhos values are posted as given, one battery per form post.
            String currentMhos = mhosList.get(i);
            if(!Utilities.isNullOrEmptyString(currentMhos)) {
                LinkedMultiValueMap<String, String> paramValuesBat = new LinkedMultiValueMap<>();
                paramValuesBat.add(mhosField, currentMhos);
                submitAlphaClassDMTransponderData(paramValuesBat, DSM3_BATT_MANAGEMENT_FORM);
            }
        }

        return true;
    }
}
