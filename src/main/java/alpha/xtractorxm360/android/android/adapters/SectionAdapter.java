/*
 * Every position-based method walks the sections in the map's iteration order and, for each,
 * checks position 0 as the header, then positions below the section's size (its row count plus
 * one) as rows, otherwise subtracting that size and moving on. All of them must agree on that
 * order, so the map has to iterate the same way between calls. Row views come from the section
 * adapters, and header views are inflated here.
 */
package alpha.xtractorxm360.android.android.adapters;

import alpha.xtractorxm360.android.android.services.SiteAssignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

/**
 * One list made of sections: for each key of the map, in the map's order, a header row showing
 * the key, then the rows of that key's adapter. Headers can't be clicked; getItem returns the key
 * for a header and the SiteAssignment for a row.
 */
public class SectionAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final Map<String, ArrayAdapter<SiteAssignment>> sections;
    /**
     * Layout of a header row; its root is a TextView.
     */
    private final int headerLayout;

    public SectionAdapter(Context context, Map<String, ArrayAdapter<SiteAssignment>> sections, int headerLayout) {
        this.context = context;
        this.sections = sections;
        this.headerLayout = headerLayout;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ArrayAdapter<SiteAssignment> adapter : sections.values()) {
            // The + 1 is the header. For sections A with 2 rows and B with 1 row, the count is 3 +
            // 2 = 5.
            count += adapter.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Tracing position 3 with A (2 rows) and B (1 row): A's size is 3, 3 is not below 3, so
        // position becomes 0 and B's key is returned. Position 4 gives B's row 0.
        for (Map.Entry<String, ArrayAdapter<SiteAssignment>> section : sections.entrySet()) {
            if (position == 0) return section.getKey();
            int size = section.getValue().getCount() + 1;
            if (position < size) return section.getValue().getItem(position - 1);
            position -= size;
        }
        // A position at or past getCount() falls through every section and gives null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView hands a recycled view only to a position of the same view type, so a header
        // position never receives a row's view as convertView.
        return isEnabled(position) ? TYPE_ITEM : TYPE_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only header rows are disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        for (ArrayAdapter<SiteAssignment> adapter : sections.values()) {
            if (position == 0) return false;
            int size = adapter.getCount() + 1;
            if (position < size) return true;
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Map.Entry<String, ArrayAdapter<SiteAssignment>> section : sections.entrySet()) {
            if (position == 0) {
                // This cast relies on getItemViewType: convertView here can only be a recycled
                // header.
                TextView header = (TextView) convertView;
                if (header == null) {
                    header = (TextView) LayoutInflater.from(context).inflate(headerLayout, parent, false);
                }
                header.setText(section.getKey());
                return header;
            }
            int size = section.getValue().getCount() + 1;
            // The section adapter gets its own local index (position - 1, skipping the header) and
            // may reuse convertView as one of its row views.
            if (position < size) return section.getValue().getView(position - 1, convertView, parent);
            position -= size;
        }
        return null;
    }
}
