/*
 * Shows a list of strings as checkable rows where one row at a time is meant to stay checked. A
 * row click flips the clicked row and the row remembered in lastVw, then stores the clicked text's
 * first index in selectedPosition. It also forwards the click to the enclosing ListView so that
 * list's item-click listener sees the choice.
 */
package alpha.xtractorxm360.android.android.adapters;

import alpha.xtractorxm360.android.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class CustomListAdapter extends ArrayAdapter<String> {

    /**
     * The list this adapter reads in getView.
     */
    private ArrayList<String> items;
    private Context context;


    // We track the last selected checked text view and the position
    // of the last selected checked text view in the list
    public CheckedTextView lastVw;
    /**
     * Stays -1 until the first click, and while it is -1 lastVw has not been set yet.
     */
    public int selectedPosition = -1;

    public CustomListAdapter(Context context, ArrayList<String> objects) {
        super(context, R.layout.custom_list_view_row_item, objects);
        items = objects;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.custom_list_view_row_item, parent, false);

        final String item = items.get(position);

        final CheckedTextView tvSite = (CheckedTextView) customView.findViewById(R.id.text_view_site);
        tvSite.setText(item);

        tvSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String selectedItem = (String) ((TextView) view).getText();
                // The casts assume the CheckedTextView sits directly in the row root and the row
                // root directly in the ListView; any other nesting throws ClassCastException.
                final ListView lv = (ListView) view.getParent().getParent();
                if (selectedPosition > -1) {
                    // Uncheck previously selected item
                    lastVw.setChecked(!lastVw.isChecked());
                }
                // Checked currently selected item
                tvSite.setChecked(!tvSite.isChecked());

                selectedPosition = findPositionInItems(selectedItem);

                lv.performItemClick(view, selectedPosition, 2131296726L);

                // Hold onto the recently checked text view
                lastVw = tvSite;
            }
        });
        return customView;
    }


    /**
     * Returns the first index whose text equals the argument, or -1; with items A, B, A a click on
     * the third row yields 0.
     */
    private int findPositionInItems(String selectedItem) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selectedItem)) {
                return i;
            }
        }
        return -1;
    }
}
