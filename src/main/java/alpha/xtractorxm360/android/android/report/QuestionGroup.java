package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.XTBaseModel;

import java.util.List;

/**
 * A group of questions on a template page, filled by Gson from reporttemplate.json with the keys
 * groupId, questions and canAdd. canAdd shows the group's add button for a table or photo grid.
 */
public class QuestionGroup extends XTBaseModel {

    String groupId;
    List<Question> questions;
    boolean canAdd;

    public String getGroupId() {
        return groupId;
    }

    /**
     * Null when the template gives the group no questions.
     */
    public List<Question> getQuestions() {
        return questions;
    }

    public boolean isCanAdd() {
        return canAdd;
    }
}
