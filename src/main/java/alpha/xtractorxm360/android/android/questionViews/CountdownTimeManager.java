/*
 * Keeps one shared CountDownTimer. On every tick it broadcasts the remaining time, and at most
 * once every 20 seconds it also broadcasts a self-test status. init creates the timer only if none
 * exists and starts the status interval from now. RefreshInstance first cancels and drops the
 * current timer so new durations take effect. onFinish clears the shared timer so the next init
 * builds a fresh one. Neither method starts the timer; callers call start on what they get back.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;

import android.content.Context;
import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class CountdownTimeManager
        extends CountDownTimer {
    /**
     * Static state is shared by every caller in the process, so there is at most one timer and one
     * status clock.
     */
    private static CountdownTimeManager instance = null;
    private static XTractorBroadcastManager broadcastManager = null;
    private static DateTime lastCheckTime;
    private static final long STATUS_CHECK_INTERVAL = TimeUnit.SECONDS.toMillis(20);

    //constructor
    private CountdownTimeManager(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    // init the timer
    public static CountdownTimeManager init(long millisInFuture, long countDownInterval, Context context) {
        // An existing timer is returned unchanged, and the durations passed here are ignored.
        if (instance == null) {
            instance = new CountdownTimeManager(millisInFuture, countDownInterval);
        }


        // get broadcast manager
        if (broadcastManager == null) {
            broadcastManager = XTractorBroadcastManager_.getInstance_(context);
        }


        lastCheckTime = DateTime.now();
        return instance;
    }

    public static CountdownTimeManager RefreshInstance(long millisInFuture, long countDownInterval, Context context) {
        if (instance != null) {
            instance.cancel();
            instance = null;
        }

        return init(millisInFuture, countDownInterval, context);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        DateTime now = DateTime.now();
        // Example: with one-second ticks, a status is posted about every twentieth tick, when at
        // least 20000 ms have passed since the last one.
        if (now.getMillis() - lastCheckTime.getMillis() >= STATUS_CHECK_INTERVAL) {
            broadcastManager.postSelfTestStatus();

            lastCheckTime = now;
        }

        // broadcast the remaining time
        broadcastManager.postCountdownTimerTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        if (instance != null) {
            instance.cancel();
            instance = null;
        }
        lastCheckTime = null;
    }
}
