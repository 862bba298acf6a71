/*
 * Shows one battery string as a table row: its name, battery count, ids, fused flag and two load
 * totals. The row hands the string back to the data table as its record. onAfterViews subscribes
 * to the string, so each change redraws the row through refreshSummary.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.android.report.BatteryString;
import alpha.xtractorxm360.android.android.views.DataTableView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class BatteryStringSummaryView extends TableRow implements DataTableView.IDataTableRowView {
    TextView textString;
    TextView textNumBatt;
    TextView textIds;
    TextView textFused;
    TextView textNoLoad;
    TextView textUnderLoad;
    BatteryString batteryString;

    /**
     * The AttributeSet constructor below leaves batteryString null, so a row built that way never
     * subscribes or draws.
     */
    public BatteryStringSummaryView(Context context, BatteryString childStringReport) {
        super(context);

        this.batteryString = childStringReport;
    }

    public BatteryStringSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The text views must be bound before this runs; with no string, nothing is observed or drawn.
     */
    void onAfterViews() {
        if (batteryString != null) {
            batteryString.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    refreshSummary();
                }
            });

            // Draws once now, because the observer only fires on later changes.
            refreshSummary();
        }
    }

    void refreshSummary() {
        textString.setText(batteryString.getStringName());

        // The count and ids views are null-checked, so layouts without them still work; a null
        // battery list shows 0.
        if (textNumBatt != null) {
            Integer numBatts = 0;

            if (batteryString.getBatteries() != null) {
                numBatts = batteryString.getBatteries().size();
            }

            textNumBatt.setText(numBatts.toString());
        }

        if (textIds != null) {
            String ids = "";

            if (batteryString.getBatteryIds() != null) {
                ids = batteryString.getBatteryIds();
            }

            textIds.setText(ids);
        }

        // A null fused flag leaves whatever text the view already had.
        if (batteryString.isStringFused() != null)
        {
            textFused.setText(String.valueOf(batteryString.isStringFused()));
        }

        // Totals use two decimals in the default locale, e.g. 12.345 is shown as 12.35.
        textNoLoad.setText(String.format("%.2f", batteryString.getNoLoadTotal()));
        textUnderLoad.setText(String.format("%.2f", batteryString.getUnderLoadTotal()));
    }

    @Override
    public Object getRecord() {
        return batteryString;
    }

    @Override
    public boolean canDelete() {
        // Delegates to the string, so the row needs a non-null batteryString here.
        return batteryString.isDeletable();
    }
}
