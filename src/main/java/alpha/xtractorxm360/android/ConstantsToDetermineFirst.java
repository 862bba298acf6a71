package alpha.xtractorxm360.android;

public final class ConstantsToDetermineFirst {

    /**
     * These fields keep their defaults until init() runs.
     */
    public static OS_Type OS_TYPE = OS_Type.Unknown;
    public static String HIDDEN_DIRECTORY_START = null;
    public static String USER_DIRECTORY = null;

    private static final String OS = System.getProperty("os.name");

    /**
     * Must run before Constants is first used, since Constants copies these values into its finals
     * once.
     */
    public static void init() {

        OS_TYPE = getOS_Type();

        //Windows
        if (OS_TYPE.equals(OS_Type.Windows)) {
            HIDDEN_DIRECTORY_START = System.getenv("LOCALAPPDATA");
            //Fall back to APPDATA when LOCALAPPDATA is not set
            if (HIDDEN_DIRECTORY_START == null) {
                HIDDEN_DIRECTORY_START = System.getenv("APPDATA");
                //If neither variable is present use a fixed name
                if (HIDDEN_DIRECTORY_START == null) {
                    HIDDEN_DIRECTORY_START = "AppData";
                }
            }
            // Only this branch sets USER_DIRECTORY. On other systems it stays null.
            USER_DIRECTORY = System.getenv("USERPROFILE");
        } else { //All other OS's
            //Use a relative data directory
            HIDDEN_DIRECTORY_START = "data" + System.getProperty("file.separator");
        }

    }

    private static OS_Type getOS_Type() {

        //os.name names the operating system, for example "Mac OS X"
        if (OS == null) {
            return OS_Type.Unknown;
        }
        if (OS.toLowerCase().contains("windows")) {
            return OS_Type.Windows;
        } else if (OS.toLowerCase().contains("mac")) {
            return OS_Type.Mac;
        } else if (OS.toLowerCase().contains("linux")) {
            return OS_Type.Linux;
        }

        return OS_Type.Unknown;

    }

}
