/*
 * Lists a report's battery mats in a data table and lets the user add and delete them.
 * getDataAdapter loads the mats from the report model into battMatts, which also backs the
 * adapter, and registers this view as an observer of each mat. getAddView creates the mat at the
 * next free index, and onDeleteRecord removes one. validate sums the counts of every mat.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.report.BatteryMatt;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class BatteryMattQuestionView extends DataTableQuestionView {
    ArrayAdapter<BatteryMatt> adapter;
    List<BatteryMatt> battMatts = new ArrayList<>();

    public BatteryMattQuestionView(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroupView, reportViewModel, context, reportValidator);
    }

    @Override
    protected Adapter getDataAdapter() {
        battMatts = BatteryMatt.getBatteryMats(reportViewModel.getModel());
        for(BatteryMatt matt:battMatts){
            matt.addObserver(this);
        }
        adapter = new ArrayAdapter<BatteryMatt>(getContext(), android.R.layout.simple_list_item_1, battMatts) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row view is returned as it is; a row is built for the mat at that
                // position only when no view is passed in.
                return (view == null) ? BatteryMattRowView_.build(getContext(), battMatts.get(position)) : view;
            }
        };
        return adapter;
    }

    @Override
    protected View getAddView() {
        // The report holds mats 1 to 6 (BatteryMatt.getBatteryMats reads no further).
        if (battMatts.size() >= 6) return null;
        // first free 1-based index
        int index = 1;
        // Assumes battMatts is sorted by mattIndex. For indices 1, 2, 4 the loop stops at 4 with
        // index 3, and the new mat is inserted at position 2, keeping the order. For 1, 2, 3 index
        // reaches 4 and the mat is appended.
        for (BatteryMatt mat : battMatts) {
            if(index == mat.mattIndex) index++;
            else break;
        }
        BatteryMatt mat = new BatteryMatt(index, reportViewModel.getModel());
        mat.createNew();
        battMatts.add(index-1, mat);
        mat.addObserver(this);
        return BatteryMattRowView_.build(getContext(), mat);
    }

    @Override
    public ValidationInfo validate() {

        ValidationInfo info = new ValidationInfo();
        for (BatteryMatt mat: battMatts) {

            ValidationInfo matInfo = mat.validate();
            if (matInfo != null) {
                info.invalidCount += matInfo.invalidCount;
                info.total += matInfo.total;
                info.validCount += matInfo.validCount;
            }
        }
        if (info.invalidCount > 0) {
            info.message = "";
        }
        return info;
    }

    @Override
    protected boolean onDeleteRecord(Object data) {
        // The adapter is refreshed only when the mat's own delete succeeds and the mat was in the
        // list. ArrayAdapter keeps the list it was given, so removing the mat from battMatts
        // removes its row. Every other case goes to the parent.
        if(data instanceof BatteryMatt && ((BatteryMatt)data).delete()){
            if (battMatts.remove(data) ) {
                adapter.notifyDataSetChanged();
                return true;
            }
        }
        return super.onDeleteRecord(data);
    }
}
