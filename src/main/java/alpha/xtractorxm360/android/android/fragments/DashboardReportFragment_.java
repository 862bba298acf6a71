/*
 * builder() stores the headers list in the arguments bundle. onCreate registers this fragment with
 * its own notifier and copies the headers out of the arguments. onCreateView supplies the
 * fragment_dashboard_report layout, and onViewCreated fires the notifier. onViewChanged then binds
 * reportTable and runs onAfterViews. onDestroyView drops both view references, so a later view
 * creation rebinds them.
 */
package alpha.xtractorxm360.android.android.fragments;

import alpha.xtractorxm360.android.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

/**
 * Subclass that injects the headers argument and the table view into DashboardReportFragment.
 * Create it through builder() so the arguments bundle is set before onCreate.
 */
public final class DashboardReportFragment_ extends DashboardReportFragment implements HasViews, OnViewChangedListener
{
    public final static String HEADERS_ARG = "headers";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only for init_, so registerOnViewChangedListener attaches this
        // fragment to its own notifier. The previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so headers is set by the time the superclass and later
        // lifecycle steps use it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated here only when the superclass returns no view of its own.
            contentView_ = inflater.inflate(R.layout.fragment_dashboard_report, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With contentView_ cleared, internalFindViewById returns null until the next
        // onCreateView.
        contentView_ = null;
        reportTable = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Attaches to whichever notifier is current, which onCreate has just swapped to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view exists only from this point, so onViewChanged can find reportTable in it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        reportTable = ((TableLayout) hasViews.internalFindViewById(R.id.reportTable));
        // reportTable and headers are both set by now, and onAfterViews needs both to build the
        // header row.
        onAfterViews();
    }

    @SuppressWarnings("unchecked")
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(HEADERS_ARG)) {
                // The cast is unchecked, because the bundle gives back only a Serializable.
                headers = ((ArrayList<DataGridColumn>) args_.getSerializable(HEADERS_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DashboardReportFragment>
    {

        @Override
        public DashboardReportFragment build() {
            DashboardReportFragment_ fragment_ = new DashboardReportFragment_();
            // Keeping the headers in the arguments rather than a field lets the system restore
            // them when it recreates the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ headers(ArrayList<DataGridColumn> headers) {
            // The list goes into the bundle as a Serializable and is read back under the same
            // HEADERS_ARG key.
            args.putSerializable(HEADERS_ARG, headers);
            return this;
        }
    }
}
