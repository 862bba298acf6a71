/*
 * Wires SystemOverviewFragment to the androidannotations runtime. onCreate fetches the
 * ProfileManager, Xtractor, logger and view model instances, and onCreateView inflates
 * fragment_system_overview unless the superclass supplies a view. onViewCreated then triggers
 * onViewChanged, which binds every view field, attaches the click and spinner listeners and only
 * then calls onAfterViews. updateDashboard and clearDashboard are overridden to run on the main
 * thread, and onDestroyView drops all view references; instances come from builder(), which
 * creates this subclass with the builder's arguments.
 */
package alpha.xtractorxm360.android.android.fragments;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.transponder.ConnectionStatus;
import alpha.xtractorxm360.android.android.viewmodels.SiteAssignmentsViewModel_;
import alpha.xtractorxm360.android.android.xtractor.Xtractor_;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SystemOverviewFragment_ extends SystemOverviewFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that onViewCreated fires so that onViewChanged binds the views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one so that the registration in init_ attaches to it,
        // then restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The dependencies are set before super.onCreate, so they exist before any view callback
        // or onAfterViews uses them.
        profileManager = ProfileManager_.getInstance_(getActivity());
        xtractor = Xtractor_.getInstance_(getActivity());
        logger = AlphaLogger_.getInstance_(getActivity());
        siteAssignmentsViewModel = SiteAssignmentsViewModel_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base Fragment returns null here unless it was given a layout, in which case the
        // fragment_system_overview layout is inflated.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_system_overview, container, false);
        }
        return contentView_;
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
        // Each lookup goes through internalFindViewById and yields null for an id the layout
        // lacks; the listeners below are attached only to views that were found.
        transponderTitle = (TextView) hasViews.internalFindViewById(R.id.transponderTitle);
        imageTransponder = (ImageView) hasViews.internalFindViewById(R.id.imageTransponder);
        outputCurrent = (TextView) hasViews.internalFindViewById(R.id.dashValueOutputCurrent);
        outputVoltage = (TextView) hasViews.internalFindViewById(R.id.dashValueOutputVoltage);
        txPower = (TextView) hasViews.internalFindViewById(R.id.dashValueTx);
        rxPower = (TextView) hasViews.internalFindViewById(R.id.dashValueRx);
        snrValue = (TextView) hasViews.internalFindViewById(R.id.dashValueSnr);
        listAlarms = (ListView) hasViews.internalFindViewById(R.id.listAlarms);
        noAlarms = (TextView) hasViews.internalFindViewById(R.id.noAlarms);
        batteriesRoot = (LinearLayout) hasViews.internalFindViewById(R.id.batteriesRoot);
        spinnerDemoMode = (Spinner) hasViews.internalFindViewById(R.id.spinnerDemoMode);
        btnSiteId = (Button) hasViews.internalFindViewById(R.id.btnSiteId);
        editAddress = (EditText) hasViews.internalFindViewById(R.id.editAddress);
        editAddressNotes = (EditText) hasViews.internalFindViewById(R.id.editAddressNotes);
        layoutSite = (LinearLayout) hasViews.internalFindViewById(R.id.layoutSite);
        {
            if (btnSiteId != null) {
                btnSiteId.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SystemOverviewFragment_.this.btnSiteIdClicked();
                    }

                });
            }
        }
        {
            if (spinnerDemoMode != null) {
                spinnerDemoMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        SystemOverviewFragment_.this.spinnerDemoModeItemSelected(false, null);
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // The selected item is cast to String, so the spinner's adapter must hold
                        // strings.
                        String selectedConfiguration = (String) adapterView.getAdapter().getItem(position);
                        SystemOverviewFragment_.this.spinnerDemoModeItemSelected(true, selectedConfiguration);
                    }

                });
            }
        }
        // Called last so onAfterViews sees every bound field and listener.
        onAfterViews();
    }

    @Override
    void updateDashboard(final ConnectionStatus status) {
        // On the main thread the update runs inline; from any other thread it is queued with no
        // delay, and the caller returns before the dashboard changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateDashboard(status);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SystemOverviewFragment_.super.updateDashboard(status);
            }
        }, 0L);
    }

    @Override
    void clearDashboard() {
        // Same main-thread rule as updateDashboard, since the reset also touches views.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearDashboard();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SystemOverviewFragment_.super.clearDashboard();
            }
        }, 0L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With these fields null, clearDashboard's null checks skip the missing views, and
        // internalFindViewById returns null until a new view is created.
        contentView_ = null;
        transponderTitle = null;
        imageTransponder = null;
        outputCurrent = null;
        outputVoltage = null;
        txPower = null;
        rxPower = null;
        snrValue = null;
        listAlarms = null;
        noAlarms = null;
        batteriesRoot = null;
        spinnerDemoMode = null;
        btnSiteId = null;
        editAddress = null;
        editAddressNotes = null;
        layoutSite = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no content view is held.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SystemOverviewFragment> {


        @Override
        public SystemOverviewFragment build() {
            // The builder creates this subclass rather than the base class, so injection and view
            // binding still happen.
            SystemOverviewFragment_ fragment_ = new SystemOverviewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
