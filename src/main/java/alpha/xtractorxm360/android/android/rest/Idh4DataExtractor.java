package alpha.xtractorxm360.android.android.rest;

/**
 * IDH4 transponder API: the general data as CSV text (CRLF lines). Failures are thrown
 * unchecked. The path is listed on Idh4DataExtractor_.
 */
public interface Idh4DataExtractor {

    void setRootUrl(String rootUrl);

    String getIdh4GeneralData();
}
