/*
 * Holds a page's question groups, which Gson names question_group; the constructor keeps the
 * caller's list itself in place of the default empty one.
 */
package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.XTBaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Page extends XTBaseModel {

	@SerializedName("question_group")
	ArrayList<QuestionGroup> questionGroup = new ArrayList<QuestionGroup>();
	
	public Page(ArrayList<QuestionGroup> questionGroup)
	{
		this.questionGroup = questionGroup;
	}

	public ArrayList<QuestionGroup> getQuestionGroup() {
		return questionGroup;
	}
	
	
}
