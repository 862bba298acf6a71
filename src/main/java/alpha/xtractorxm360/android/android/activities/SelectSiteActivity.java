/*
 * Shows the current profile's site assignments in a sectioned list and opens the dashboard for
 * whichever site the user picks. Users can also type a site id. Assignments are grouped under
 * relative-day headings such as yesterday or tomorrow, and the headings are ordered by their day
 * offset. A typed id that matches no site opens a searchable picker, which can offer an "Unknown
 * Site" entry that asks for a description. A background refresh reloads the profile and rebuilds
 * the list, and the progress panel is shown and hidden on the UI thread. Choosing a site in either
 * place records it on the ProfileManager before the dashboard starts.
 */
package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.adapters.CustomListAdapter;
import alpha.xtractorxm360.android.android.adapters.SectionAdapter;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.configuration.Site;
import alpha.xtractorxm360.android.android.services.SiteAssignment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.DateTime;
import org.joda.time.Days;

@EActivity(R.layout.activity_select_site)
@OptionsMenu(R.menu.menu_select_site)
public class SelectSiteActivity extends XTBaseFragmentActivity {

    /**
     * Output of SiteFilter.performFiltering: the site ids that match the typed text, sorted,
     * possibly with "Unknown Site" at index 0. It is read straight after the filter call.
     */
    private ArrayList<String> mFilteredItems;
    protected ListAdapter mListAdapter;
    /**
     * Id picked in the manual-entry picker dialog. It is reset to "" each time the picker opens,
     * and the OK handler treats "" as no pick.
     */
    protected String mSiteIdClicked;
    /**
     * Site ids offered by the picker. It is rebuilt on each manual-entry click, and the picker's
     * rows and its click positions both index this list.
     */
    protected ArrayList<String> mSites;

    protected Button cancelButton;
    /**
     * Positive button of the unknown-site description dialog, held so the text watcher can enable
     * or disable it as the description length changes.
     */
    protected Button okButton;

    private AlertDialog alert = null;

    @ViewById
    ListView listSiteAssignments;
    /**
     * Section adapter built by loadSites; the list's click listener resolves positions through it.
     */
    private SectionAdapter adapter;

    @ViewById
    EditText editManualSiteId;

    @OptionsMenuItem
    MenuItem miRefresh;

    @ViewById
    LinearLayout progressLayout;
    @ViewById
    TextView progressTitle;
    @ViewById
    TextView progressMessage;

    @Bean
    ProfileManager profileManager;

    @OptionsItem
    void miRefresh() {
        refreshProfile();
    }

    @Override
    public void onBackPressed() {
        // Cancels, with interruption, any background task tagged "task_loaddetails" before the
        // activity finishes.
        BackgroundExecutor.cancelAll("task_loaddetails", true);
        this.finish();
        return;
    }

    /**
     * Runs off the UI thread; show, hide and loadSites post themselves to the UI thread, so
     * calling them from here is allowed.
     */
    @Background
    void refreshProfile()
    {
        try {
            show();

            profileManager.load();
            // The list is rebuilt only after a successful load; on an IOException the current list
            // stays as it was.
            loadSites();

        } catch (IOException e) {
            logger.e("Failed to updating profile from select site:" + e.getMessage(), e);
        } finally {
            // In finally, so the progress panel is hidden even when the load fails.
            hide();
        }
    }

    @UiThread
    protected void show() {
        progressLayout.setVisibility(View.VISIBLE);
        progressMessage.setText(getString(R.string.DownloadingUpdate));
    }

    @UiThread
    protected void hide() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Reverses getDateString: turns a section heading back into a day offset so the section map
     * can order its headings. Returns null for an empty heading or one it does not recognise.
     */
    protected Integer extractTotalDays(String title) {

        String daysAgo = getString(R.string.DaysAgo);

        if (title == null || title.isEmpty()) {
            return null;
        }

        // This check runs first because the "N days ago" heading embeds a number and so can't be
        // matched by equality. For example, "3 " plus the DaysAgo text keeps only the digits "3"
        // and yields -3.
        if (title.contains(daysAgo)) {
            return Integer.parseInt(title.replaceAll("[^0-9]", "")) * -1;
        } else if (title.equalsIgnoreCase(getString(R.string.Yesterday))) {
            return -1;
        } else if (title.equalsIgnoreCase(getString(R.string.Today))) {
            return 0;
        } else if (title.equalsIgnoreCase(getString(R.string.Tomorrow))) {
            return 1;
        } else if (title.equalsIgnoreCase(getString(R.string.NoDateAssigned))) {
            // The no-date heading maps to 2, one past tomorrow, so unscheduled assignments sort
            // into the last section.
            return 2;
        }

        return null;
    }

