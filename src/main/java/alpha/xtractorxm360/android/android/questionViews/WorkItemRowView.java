/*
 * WorkItemRowView is one editable table row for a single work item. It shows a work-item type
 * spinner, a part number given either by spinner or by text field, a quantity field and a "per"
 * label. onAfterViews fills the type spinner with a leading blank entry, then initializeValues
 * shows the stored type, quantity and part number. The selection callbacks and editChanged write
 * the user's choices back into the WorkItemRow and switch between part spinner and part text field
 * to match the chosen type. canDelete and getRecord let the data table delete the row's record.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.android.configuration.WorkItem;
import alpha.xtractorxm360.android.android.configuration.WorkItemPart;
import alpha.xtractorxm360.android.android.report.WorkItemRow;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.DataTableView;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WorkItemRowView extends TableRow implements DataTableView.IDataTableRowView {
    WorkItemRow workItemRow;
    ReportViewModel reportViewModel;
    List<WorkItem> spinnerWorkItems;
    Spinner spinnerWorkItemTypes, spinnerPartNumbers;
    EditText editQuantity, editPartNumber;
    TextView perLabel;

    public WorkItemRowView(Context context,
                           WorkItemRow workItemRow,
                           ReportViewModel reportViewModel) {
        super(context);
        this.workItemRow = workItemRow;
        this.reportViewModel = reportViewModel;
    }

    /**
     * Selects the first entry whose toString matches item, ignoring case; "pump" selects an entry
     * shown as "PUMP". A null item, or no match, leaves the current selection as it is.
     */
    void spinnerSelected(Spinner spinner, String item) {
        if (item==null)
            return;
        for (int i=0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString()!=null) {
                if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(item)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    void initializeValues() {
        // An empty stored type is skipped, so the spinner keeps its first, blank entry.
        if (workItemRow != null && workItemRow.getItemType() != null && !workItemRow.getItemType().isEmpty()) {
            spinnerSelected(spinnerWorkItemTypes, workItemRow.getItemType());
        }

        if (workItemRow.getQuantity() != null) {
            // The stored Integer is shown as plain decimal text, e.g. 12 becomes "12".
            editQuantity.setText(workItemRow.getQuantity().toString());
        }

        if (workItemRow.getPartNumber() != null) {
            editPartNumber.setText(workItemRow.getPartNumber());
        }
    }

    void onAfterViews() {
        if (reportViewModel.getWorkItems() != null) {
            // The copy lets the blank entry be inserted without changing the view model's own
            // list.
            spinnerWorkItems = new ArrayList<>(reportViewModel.getWorkItems());// spinner List;
            spinnerWorkItems.add(0, new WorkItem()); // add blank row for blank selection

            ArrayAdapter<WorkItem> dataAdapter = new ArrayAdapter<WorkItem>(getContext(), android.R.layout.simple_spinner_item, spinnerWorkItems);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerWorkItemTypes.setAdapter(dataAdapter);
        }

        // Runs even when the view model has no work items. The type spinner then has no adapter,
        // so no type match is found.
        initializeValues();
    }

    public void partNumberSelected(boolean isSelected, WorkItemPart workItemPart){
        if (!isSelected) // ignore deselections
            return;

        // The part's number is stored as it is; a blank entry with no number stores that value as
        // well.
        workItemRow.setPartNumber(workItemPart.partNumber);
    }

    public void workItemTypeSelected(boolean isSelected, WorkItem workItem) {
        if (!isSelected) // ignore deselections
            return;

        // The type is stored first; the part check below then compares the part list against the
        // part number already in the row.
        workItemRow.setItemType(workItem.shortDesc);

        // select same part number if in array

        boolean keepPartNumber = true;
        List<WorkItemPart> parts = workItem.parts;
        // keepPartNumber ends up false only when the type has parts and none of them matches the
        // stored part number. For example, parts A and B with stored "c" clear the field, while
        // stored "a" keeps it.
        if (parts != null && workItem.parts.size()>0) {
            keepPartNumber = false;
            for (WorkItemPart part : parts) {
                if (part.partNumber != null && part.partNumber.equalsIgnoreCase(workItemRow.getPartNumber())) {
                    keepPartNumber = true;
                    break;
                }
            }
        }
        if (!keepPartNumber){
            // if the part number can't be found in the part list, then set part number to blank
            editPartNumber.setText(null);
        }

        // The per text is shown in brackets, e.g. "hour" becomes "(hour)"; a null or empty value
        // clears the label.
        if (workItem.per != null && !workItem.per.isEmpty()) {
            perLabel.setText("(" + workItem.per + ")");
        }
        else {
            perLabel.setText("");
        }

        // A type without a short description, such as the blank entry, stops here and leaves the
        // part widgets as they were.
        if (workItem.shortDesc == null || workItem.shortDesc.isEmpty())
            return;

        // get part numbers;
        parts = workItem.parts;
        if (parts==null || parts.size() == 0) {
            //no parts
            editPartNumber.setVisibility(View.VISIBLE);
            spinnerPartNumbers.setVisibility(View.GONE);
            return;
        }
        // Only the first entry is checked, so once an entry with a null partNumber heads the list,
        // nothing more is inserted. The insert changes workItem.parts itself, so the blank stays
        // there for later selections of this type.
        if (parts.get(0).partNumber != null){
            parts.add(0, new WorkItemPart());
        }
        // show spinner;
        editPartNumber.setVisibility(View.GONE);

        ArrayAdapter<WorkItemPart> partAdapter = new ArrayAdapter<WorkItemPart>(getContext(), android.R.layout.simple_spinner_item, parts);
        partAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerPartNumbers.setAdapter(partAdapter);
        // The new adapter resets the spinner's selection, so the stored part number is selected
        // again when it is in the list.
        spinnerSelected(spinnerPartNumbers, workItemRow.getPartNumber()); // set part number to that stored in the record
        spinnerPartNumbers.setVisibility(View.VISIBLE);
    }

    /**
     * The target is matched by identity against the two edit fields; text from any other view is
     * ignored.
     */
    void editChanged(TextView target, CharSequence text) {
        if (target == editQuantity) {
            Integer result = null;
            try {
                // If the text does not parse (empty, "1.5", or outside int range), the quantity is
                // stored as null; "12" is stored as 12.
                result = Integer.parseInt(text.toString());
            } catch(Exception ex) {
                //ignore
            }
            workItemRow.setQuantity(result);
        } else if (target == editPartNumber) {
            workItemRow.setPartNumber(text.toString());
        }
    }

    @Override
    public boolean canDelete() {
        // Every work-item row can be deleted; the question view decides whether the delete
        // succeeds.
        return true;
    }

    @Override
    public Object getRecord() {
        // Returns the row's WorkItemRow, which WorkItemQuestionView.onDeleteRecord expects when
        // deleting a row.
        return workItemRow;
    }
}
