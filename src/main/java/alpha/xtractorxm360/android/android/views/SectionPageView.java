/*
 * Shows one page of a section. onAfterViews builds a QuestionGroupView for each question group of
 * the page, in page order, and adds them to container. Each group is given this view as its
 * parent, which is how a group reaches the page through getSectionPage. validate totals the
 * groups' results the same way a group totals its questions.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.fragments.SectionDetailsFragment;
import alpha.xtractorxm360.android.android.report.Page;
import alpha.xtractorxm360.android.android.report.QuestionGroup;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SectionPageView extends LinearLayout implements IValidatedView
{

	protected Page mPage;
	ReportValidator reportValidator;
	ReportViewModel reportViewModel;
	
    TextView title;
	ScrollView scroll_container;
	
	LinearLayout container;
	
    private SectionDetailsFragment parentSectionView;
	
	public SectionPageView(Context context, Page page, SectionDetailsFragment parentSectionView, ReportViewModel reportViewModel, ReportValidator reportValidator)
	{
        super(context);
        this.mPage = page;
        this.parentSectionView = parentSectionView;
        this.reportViewModel = reportViewModel;
        this.reportValidator = reportValidator;
    }
	
	public SectionDetailsFragment getParentSectionView() {
		return parentSectionView;
	}
	
	/**
	 * Needs container bound first. A null page produces an empty page, and each group view is
	 * fully built, questions included, before it is added.
	 */
	void onAfterViews() {
		if(mPage != null) {
			for(QuestionGroup qGroup : mPage.getQuestionGroup()) {
				QuestionGroupView view = QuestionGroupView_.build(getContext(), qGroup, this, reportViewModel, reportValidator);
				container.addView(view);
			}
			
		}
	}
	
	/**
	 * Sums invalid, valid and total counts over the group views in container. Children that are
	 * not IValidatedView are skipped.
	 */
	@Override
	public ValidationInfo validate() {
		ValidationInfo info = new ValidationInfo();
		
		int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = container.getChildAt(i);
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
