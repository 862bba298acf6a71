/*
 * Shows a report's alarms as an editable data table. The adapter loads the alarms from the report
 * model, observes each one and builds a row view for each position. Adding picks the lowest free
 * alarm index, up to 14, and creates a new model record there. Deleting removes the record from
 * the model and the list. Validation adds up the per-alarm results.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.report.AlarmDetails;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AlarmQuestionView extends DataTableQuestionView
{
    /**
     * Working list that backs the adapter. It is replaced each time `getDataAdapter` runs, and new
     * alarms are inserted into it in index order.
     */
    List<AlarmDetails> alarms = new ArrayList<AlarmDetails>();
    /**
     * Keeps the last adapter built, so deletion can refresh it.
     */
    ArrayAdapter<AlarmDetails> adapter;

    public AlarmQuestionView(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator validator) {
        super(question, questionGroupView, reportViewModel, context, validator);
    }

    @Override
    protected Adapter getDataAdapter() {
        // Reloads the alarms from the report model and replaces the previous list.
        alarms = AlarmDetails.getReportAlarms(reportViewModel.getModel());
        // Registers this view as an observer on every loaded alarm.
        for (AlarmDetails a : alarms)
            a.addObserver(this);

        // The adapter wraps the `alarms` list itself, so list removals followed by
        // `notifyDataSetChanged` show up in the table.
        adapter = new ArrayAdapter<AlarmDetails>(getContext(), android.R.layout.simple_list_item_1, alarms) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A reused convertView is kept only while it is bound to this position's alarm.
                if (convertView == null || ((AlarmQuestionRowView) convertView).getRecord() != alarms.get(position))
                    convertView = AlarmQuestionRowView_.build(getContext(), alarms.get(position));
                return convertView;
            }
        };

        return adapter;
    }

    @Override
    protected View getAddView(){

        // First free alarm index in the sorted list
        int index = 1;
        // Walks the alarms while their `alarmIndex` values run 1, 2, 3…. For example, indices 1, 2
        // and 4 stop the walk with index 3; indices 1 and 2 give 3 once the loop ends.
        for (AlarmDetails a : alarms) {
            if (index != a.alarmIndex)
                break;
            index++;
        };

        // At most 14 alarm slots exist. A 15th is refused with a toast, and `null` is returned
        // instead of a row.
        if (index <= 14) {
            AlarmDetails a = AlarmDetails.create(index, reportViewModel.getModel());
            a.createNew();
            // Inserting at index − 1 puts the new alarm right after its predecessor. For example,
            // index 3 goes to list position 2, keeping the list in index order.
            alarms.add(index-1, a);
            a.addObserver(this);
            return AlarmQuestionRowView_.build(getContext(), a);
        } else {
            //Alert user
            Toast.makeText(getContext(), R.string.alarms_validation, Toast.LENGTH_LONG).show();
            return null;
        }

    }

    @Override
    public ValidationInfo validate(){
        ValidationInfo validationInfo = new ValidationInfo()  ;
        // Alarms that return no validation result are skipped. The others add their invalid, total
        // and valid counts into a single result.
        for (AlarmDetails a : alarms) {
            ValidationInfo vi = a.validate();
            if (vi == null)
                continue;
            validationInfo.invalidCount += vi.invalidCount;
            validationInfo.total += vi.total;
            validationInfo.validCount += vi.validCount;
        };
        // A message is set only when at least one field is invalid; otherwise it is left as the
        // `ValidationInfo` constructor made it.
        if (validationInfo.invalidCount > 0)
            validationInfo.message = "";
        return validationInfo;
    }

    @Override
    protected boolean onDeleteRecord(Object record) {
        if (record instanceof AlarmDetails) {
            AlarmDetails a = (AlarmDetails) record;
            // The model deletion must succeed before the alarm is removed from the list and the
            // table refreshed. If either step fails, the parent's handling decides the result.
            if (a.delete())
                if (alarms.remove(record)){
                    adapter.notifyDataSetChanged();
                    return true;
                }
        }
        return super.onDeleteRecord(record);
    }

    /**
     * There is no separate edit view. Rows are edited in place, and both save hooks return the
     * view they are given unchanged.
     */
    @Override
    protected View getEditView(Object record) {
        return null;
    }

    @Override
    protected View onSaveRecord(View view) {
        return view;
    }

    @Override
    protected View onEditSaveRecord(View view) {
        return view;
    }

}
