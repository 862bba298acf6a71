/*
 * Handles errors in one place: each error is logged through AlphaLogger, then optionally passed to
 * the logger's sendMessage and shown as a long toast. onAfterInject starts the logger, and dispose
 * stops and flushes it.
 */
package alpha.xtractorxm360.android.android.common;

import android.content.Context;
import android.widget.Toast;

public class ExceptionManager {
    Context rootContext;
    AlphaLogger logger;

    void onAfterInject() {
        logger.initAndStart();
    }


    public void dispose() {
        logger.stopAndFlush();
    }

    public void showUIToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void handleError(Context context, String message, Exception e) {
        handleError(context, message, e, true, true);
    }

    public void handleError(Context context, String message, Exception e, boolean sendEmail, boolean displayError) {

        logger.e(message, e);
        // The error has already been logged above; a failure while sending or showing it is logged
        // too and is not rethrown.
        try {
            if (sendEmail) {
                logger.sendMessage(message, e != null ? e.getMessage() : "", e);
            }
            if (displayError) {
                showUIToast(context, message);
            }
        } catch (Exception ex) {
            logger.e(ex.getMessage(), ex);
        }
    }
}
