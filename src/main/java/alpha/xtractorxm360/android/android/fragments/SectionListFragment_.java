/*
 * Subclass of SectionListFragment that binds its logger, restored checked position and list view,
 * and makes list changes run on the main thread. onCreate installs this fragment's notifier around
 * init_, which registers the view listener, fetches the logger, restores mCurCheckPosition and
 * calls onAfterInject to register the broadcast receiver. After onCreateView stores the root,
 * onViewCreated fires the notifier so onViewChanged binds listSections, and onDestroyView clears
 * it again. setReport and removeGeneratorSection call the base method directly on the main thread
 * and otherwise post it to the main thread through UiThreadExecutor, since both touch the ListView
 * and adapter.
 */
package alpha.xtractorxm360.android.android.fragments;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.SectionListItemView;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SectionListFragment_ extends SectionListFragment implements HasViews, OnViewChangedListener
{
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap brackets init_ so its listener registers on this fragment's notifier, and the
        // previous static notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // fragment_section_list is inflated only when the base class supplies no view, without
            // attaching it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_section_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // From here until the next onViewChanged listSections is null, so base methods that use it
        // need a recreated view.
        listSections = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        logger = AlphaLogger_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        onAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listSections = ((ListView) hasViews.internalFindViewById(R.id.list_sections));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that restoreSavedInstanceState_ reads back.
        outState.putInt("mCurCheckPosition", (int) mCurCheckPosition);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first creation has no bundle, so the position keeps its default of 0.
        if (savedInstanceState == null) {
            return ;
        }
        mCurCheckPosition = ((int) savedInstanceState.getInt("mCurCheckPosition"));
    }

    @Override
    void removeGeneratorSection(final SectionListItemView generatorSectionView) {
        // The current thread is compared with the main looper's thread to decide whether the call
        // can run immediately.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeGeneratorSection(generatorSectionView);
        } else {
            // Posted with an empty id and zero delay, so the removal runs on a later main-loop
            // pass after this call has returned.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SectionListFragment_.super.removeGeneratorSection(generatorSectionView);
                }
            }
            , 0);
        }
    }

    @Override
    public void setReport(final ReportViewModel reportViewModel) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setReport(reportViewModel);
        } else {
            // The final parameter is captured by the task, and the base setReport runs on a later
            // main-loop pass, so the caller returns before the rows are rebuilt.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SectionListFragment_.super.setReport(reportViewModel);
                }
            }
            , 0);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_ , SectionListFragment>
    {


        @Override
        public SectionListFragment build() {
            // build always returns this subclass so logger binding, view binding and state restore
            // take place.
            SectionListFragment_ fragment_ = new SectionListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
