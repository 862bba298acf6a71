/*
 * Feeds a three-page dashboard pager: page 0 is a system overview, page 1 the reports pending
 * upload and page 2 the archived reports. The two report pages are built once as
 * DashboardReportFragment instances, each with its own column headers and ReportAdapter. They are
 * cached in fields so later getItem calls return the same fragment and the getters can hand out
 * the adapters for refreshing. instantiateItem fills the adapter fields again when the pager
 * restores a fragment without calling getItem, and every returned fragment is marked to retain its
 * instance.
 */
package alpha.xtractorxm360.android.android.adapters;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.fragments.DashboardReportFragment;
import alpha.xtractorxm360.android.android.fragments.DashboardReportFragment_;
import alpha.xtractorxm360.android.android.fragments.DataGridColumn;
import alpha.xtractorxm360.android.android.fragments.SystemOverviewFragment_;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class DashboardPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Used for the column header strings and as the context of both report adapters.
     */
    Context _context;
    /**
     * Cached per page: set on the first getItem for that page and reused afterwards.
     */
    DashboardReportFragment pendingFragment;
    DashboardReportFragment archivedFragment;
    ReportAdapter pendingReportAdapter;
    ReportAdapter archivedReportAdapter;

    public DashboardPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        _context = context;
    }

    /**
     * Null until page 2 has been instantiated.
     */
    public ReportAdapter getArchiveReportAdapter() {
        return archivedReportAdapter;
    }

    /**
     * Null until page 1 has been instantiated.
     */
    public ReportAdapter getPendingReportAdapter() {
        return pendingReportAdapter;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position == 0) {
            // The overview page is not cached; each call builds a new fragment.
            fragment = SystemOverviewFragment_.builder().build();
        } else {
            // The column list is built on every call but is only used when the page fragment does
            // not exist yet.
            ArrayList<DataGridColumn> columns = new ArrayList<>();
            if (position == 1) {
                columns.add(new DataGridColumn("edit", "", true));
                columns.add(new DataGridColumn("Site ID", _context.getString(R.string.SiteID), true));
                columns.add(new DataGridColumn("Date", _context.getString(R.string.Date), true));
                columns.add(new DataGridColumn("address", _context.getString(R.string.Address)));
                columns.add(new DataGridColumn("invalidFields", _context.getString(R.string.numInvalidFields), true));
                columns.add(new DataGridColumn("perComplete", _context.getString(R.string.percentRequiredComplete), true));
                columns.add(new DataGridColumn("uploadProgress", _context.getString(R.string.UploadProgress), true));

                // The adapter is created before the fragment so the fragment receives it in
                // setAdapter; an adapter already recovered by instantiateItem is reused instead of
                // being replaced.
                if (pendingReportAdapter == null) {
                    pendingReportAdapter = new PendingReportAdapter(_context, android.R.layout.simple_expandable_list_item_1);
                }

                if (pendingFragment == null) {
                    pendingFragment = DashboardReportFragment_.builder().headers(columns).build();
                    pendingFragment.setAdapter(pendingReportAdapter);
                }
                fragment = pendingFragment;
            } else if (position == 2) {
                // Setup archived reports
                columns.add(new DataGridColumn("edit", "", true));
                columns.add(new DataGridColumn("Site ID", _context.getString(R.string.SiteID), 100));
                columns.add(new DataGridColumn("Date", _context.getString(R.string.Date), true));
                columns.add(new DataGridColumn("address", _context.getString(R.string.Address)));

                if (archivedReportAdapter == null) {
                    archivedReportAdapter = new ArchiveReportAdapter(_context, android.R.layout.simple_expandable_list_item_1);
                }

                if (archivedFragment == null) {
                    archivedFragment = DashboardReportFragment_.builder().headers(columns).build();
                    archivedFragment.setAdapter(archivedReportAdapter);
                }
                fragment = archivedFragment;
            }
        }
        // Applies to the overview fragment as well as to the two cached report fragments.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * A retained page restored with a recreated activity comes back without getItem; its
     * fragment still holds the adapter it shows, which the getters then return.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // super.instantiateItem may return a fragment the FragmentManager already holds, so the
        // adapter field is filled from that fragment only while it is still null, leaving an
        // adapter set by getItem untouched.
        if (position == 1 && pendingReportAdapter == null) {
            pendingReportAdapter = ((DashboardReportFragment) fragment).getAdapter();
        } else if (position == 2 && archivedReportAdapter == null) {
            archivedReportAdapter = ((DashboardReportFragment) fragment).getAdapter();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased with the device's default locale; positions outside 0 to 2 get no
        // title.
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return _context.getString(R.string.SystemOverview).toUpperCase(l);
            case 1:
                return _context.getString(R.string.ReportsPendingUpload).toUpperCase(l);
            case 2:
                return _context.getString(R.string.ReportArchives).toUpperCase(l);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
