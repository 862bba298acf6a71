/*
 * Question view that lists records in a DataTableView and lets the user add, edit and delete them
 * through dialogs, with subclasses supplying the data. create chooses the concrete view from the
 * question's data type. onInitializeQuestion routes the table's row events to the edit and delete
 * confirmations. It also sets up the table from the question and from an optional
 * "<questionId>_headers" string array. Subclasses override getAddView, getEditView, onSaveRecord,
 * onEditSaveRecord, onDeleteRecord and getDataAdapter, and each accepted change calls
 * raiseSectionModified.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.DataTableView;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.Button;

import java.util.Observable;
import java.util.Observer;

public class DataTableQuestionView extends QuestionViewBase implements View.OnClickListener, Observer {
    /**
     * Set when the layout is bound and null before that, which is why table work checks it first.
     */
    DataTableView dataTableView;
    /**
     * Holds the most recent add or edit dialog; the button handlers and onCloseDialog act on
     * whatever it holds.
     */
    private AlertDialog dialog;

    /**
     * Forwards the table's row actions to the overridable edit and delete confirmations and to
     * onCloseDialog.
     */
    DataTableView.IDataTableViewListener listener = new DataTableView.IDataTableViewListener() {
        @Override
        public void onEditRow(ViewParent viewParent, Object record) {
            onEditRecordConfirm(viewParent, record);
        }

        @Override
        public void onDeleteRow(ViewParent viewParent, Object record) {
            onDeleteRecordConfirm(viewParent, record);
        }

        @Override
        public void onClosedDialog() {
            onCloseDialog();
        }
    };

    public DataTableQuestionView(Question question, QuestionGroupView parentQuestionGroupView, ReportViewModel report, Context context, ReportValidator validator) {
        super(question, parentQuestionGroupView, report, context, validator);
    }

    /**
     * Data types match ignoring case, so "Battery" gives the battery view. Any unlisted type gets
     * the plain table view, and a null question gives null.
     */
    public static DataTableQuestionView create(Question question, QuestionGroupView parentQuestionGroupView, ReportViewModel report, Context context, ReportValidator validator) {
        if (question != null) {
            if (question.getDataType().equalsIgnoreCase("battery")) {
                return BatteryQuestionView_.build(question, parentQuestionGroupView, report, context, validator);
            } else if (question.getDataType().equalsIgnoreCase("alarm")) {
                return AlarmQuestionView_.build(question, parentQuestionGroupView, report, context, validator);
            } else if (question.getDataType().equalsIgnoreCase("batterymat")) {
                return BatteryMattQuestionView_.build(question, parentQuestionGroupView, report, context, validator);
            } else if (question.getDataType().equalsIgnoreCase("workitem")) {
                return WorkItemQuestionView_.build(question, parentQuestionGroupView, report, context, validator);
            }
            return DataTableQuestionView_.build(question, parentQuestionGroupView, report, context, validator);
        }

        return null;
    }

    @Override
    public ValidationInfo validate() {
        // Reports a fresh ValidationInfo whatever the table holds.
        return new ValidationInfo();
    }

    @Override
    protected void onInitializeQuestion() {
        // Without a bound table, no listener is attached and no setup happens.
        if (dataTableView != null) {
            dataTableView.setDataTableListener(listener);
            this.initDataTable();
        }
    }

    /**
     * The default supplies no adapter to the table.
     */
    protected Adapter getDataAdapter() {
        return null;
    }

    /**
     * Set while onClick runs, so a click that arrives during that run is ignored.
     */
    private boolean processingOnClickEvent = false;

    @Override
    public void onClick(final View v) {
        if (processingOnClickEvent) {
            return;
        }

        try {
            processingOnClickEvent = true;
            final View dialogView = getAddView();
            // Non-inline questions collect the new record in a full-screen dialog. Inline ones
            // save straight from the add view, which the default leaves null.
            if (!question.isInlineEdit()) {
                if (dialogView != null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                    // The OK listener is left null here and attached in onShow, because a listener
                    // set through the builder dismisses the dialog on every press, even when
                    // validation fails.
                    alertDialogBuilder.setView(dialogView)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, null )
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Cancel closes the dialog without saving the record.
                                        }
                                    });
                    dialog = alertDialogBuilder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            // The positive button exists only once the dialog is shown, so it is
                            // fetched here and not at build time.
                            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            b.setText(R.string.ok);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only AddBatteryStringView add views are saved by this
                                    // button. When the date-code check passes, the record is
                                    // saved, added as a row, marked modified, and the dialog
                                    // closes.
                                    if (dialogView instanceof AddBatteryStringView) {
                                        if (((AddBatteryStringView) dialogView).dateCodeValidation()) {
                                            View newRecordView = onSaveRecord(dialogView);
                                            if (newRecordView != null) {
                                                dataTableView.addRecord(newRecordView);
                                                raiseSectionModified();
                                            }
                                            dialog.dismiss();
                                        } else {
                                            // When the check fails, a warning is shown; pressing
                                            // OK there saves and adds the record anyway (isEdit
                                            // false) and closes the add dialog.
                                            showDialog(v.getContext(), dialogView, dialog, false,
                                                    getContext().getString(R.string.battery_warrenty_title),
                                                    getContext().getString(R.string.battery_warrenty_msg));
                                        }
                                    }
                                }
                            });
                        }
                    });

                    dialog.show();
                }
            } else {
                View newRecordView = onSaveRecord(dialogView);

                if (newRecordView != null) {
                    dataTableView.addRecord(newRecordView);
                    raiseSectionModified();
                }
            }
        } finally {
            // Cleared in finally so an exception while building the dialog does not block every
            // later click.
            processingOnClickEvent = false;
        }
    }

    /**
     * Warning dialog with a single OK button. OK saves editLayout either as a new row or as an
     * edit, depending on isEdit, and then dismisses alertDialog. Backing out of it saves nothing
     * and leaves alertDialog open.
     */
    public void showDialog(Context ctx, final View editLayout, final AlertDialog alertDialog, final boolean isEdit, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Setting Dialog Title
        builder.setTitle(title);

        // Setting Dialog Message
        builder.setMessage(msg);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isEdit) {
                    View newRecordView = onSaveRecord(editLayout);
                    if (newRecordView != null) {
                        dataTableView.addRecord(newRecordView);
                        raiseSectionModified();
                    }
                } else {
                    View newRecordView = onEditSaveRecord(editLayout);
                    if (newRecordView != null) {
                        raiseSectionModified();
                    }
                }
                alertDialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * The default gives no add view, so a non-inline question opens nothing and an inline one
     * passes null to onSaveRecord.
     */
    protected View getAddView() {
        return null;
    }

    /**
     * Returns the row view to add to the table, or null to add nothing; the default adds the given
     * view itself.
     */
    protected View onSaveRecord(View addRecordView) {
        return addRecordView;
    }

    /**
     * Mirrors the add flow, but an accepted edit adds no row; it only marks the section modified.
     */
    protected void onEditRecordConfirm(ViewParent view, Object record) {
        final View editView = getEditView(record);
        if (editView != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);

            alertDialogBuilder.setView(editView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel closes the dialog without saving the edit.
                                }
                            });
            dialog = alertDialogBuilder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setText(R.string.ok);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only AddBatteryStringView edits are saved. When the date-code check
                            // passes, the edit is saved and the dialog closes; when it fails, a
                            // warning in edit mode offers to save anyway.
                            if (editView instanceof AddBatteryStringView) {
                                if (((AddBatteryStringView) editView).dateCodeValidation()) {
                                    View editRecordView = onEditSaveRecord(editView);
                                    if (editRecordView != null) {
                                        raiseSectionModified();
                                    }
                                    dialog.dismiss();
                                } else {
                                    showDialog(getContext(), editView, dialog, true,
                                            getContext().getString(R.string.battery_warrenty_title),
                                            getContext().getString(R.string.battery_warrenty_msg));
                                }
                            }


                        }
                    });
                }
            });

            dialog.show();
        }
    }

    protected View getEditView(Object record) {
        return null;
    }

    /**
     * Asks once before deleting. The section is marked modified only when onDeleteRecord reports
     * true, which the default never does.
     */
    protected void onDeleteRecordConfirm(ViewParent view, final Object record) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.DeleteReportAreYouSureTitle)
                .setTitle(R.string.DeleteReportAreYouSureTitle)
                .setCancelable(false)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean deleted = onDeleteRecord(record);
                        if (deleted) {
                            raiseSectionModified();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * The default returns the given view, so any non-null edit view counts as a change.
     */
    protected View onEditSaveRecord(View editRecordView) {
        return editRecordView;
    }

    protected boolean onDeleteRecord(Object record) {
        return false;
    }

    protected void initDataTable() {
        if (dataTableView != null) {
            dataTableView.setEditable(question.isEditable());
            dataTableView.setIsInlineEdit(question.isInlineEdit());
            dataTableView.setDataAdapter(getDataAdapter());
            // Example: question id "q12" looks up the string array "q12_headers". getIdentifier
            // gives 0 when no such array exists, and then the table keeps its own headers.
            String headersResourceName = question.getQuestionId() + "_headers";
            int id = getResources().getIdentifier(headersResourceName, "array", getContext().getPackageName());
            if (id != 0) {

                String[] headers = getResources().getStringArray(id);
                dataTableView.setHeaders(headers);
            }
        }
    }

    protected void refreshData() {
        if (dataTableView != null) {
            dataTableView.refreshData();
        }
    }

    @Override
    protected void onExtractionCompleted() {
        // The table is reloaded before the superclass handles the completed extraction.
        refreshData();
        super.onExtractionCompleted();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any change from an observed object marks the section modified.
        raiseSectionModified();
    }

    /**
     * Requires that an add or edit dialog has already been built, since it dismisses the one held
     * in dialog.
     */
    public void onCloseDialog() {
        dialog.dismiss();

    }

}
