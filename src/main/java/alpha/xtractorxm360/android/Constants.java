/*
 * Gathers constants used across the app: names, file extensions, separators, the logging level,
 * timeouts, layout gap strings and the file-system paths the app reads and writes. Most paths are
 * final fields assigned in the static block from ConstantsToDetermineFirst.HIDDEN_DIRECTORY_START
 * and USER_DIRECTORY, which that class's init fills in. A static block runs once, when the class
 * is first loaded, so init must run before any code touches Constants. Otherwise those fields are
 * null at that moment, string concatenation writes the text null into each derived path, and the
 * paths stay that way for the whole process.
 */
package alpha.xtractorxm360.android;

import org.apache.log4j.Level;

public final class Constants {

    public static final String APP_NAME = "XM360 X-Tractor";
    public static final String PROJECT_NAME = "XM360";
    public static final String PREF_MSO = "MSO List";
    public static final String PREF_LANGUAGE = "X-Tractor Language";
    public static final String ALPHA_DATABASE = "Alpha Database";
    public static final long MILLIS_IN_A_SECOND = 1000;
    public static final String API_ROOT_URL = "https://api.vendor.example/xtractor/xtractor.asmx";
    public static final String SCRUBBER = "XM360 X-Tractor";
    public static final boolean ALLOW_UNSAFE_HTTPS = false;

    /**
     * Always CRLF on every platform, unlike LINE_SEPARATOR below, which takes the running system's
     * line.separator property.
     */
    public static final String NEW_LINE = "\r\n";
    public static final String NEW_LINE_TWICE = NEW_LINE + NEW_LINE;
    public static final String NEW_LINE_THRICE = NEW_LINE + NEW_LINE + NEW_LINE;

    public static final Level LOG_LEVEL = Level.WARN;
    public static final int SELF_TEST_DURATION_MINUTES = 10;
    public static final int SELFTEST_DURATION_DEMO_MINUTES = 2;
    public static final long JAVASCRIPT_TIMEOUT_LENGTH = 10000;
    public static final int WEBPAGE_TIMEOUT = 10000;

    public static final java.lang.String FILE_SEPARATOR = System.getProperty("file.separator");
    public static final java.lang.String PATH_SEPARATOR = System.getProperty("path.separator");
    public static final java.lang.String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final java.lang.String CONFIGS_PATH;
    public static final java.lang.String HIDDEN_DIRECTORY;
    public static final java.lang.String SCRUBBER_FILE_DIRECTORY;
    public static final java.lang.String SCRUBBER_FILE_DELIMITER = "--->";
    /**
     * A regex that matches the same four characters as SCRUBBER_FILE_DELIMITER, for regex-based
     * calls such as String.split.
     */
    public static final java.lang.String SCRUBBER_FILE_DELIMITER_REGEX = "-{3}>";
    public static final java.lang.String PMC_DATA;
    public static final java.lang.String DEMO_CONFIGS;
    public static final java.lang.String REPORT_CONTROL_COL_LAYOUT = "[14][grow]";
    public static final java.lang.String REPORT_DATA_PATH;
    public static final java.lang.String REPORT_NAME_PART_SEPARATOR = "--";
    public static final java.lang.String REPORT_DATA_FILE_EXTENSION = ".xmr";
    public static final java.lang.String CONFIG_FILE_EXTENSION = ".txt";
    public static final String LANGUAGE_FILE_EXTENSION = ".txt";
    public static final String DEMO_CONFIG_SUFFIX = ".xsf";
    public static final java.lang.String LANGUAGE_DIRECTORY = "languages" + FILE_SEPARATOR;
    public static final String REPORT_VALUE_AUTOMATICALLY_FILLED = "1";
    public static final String REPORT_VALUE_MANUALLY_FILLED = "0";
    public static final java.lang.String USER_DOCS_PATH;
    public static final java.lang.String PDF_REPORTS_PATH;
    public static final java.lang.String SETTINGS_PATH;
    public static final java.lang.String TRUST_STORE_DIR;
    public static final java.lang.String TRUST_STORE;
    public static final java.lang.String AUTODETECT_FILE_PATH;
    public static final String serialError = "ERROR";
    public static final String DEFAULT_TRANSPONDER_URL = "http://192.168.100.1";
    /**
     * Both point to DEFAULT_TRANSPONDER_URL, so changing that one constant changes all three.
     */
    public static final String DEBUG_TRANSPONDER_URL = DEFAULT_TRANSPONDER_URL;
    public static final String PROD_TRANSPONDER_URL = DEFAULT_TRANSPONDER_URL;

    public static final int MIN_WIDTH_HEIGHT = 300;
    public static final int MAX_WIDTH_HEIGHT = 400;

    public static final String GAP_BETWEEN_GUI_CHUNKS = "gap 20";
    public static final String GAP_BETWEEN_BUTTONS_NAV_BAR = "gap 0 0 0 3";
    public static final String GAP_BETWEEN_BUTTONS_VERTICALLY = "gap 0 0 0 1";
    public static final String GAP_BETWEEN_BUTTONS_HORIZONTALLY_NUMBER = "7";
    /**
     * Built from the number constant so that the gap text, here gap 7, and any numeric use of that
     * constant stay in step.
     */
    public static final String GAP_BETWEEN_BUTTONS_HORIZONTALLY = "gap " + GAP_BETWEEN_BUTTONS_HORIZONTALLY_NUMBER;

    static{
        // Assigned first because most of the paths below are built from it; reading this blank
        // final before it is assigned in this block would not compile.
        HIDDEN_DIRECTORY = ConstantsToDetermineFirst.HIDDEN_DIRECTORY_START + FILE_SEPARATOR + SCRUBBER + FILE_SEPARATOR;
        CONFIGS_PATH = HIDDEN_DIRECTORY + "configs" + FILE_SEPARATOR;
        // Has no root prefix and does not sit under HIDDEN_DIRECTORY, so it is only a relative
        // path fragment.
        SCRUBBER_FILE_DIRECTORY = "scrubbedData" + FILE_SEPARATOR;
        TRUST_STORE_DIR = HIDDEN_DIRECTORY + "certs" + FILE_SEPARATOR;
        TRUST_STORE = TRUST_STORE_DIR + "jssecacerts";
        PMC_DATA = HIDDEN_DIRECTORY + "pmcData" + FILE_SEPARATOR;
        REPORT_DATA_PATH = HIDDEN_DIRECTORY + "data" + FILE_SEPARATOR;
        // Uses USER_DIRECTORY, which ConstantsToDetermineFirst.init assigns only in its Windows
        // branch; on other systems it is still null here, so this path and PDF_REPORTS_PATH begin
        // with the text null.
        USER_DOCS_PATH = ConstantsToDetermineFirst.USER_DIRECTORY + FILE_SEPARATOR + "XM360 X-Tractor";
        PDF_REPORTS_PATH = USER_DOCS_PATH + FILE_SEPARATOR + "reports" + FILE_SEPARATOR;
        DEMO_CONFIGS = HIDDEN_DIRECTORY + "demo" + FILE_SEPARATOR;
        // A file path, not a directory: it has no trailing separator, and .txt is added straight
        // to the settings name.
        SETTINGS_PATH = HIDDEN_DIRECTORY + "settings" + ".txt";
        AUTODETECT_FILE_PATH = CONFIGS_PATH + "autodetect.txt";
    }
}
