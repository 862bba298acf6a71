/*
 * Lists up to four battery strings, named A to D, as summary rows in a data table, and handles
 * adding, editing, deleting and validating them. initializeBatteryStrings rebuilds batteryStrings
 * from the report model and wraps the list in a new adapter. It runs after the views are bound,
 * after an extraction completes and after a self-test that was not cancelled. Saving or editing
 * through an AddBatteryStringView, and deleting, write to the string's record and then broadcast a
 * refresh for the section that holds this question group. A completed self-test also copies
 * under-load voltages from temporary files into the report's answers.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.android.common.FileUtils;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.BatteryInfo;
import alpha.xtractorxm360.android.android.report.BatteryString;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class BatteryQuestionView extends DataTableQuestionView {
    /**
     * Fixed names in string order; getAddView turns a free index into its letter through this
     * array.
     */
    private final String[] batteryStringPrefixes = {"A", "B", "C", "D"};
    ArrayList<BatteryString> batteryStrings = new ArrayList<>();

    private ArrayAdapter<BatteryString> batteryStringArrayAdapter;

    public BatteryQuestionView(Question question,
                               QuestionGroupView questionGroupView,
                               ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {

        super(question, questionGroupView, reportViewModel, context, reportValidator);
    }

    /**
     * A string with no batteries in the model counts as absent and gives null, so it is left out
     * of the list.
     */
    BatteryString createBatteryString(String stringName) {
        BatteryString batteryString = new BatteryString(stringName, reportViewModel.getModel());
        if (batteryString.getBatteries().size() > 0) {
            return batteryString;
        }
        return null;
    }

    void initializeBatteryStrings() {
        if (batteryStrings != null)
            batteryStrings.clear();

        for (String stringName : batteryStringPrefixes) {

            BatteryString batteryString = createBatteryString(stringName);
            if (batteryString != null) {
                try {
                    // Strings come in index order, so a string after a missing one (A and C) goes
                    // at the end of the list.
                    batteryStrings.add(Math.min(batteryString.getStringIndex(), batteryStrings.size()), batteryString);
                } catch (Exception e) {
                    logger.showUIToast(getContext(), "Unable to add battery string." + e.getMessage());
                    logger.e("Unable to add battery string ", e);
                }
            }
        }
        // Each call builds a fresh summary view and ignores the recycled one, so every row shows
        // the current string.
        batteryStringArrayAdapter = new ArrayAdapter<BatteryString>(getContext(),
                android.R.layout.simple_list_item_1,
                batteryStrings) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                BatteryString batteryString = getItem(position);
                return BatteryStringSummaryView_.build(getContext(), batteryString);
            }
        };
    }

    @Override
    protected void onAfterViews() {
        initializeBatteryStrings();
    }

    @Override
    protected View onEditSaveRecord(View dataView) {

        try {
            if (dataView instanceof AddBatteryStringView) {
                AddBatteryStringView batteryStringView = (AddBatteryStringView) dataView;
                // Saving an edit keeps the edit view on screen; the string is already in the list,
                // so it is not added again. Any other view, and a failed save once the toast is
                // shown, go to the parent.
                batteryStringView.batteryString.save();
                xTractorBroadcastManager.postSectionRefresh(questionGroupView.getParentSectionPageView().getParentSectionView().getSection().getSectionId());
                return batteryStringView;
            }
        } catch (Exception e) {
            logger.showUIToast(getContext(), "Edit Record failed" + e.getMessage());
            logger.e("onEditSaveRecord: ", e);
        }

        return super.onEditSaveRecord(dataView);
    }

    @Override
    protected View onSaveRecord(View dataView) {

        try {
            if (dataView instanceof AddBatteryStringView) {
                AddBatteryStringView batteryStringView = (AddBatteryStringView) dataView;
                batteryStringView.batteryString.save();
                // The new string is inserted at its own index, keeping the list in index order. An
                // index past the end of the list throws and lands in the catch, which shows a
                // toast and returns the add view unchanged.
                batteryStrings.add(batteryStringView.batteryString.getStringIndex(), batteryStringView.batteryString);
                xTractorBroadcastManager.postSectionRefresh(questionGroupView.getParentSectionPageView().getParentSectionView().getSection().getSectionId());
                return BatteryStringSummaryView_.build(getContext(), batteryStringView.batteryString);
            }
        } catch (Exception e) {
            logger.showUIToast(getContext(), "Saving Record failed" + e.getMessage());
            logger.e("onSaveRecord: ", e);
        }
        return dataView;
    }

    @Override
    protected View getEditView(Object dataObj) {
        BatteryString batteryString = (BatteryString) dataObj;
        return AddBatteryStringView_.build(getContext(), batteryString, reportViewModel);
    }

    @Override
    protected View getAddView() {
        // Only four letters exist, so once four strings are listed nothing more can be added.
        if (batteryStrings.size() >= 4) return null;

        // first free string index
        int indx = 0;
        // Relies on the list being in index order. With strings at 0 and 2 the loop stops at 2
        // with indx 1, which gives B; with 0, 1, 2 it gives 3, which is D. Fewer than four strings
        // exist here, so indx stays within batteryStringPrefixes.
        for (BatteryString batteryString : batteryStrings) {
            if (indx == batteryString.getStringIndex()) {
                indx++;
            } else break;
        }

        BatteryString batteryString = new BatteryString(batteryStringPrefixes[indx], reportViewModel.getModel());
        // The new string is neither saved nor listed yet; onSaveRecord does both once the user
        // saves it.
        return AddBatteryStringView_.build(getContext(), batteryString, reportViewModel);
    }

    @Override
    protected Adapter getDataAdapter() {
        // Null until onAfterViews has run initializeBatteryStrings.
        return batteryStringArrayAdapter;
    }

    @Override
    protected boolean onDeleteRecord(Object data) {
        BatteryString batteryStringToDelete = (BatteryString) data;
        // Always reports success, after removing the string from the list the adapter wraps.
        batteryStringToDelete.delete();
        batteryStrings.remove(batteryStringToDelete);
        batteryStringArrayAdapter.notifyDataSetChanged();

        xTractorBroadcastManager.postSectionRefresh(questionGroupView.getParentSectionPageView().getParentSectionView().getSection().getSectionId());
        return true;
    }

    @Override
    protected void onExtractionCompleted() {
        // Reloads from the model, since extraction may have changed its batteries, then refreshes.
        initializeBatteryStrings();
        super.onExtractionCompleted();
    }

    @Override
    public ValidationInfo validate() {
        // Sums the counts from every string and skips null results; any invalid entry sets an
        // empty message.
        ValidationInfo info = new ValidationInfo();
        for (BatteryString batteryString : batteryStrings) {

            ValidationInfo batteryStringInfo = batteryString.validate();
            if (batteryStringInfo != null) {
                info.invalidCount += batteryStringInfo.invalidCount;
                info.total += batteryStringInfo.total;
                info.validCount += batteryStringInfo.validCount;
            }
        }
        if (info.invalidCount > 0) {
            info.message = "";
        }

        return info;
    }

    @Override
    protected void onMessageReceived(Context context, String questionId, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.SELF_TEST_COMPLETED)) {

            // A missing extra counts as not cancelled.
            boolean isCanceled = intent.getBooleanExtra("isCanceled", false);

            if (batteryStrings != null) {
                for (BatteryString batteryString : batteryStrings) {

                    for (BatteryInfo batteryInfo : batteryString.getBatteries()) {
                        Float voltage = FileUtils.getBatteryVoltageFromTempFile(context, batteryInfo.getBattUnderLoadKey());
                        // Only a positive reading is stored, so a zero from the file leaves the
                        // existing answer as it is. Voltages are stored even when the test was
                        // cancelled; only the reload and refresh are skipped.
                        if (voltage.compareTo(0f) > 0) {

                            reportViewModel.setAnswer(batteryInfo.getBattUnderLoadKey(), voltage, true);
                        }
                    }
                }
            }

            if (!isCanceled) {
                initializeBatteryStrings();
                refreshData();
            }
        } else
            super.onMessageReceived(context, questionId, intent);
    }
}
