/*
 * Shows one list row per report section, keeping SectionListItemView rows in sectionListItemViews,
 * which an ArrayAdapter serves directly as row views. setReport rebuilds rows from the report
 * model, replaces a row whose ID already exists, and for the generator section of a report without
 * a generator drops a row and removes the self-test page from the first row's section. Selection
 * lives in the ListView's checked item, and mCurCheckPosition is applied after each setReport.
 * Rows own broadcast receivers, so a row is unregistered when it is replaced or removed, and all
 * remaining rows are unregistered in onDestroy.
 */
package alpha.xtractorxm360.android.android.fragments;

import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Page;
import alpha.xtractorxm360.android.android.report.Section;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.SectionListItemView;
import alpha.xtractorxm360.android.android.views.SectionListItemView_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SectionListFragment extends Fragment {

    /**
     * Bound by SectionListFragment_ once the view exists and cleared on onDestroyView, so
     * setReport and the selection methods need a live view.
     */
    transient ListView listSections;

    SectionListItemView advancedSection;

    SectionListItemView dischargeSection;

    ReportViewModel reportViewModel;
    /**
     * Checked row applied at the end of setReport; SectionListFragment_ saves and restores it
     * across recreation.
     */
    int mCurCheckPosition = 0;
    ArrayAdapter<SectionListItemView> adapter;
    /**
     * Rows in display order; the adapter is backed by this same list, so removals show after
     * notifyDataSetChanged.
     */
    ArrayList<SectionListItemView> sectionListItemViews = new ArrayList<>();

    transient AlphaLogger logger;

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.isEmpty()) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    void onAfterInject() {
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.ADVANCED_DETECTED));
    }

    @Override
    public void onDestroy() {
        // Unregistering needs the activity, so it is skipped when the fragment is no longer
        // attached.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
        // Each row registers its own receivers, which must be released here along with the
        // fragment's.
        for (SectionListItemView sectionListItemView : sectionListItemViews)
            sectionListItemView.unregisterReceivers();
        super.onDestroy();
    }

    /**
     * Sets the report and builds a list item view for each of its sections,
     * replacing views whose ID is already in the list.
     *
     * @param reportViewModel the report to show
     */
    public void setReport(final ReportViewModel reportViewModel) {
        this.reportViewModel = reportViewModel;

        // With no model or no sections, only reportViewModel is stored and the existing rows and
        // adapter stay as they were.
        if (reportViewModel != null && reportViewModel.getModel() != null && reportViewModel.getModel().getSections() != null) {
            for (Section section : reportViewModel.getModel().getSections()) {
                try {
                    SectionListItemView sectionListItem = SectionListItemView_.build(getActivity(), section, reportViewModel);
                    boolean found = false;
                    // IDs match case-insensitively; for example, calling setReport again with the
                    // same three section IDs replaces the rows in place, keeping three rows in the
                    // same order, and unregisters each old one.
                    for (ListIterator<SectionListItemView> iterator = sectionListItemViews.listIterator(); iterator.hasNext();) {
                        SectionListItemView existingView = iterator.next();
                        if (existingView.getID().equalsIgnoreCase(sectionListItem.getID())) {
                            existingView.unregisterReceivers();
                            iterator.set(sectionListItem);
                            found = true;
                            break;
                        }
                    }

                    if (!found) sectionListItemViews.add(sectionListItem);
                    // Completion is computed for the new row, whether it replaced an existing row
                    // or was appended.
                    sectionListItem.calculateCompletion();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // When the report has no generator, the last row in the list is removed and
                // unregistered, which is the generator row only when its ID was new and it was
                // just appended.
                if(section.getSectionId().equalsIgnoreCase("section_generator") && !reportViewModel.getHasGenerator()) {
                    sectionListItemViews.remove(sectionListItemViews.size()-1).unregisterReceivers();
                    // The pages are pruned from the section of the first row, not from the removed
                    // row, deleting each page whose first question group is the generator
                    // self-test group through the iterator so the loop stays valid.
                    SectionListItemView generatorSectionView = sectionListItemViews.get(0);
                    if (generatorSectionView != null) {
                        Section generatorSection = generatorSectionView.getSection();
                        if (generatorSection != null) {
                            Collection<Page> pages = generatorSection.getPages();
                            for (Iterator<Page> pageIterator = pages.iterator(); pageIterator.hasNext();) {
                                Page page = pageIterator.next();
                                if (page.getQuestionGroup().get(0).getGroupId().equalsIgnoreCase("grp_bat_generator_selftest")) {
                                    pageIterator.remove();
                                }
                            }
                        }
                    }
                }
            }

            // getView ignores convertView and returns the stored row view itself, so the layout
            // and text id given here are not used to draw rows.
            adapter = new ArrayAdapter<SectionListItemView>(getActivity(), android.R.layout.simple_list_item_activated_1, android.R.id.text1, sectionListItemViews) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    return sectionListItemViews.get(position);
                }
            };
            listSections.setAdapter(adapter);
            // Re-checks the saved position, which is 0 unless restored from saved state.
            listSections.setItemChecked(mCurCheckPosition, true);
        }
    }

    public boolean isReportViewModelNull() {
        return reportViewModel == null;
    }

    //***************************************
    // Public methods
    //***************************************

    public List<SectionListItemView> getSectionViews() {
        return sectionListItemViews;
    }

    public void setSectionSelected(Section section) {
        for (int i = 0; i < sectionListItemViews.size(); i++) {
            // Section IDs here must match exactly, unlike the case-insensitive match in setReport;
            // with no match the selection is left unchanged.
            if (sectionListItemViews.get(i).getSection().getSectionId().equals(section.getSectionId())) {
                listSections.setItemChecked(i, true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void setSectionIndexSelected(int i) {
        listSections.setItemChecked(i, true);
    }

    public Section getSelectedSection() {
        ListView listView = this.listSections;
        if (listView != null) {
            // With nothing checked the position is -1, for which getItemAtPosition returns null,
            // so this method then returns null.
            SectionListItemView selectedSectionView = (SectionListItemView)listView.getItemAtPosition(listView.getCheckedItemPosition());
            if (selectedSectionView != null) {
                return selectedSectionView.getSection();
            }
        }
        return null;
    }

    public Section getSection(int position) {
        // There is no null or range check, so position must refer to an existing row.
        SectionListItemView selectedSectionView = (SectionListItemView)listSections.getItemAtPosition(position);
        return selectedSectionView.getSection();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered for ADVANCED_DETECTED; nothing is handled here.
        }
    };

    void removeGeneratorSection(SectionListItemView generatorSectionView) {
        // A null row is ignored; otherwise the row is removed by equality, its receivers released,
        // and the adapter refreshed.
        if (generatorSectionView == null) {
            return;
        }

        sectionListItemViews.remove(generatorSectionView);
        generatorSectionView.unregisterReceivers();
        adapter.notifyDataSetChanged();
    }
}
