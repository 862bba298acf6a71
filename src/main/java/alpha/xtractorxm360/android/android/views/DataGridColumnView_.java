/*
 * Binds DataGridColumnView to its layout. Each constructor registers this instance with a private
 * OnViewChangedNotifier, and onFinishInflate inflates view_data_grid_column into the view once,
 * then notifies that listener. onViewChanged looks up the title and runs onAfterViews, so the
 * column text appears only after inflation. The constructors do not inflate, so views made in code
 * should come from build, which calls onFinishInflate itself; the framework calls it for XML
 * inflation.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.fragments.DataGridColumn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataGridColumnView_
    extends DataGridColumnView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DataGridColumnView_(Context context, AttributeSet attrs, DataGridColumn column) {
        super(context, attrs, column);
        init_();
    }

    public DataGridColumnView_(Context context, DataGridColumn column) {
        super(context, column);
        init_();
    }

    public DataGridColumnView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DataGridColumnView build(Context context, AttributeSet attrs, DataGridColumn column) {
        DataGridColumnView_ instance = new DataGridColumnView_(context, attrs, column);
        instance.onFinishInflate();
        return instance;
    }

    public static DataGridColumnView build(Context context, DataGridColumn column) {
        DataGridColumnView_ instance = new DataGridColumnView_(context, column);
        instance.onFinishInflate();
        return instance;
    }

    public static DataGridColumnView build(Context context, AttributeSet attrs) {
        DataGridColumnView_ instance = new DataGridColumnView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation and notification happen once, even if onFinishInflate is
        // reached both from build and from the framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_data_grid_column, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's own notifier so the listener registration lands on it, then puts
        // back whatever notifier was current before, leaving the shared notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the inflated layout has no column_title id, title stays null and onAfterViews returns
        // without setting text.
        title = ((TextView) hasViews.internalFindViewById(R.id.column_title));
        onAfterViews();
    }

}
