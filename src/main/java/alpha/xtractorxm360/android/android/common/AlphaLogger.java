/*
 * Writes the app's log through log4j to xtractor.log under the application's external path and
 * lets the user share that file. initialize configures log4j lazily, and each logging method calls
 * it first, so the first log call creates the directory and the file. The fields application and
 * rootContext are filled in by AlphaLogger_ after construction. initialize, getLogFilePath and
 * sendLog all read application, so it must be set before any of them runs.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.Constants;
import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.models.SubmissionLog;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class AlphaLogger {
    AlphaApplication application;
    Context rootContext;
    final LogConfigurator logConfigurator = new LogConfigurator();
    /**
     * All four level methods write to this one logger named XTractor.
     */
    private final Logger logger = Logger.getLogger("XTractor");

    boolean initialized = false;

    /**
     * Returns false without touching dst when src is missing; otherwise it copies in 1024-byte
     * chunks, truncating dst if it exists, and returns true.
     */
    public static boolean copy(File src, File dst) throws IOException {
        if (!src.exists()) {
            return false;
        }

        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
        return true;
    }

    public void initialize() {
        // Once a configure succeeds, later calls return here; after a failure the flag stays
        // false, so the next log call tries again.
        if (initialized) {
            return;
        }
        try {
            new File(application.getApplicationExternalPath()).mkdirs();
            // Init file before it is used.
            new File(getLogFilePath()).createNewFile();
            logConfigurator.setFileName(getLogFilePath());
            logConfigurator.setRootLevel(Constants.LOG_LEVEL);
            logConfigurator.setLevel("alpha.xm", Constants.LOG_LEVEL);
            logConfigurator.configure();
            initialized = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            initialized = false;
        }
    }

    public String getLogFilePath() {
        // Built by plain concatenation, so the external path must end with a separator for the
        // file to land inside that directory.
        return application.getApplicationExternalPath() + "xtractor.log";
    }

    /**
     * Returns null if the file cannot be read; readLine drops line terminators, so lines are
     * joined with nothing between them and "a\nb" comes back as "ab".
     */
    public String getLogContent() {
        try {

            File log = new File(getLogFilePath());
            try (BufferedReader reader = new BufferedReader(new FileReader(log))) {

                String line;
                StringBuffer content = new StringBuffer();

                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }
                return content.toString();
            }

        } catch (Exception ignored) {
            return null;
        }
    }

    public void showUIToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void breadCrumb(String category, String name) {
        breadCrumb(category, name, false, true);
    }

    public void breadCrumb(String category, String name, boolean sendCrash, boolean writeLog) {
        // For category "nav" and name "open" this yields "breadcrumb: [nav] - [open]", written at
        // debug level only when writeLog is true.
        String msg = String.format("breadcrumb: [%s] - [%s]", category, name);
        if (writeLog) {
            d(msg);
        }
    }

    public void setUserIdentifier(String identifier, @Nullable UserProfile user) {
    }

    /**
     * Hands xtractor.log, through the FileProvider, to an app the user picks (an e-mail app).
     */
    public void sendLog(Context context) {
        // On a first call this creates the log file, so a URI can be built for it.
        initialize();
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " xtractor.log");
        email.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriFromFile(context, new File(getLogFilePath())));
        // Grants the receiving app temporary read access to the content URI.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(email, context.getString(R.string.SendLog)));
    }

    public void d(String msg, Throwable exc) {
        initialize();
        logger.debug(msg, exc);
    }

    public void d(String msg) {
        initialize();
        logger.debug(msg);
    }

    public void e(String msg) {
        initialize();
        e(msg, null, null);
    }

    public void e(String msg, Exception e) {
        initialize();
        e(msg, e, null);
    }

    public void e(String msg, Exception e, HashMap<String, Object> extras) {
        initialize();
        if (e != null) {
            // With msg "Upload failed" and an exception whose message is "timeout", the logged
            // text is "Upload failed: timeout", and the exception's stack trace is logged as well.
            msg = String.format("%s: %s", msg, e.getMessage());
        }
        logger.error(msg, e);
    }

    public void w(String msg, Throwable exc) {
        initialize();
        logger.warn(msg, exc);
    }

    public void w(String msg) {
        initialize();
        logger.warn(msg);
    }

    public void i(String msg, Throwable exc) {
        initialize();
        logger.info(msg, exc);
    }

    public void i(String msg) {
        initialize();
        logger.info(msg);
    }

    void onAfterInject() {
    }

    public void initAndStart() {
    }

    public void stopAndFlush() {
    }

    public void logEvent(String eventName, @Nullable String eventData) {

    }

    public void logEventMap(String eventName, @Nullable HashMap<String, Object> params) {

    }


    public void sendSubmissionLog(SubmissionLog log) {
    }

    public void closeSession() {

    }

    public void openSession(Intent intent) {

    }

    public void flush() {
    }

    public void sendMessage(String sub, String message, Exception e) {

    }
}
