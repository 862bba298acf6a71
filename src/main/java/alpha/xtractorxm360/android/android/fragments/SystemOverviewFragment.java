/*
 * Shows a dashboard for the last connected transponder: a model title, output and signal values, a
 * picture chosen by power supply type, an alarm list and battery tiles laid out in rows, plus the
 * current site's ID and editable address fields. In onAfterViews the fragment registers itself as
 * the Xtractor's auto-detect listener, so each finished auto-detect calls updateDashboard.
 * updateDashboard either fills every widget from the transponder data or falls back to
 * clearDashboard when there is no transponder or no data. Address edits are written back to the
 * selected site as they are typed, and onAfterViews needs the view fields and the four dependency
 * fields set before it runs.
 */
package alpha.xtractorxm360.android.android.fragments;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.configuration.Site;
import alpha.xtractorxm360.android.android.questionViews.BatteryInfoView;
import alpha.xtractorxm360.android.android.questionViews.BatteryInfoView_;
import alpha.xtractorxm360.android.android.report.Alarm;
import alpha.xtractorxm360.android.android.report.BatteryInfo;
import alpha.xtractorxm360.android.android.transponder.ConnectionStatus;
import alpha.xtractorxm360.android.android.transponder.IAlphaAutoDetectListener;
import alpha.xtractorxm360.android.android.transponder.ITransponderData;
import alpha.xtractorxm360.android.android.transponder.TransponderInfo;
import alpha.xtractorxm360.android.android.viewmodels.SiteAssignmentsViewModel;
import alpha.xtractorxm360.android.android.xtractor.Xtractor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

public class SystemOverviewFragment extends Fragment implements IAlphaAutoDetectListener {

    TextView transponderTitle;
    ImageView imageTransponder;

    TextView outputCurrent;
    TextView outputVoltage;

    TextView txPower;
    TextView rxPower;
    TextView snrValue;

    ListView listAlarms;
    TextView noAlarms;

    LinearLayout batteriesRoot;

    Spinner spinnerDemoMode;

    Button btnSiteId;
    EditText editAddress;
    EditText editAddressNotes;
    LinearLayout layoutSite;

    /**
     * profileManager, xtractor, logger and siteAssignmentsViewModel are not created here;
     * onAfterViews and updateDashboard dereference them without checks, so they must be assigned
     * before either runs.
     */
    public ProfileManager profileManager;
    Xtractor xtractor;
    AlphaLogger logger;
    SiteAssignmentsViewModel siteAssignmentsViewModel;


    /**
     * The activity captured in onAfterViews; updateDashboard and clearDashboard use it for
     * drawable lookups and to build new views, so they depend on onAfterViews having run first.
     */
    Context rootContext;


