/*
 * WorkItemQuestionView shows a report's work items as rows of a data table, loaded from the report
 * model and edited in place. getDataAdapter reloads the rows from the model, observes each one and
 * wraps them in an adapter that builds a row view per item. getAddView creates a new row at the
 * lowest free index, or declines once ten rows exist. validate sums the counts that each row
 * reports, and onDeleteRecord removes a deleted row from the list the adapter shows.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.report.WorkItemRow;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class WorkItemQuestionView extends DataTableQuestionView {

    /**
     * The adapter's backing list. getAddView and onDeleteRecord change it, and the index search in
     * getAddView expects it to be sorted by workItemIndex, starting at 1.
     */
    List<WorkItemRow> workItemRows = new ArrayList<WorkItemRow>();
    /**
     * Null until getDataAdapter runs; onDeleteRecord calls notifyDataSetChanged on it.
     */
    ArrayAdapter<WorkItemRow> adapter;

    public WorkItemQuestionView(Question question,
                                QuestionGroupView parentQuestionGroup,
                                ReportViewModel reportViewModel,
                                Context context,
                                ReportValidator validator){
        super( question,
                parentQuestionGroup,
                reportViewModel,
                context,
                validator);
    }

    @Override
    public boolean isFocused() {
        return super.isFocused();
    }

    @Override
    protected Adapter getDataAdapter() {
        // Replaces the list each time, so the new adapter and later add, delete and validate calls
        // all work on the rows just read.
        workItemRows = WorkItemRow.getWorkItems(reportViewModel.getModel());
        for (WorkItemRow workItemRow : workItemRows) {
            workItemRow.addObserver(this);
        }

        adapter = new ArrayAdapter<WorkItemRow>(getContext(),
                android.R.layout.simple_list_item_1,
                workItemRows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row view is built only when no view is passed in; a passed-in view is returned
                // unchanged.
                if (convertView == null)
                    convertView = WorkItemRowView_.build(getContext(), workItemRows.get(position), reportViewModel);
                return convertView;
            }
        };

        return adapter;
    }

    @Override
    protected View getAddView() {
        // The report holds work items 1 to 10 (WorkItemRow.getWorkItems reads no further).
        if (workItemRows.size() >= 10) return null;
        // use the first index not yet taken by the existing rows
        int newIndex = 1;
        // Walks up from 1 and stops at the first gap. For rows 1, 2 and 4, newIndex becomes 2,
        // then 3, then stops at 4, so row 3 is created.
        for (WorkItemRow workItemRow : workItemRows) {
            if (newIndex == workItemRow.workItemIndex)
                newIndex++;
            else
                break;
        }
        WorkItemRow workItemRow = new WorkItemRow(newIndex, reportViewModel.getModel());
        workItemRow.createNew();
        // Putting the row at position newIndex - 1 keeps the list in index order: in the example,
        // row 3 goes in at position 2, giving 1, 2, 3, 4.
        workItemRows.add(newIndex - 1, workItemRow);
        workItemRow.addObserver(this);
        return WorkItemRowView_.build(getContext(), workItemRow, reportViewModel);
    }

    @Override
    public ValidationInfo validate() {
        ValidationInfo validationInfo = new ValidationInfo();

        // Rows that return null are skipped, so they add nothing to the total, valid or invalid
        // counts.
        for (WorkItemRow workItemRow : workItemRows) {
            ValidationInfo rowValidation = workItemRow.validate();
            if (rowValidation == null)
                continue;

            validationInfo.invalidCount += rowValidation.invalidCount;
            validationInfo.total += rowValidation.total;
            validationInfo.validCount += rowValidation.validCount;
        }

        // message is set only when some row is invalid; otherwise it keeps the value that
        // ValidationInfo starts with.
        if (validationInfo.invalidCount > 0) {
            validationInfo.message = "";
        }

        return validationInfo;
    }

    @Override
    protected boolean onDeleteRecord(Object record) {
        // A row is dropped from the list, and the table refreshed, only if both its own delete and
        // the list removal succeed. Any other case goes to the superclass.
        if (record instanceof WorkItemRow) {
            if (((WorkItemRow) record).delete())
            {
                if (workItemRows.remove(record))
                {
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return super.onDeleteRecord(record);
    }
}
