package alpha.xtractorxm360.android.android.fragments;

import alpha.xtractorxm360.android.android.adapters.ReportAdapter;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.views.DataGridColumnView;
import alpha.xtractorxm360.android.android.views.DataGridColumnView_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * A dashboard page listing reports (pending or archived, by the adapter it is given) as a grid: a
 * header row of the columns, then one adapter row per report. The list is reloaded each time the
 * page resumes and whenever a report is saved or deleted or an upload starts or ends.
 */
public class DashboardReportFragment extends Fragment {

    ArrayList<DataGridColumn> headers;

    TableLayout reportTable;

    /**
     * Null when the fragment was restored by the system rather than built by the pager adapter;
     * the grid then shows only its headers.
     */
    ReportAdapter adapter;

    private final BroadcastReceiver reportsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * Called before the fragment is attached, so it only keeps the adapter.
     */
    public void setAdapter(ReportAdapter adapter) {
        this.adapter = adapter;
    }

    public ReportAdapter getAdapter() {
        return adapter;
    }

    /**
     * Builds the header row, which stays the table's first child.
     */
    void onAfterViews() {
        TableRow headerRow = new TableRow(getActivity());
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < headers.size(); i++) {
            DataGridColumn column = headers.get(i);
            DataGridColumnView columnView = DataGridColumnView_.build(getActivity(), column);
            columnView.setIsHeader(true);
            if (column.width > 0) {
                columnView.setMinimumWidth((int) (column.width * density));
            }
            reportTable.setColumnStretchable(i, !column.fixed && column.width == 0);
            headerRow.addView(columnView);
        }
        reportTable.addView(headerRow);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(XTractorBroadcastManager.REPORT_UPDATED);
        filter.addAction(XTractorBroadcastManager.REPORTS_UPLOADING);
        filter.addAction(XTractorBroadcastManager.REPORTS_UPLOADED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reportsReceiver, filter);
        refresh();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reportsReceiver);
        super.onPause();
    }

    /**
     * Reloads the adapter and rebuilds every row below the header. Each row is built fresh
     * (no convertView), because ReportAdapter does not rebind a reused row.
     */
    void refresh() {
        if (adapter == null)
            return;
        adapter.refreshData();
        reportTable.removeViews(1, reportTable.getChildCount() - 1);
        for (int i = 0; i < adapter.getCount(); i++) {
            reportTable.addView(adapter.getView(i, null, reportTable));
        }
    }
}