    @AfterViews
    @Override
    protected void onAfterViews() {

        loadSites();
    }

    /**
     * Maps a visit date to its section heading by counting whole calendar days from now to the
     * visit, with both sides cut to midnight. A visit on the same day gives 0 and a visit two days
     * back gives -2. Returns null for visits more than one day ahead, and loadSites drops those
     * assignments.
     */
    String getDateString(Date scheduledVisitDate, DateTime now) {

        if (scheduledVisitDate == null) {
            return getString(R.string.NoDateAssigned);
        }

        DateTime visitDate = new DateTime(scheduledVisitDate).withTimeAtStartOfDay();
        int days = Days.daysBetween(now.withTimeAtStartOfDay(), visitDate).getDays();

        // Tested before the general negative case so that a one-day-past visit is labelled
        // yesterday and not "1 days ago".
        if (days == -1) {
            return getString(R.string.Yesterday);
        }

        // For example, days = -4 gives "4 " followed by the DaysAgo text, which extractTotalDays
        // later parses back to -4.
        if (days < 0) {
            return Math.abs(days) + " " + getString(R.string.DaysAgo);
        }

        if (days == 0) {
            return getString(R.string.Today);
        }

        if (days == 1) {
            return getString(R.string.Tomorrow);
        }

        return null;
    }

