/*
 * Supplies the archived-reports dashboard tab: each refresh converts the reports
 * Report.getArchived returns into view models for the shared report rows.
 */
package alpha.xtractorxm360.android.android.adapters;

import alpha.xtractorxm360.android.android.report.Report;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class ArchiveReportAdapter extends ReportAdapter {

    ArchiveReportAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public List<ReportViewModel> getData() {
        // Builds a fresh list on each call, in the order getArchived returns.
        List<ReportViewModel> reportViewModels = new ArrayList<>();
        for (Report rpt : Report.getArchived()) {
            reportViewModels.add(ReportViewModel.loadFrom(rpt, getContext()));
        }
        return reportViewModels;
    }
}
