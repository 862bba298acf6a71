/*
 * Shows one report as a table row on a dashboard: site id, last-updated time, address,
 * invalid-field count, percent complete and upload progress, all read from a ReportViewModel. init
 * fills the widgets and registers the row as an Observer of the view model, so each update from
 * the model refills the row. Tapping the row opens the report's PDF in an external viewer.
 * siteIdClicked starts the report activity, and showDeletePrompt asks before deleting through the
 * view model. The widget fields, application and reportFactory are assigned from outside this
 * class before init runs.
 */
package alpha.xtractorxm360.android.android.views;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.activities.ReportActivity_;
import alpha.xtractorxm360.android.android.common.FileUtils;
import alpha.xtractorxm360.android.android.common.XMReportFactory;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.activeandroid.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Observable;
import java.util.Observer;

public class DataGridDashboardRowView extends TableRow implements Observer {
    XMReportFactory reportFactory;

    TextView btnSiteId;

    TextView txtDate;

    TextView txtAddress;

    TextView txtInvalidFields;

    LinearLayout layoutInvalidFields;

    TextView txtPerComplete;

    LinearLayout layoutPerComplete;

    ProgressBar uploadProgress;

    LinearLayout layoutUploadProgress;

    ImageButton btnViewEdit;

    ImageButton btnDelete;


    AlphaApplication application;

    ReportViewModel reportViewModel;

    public DataGridDashboardRowView(final Context context, final AttributeSet attrs, final ReportViewModel viewModel) {
        super(context, attrs);

        this.reportViewModel = viewModel;
    }

    public DataGridDashboardRowView(final Context context, final ReportViewModel viewModel) {
        this(context, null, viewModel);
    }

    /**
     * Runs after the views are bound and again on every model update. Any exception while filling
     * the widgets, such as a null model or date, is logged and the rest of the fill is skipped,
     * but the observer is still registered. Observable ignores an observer it already holds, so
     * repeated calls leave one registration.
     */
    void init() {
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnViewClicked();
            }
        });
        if (reportViewModel != null) {
            try {
                btnSiteId.setText(reportViewModel.getModel().getSiteId());
                // hh is a 12-hour clock and a adds AM or PM, so a time of 15:05 prints as 03:05
                // PM. The default locale is used.
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                String dateUpdated = formatter.format(reportViewModel.getModel().getDateUpdated());
                txtDate.setText(dateUpdated);
                // Joins address and city with a comma and skips null or empty parts. Address alone
                // gives just the address, city alone gives the city with no leading comma, and
                // both give "address, city".
                String address = "";
                if (reportViewModel.getModel().getAddress() != null && !reportViewModel.getModel().getAddress().isEmpty()) {
                    address += reportViewModel.getModel().getAddress();
                }
                if (reportViewModel.getModel().getCity() != null && !reportViewModel.getModel().getCity().isEmpty()) {
                    if (!address.isEmpty()) address += ", ";
                    address += reportViewModel.getModel().getCity();
                }
                txtAddress.setText(address);
                // Archived reports hide the invalid-field, percent and upload sections and the
                // edit button, while site id, date, address and the delete button stay as they
                // are.
                if (reportViewModel.getModel().getIsArchived()) {
                    layoutInvalidFields.setVisibility(GONE);
                    layoutPerComplete.setVisibility(GONE);
                    layoutUploadProgress.setVisibility(GONE);
                    btnViewEdit.setVisibility(GONE);
                } else {
                    uploadProgress.setProgress(reportViewModel.getModel().getUploadProgress());
                    txtInvalidFields.setText(reportViewModel.getModel().getInvalidFields());
                    // Rounded to a whole number with no percent sign, so 66.6 shows as 67.
                    txtPerComplete.setText(String.format("%.0f", Double.valueOf(reportViewModel.getModel().getPercentComplete())));
                    // A red background marks a failed upload; every other status, including null,
                    // gets gray.
                    if (reportViewModel.getStatus() == ReportViewModel.Status.ErrorUploading) {
                        uploadProgress.setBackgroundColor(Color.RED);
                    } else {
                        uploadProgress.setBackgroundColor(Color.GRAY);
                    }

                    // The bar is made visible for any non-null status other than Uploaded. This
                    // method only ever makes it visible and never hides it.
                    if (reportViewModel.getStatus() != null && reportViewModel.getStatus() != ReportViewModel.Status.Uploaded) {
                        uploadProgress.setVisibility(VISIBLE);
                    }
                }
            } catch (Exception ex) {
                Log.d(ex.getMessage());
            }


            reportViewModel.addObserver(this);
        }
    }

    /**
     * Clears temporary files first, then opens ReportActivity_ for this report with autoExtract
     * off. Above API level O_MR1 the intent also gets FLAG_ACTIVITY_NEW_TASK before the root
     * view's context starts it. Any failure shows an error toast instead of propagating.
     */
    void siteIdClicked() {
        try {
            FileUtils.cleanTemporaryFiles(application.getApplicationContext());
            Intent intent = ReportActivity_.intent(getContext())
                    .reportId(reportViewModel.getModel().getId()).autoExtract(false).get();

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            getRootView().getContext().startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getContext(), R.string.ErrorBrowsingToFile, Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }

    }

    void onAfterViews() {
        init();
    }

    /**
     * Deletion runs only on OK, and cancel does nothing. The message is the localized confirmation
     * text followed by a space and the site id.
     */
    void showDeletePrompt() {
        final Context context = getRootView().getContext();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                reportViewModel.delete();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.setMessage(String.format("%s %s", getResources().getString(R.string.DeleteReportAreYouSure), reportViewModel.getModel().getSiteId())).setTitle(R.string.DeleteReportAreYouSureTitle);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    void deleteReportClicked(View v) {
        showDeletePrompt();
    }


    /**
     * Opens the report's PDF with ACTION_VIEW. From API 24 (N) the file is shared as a content URI
     * through the FileProvider whose authority is the package name plus ".fileprovider", while
     * older versions use a plain file URI. The later setFlags replaces the earlier flags with
     * NO_HISTORY, so read-URI permission is added back after it.
     */
    void btnViewClicked() {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(0);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String pdfFilePath = reportViewModel.getPdfFilePath();
            File file = pdfFilePath != null ? new File(pdfFilePath) : null;

            Uri uri;
            if (pdfFilePath != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(
                            getContext(),
                            getContext().getApplicationContext()
                                    .getPackageName() + ".fileprovider", file);

                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The viewer starts only if some installed app resolves the intent; otherwise the
                // tap does nothing. ActivityNotFoundException is still caught below and shown as a
                // toast.
                if (intent.resolveActivity(application.getPackageManager()) != null) {
                    getContext().startActivity(intent);
                }
            } else {
                Toast.makeText(getContext(), "PDF report not found.", Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No Application Available to View PDF",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Called when the observed ReportViewModel notifies its observers, and refills the row
        // from the current model. The subclass's init override moves this work onto the UI thread.
        init();
    }
}
