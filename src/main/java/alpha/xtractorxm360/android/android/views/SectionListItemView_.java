/*
 * Adds view binding, injection and threading to SectionListItemView. The constructor injects the
 * profile manager and logger and registers the broadcast receivers before inflation. build then
 * inflates view_section_list_item, binds the four widgets and runs onAfterViews.
 * calculateCompletion is moved to a background task while both indicator updates are sent back to
 * the main thread, so completion figures are computed off the UI thread but always drawn on it.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.report.Section;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.com.f2prateek.progressbutton.ProgressButton;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SectionListItemView_ extends SectionListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps inflation and the view-changed callback to a single run.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SectionListItemView_(Context context, Section section, ReportViewModel reportViewModel) {
        super(context, section, reportViewModel);
        init_();
    }

    public static SectionListItemView build(Context context, Section section, ReportViewModel reportViewModel) {
        SectionListItemView_ instance = new SectionListItemView_(context, section, reportViewModel);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_section_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Injection happens before onAfterInject and before inflation, so profileManager is set by
        // the time onAfterViews reads field visibility.
        profileManager = ProfileManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageIcon = ((ImageView) hasViews.internalFindViewById(R.id.sectionIcon));
        textName = ((TextView) hasViews.internalFindViewById(R.id.sectionName));
        textCount = ((TextView) hasViews.internalFindViewById(R.id.textCount));
        progressButton = ((ProgressButton) hasViews.internalFindViewById(R.id.progressbutton));
        // All four widget fields are assigned before onAfterViews uses them.
        onAfterViews();
    }

    @Override
    void updateProgressIndicator(final int percentage) {
        // On the main thread the update is applied at once. From any other thread, including the
        // background completion task, it is posted to the UI thread with no delay.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.updateProgressIndicator(percentage);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SectionListItemView_.super.updateProgressIndicator(percentage);
                }

            }, 0L);
        }
    }

    @Override
    void updateCountIndicator(final int totalCount) {
        // Same thread check as updateProgressIndicator: the update runs directly on the main
        // thread and is posted otherwise.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.updateCountIndicator(totalCount);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SectionListItemView_.super.updateCountIndicator(totalCount);
                }

            }, 0L);
        }
    }

    @Override
    public void calculateCompletion() {
        // Returns at once because the base computation runs on the background executor. Callers
        // such as onAfterViews and the receiver therefore never wait, and the results reach the
        // widgets through the posted indicator updates.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SectionListItemView_.super.calculateCompletion();
                } catch (Throwable e) {
                    // Anything thrown by the computation goes to the default uncaught exception
                    // handler, since the caller has already returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

}
