/*
 * Shows a discharge graph for a question. Depending on the data type, it gives the report to
 * either the self-test graph or the outage graph and makes that one visible.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.AlphaDischargeGraph;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;

public class GraphQuestionView extends QuestionViewBase {
    
    /**
     * Both graph views must be bound before onAfterViews; only the one that matches the data type
     * is used, and the other keeps its layout visibility.
     */
    AlphaDischargeGraph outageGraphView, selfTestGraphView;
    
    public GraphQuestionView(Question question, QuestionGroupView parentQuestionGroupView, ReportViewModel report, Context context, ReportValidator validator) {
        super(question, parentQuestionGroupView, report, context, validator);        
    }
    
    @Override
    protected void onAfterViews() {
        // Matching ignores case; any other data type shows neither graph.
        if(question.getDataType().equalsIgnoreCase("most_recent_self_test")) {
            selfTestGraphView.setReport(reportViewModel);
            selfTestGraphView.setVisibility(VISIBLE);
        } else if(question.getDataType().equalsIgnoreCase("recent_outage")) {
            outageGraphView.setReport(reportViewModel);
            outageGraphView.setVisibility(VISIBLE);
        }
    }
}
