/*
 * Builds a table: a header row made from a list of labels, then one body row per Adapter item,
 * with optional edit and delete image buttons. setDataAdapter subscribes to the adapter so each
 * data change rebuilds all body rows, and setHeaders rebuilds the header. Button taps go to an
 * IDataTableViewListener with the row and its record. The header row and table layout are bound
 * from outside after inflation, and both builders return early while they are null. editable and
 * isInlineEdit are read only when building, so set them before setting headers and data.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.android.fragments.DataGridColumn;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataTableView extends FrameLayout {

    /**
     * Row views implement this to supply their own record and to decide whether they get a delete
     * button.
     */
    public interface IDataTableRowView {
        Object getRecord();
        boolean canDelete();
    }

    public interface IDataTableViewListener {
        void onClosedDialog();
        void onDeleteRow(ViewParent row, Object record);
        void onEditRow(ViewParent row, Object record);
    }

    TableRow data_table_header;

    TableLayout data_table_root;
    Adapter _adapter;
    /**
     * Kept so the header can be rebuilt; when it is set from an array it becomes a new ArrayList
     * copy.
     */
    List<String> _headers;

    public DataTableView(Context context) {
        super(context);
    }

    public DataTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Adapter getAdapter() {
        return _adapter;
    }

    private boolean editable;

    private boolean isInlineEdit;

    /**
     * Rows are built right away and again on every data-set change the adapter reports. A null
     * adapter clears the reference but leaves the existing rows in place.
     */
    public void setDataAdapter(Adapter adapter) {
        this._adapter = adapter;
        if (adapter != null) {
            _adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    initData();
                }
            });
            initData();
        }
    }

    public void setHeaders(String[] headers) {
        List<String> headerList = new ArrayList<>();
        Collections.addAll(headerList, headers);
        _headers = headerList;
        setHeaders(_headers);

    }

    public void setHeaders(List<String> headers) {
        _headers = headers;
        initHeaders();
    }

    /**
     * Column indexes count from 0, but cell ids start at "col1" because i is incremented before
     * the id is built. Example with headers A and B, editable and not inline: columns 0 and 1
     * stretch, and the edit column 2 and delete column 3 shrink. With inline edit the edit column
     * is left out, so delete becomes column 2.
     */
    private void initHeaders() {
        if (_headers == null || data_table_header == null) return;
        data_table_header.removeAllViews();
        int i = 0;
        for (String header : _headers) {
            data_table_root.setColumnStretchable(i++, true);
            DataGridColumn column = new DataGridColumn("col" + i, header);
            DataGridColumnView columnView = DataGridColumnView_.build(getContext(), column);
            columnView.setIsHeader(true);
            data_table_header.addView(columnView);
        }

        if (editable)
        {
            if (!isInlineEdit) {

                data_table_root.setColumnShrinkable(i++, true);
                DataGridColumn editColumn = new DataGridColumn("colEdit", "");
                DataGridColumnView columnView = DataGridColumnView_.build(getContext(), editColumn);
                columnView.setIsHeader(true);
                data_table_header.addView(columnView);
            }
            data_table_root.setColumnShrinkable(i++, true);
            DataGridColumn deleteColumn = new DataGridColumn("colDelete", "");
            DataGridColumnView columnView = DataGridColumnView_.build(getContext(), deleteColumn);
            columnView.setIsHeader(true);
            data_table_header.addView(columnView);
        }
    }

    /**
     * removeViews from index 1 keeps the first child and drops every other row, so each refresh
     * rebuilds the whole body from the adapter.
     */
    private void initData() {
        if (data_table_root == null || _adapter == null || data_table_header == null) return;
        int index = data_table_root.indexOfChild(data_table_header);

        data_table_root.removeViews(1, data_table_root.getChildCount() - 1);
        for (int i = 0; i < _adapter.getCount(); i++) {
            TableRow row = new TableRow(getContext());
            // Each item gets a new TableRow as parent and no view to reuse. The returned view is
            // cast to ViewGroup, and its tag is set to the adapter item so click handlers can find
            // the record.
            final View v = _adapter.getView(i, null, row);
            if (v != null) {
                ViewGroup vgroup = (ViewGroup) v;
                data_table_root.addView(vgroup);
                vgroup.setTag(_adapter.getItem(i));
                if (editable) {
                    if (!isInlineEdit) {
                        //create button view
                        ImageButton editButton = new ImageButton(getContext());
                        editButton.setImageResource(android.R.drawable.ic_menu_edit);
                        editButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onEditClick(view);
                            }
                        });
                        vgroup.addView(editButton);
                    }
                    // A delete button goes only on the last row, and only when that row implements
                    // IDataTableRowView and allows deletion. Example with 3 items: rows 0 and 1
                    // get none, and row 2 gets one if canDelete is true.
                    if (v instanceof IDataTableRowView && ((IDataTableRowView)v).canDelete() && i + 1 == _adapter.getCount()) {
                        ImageButton deleteButton = new ImageButton(getContext());
                        deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onDeleteClick(view);
                            }
                        });
                        vgroup.addView(deleteButton);
                    }
                }
            }
        }
    }

    /**
     * The clicked button's parent is the row. Its record comes from getRecord when the row
     * implements IDataTableRowView, otherwise from the row's tag, which initData sets to the
     * adapter item.
     */
    void onDeleteClick(View v) {
        if (listener != null) {
            listener.onDeleteRow(v.getParent(), v.getParent() instanceof IDataTableRowView ? ((IDataTableRowView) v.getParent()).getRecord() :
                    ((ViewGroup) v.getParent()).getTag());
        }
    }

    void onEditClick(View v) {
        if (listener != null) {
            listener.onEditRow(v.getParent(),  v.getParent() instanceof IDataTableRowView ? ((IDataTableRowView) v.getParent()).getRecord() :
                    ((ViewGroup) v.getParent()).getTag());
        }
    }

    /**
     * Appends one row without touching the adapter. Unlike initData, a deletable row gets a delete
     * button whatever its position, and buttons are added only to ViewGroup rows. When an adapter
     * is set, its next change rebuilds the body and drops this row.
     */
    public void addRecord(View view) {
        if (view == null) return;
        if (editable && view instanceof ViewGroup) {
            ViewGroup vgroup = (ViewGroup) view;
            if (!isInlineEdit) {
                //create button view
                ImageButton editButton = new ImageButton(getContext());
                editButton.setImageResource(android.R.drawable.ic_menu_edit);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEditClick(v);
                    }
                });
                vgroup.addView(editButton);
            }

            if (view instanceof IDataTableRowView && ((IDataTableRowView)view).canDelete()) {
                ImageButton deleteButton = new ImageButton(getContext());
                deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDeleteClick(v);
                    }
                });
                vgroup.addView(deleteButton);
            }
        }
        data_table_root.addView(view);
    }

    /**
     * Changing this does not rebuild anything, so call setHeaders and refreshData afterward for
     * the change to show.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setIsInlineEdit(boolean isInlineEdit) {
        this.isInlineEdit = isInlineEdit;
    }

    IDataTableViewListener listener;
    public void setDataTableListener(IDataTableViewListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the body rows from the adapter on demand, for example after editable or
     * isInlineEdit changes.
     */
    public void refreshData() {
        initData();
    }
}
