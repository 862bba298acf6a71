/*
 * Subclass of SectionDetailsFragment that fills its dependencies, arguments and views through the
 * AndroidAnnotations notifier. onCreate installs this fragment's own notifier while init_
 * registers the listener, copies the section, report view model and validator out of the argument
 * bundle, and fetches the input method service, broadcast manager and logger from the activity.
 * After onCreateView stores the root view, onViewCreated fires the notifier, so onViewChanged
 * binds the pager and indicator and then calls onAfterViews. FragmentBuilder_ writes the three
 * values under the same keys that injectFragmentArguments_ reads back.
 */
package alpha.xtractorxm360.android.android.fragments;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.report.Section;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SectionDetailsFragment_ extends SectionDetailsFragment implements HasViews, OnViewChangedListener
{
    /**
     * These keys are shared by FragmentBuilder_ when writing and by injectFragmentArguments_ when
     * reading its matching literals, so renaming one side alone leaves the field unset.
     */
    public final static String SECTION_ARG = "section";
    public final static String REPORT_VIEW_MODEL_ARG = "reportViewModel";
    public final static String REPORT_VALIDATOR_ARG = "reportValidator";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap brackets init_ so the listener registered there lands on this fragment's
        // notifier, and restoring the previous one afterwards leaves the static current notifier
        // as it was before the call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected arguments and services are already set
        // when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class wins, and fragment_section_details is inflated only
        // when it returns null, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_section_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and the bound views after base teardown keeps the detached hierarchy
        // from being held while the fragment instance lives on.
        contentView_ = null;
        mViewPager = null;
        mIndicator = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is used directly here, so this needs the fragment to be attached, which
        // holds during onCreate.
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getActivity());
        logger = AlphaLogger_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying only after contentView_ is set lets onViewChanged find its views through
        // internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        mIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.indicator));
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves that field at its current value, and a stored value of
        // another type fails the cast.
        if (args_!= null) {
            if (args_.containsKey("section")) {
                section = ((Section) args_.getSerializable("section"));
            }
            if (args_.containsKey("reportViewModel")) {
                reportViewModel = ((ReportViewModel) args_.getSerializable("reportViewModel"));
            }
            if (args_.containsKey("reportValidator")) {
                reportValidator = ((ReportValidator) args_.getSerializable("reportValidator"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_ , SectionDetailsFragment>
    {


        @Override
        public SectionDetailsFragment build() {
            // build always returns this subclass so the injection above takes place, though
            // callers receive it typed as the base fragment.
            SectionDetailsFragment_ fragment_ = new SectionDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ section(Section section) {
            args.putSerializable(SECTION_ARG, section);
            return this;
        }

        public FragmentBuilder_ reportViewModel(ReportViewModel reportViewModel) {
            args.putSerializable(REPORT_VIEW_MODEL_ARG, reportViewModel);
            return this;
        }

        public FragmentBuilder_ reportValidator(ReportValidator reportValidator) {
            args.putSerializable(REPORT_VALIDATOR_ARG, reportValidator);
            return this;
        }
    }
}
