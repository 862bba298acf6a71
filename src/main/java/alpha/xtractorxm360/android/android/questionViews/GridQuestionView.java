/*
 * Lets the user photograph items into a grid of images for one question. onClick shows a dialog of
 * options, and the chosen option names a new JPEG file under the report's images folder that the
 * camera app is asked to fill. When the app-local REPORTS_IMAGE_CAPTURED broadcast arrives,
 * mMessageReceiver shrinks that file in place, adds it to the ImagesAdapter and appends it to the
 * adapter's list file. Instance state keeps the pending capture path and the view model. When
 * FileUtils reports the app was restored, the adapter reloads its list from file. validate counts
 * every image as valid.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.AlphaApplication;
import alpha.xtractorxm360.android.android.common.FileUtils;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.report.ValidationInfo;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class GridQuestionView extends QuestionViewBase implements View.OnClickListener, Observer {

    /**
     * Both fields are assigned by GridQuestionView_.init_ before onAfterInject runs.
     */
    AlphaApplication application;
    FileUtils fileUtils;
    /**
     * Request code passed to startActivityForResult in takePicture.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Path of the capture in progress: set by createImageFile, cleared by mMessageReceiver once
     * the image is handled, and carried through saved state.
     */
    public String currentImageFilePath = null;

    /**
     * Created in onAfterViews, or in onRestoreInstanceState when still null.
     */
    ImagesAdapter adapter = null;

    GridView gridView;
    /**
     * Holds the last FileUtils.getAppRestored value; while it is true, new captures go only to the
     * list file, not straight into the adapter.
     */
    boolean appRestored = false;

    public GridQuestionView(Question question, QuestionGroupView parent, ReportViewModel rvm, Context context, ReportValidator rv) {
        super(question, parent, rvm, context, rv);
        setSaveEnabled(true);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // Needs the adapter from onAfterViews; a failed save is only logged and the state is still
        // returned.
        if (!adapter.saveListToFile())
            logger.e("Failed to save image adapter list, or list empty.");

        SavedState savedState = new SavedState(superState);
        savedState.savedImageFilePath = currentImageFilePath;
        savedState.savedModel = reportViewModel;

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentImageFilePath = savedState.savedImageFilePath;
        this.reportViewModel = savedState.savedModel;
        // The adapter is only built here when none exists, so the else branch also logs when the
        // model is present but the adapter already exists.
        if (this.reportViewModel != null && this.adapter == null)
            this.adapter = new ImagesAdapter(reportViewModel, getContext());
        else
            logger.e("Failed to restore ReportViewModel");

        // A capture still pending at save time is put straight into the grid once the camera has
        // written it; a cancelled capture leaves the file empty.
        if (currentImageFilePath != null && !currentImageFilePath.isEmpty() && new File(currentImageFilePath).length() > 0)
            adapter.add(currentImageFilePath);

        // Redraws the grid and this view after any image added above.
        gridView.invalidate();
        this.invalidate();

    }

    /**
     * The parcel holds the superclass state, the path string and the model, in that order, and the
     * constructor below reads them back in the same order. savedImageCount is never written, so
     * after a round trip through a Parcel it is 0. writeValue requires ReportViewModel to be a
     * type Parcel can write, or writing throws.
     */
    private static class SavedState extends BaseSavedState {
        String savedImageFilePath = null;
        int savedImageCount;
        ReportViewModel savedModel = null;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.savedImageFilePath = in.readString();
            this.savedModel = (ReportViewModel)in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(savedImageFilePath);
            out.writeValue(savedModel);
        }

        /**
         * Parcelable requires this CREATOR to rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Shrinks the photo in place: it decodes at half size (inSampleSize 2), scales to 300x400 when
     * taller than wide, otherwise to 400x300, and overwrites the same file as JPEG quality 100.
     * For example, a 3000x4000 photo decodes to 1500x2000 and becomes 300x400, while a square
     * photo takes the 400x300 branch. Any failure, including a null bitmap from an unreadable
     * file, is caught and logged, and the path is returned either way.
     */
    private String saveTrimmedImage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inSampleSize = 2;
        try {
            Bitmap originalBitmap = BitmapFactory.decodeFile(filePath, options);
            int bitmapHeight = originalBitmap.getHeight();
            int bitmapWidth = originalBitmap.getWidth();
            Bitmap trimmedBitmap;
            if (bitmapHeight > bitmapWidth)
                trimmedBitmap = Bitmap.createScaledBitmap(originalBitmap, 300, 400, true);
            else
                trimmedBitmap = Bitmap.createScaledBitmap(originalBitmap, 400, 300, true);

            // Opening the stream truncates the original file, so the scaled bitmap replaces it.
            try (FileOutputStream fOut = new FileOutputStream(filePath)) {
                trimmedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            }
        } catch (Exception e) {
            logger.e(String.format("saveTrimmedImage: %s", e.getMessage()));
        }

        return filePath;
    }

    @Override
    protected void onAfterInject() {
        LocalBroadcastManager.getInstance(getContext());
        // The app-local broadcast for a finished capture goes to mMessageReceiver below, until
        // the view is detached.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(XTractorBroadcastManager.REPORTS_IMAGE_CAPTURED));
        super.onAfterInject();
    }

    @Override
    protected void onDetachedFromWindow() {
        // onAfterInject runs only during construction, so after a detach this view no longer gets
        // capture broadcasts.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAfterViews() {
        final Context context = getContext();
        adapter = new ImagesAdapter(reportViewModel, context);
        gridView.setAdapter(adapter);
        // Any data-set change, including a reload from file, marks the section modified.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                //Mark the section as modified when the items change.
                GridQuestionView.this.raiseSectionModified();
            }
        });
        //Open the selected image on click.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String selectedImageFileName = adapter.getItem(position).imageFilePath;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The file is passed as a URI from FileUtils, with read permission granted so the
                // viewer app can open it.
                intent.setDataAndType(FileUtils.getUriFromFile(GridQuestionView.this.application, new File(selectedImageFileName)), "image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        });
        // Sets a minimum height of the display height less 200 pixels, read through the hosting
        // Activity.
        Point size = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        setMinimumHeight(size.y - 200);

        // Waits 500 ms on the main thread, then reads the restore flag; if it is set, the image
        // list is reloaded from file and the grid refreshed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                appRestored = FileUtils.getAppRestored(context);
                if (appRestored) {
                    adapter.loadFromFile();
                    adapter.notifyDataSetChanged();
                }
            }
        }, 500);

    }

    private File createImageFile(String imageName) throws IOException {
        // Create an image file name
        String imageFileName = String.format("image/" + imageName + "_%s", new Date().getTime());
        String fileFullPath = application.getApplicationReportPath() + "images/" + imageFileName + ".jpg";
        File image = new File(fileFullPath);
        if (!image.exists()) {
            Files.createParentDirs(image);
            image.createNewFile();
        }
        // Save a file: path for use with current image.
        currentImageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * The positive button gets its own listener in onShow because a listener passed to the builder
     * would dismiss the dialog on every click, even with nothing selected.
     */
    public void showDialog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle("Please select");
        Activity a = (Activity) getContext();
        View customLayout = a.getLayoutInflater().inflate(R.layout.custom_dialog1, null);
        RadioGroup radioGroup = (RadioGroup) customLayout.findViewById(R.id.radioGrp);
        // Add action buttons
        builder.setView(customLayout);
        builder.setPositiveButton(R.string.ok, null);
        final android.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        // find the radiobutton by returned id
                        if (selectedId != View.NO_ID) {
                            RadioButton radioButton = (RadioButton) dialog.findViewById(selectedId);
                            // The radio button's label becomes the image name used for the file.
                            String selectedOption = radioButton.getText().toString();
                            takePicture(selectedOption);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getContext(), "Please select an option.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        showDialog();
    }

    /**
     * Starts the camera writing into a new file named after the chosen option. A missing camera
     * permission shows an alert that can open the app's settings page. The alert does not stop the
     * method: it still checks for a camera app and, if one is found, starts the capture.
     */
    private void takePicture(String imageName) {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Activity a = (Activity) getContext();
        try {
            if (ActivityCompat.checkSelfPermission(a, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Permissions Alert")
                        .setMessage("To access Camera you have to allow permissions in Device Settings by navigating to Setting > App > AlphaXM360 > Permissions > Camera > Allow")
                        .setCancelable(false)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("X-Tractor Permissions", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromParts("package", a.getPackageName(), null);
                                intent.setData(uri);
                                a.startActivity(intent);
                            }
                        })
                        .show();
            }

            // Ensure that there's a camera activity to handle the intent
            if (cameraIntent.resolveActivity(application.getPackageManager()) != null) {
                // Create the File where the photo should go

                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The read and write grants let the camera app write to the file's content URI
                // named in EXTRA_OUTPUT.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                File imageFile = createImageFile(imageName);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriFromFile(application, imageFile));
                cameraIntent.putExtra(Intent.EXTRA_TEXT, imageName);
                // This class does not handle the activity result; it learns of a finished capture
                // only through the broadcast handled by mMessageReceiver.
                a.startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

            }


        } catch (Exception e) {
            // Any failure, including an IOException from createImageFile, is logged and reported
            // to the user as a permissions problem.
            logger.e(String.format("GridQuestionView: %s", e.getMessage()));
            logger.showUIToast(getContext(), "Unable to start camera because of application permissions. Please check your permissions in Setting > App > AlphaXM360 > Permissions.");
            e.printStackTrace();
        }
    }

    /**
     * Handles a finished capture only if a pending path exists and the file is there. After that
     * the path is cleared, so a repeated broadcast adds nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentImageFilePath != null && !currentImageFilePath.isEmpty()) {
                if (new File(currentImageFilePath).exists()) {
                    String imageFilePath = saveTrimmedImage(currentImageFilePath);
                    // Add the captured image to the grid unless the app was restored.
                    appRestored = FileUtils.getAppRestored(context);
                    if (!appRestored)
                        adapter.add(imageFilePath);
                    // The path is appended in both cases, so a later loadFromFile includes this
                    // image.
                    adapter.appendToListFile(currentImageFilePath);
                    gridView.invalidate();
                    currentImageFilePath = null;
                }

            }
        }
    };


    @Override
    public ValidationInfo validate() {
        ValidationInfo info = new ValidationInfo();
        // Every image counts as valid: 3 images give total 3 and validCount 3, and an empty grid
        // gives 0 and 0.
        info.total = adapter.getCount();
        info.validCount = info.total;
        return info;
    }


    @Override
    protected void onExtractionCompleted() {

    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
