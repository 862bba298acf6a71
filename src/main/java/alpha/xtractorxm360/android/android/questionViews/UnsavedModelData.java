package alpha.xtractorxm360.android.android.questionViews;

import android.view.View;

import java.io.Serializable;

/**
 * Pairs a view with its question view. clear() sets both to null so the references are released.
 * Both are transient: the view model holding this is a fragment argument and must serialize.
 */
public class UnsavedModelData implements Serializable {
    private transient View view = null;
    private transient QuestionView questionView = null;

    public UnsavedModelData() {

    }

    public View getView() {
        return view;
    }

    public QuestionView getQuestionView() {
        return questionView;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setQuestionView(QuestionView questionView) {
        this.questionView = questionView;
    }

    public void clear() {
        this.view = null;
        this.questionView = null;
    }
}
