/*
 * Builds a read-only grid from the question's data, where each row is a list of strings: the first
 * string is shown as a colored header cell, and each following string is used to look up an answer
 * in the ReportViewModel. It plugs into the DataTableQuestionView base class by supplying the row
 * adapter, and it overrides onAfterViews with an empty body.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.report.Answer;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class InfoGridQuestionView extends DataTableQuestionView {

    ArrayAdapter<ArrayList<String>> adapter;

    public InfoGridQuestionView(Question question, QuestionGroupView questionGroupView, ReportViewModel viewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroupView, viewModel, context, reportValidator);
    }

    @Override
    protected void onAfterViews() {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Adapter getDataAdapter() {
        // Without data, the adapter built by an earlier call is returned, which is null if none
        // was ever built.
        if (question.getData() == null) {
            return adapter;
        }

        adapter = new ArrayAdapter<ArrayList<String>>(getContext(), android.R.layout.simple_list_item_1, question.getData()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Despite the name, this is one row's strings: the header text followed by the
                // keys whose answers fill the other cells.
                List<String> questions = getItem(position);

                // Cells are only built when a new row is created; a recycled row is returned as it
                // is, so its header and answer texts are not refreshed for the new position.
                if (convertView == null) {
                    convertView = new TableRow(getContext());
                    TextView textView = new TextView(getContext());
                    textView.setBackgroundResource(R.color.question_header_color);
                    textView.setTextColor(Color.WHITE);
                    textView.setText(questions.get(0));
                    textView.setPadding(20, 10, 20, 10);
                    textView.setGravity(Gravity.CENTER);

                    ((TableRow) convertView).addView(textView);
                    // Starting at 1 skips the header. For example, ["Room", "q1", "q2"] gives a
                    // "Room" header followed by two cells showing the values of answers q1 and q2,
                    // or an empty cell where an answer or its value is null.
                    for (int i = 1; i < questions.size(); i++) {
                        String text = "";

                        Answer answer = reportViewModel.getAnswer(questions.get(i));

                        if (answer != null && answer.getValue() != null) {
                            text = answer.getValue().toString();
                        }

                        TextView qTextView = new TextView(getContext());
                        qTextView.setText(text);
                        qTextView.setGravity(Gravity.CENTER);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        LinearLayout layout = new LinearLayout(getContext());
                        params.setMargins(10,10,10,10);
                        layout.addView(qTextView, params);
                        ((TableRow) convertView).addView(layout);
                    }
                }
                return convertView;
            }
        };
        return adapter;
    }
}
