/*
 * Inflates view_data_table into DataTableView once and binds its header row and table layout.
 * Constructors register with a private notifier, and build, or the framework's onFinishInflate for
 * XML, triggers inflation and then onViewChanged. Binding does not rebuild headers or data, so
 * headers and an adapter set before inflation stay hidden until setHeaders or refreshData is
 * called again.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataTableView_
    extends DataTableView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DataTableView_(Context context) {
        super(context);
        init_();
    }

    public DataTableView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DataTableView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static DataTableView build(Context context) {
        DataTableView_ instance = new DataTableView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static DataTableView build(Context context, AttributeSet attrs) {
        DataTableView_ instance = new DataTableView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DataTableView build(Context context, AttributeSet attrs, int defStyleAttr) {
        DataTableView_ instance = new DataTableView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps inflation to once when onFinishInflate is reached from both build and the
        // framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_data_table, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers this view with its own notifier and then restores the notifier that was current
     * before.
     */
    private void init_() {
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
        // If the layout lacks either id, the field stays null and initHeaders and initData keep
        // returning early.
        data_table_header = ((TableRow) hasViews.internalFindViewById(R.id.data_table_header));
        data_table_root = ((TableLayout) hasViews.internalFindViewById(R.id.data_table_root));
    }

}
