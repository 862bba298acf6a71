/*
 * Base adapter for the dashboard report lists: refreshData replaces the contents with whatever
 * getData returns, and getView renders each view model as a data-grid row.
 */
package alpha.xtractorxm360.android.android.adapters;

import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.DataGridDashboardRowView_;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends ArrayAdapter<ReportViewModel> {

    ReportAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Subclasses override this; the base version yields an empty list, so refreshData on a plain
     * ReportAdapter just empties it.
     */
    public List<ReportViewModel> getData() {
        return new ArrayList<>();
    }

    public void refreshData() {
        clear();
        addAll(getData());
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is used only if it already shows this position's report.
        if(rowView == null || rowView.getTag() != getItem(position)) {
            // Build view and set view model
            rowView = DataGridDashboardRowView_.build(parent.getContext(), getItem(position));
            rowView.setTag(getItem(position));
        }
        return rowView;
    }


}
