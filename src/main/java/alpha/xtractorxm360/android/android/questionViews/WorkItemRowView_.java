/*
 * Builds one work-item row by inflating a layout into itself and then binding the inherited
 * child-view fields. It also wires listeners that pass spinner selections and text edits to the
 * parent class's handlers. The constructor registers this object with its own notifier.
 * onFinishInflate inflates once and fires that notifier, which calls onViewChanged to bind the
 * fields, attach the listeners and finally run onAfterViews. build runs the constructor and then
 * onFinishInflate, so a row created in code is fully bound before it is returned.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.configuration.WorkItem;
import alpha.xtractorxm360.android.android.configuration.WorkItemPart;
import alpha.xtractorxm360.android.android.report.WorkItemRow;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkItemRowView_
    extends WorkItemRowView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation happen only once, so a second onFinishInflate call (from build and again
     * from the framework) does not add the layout twice.
     */
    private boolean alreadyInflated_ = false;
    /**
     * A notifier for this instance only; init_ registers this object as its listener, and
     * onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WorkItemRowView_(Context context, WorkItemRow model, ReportViewModel viewModel) {
        super(context, model, viewModel);
        init_();
    }

    /**
     * A view created with new is not inflated by the framework, so onFinishInflate is called here
     * to inflate the layout and bind the views before the caller sees the row.
     */
    public static WorkItemRowView build(Context context, WorkItemRow model, ReportViewModel viewModel) {
        WorkItemRowView_ instance = new WorkItemRowView_(context, model, viewModel);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_work_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, after the views are bound, so the parent's onFinishInflate already
        // sees the fields set.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener works on whichever notifier is currently installed, so
        // this swaps in our notifier, registers, and then restores the previous one to leave the
        // shared state as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the type the caller assigns to decides it, so a wrong type fails
        // only at that assignment with a ClassCastException.
        return(T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup returns null if the layout lacks that id; each listener below is attached
        // only when its view is non-null.
        spinnerWorkItemTypes = hasViews.internalFindViewById(R.id.spinnerWorkItemTypes);
        editQuantity = hasViews.internalFindViewById(R.id.editQuantity);
        editPartNumber = hasViews.internalFindViewById(R.id.editPartNumber);
        spinnerPartNumbers = hasViews.internalFindViewById(R.id.spinnerPartNumbers);
        perLabel = hasViews.internalFindViewById(R.id.perLabel);
        if (spinnerPartNumbers!= null) {
            spinnerPartNumbers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                public void onNothingSelected(final AdapterView<?> arg0) {
                    partNumberSelected(false, null);
                }

                public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                    // Takes the adapter item at the selected position and casts it, so this
                    // spinner's adapter must hold WorkItemPart items.
                    partNumberSelected(true, (WorkItemPart) arg0.getAdapter().getItem(arg2));
                }

            });
        }
        if (spinnerWorkItemTypes!= null) {
            spinnerWorkItemTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                public void onNothingSelected(final AdapterView<?> arg0) {
                    workItemTypeSelected(false, null);
                }

                public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                    workItemTypeSelected(true, (WorkItem) arg0.getAdapter().getItem(arg2));
                }

            });
        }
        {
            // The view is looked up again into a final local so the watcher can pass editChanged
            // the exact view that changed; editPartNumber below shares the same handler.
            final TextView view = ((TextView) hasViews.internalFindViewById(R.id.editQuantity));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        // Fires on every keystroke, before afterTextChanged.
                        editChanged(view, arg0);
                    }

                    public void afterTextChanged(Editable arg0) {
                    }

                });
            }
        }
        {
            final TextView view = ((TextView) hasViews.internalFindViewById(R.id.editPartNumber));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        editChanged(view, arg0);
                    }

                    public void afterTextChanged(Editable arg0) {
                    }

                });
            }
        }
        // Called last, once every field and listener is in place.
        onAfterViews();
    }

}
