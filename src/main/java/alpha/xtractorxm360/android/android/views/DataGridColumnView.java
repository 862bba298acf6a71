/*
 * Shows one grid column's label in a horizontal layout. Construction only stores the
 * DataGridColumn, while the title TextView stays null until a subclass binds it and calls
 * onAfterViews, which then copies the column's text into it. Until then setText is ignored, and a
 * null value is always ignored.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.android.fragments.DataGridColumn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DataGridColumnView extends LinearLayout {
    TextView title;

    protected DataGridColumn column;
    protected boolean isHeader = false;

    public DataGridColumnView(final Context context, final AttributeSet attrs, final DataGridColumn column) {
        super(context, attrs);

        this.column = column;
    }

	public DataGridColumnView(final Context context, final DataGridColumn column) {
		this(context, null, column);
	}
    public DataGridColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public void setText(String value) {
        if(value != null && title != null) {
            title.setText(value);
        }
    }

    /**
     * Returns early while title is unbound, and sets no text when the view was built without a
     * column, as the two-argument XML constructor does.
     */
    void onAfterViews() {
        if(title == null) {
            return;
        }
        if(column != null) {
            setText(column.getText());
        }
    }

}
