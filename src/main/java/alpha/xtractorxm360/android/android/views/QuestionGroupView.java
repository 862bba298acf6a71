/*
 * Builds and validates the block of the form for one question group. After its layout is wired up,
 * onAfterViews sets an upper-cased header from a string resource named after the group. It then
 * creates one question view per question, choosing the view class by the question's input type,
 * and adds each one to layout_root. validate walks those same children and sums their counts, so
 * the group reports the totals of its questions to its parent SectionPageView.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.questionViews.DataTableQuestionView;
import alpha.xtractorxm360.android.android.questionViews.GraphQuestionView_;
import alpha.xtractorxm360.android.android.questionViews.GridQuestionView_;
import alpha.xtractorxm360.android.android.questionViews.InfoGridQuestionView_;
import alpha.xtractorxm360.android.android.questionViews.QuestionViewBase;
import alpha.xtractorxm360.android.android.questionViews.QuestionView_;
import alpha.xtractorxm360.android.android.questionViews.SelfTestQuestionView_;
import alpha.xtractorxm360.android.android.report.Page;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.QuestionGroup;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuestionGroupView extends LinearLayout implements IValidatedView
{

	protected QuestionGroup mQuestionGroup;
	SectionPageView sectionPageView;
	ReportValidator reportValidator;
	
	ReportViewModel reportViewModel;
		
    /**
     * title, layout_root and addQuestionRecordButton stay null until the layout has been inflated
     * and onViewChanged in QuestionGroupView_ assigns them, and both onAfterViews and validate
     * need them set.
     */
    TextView title;
	
	LinearLayout layout_root;
	
	ImageButton addQuestionRecordButton;
	
	public QuestionGroupView(Context context, QuestionGroup questionGroup, SectionPageView page, ReportViewModel reportViewModel, ReportValidator reportValidator)
	{
        super(context);
        this.mQuestionGroup = questionGroup;
        this.sectionPageView = page;
        this.reportViewModel = reportViewModel;
        this.reportValidator = reportValidator;
    }
	
	/**
	 * Runs once the child views are bound. A null group leaves the block empty, and a missing
	 * title view only skips the header.
	 */
	void onAfterViews() {
		if(mQuestionGroup != null) {
			if(title != null)
			{
				// A group id g gives the key g_header. getIdentifier returns 0 when no string by
				// that name exists, and then the header text is left as inflated.
				String resourceKey = mQuestionGroup.getGroupId() + "_header";
				int titleResourceId = getResources().getIdentifier(resourceKey, "string", getContext().getPackageName());
				if(titleResourceId != 0) {
					String headerText = getResources().getString(titleResourceId);
					headerText = headerText.toUpperCase();
					title.setText(headerText);
				}
			}
			
			
			Context context = getContext();
			for(Question question : mQuestionGroup.getQuestions()) {
				QuestionViewBase view = null;
				String inputType = question.getInputType();
				// Input types match case-insensitively, and any type not listed gets the default
				// question view. A null input type throws NullPointerException here.
				if(inputType.equalsIgnoreCase("datatable")) {
					view = DataTableQuestionView.create(question, this, reportViewModel, context, reportValidator);
				} else if(inputType.equalsIgnoreCase("selftest")) {
					view = SelfTestQuestionView_.build(question, this, reportViewModel, context, reportValidator);
				} else if(inputType.equalsIgnoreCase("infogrid")) {
					view = InfoGridQuestionView_.build(question, this, reportViewModel, context, reportValidator);
				} else if(inputType.equalsIgnoreCase("graph")) {
					view = GraphQuestionView_.build(question, this, reportViewModel, context, reportValidator);
				} else if(inputType.equalsIgnoreCase("grid")) {
					view = GridQuestionView_.build(question, this, reportViewModel, context, reportValidator);
				} else {
					view = QuestionView_.build(question, this, reportViewModel, context, reportValidator);
				}
				
				if(view != null) {
					// setQuestion receives the question, this group and the view model again after
					// the view is built, before the view is attached.
					view.setQuestion(question, this, reportViewModel);
					layout_root.addView(view);
					
					// When the group allows adding records, each question view that is an
					// OnClickListener is set as the add button's listener in turn. The last such
					// view in question order is therefore the one that handles clicks. If there is
					// none, the button's visibility is left unchanged.
					if(mQuestionGroup.isCanAdd()) {
						if(view instanceof View.OnClickListener) {
							addQuestionRecordButton.setOnClickListener((View.OnClickListener)view);
							addQuestionRecordButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			
		}
	}
	
	public SectionPageView getParentSectionPageView() {
		return sectionPageView;
	}

	/**
	 * Reads the parent page's protected mPage directly. Returns null when the group was built
	 * without a parent page view.
	 */
	public Page getSectionPage() {
		if(sectionPageView != null) {
			return sectionPageView.mPage;
		}
		
		return null;
	}
	
	/**
	 * Only direct children of layout_root that implement IValidatedView are counted, and their
	 * invalid, valid and total counts are added. For example, two questions reporting totals 2 and
	 * 3 give a group total of 5. A group with no such children returns a fresh ValidationInfo.
	 */
	@Override
	public ValidationInfo validate() {
		ValidationInfo info = new ValidationInfo();
		
		int count = layout_root.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = layout_root.getChildAt(i);
			if(view instanceof IValidatedView) {
				ValidationInfo childInfo = ((IValidatedView) view).validate();
				info.invalidCount += childInfo.invalidCount;
				info.validCount += childInfo.validCount;
				info.total += childInfo.total;
				
				if(info.message == "") {
					info.message = childInfo.message;
				}
			}
		}
		
		
		return info;
	}
}
