package alpha.xtractorxm360.android.android.report;

import java.util.HashMap;

/**
 * Generic Collection of Answers, which is a HashMap with a keyed string and a value of Answer.
 */
public class AnswersCollection extends HashMap<String, Answer> {
}
