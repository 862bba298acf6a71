package alpha.xtractorxm360.android.android.fragments;

import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Page;
import alpha.xtractorxm360.android.android.report.Section;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.SectionPageView;
import alpha.xtractorxm360.android.android.views.SectionPageView_;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one report section as a pager with one SectionPageView per page of the section and a
 * circle indicator under it. The fields are set by SectionDetailsFragment_ from its arguments and
 * views.
 */
public class SectionDetailsFragment extends Fragment {

    Section section;
    ReportViewModel reportViewModel;
    ReportValidator reportValidator;

    InputMethodManager inputMethodManager;
    XTractorBroadcastManager xTractorBroadcastManager;
    AlphaLogger logger;

    ViewPager mViewPager;
    CirclePageIndicator mIndicator;

    /**
     * Builds every page view once, so a page keeps its views and entries while the pager moves
     * away from it and back.
     */
    void onAfterViews() {
        final List<SectionPageView> pageViews = new ArrayList<>();
        for (Page page : section.getPages()) {
            pageViews.add(SectionPageView_.build(getActivity(), page, this, reportViewModel, reportValidator));
        }

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View pageView = pageViews.get(position);
                container.addView(pageView);
                return pageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.setViewPager(mViewPager);
    }

    public Section getSection() {
        return section;
    }
}