    /**
     * Shows the demo spinner only for demo profiles, fills the site section only when site
     * assignments exist (otherwise hides it), and makes the address fields editable and watched
     * only when a site is selected.
     */
    void onAfterViews() {
        rootContext = this.getActivity();

        if (profileManager.getCurrentProfile().getIsDemoMode()){
            spinnerDemoMode.setVisibility(View.VISIBLE);
        }


        // From here on every completed auto-detect reaches onEndAutoDetect and so refreshes this
        // dashboard.
        xtractor.setAutoDetectListener(this);

        if (siteAssignmentsViewModel.getSiteAssignments() != null){
            // Missing or empty values fall back to placeholder text, e.g. a site whose siteId is
            // "" shows the not-selected label and empty address fields.
            Site site = profileManager.getCurrentSite();

            // Full Site ID
            if (site != null && site.siteId != null && !site.siteId.isEmpty()){
                btnSiteId.setText(site.siteId);
            }
            else{
                btnSiteId.setText("Not Selected    ");
            }


            // Site Street
            if (site != null && site.getStreet() != null && !site.getStreet().isEmpty()){
                editAddress.setText(site.getStreet());
            }
            else{
                editAddress.setText("");
            }

            // Site Address Notes
            if (site != null && site.getAddressNotes() != null && !site.getAddressNotes().isEmpty()){
                editAddressNotes.setText(site.getAddressNotes());
            }
            else{
                editAddressNotes.setText("");
            }
        }
        else{
            layoutSite.setVisibility(View.GONE);
        }



        // Site
        if (profileManager.getSelectedSite() != null){
            editAddress.setEnabled(true);
            editAddressNotes.setEnabled(true);

            // The watchers are attached after the fields were filled above, so those setText calls
            // do not write back to the site; every later edit does.
            editAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onAddressTextChange(editAddress);
                }
            });

            editAddressNotes.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onAddressTextChange(editAddressNotes);
                }
            });
        }
        else{
            editAddress.setEnabled(false);
            editAddressNotes.setEnabled(false);
        }

    }

    /**
     * Leaves this screen through the activity's back handling rather than opening anything itself.
     */
    void btnSiteIdClicked() {

        getActivity().onBackPressed();
    }

    /**
     * Whichever field changed, the current text of both fields is saved together, so the site's
     * street and notes always mirror the two edit boxes. getSelectedSite is not null-checked here;
     * the watchers exist only if it was non-null when onAfterViews ran.
     */
    void onAddressTextChange(TextView caller){
        profileManager.getSelectedSite().setAddressInfo(editAddress.getText().toString(), editAddressNotes.getText().toString());
    }


    /**
     * The placeholder entry, matched case-insensitively against the SelectAConfigurationToDemo
     * string, clears the demo transponder with an empty name, and any other selected entry becomes
     * the demo transponder. The nothing-selected call (false, null) changes nothing, since
     * equalsIgnoreCase returns false for null.
     */
    public void spinnerDemoModeItemSelected(boolean isSelected, String selectedConfiguration) {

        if (this.getString(R.string.SelectAConfigurationToDemo).equalsIgnoreCase(selectedConfiguration)) {
            xtractor.setDemoTransponder("");
        }
        else if (isSelected) {
            xtractor.setDemoTransponder(selectedConfiguration);
        }
    }

    /**
     * Reads the last connected transponder from the Xtractor instead of using status. An exception
     * in any block below is logged by the catch at the end, leaving the widgets updated only up to
     * the step that threw.
     */
    void updateDashboard(ConnectionStatus status) {
        try {

            TransponderInfo<ITransponderData> transponderInfo = xtractor.getLastConnectedTransponder();
            if (transponderInfo == null) {
                clearDashboard();
                return;
            }

            ITransponderData transponderData = transponderInfo.getTransponderData();
            if (transponderData == null) {
                clearDashboard();
                return;
            }

            {
                // A null model name shows as "Unknown" and a present one is trimmed, e.g. a null
                // PSU name and "ABC " give "Unknown - ABC".
                String psuModel = transponderData.getPowerSupplyModelName() != null ? transponderData.getPowerSupplyModelName().trim() : "Unknown";
                String trModel = transponderData.getTransponderModelName() != null ? transponderData.getTransponderModelName().trim() : "Unknown";

                String titleString = String.format("%s - %s", psuModel, trModel);
                transponderTitle.setText(String.format(titleString));

                logger.i(titleString);
            }

            { // Dash Values
                outputCurrent.setText(transponderData.getOutputCurrent());
                outputVoltage.setText(transponderData.getOutputVoltage());

                txPower.setText(transponderData.getTxPower());
                rxPower.setText(transponderData.getRxPower());

                snrValue.setText(transponderData.getSnr());
            }

            { // Transponder Image
                // The picture is looked up by name, e.g. a power supply type whose toString is
                // "Foo" gives drawable "transponder_foo". getIdentifier returns 0 when no such
                // drawable exists, which selects transponder_unknown.
                String drawableName = String.format("transponder_%s", transponderData.getPowerSupplyType().toString().toLowerCase());
                int resID = rootContext.getResources().getIdentifier(drawableName, "drawable", rootContext.getPackageName());
                if (resID != 0) {
                    imageTransponder.setImageResource(resID);
                }
                else{
                    imageTransponder.setImageResource(R.drawable.transponder_unknown);
                }
            }

            { // Alarms
                // Alarms come from the Xtractor, not from transponderData, and a new adapter is
                // built on every refresh.
                List alarms = xtractor.getAlarms();
                if (alarms != null && alarms.size() > 0) {
                    ArrayAdapter alarmAdapter = new ArrayAdapter<Alarm>(rootContext, R.layout.listitem_alarm, alarms) {
                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {

                            LinearLayout view;
                            if (convertView != null) {
                                view = (LinearLayout) convertView;
                            } else {
                                view = createView(parent);
                            }


                            // The row reads the alarm from a fresh xtractor.getAlarms() call, not
                            // from the list handed to the adapter, so it relies on both calls
                            // giving the same list in the same order.
                            Alarm alarm = xtractor.getAlarms().get(position);
                            // Severity maps to drawable "alarm_<severity>"; when none exists, the
                            // severity image is left as it was.
                            String drawableName = String.format("alarm_%s", alarm.getSeverity().toString().toLowerCase());
                            int resID = rootContext.getResources().getIdentifier(drawableName, "drawable", rootContext.getPackageName());
                            if (resID != 0) {
                                ImageView imageAlarmSeverity = (ImageView) view.findViewById(R.id.imageAlarmSeverity);
                                if (imageAlarmSeverity != null) {
                                    imageAlarmSeverity.setImageResource(resID);
                                }
                            }

                            TextView textAlarmType = (TextView) view.findViewById(R.id.textAlarmType);
                            if (textAlarmType != null) {
                                textAlarmType.setText(alarm.getAlarmType());
                            }

                            return view;
                        }

                        private LinearLayout createView(ViewGroup parent) {
                            return (LinearLayout) LayoutInflater.from(rootContext).inflate(R.layout.listitem_alarm, parent, false);
                        }
                    };

                    listAlarms.setAdapter(alarmAdapter);
                    listAlarms.setVisibility(View.VISIBLE);
                    noAlarms.setVisibility(View.GONE);
                } else {
                    noAlarms.setVisibility(View.VISIBLE);
                    listAlarms.setVisibility(View.GONE);
                }
            }

            { // Batteries
                imageTransponder.refreshDrawableState();

                List<BatteryInfo> batteries = transponderData.getBatteries();
                LinearLayout currentBatteryRow = null;
                // Old tiles are removed first so repeated refreshes do not stack rows.
                batteriesRoot.removeAllViews();

                if (batteries != null && batteries.size() > 0) {

                    for (BatteryInfo battery : batteries) {

                        // A battery without a no-load voltage gets no tile and cannot start a row.
                        if (battery.getvNoLoad() == null) {
                            continue;
                        }

                        // Battery number 1 starts a new row
                        int batNumber = Integer.parseInt(battery.getName().substring(1));
                        // The number comes from the name without its first character, e.g. "B3"
                        // gives 3. The first shown battery starts a row whatever its number. A
                        // non-numeric name throws, and the outer catch ends the refresh.
                        if (batNumber == 1 || currentBatteryRow == null) {
                            currentBatteryRow = new LinearLayout(rootContext);
                            currentBatteryRow.setOrientation(LinearLayout.HORIZONTAL);

                            batteriesRoot.addView(currentBatteryRow);
                        }

                        BatteryInfoView view = BatteryInfoView_.build(rootContext, battery);

                        // Width 0 with weight 1 splits each row evenly among its tiles, e.g. three
                        // tiles in a row each get a third of its width.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                        view.setLayoutParams(layoutParams);

                        currentBatteryRow.addView(view);
                    }
                } else {
                    // A null or empty battery list shows a centred no-batteries message instead of
                    // tiles.
                    TextView errorMessage = new TextView(rootContext);
                    errorMessage.setText(R.string.NoBatteries);
                    errorMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    batteriesRoot.addView(errorMessage);
                }
            }
        }catch (Exception e){
            logger.e("System Overview Fragment: " + e.getMessage(), e);
        }
    }

    /**
     * Resets every widget to a not-connected state. Each view is null-checked because the fields
     * may have been cleared by onDestroyView before this runs.
     */
    void clearDashboard() {
        if (imageTransponder != null) {
            imageTransponder.setImageResource(R.drawable.not_connected);
        }

        if (transponderTitle != null) {
            transponderTitle.setText(R.string.CurrentlyNotConnected);
        }

        {
            if (outputCurrent != null) {
                outputCurrent.setText(R.string.NotApplicable);
            }

            if (outputVoltage != null) {
                outputVoltage.setText(R.string.NotApplicable);
            }
        }

        {
            if (txPower != null) {
                txPower.setText(R.string.NotApplicable);
            }

            if (rxPower != null) {
                rxPower.setText(R.string.NotApplicable);
            }

            if (snrValue != null) {
                snrValue.setText(R.string.NotApplicable);
            }
        }

        {
            if (listAlarms != null) {
                // Removing the adapter empties the list, and the visibility swap at the end shows
                // the no-alarms text instead.
                listAlarms.setAdapter(null);
            }
        }

        {
            if (batteriesRoot != null) {
                batteriesRoot.removeAllViews();
            }

            if (imageTransponder != null) {
                imageTransponder.refreshDrawableState();
            }

            TextView errorMessage = new TextView(rootContext);
            errorMessage.setText(R.string.NoBatteries);
            errorMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            if (batteriesRoot != null) { batteriesRoot.addView(errorMessage); }
        }

        if (noAlarms  != null) {
            noAlarms.setVisibility(View.VISIBLE);
        }

        if (listAlarms  != null) {
            listAlarms.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEndAutoDetect(ConnectionStatus status) {
        updateDashboard(status);
    }

    @Override
    public void onBeginAutoDetect() {

    }

    @Override
    public void onDetected(TransponderInfo<?> transponderInfo) {

    }
}
