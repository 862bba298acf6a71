package alpha.xtractorxm360.android.android.rest;

import org.springframework.util.LinkedMultiValueMap;

/**
 * DSM3 / DM3 transponder API. Reads return the JSON text of one page; submits post form fields
 * and return the reply text. Failures are thrown unchecked. Paths are listed on DsmDataExtractor_.
 */
public interface DsmDataExtractor {

    void setRootUrl(String rootUrl);

    void setHeader(String name, String value);

    void setHttpBasicAuth(String username, String password);

    String getGeneralData();

    String getAdvComm();

    String getAdvPS();

    String getAppsOverview();

    String getXM3PS1();

    String selfTest(LinkedMultiValueMap<String, String> formData);

    String submitAppsOverview(LinkedMultiValueMap<String, String> formData);

    String submitAdvPS(LinkedMultiValueMap<String, String> formData);

    String submitBatteryManagement(LinkedMultiValueMap<String, String> formData);

    String submitGeneralData(LinkedMultiValueMap<String, String> formData);
}
