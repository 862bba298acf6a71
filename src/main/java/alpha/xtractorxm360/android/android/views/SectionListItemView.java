/*
 * Shows one section as a list row with an icon, a name and either a count or a completion progress
 * button. onAfterViews fills the row from resources named after the section id and applies
 * profile-based required flags to every question in the section's pages. It also collects those
 * questions by question id and computes the first indicator value. A local broadcast receiver,
 * registered in onAfterInject, recomputes the indicator when a question of this section changes or
 * has a value extracted, or when this section is asked to refresh. unregisterReceivers detaches
 * it.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Page;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.QuestionGroup;
import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.report.Section;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.report.ValidationSummary;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.com.f2prateek.progressbutton.ProgressButton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

public class SectionListItemView extends LinearLayout
{
	Section section;
	ReportViewModel reportViewModel;
	
	ImageView imageIcon;
	TextView textName;
	TextView textCount;	
	ProgressButton progressButton;
	AlphaLogger logger;
	ProfileManager profileManager;
	
	/**
	 * Copied from the section id in the constructor, which therefore needs a non-null section.
	 */
	String id;
	
	/**
	 * Maps question id to question for every question on every page of the section. It is filled
	 * once in onAfterViews and read by calculateCompletion and the receiver.
	 */
	HashMap<String, Question> sectionQuestions = new HashMap<String, Question>();
	
	public SectionListItemView(Context context, Section section, ReportViewModel reportViewModel)
	{
        super(context);
        this.reportViewModel = reportViewModel;
        this.section = section;
        
        id = section.getSectionId();
    }
	
	public String getID() {
		return id;
	}
	
	public Section getSection() {
		return this.section;
	}
	
	/**
	 * Sets the value before making the button visible, and invalidate forces a redraw with the new
	 * progress.
	 */
	void updateProgressIndicator(int percentage) {
		progressButton.setProgress(percentage);
		progressButton.invalidate();
		progressButton.setVisibility(View.VISIBLE);
	}
	
    /**
     * For a count section every question is validated and its total summed; otherwise only
     * required questions are validated and their required totals summed. Valid fields are added in
     * both cases. Example: two required questions with required totals 3 and 1 and valid totals 2
     * and 1 give 3 of 4.
     */
    public void calculateCompletion() {

		int totalRequiredFields = 0;
		int completedFields = 0;
		int percentage = 0;
		ValidationSummary summary;
		
		for(Question question : sectionQuestions.values()) {
			if(question.isRequired() || (section.getIndicatorType() != null && section.getIndicatorType().equalsIgnoreCase("count"))) {
				summary = Report.validateQuestion(question, reportViewModel.getAnswer(question.getQuestionId()), reportViewModel.getModel(), section);
				if(section.getIndicatorType() != null && section.getIndicatorType().equalsIgnoreCase("count")) {
					totalRequiredFields += summary.total;
				} else {
					totalRequiredFields += summary.totalRequired;
				}
				
				completedFields += summary.totalValid;
			}			
		}
		
		
		// Count sections show a plain total, all others a percentage of completed fields.
		if(totalRequiredFields == 0) {
			// A section with nothing to count shows as complete instead of dividing by zero.
			percentage = 100;
		} else {
			// Float division, then truncation: 3 of 4 gives 75, and 2 of 3 gives 66.666, so 66.
			percentage = (int) ((completedFields / (float) totalRequiredFields) * 100);
		}
		
		if(section != null)
		{
			if(section.getIndicatorType() != null && section.getIndicatorType().equalsIgnoreCase("count")) {
				updateCountIndicator(totalRequiredFields);
			} else {
				updateProgressIndicator(percentage);
			}
			
		}		
	}
	
	void updateCountIndicator(int totalCount) {
		textCount.setText(Integer.toString(totalCount));
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			
			if(intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.SECTION_VALIDATED)) {
				String sectionId = extras.getString("sectionId");
				if(sectionId.equalsIgnoreCase(section.getSectionId())) {
					ValidationInfo summary = (ValidationInfo) extras.getSerializable("summary");
					
					int percentComplete = summary.validCount / summary.total * 100;
					
					// Update the progress indicator
					progressButton.setProgress(percentComplete);
				}
            } 
			else if(intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.QUESTION_CHANGED) || intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.QUESTION_VALUE_EXTRACTED)) {
				// sectionQuestions is keyed by question id, so this name has to match an id for
				// the row to react. Events for other sections' questions are ignored.
				String questionName = extras.getString("question_name");
				// check if we care about that question, then we recalculate progress to section indicator
				if(sectionQuestions.containsKey(questionName)) {
					calculateCompletion();
				}
			}
			else if(intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.SECTION_REFRESH)){
				
				// Refresh requests are matched case-insensitively against this row's section id.
				if(intent.getStringExtra("sectionId").equalsIgnoreCase(section.getSectionId())){
					calculateCompletion();
				}
			}
			
		}
	};
	
	
	/**
	 * The same receiver is registered once per action, so the single unregisterReceiver call in
	 * unregisterReceivers removes all three.
	 */
	void onAfterInject() {
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
				new IntentFilter(XTractorBroadcastManager.QUESTION_VALUE_EXTRACTED));
		
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
				new IntentFilter(XTractorBroadcastManager.SECTION_REFRESH));
		
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
				new IntentFilter(XTractorBroadcastManager.QUESTION_CHANGED));
	}
	
	/**
	 * Undoes onAfterInject's registrations once the row leaves its list or the list is destroyed.
	 */
	public void unregisterReceivers() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
	}
	
    void onAfterViews()
    {
		if(section == null) {
			return;
		}
		
		String sectionName = section.getSectionId();		
		String resourceKey = sectionName + "_header";
		// getIdentifier returns 0 when no string named after the section id plus _header exists,
		// and the name text then stays as inflated.
		int titleResourceId = getResources().getIdentifier(resourceKey, "string", getContext().getPackageName());
		if(titleResourceId != 0) {
			String pageTitle = getResources().getString(titleResourceId);
			textName.setText(pageTitle);
		}
		
		String iconResourceKey = "icon_" + section.getSectionId();
		int iconResourceId = getResources().getIdentifier(iconResourceKey, "drawable", getContext().getPackageName());
		imageIcon.setImageResource(iconResourceId);
		
		// Only one indicator stays visible: count sections hide the progress button, and all
		// others hide the count text. A null indicator type is treated as a percentage section.
		if(section.getIndicatorType() != null && section.getIndicatorType().equalsIgnoreCase("count")) {
			progressButton.setVisibility(View.GONE);
		} else {
			textCount.setVisibility(View.GONE);
		}
		
		// Visible fields take their required flag from the user profile.
		for(Page page : section.getPages()) {
			for(QuestionGroup questionGroup : page.getQuestionGroup()) {
				for(Question question : questionGroup.getQuestions()) {
					// Hidden fields keep whatever required flag they already have, yet are still
					// added to the map and counted. A question id seen on two pages keeps only the
					// later question.
					if(profileManager.isFieldVisible(question.getQuestionId())) {
						question.setRequired(profileManager.isFieldRequired(question.getQuestionId()));
					}					
					sectionQuestions.put(question.getQuestionId(), question);
				}
			}
		}
		
		// Fills the indicator from the answers already in the view model before any broadcast
		// arrives.
		calculateCompletion();
		
    }
}