    @UiThread
    void loadSites() {
        // The title joins the SelectYourSite text with the current profile's project id, in the
        // form "text (id)".
        setTitle(String.format("%s (%s)", getString(R.string.SelectYourSite), profileManager.getCurrentProfile().getProjectId()));

        // With no assignment container, no list, or an empty list, the method returns without
        // replacing the adapter.
        if (profileManager.getCurrentProfile().siteAssignments == null
                || profileManager.getCurrentProfile().siteAssignments.getSiteAssignments() == null
                || profileManager.getCurrentProfile().siteAssignments.getSiteAssignments().size() <= 0) {

            return;
        }

        // Headings are keyed by their day offset and not alphabetically, giving the order N days
        // ago, yesterday, today, tomorrow, then no date. Two headings that parse to the same
        // offset would fall into one key.
        Map<String, ArrayAdapter<SiteAssignment>> data = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {

                int num1 = extractTotalDays(o1);
                int num2 = extractTotalDays(o2);

                if (num1 < num2) return -1;
                if (num1 == num2) return 0;

                return 1;
            }
        });

        DateTime now = DateTime.now().withTimeAtStartOfDay();
        Map<String, SiteAssignment> sites = new HashMap<String, SiteAssignment>();

        // Each assignment is labelled relative to the same start-of-today, so every item in a pass
        // is compared against one reference day.
        for (SiteAssignment sa : profileManager.getCurrentProfile().siteAssignments.getSiteAssignments()) {
            String title = getDateString(sa.scheduledVisitDate, now);
            if (title == null || title.isEmpty()) {
                continue;
            }

            // Site details are attached before the assignment goes into its row adapter, so rows
            // can show the site's information.
            sa.setSiteInfo(profileManager.getSite(sa.siteID));
            sites.put(sa.siteID, sa);

            // Assignments that share a heading go into one ArrayAdapter, which becomes that
            // heading's section.
            ArrayAdapter<SiteAssignment> siteAdapter = data.get(title);
            if (siteAdapter == null) {
                List<SiteAssignment> titleAssignments = new ArrayList<>();
                titleAssignments.add(sa);

                siteAdapter = new ArrayAdapter<>(this, R.layout.row_select_site, titleAssignments);
            } else {
                siteAdapter.add(sa);
            }

            // Needed for a new heading; for an existing heading it stores the same adapter again.
            data.put(title, siteAdapter);
        }

        // Sections are taken from the TreeMap's iteration order, so the list shows headings in
        // day-offset order.
        adapter = new SectionAdapter(this, data, R.layout.header_select_site);
        listSiteAssignments.setAdapter(adapter);
        listSiteAssignments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listSiteAssignments.setSelector(android.R.color.holo_blue_dark);
                SiteAssignment sa = (SiteAssignment) adapter.getItem(position);
                profileManager.setSelectedSite(sa.siteID, true);
                // Setting empty text fires onManualSiteIdChanged, but its non-empty check skips
                // clearSelected, so the site chosen here is kept.
                editManualSiteId.setText(null);
                startActivity(DashboardActivity_.intent(getApplicationContext()).get());
            }
        });
    }

    /**
     * Selects a typed site id directly, clearing any list selection first so the list and the
     * manual entry don't both look selected.
     */
    void setManualSiteIdAndContinue(String siteId, boolean fileCreated) {

        listSiteAssignments.setSelection(ListView.INVALID_POSITION);

        profileManager.setSelectedSite(siteId, fileCreated);

        startActivity(DashboardActivity_.intent(getApplicationContext()).get());
    }

    /**
     * Undoes a list pick: clears the profile's selected site and makes the list selector
     * transparent, so no row appears highlighted.
     */
    void clearSelected() {
        int position = listSiteAssignments.getSelectedItemPosition();

        profileManager.setSelectedSite(null);
        listSiteAssignments.setSelector(android.R.color.transparent);
        listSiteAssignments.setSelection(ListView.INVALID_POSITION);

        position = listSiteAssignments.getSelectedItemPosition();
    }

    @TextChange
    void onManualSiteIdChanged(CharSequence text)
    {
        // Typing any text means the user is entering an id by hand, so a previous list selection
        // is dropped.
        if (text !=null && !text.toString().isEmpty()) {
            clearSelected();
        }
    }

    @Click
    void btnManuallyEnteredClicked() {

        try {

            // Trimmed so stray spaces don't stop an exact id match.
            final String manuallyEnteredSiteId = editManualSiteId.getText().toString().trim();

            Site enteredSite = null;
            // A fresh list on each click, so ids from an earlier profile state don't carry over.
            mSites = new ArrayList<>();//clear

            if (profileManager.getCurrentProfile().sites != null) {
                // An exact key match in the profile's sites map skips the picker and opens the
                // dashboard directly.
                enteredSite = profileManager.getCurrentProfile().sites.get(manuallyEnteredSiteId);
            }

            if (enteredSite == null) {
                if (profileManager.getCurrentProfile().sites != null)
                for (Site site : profileManager.getCurrentProfile().sites.values()) {
                    if (site.siteId != null) {
                        mSites.add(site.siteId);
                    }
                }

                // With no sites loaded, or none with an id, there is nothing to pick, so the
                // no-sites alert is shown instead of an empty picker.
                if (mSites.size() == 0) {
                    showAlert();
                    return;
                }
                (new SiteFilter()).performFiltering(manuallyEnteredSiteId);

                // An empty result (no match and no "Unknown Site" entry) keeps the full id list,
                // so the picker still offers every site. For example, with ids A12 and B34 and the
                // text "a1", the picker lists "Unknown Site" and A12 when undefined sites are
                // allowed.
                if (mFilteredItems.size() > 0) {
                    mSites = mFilteredItems;
                }

                // Cleared so that pressing OK without touching a row selects nothing.
                mSiteIdClicked = "";

                String[] stringArray = mSites.toArray(new String[mSites.size()]);
                mListAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,stringArray);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Site");

                LayoutInflater inflater = getLayoutInflater();
                View customView = inflater.inflate(R.layout.custom_list_view,null);


                // Rows come from mSites, the same list the click handler indexes.
                CustomListAdapter customAdapter = new CustomListAdapter(this,mSites);
                ListView customSiteList = (ListView) customView.findViewById(R.id.CustomSitesList);
                customSiteList.setAdapter(customAdapter);

                customSiteList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                customSiteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // position indexes mSites, the same list given to CustomListAdapter, so the
                        // rows and the ids line up.
                        mSiteIdClicked = mSites.get(position);
                    }
                });


                builder.setView(customView);

                // Selects the picked id, then either asks for an unknown-site description or goes
                // straight to the dashboard.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        // A pick is required; with "" nothing is selected and the dashboard isn't
                        // opened.
                        if(mSiteIdClicked != "") {
                            dialogInterface.dismiss();
                            profileManager.setSelectedSite(mSiteIdClicked, true);

                            // The "Unknown Site" entry is selected like any other id, but a
                            // description is also collected before the dashboard opens.
                            if(mSiteIdClicked == "Unknown Site"){
                                LayoutInflater inflater = getLayoutInflater();
                                View customView = inflater.inflate(R.layout.custom_site_description_view, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(SelectSiteActivity.this);
                                builder.setView(customView);

                                final EditText userInput = (EditText) customView.findViewById(R.id.editSiteDescriptionInput);

                                // Rejects any inserted chunk that contains a character other than
                                // a letter, a digit, '_' or '-'. Returning "" drops the whole
                                // insertion and returning null accepts it unchanged.
                                InputFilter enterFilter = new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence src, int itemStart, int itemEnd, Spanned dest, int destStart, int destEnd) {
                                        for (int i = itemStart; i < itemEnd; i++) {
                                            if (!Character.isLetterOrDigit(src.charAt(i))) {
                                                String allowedSymbols = "_-";
                                                String tmp = Character.toString(src.charAt(i));
                                                if(!allowedSymbols.contains(tmp)) {
                                                    return "";
                                                }
                                            }
                                        }
                                        return null;
                                    }
                                };
                                // Filters run in order: at most 50 characters, then upper-casing,
                                // then the character check.
                                userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50), new InputFilter.AllCaps(),enterFilter });

                                userInput.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        String siteDescription = userInput.getText().toString();
                                        // OK is allowed only for descriptions of 4 to 50
                                        // characters; for example, "AB1" keeps it disabled and
                                        // "AB12" enables it.
                                        if(siteDescription.length() > 3 && siteDescription.length() < 51){
                                            okButton.setEnabled(true);
                                        }else{
                                            okButton.setEnabled(false);
                                        }
                                    }
                                });



                                builder.setCancelable(true)
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The description is stored on the profile only when
                                                // OK is pressed; cancelling stores nothing and the
                                                // dashboard isn't opened.
                                                String siteDescription = userInput.getText().toString();
                                                profileManager.setUnknownSiteDescription(siteDescription);
                                                startActivity(DashboardActivity_.intent(getApplicationContext()).get());
                                            }
                                        });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                                // The button is fetched after show(), because the dialog's buttons
                                // exist only once it is shown. It starts disabled because the
                                // field is empty.
                                okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                okButton.setEnabled(false);

                            }else {
                                startActivity(DashboardActivity_.intent(getApplicationContext()).get());
                            }
                        }
                    }
                })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // Uses the stored site's own id rather than the typed text.
                profileManager.setSelectedSite(enteredSite.siteId, true);
                startActivity(DashboardActivity_.intent(getApplicationContext()).get());
            }
        }
        catch (Exception e) {
            // Any failure in the manual flow is only logged; no dialog is shown and no site is
            // selected.
            logger.e("btnManuallyEnteredClicked:", e);
        }
    }

    /**
     * show an alert that no sites are available
     */
    private void showAlert() {

        if (isFinishing()) {
            return; // don't show the alert in a 'finishing' activity
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sites_unavailable_title);
        builder.setMessage(R.string.sites_unavailable_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                d.dismiss();
            }
        });
        Dialog mNoConnectionDialog = builder.create();
        mNoConnectionDialog.show();


    }

    /**
     * On stop, dismiss the alert, if open
     */
    @Override protected void onStop() {
        super.onStop();
        if (alert != null)
            alert.dismiss();
    }

    /**
     * Matches site ids against the typed text. Callers call performFiltering directly and read
     * mFilteredItems at once, instead of going through filter()'s asynchronous publishing.
     */
    private class SiteFilter extends Filter{

        @Override
        protected FilterResults performFiltering(final CharSequence charSequence) {
            // Both the text and each id are lower-cased, so "a1" matches "A12".
            String filterString = charSequence.toString().toLowerCase();

            // create a new FilterResults object
            FilterResults filterResults = new FilterResults();

            // get the Site items
            final List<String> list = mSites;
            // Reads mSites, so the manual-entry handler must fill it before this runs.
            final int count = list.size();

            // create a new ArrayList for sorting the filtered data
            final ArrayList<String> nlist = new ArrayList<>(count);
            {
                String filterableString;

                // for all elements from the Site items list
                for (int i = 0; i < count; i++) {
                    // set the filterable item to the current element of the list
                    filterableString = list.get(i);

                    // if the filterable item matches the filter constraint
                    if (filterableString.toLowerCase().contains(filterString)) {
                        // add the corresponding item to the new ArrayList
                        nlist.add(filterableString);
                    }
                }
            }
            // sort the results alphabetically
            Collections.sort(nlist, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            // When the profile allows undefined sites, "Unknown Site" goes first, after the sort,
            // so it stays on top whatever the matches are.
            if(!profileManager.getCurrentProfile().getDisallowUndefinedSites()){
                nlist.add(0, "Unknown Site");
            }

            // set the new ArrayList to the FilterResults' object values
            filterResults.values = nlist;
            // set the size of the ArrayList to the FilterResults' object count
            filterResults.count = nlist.size();

            // return the FilterResults object
            mFilteredItems = (ArrayList<String>) filterResults.values;
            // mFilteredItems has already been set at this point, so the direct caller doesn't
            // depend on publishResults.
            return filterResults;
        }



        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Reached only through Filter.filter(); the direct call in the click handler doesn't
            // use it.
            mFilteredItems = (ArrayList<String>) filterResults.values;


        }
    }
}
