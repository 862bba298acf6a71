package alpha.xtractorxm360.android.android.fragments;

import java.io.Serializable;

/**
 * Describes one column of a grid: its id, its header text and how it takes the row's width. A
 * fixed column is only as wide as its content, a column given a width is at least that many dp
 * wide, and any other column stretches to share the space left.
 */
public class DataGridColumn implements Serializable {

    String id;
    String text;
    boolean fixed;
    /**
     * Minimum width in dp; 0 when none is given.
     */
    int width;

    public DataGridColumn(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public DataGridColumn(String id, String text, boolean fixed) {
        this(id, text);
        this.fixed = fixed;
    }

    public DataGridColumn(String id, String text, int width) {
        this(id, text);
        this.width = width;
    }

    public String getText() {
        return text;
    }
}
