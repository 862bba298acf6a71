/*
 * Supplies the view binding for SectionPageView. build constructs the view, whose constructor
 * registers it with its own change notifier, then calls onFinishInflate. That call inflates
 * view_section_page once and fires the notifier. onViewChanged looks up the title, the page root
 * container and the scroll view, then calls onAfterViews, which builds the page's question groups.
 * All of this happens synchronously inside build.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.fragments.SectionDetailsFragment;
import alpha.xtractorxm360.android.android.report.Page;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SectionPageView_ extends SectionPageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Limits inflation and the view-changed callback to one run per instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SectionPageView_(Context context, Page page, SectionDetailsFragment parentSectionView, ReportViewModel reportViewModel, ReportValidator reportValidator) {
        super(context, page, parentSectionView, reportViewModel, reportValidator);
        init_();
    }

    public static SectionPageView build(Context context, Page page, SectionDetailsFragment parentSectionView, ReportViewModel reportViewModel, ReportValidator reportValidator) {
        SectionPageView_ instance = new SectionPageView_(context, page, parentSectionView, reportViewModel, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_section_page, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous current notifier is restored after registering. Group views built later
        // inside onAfterViews then register with their own notifiers, and this view's registration
        // is unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        title = ((TextView) hasViews.internalFindViewById(R.id.page_title));
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.page_root));
        scroll_container = ((ScrollView) hasViews.internalFindViewById(R.id.page_scroll_root));
        // Called after container is assigned, because onAfterViews adds the group views to it.
        onAfterViews();
    }

}
