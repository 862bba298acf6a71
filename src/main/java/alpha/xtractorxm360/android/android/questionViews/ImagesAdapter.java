/*
 * Shows a report's photos as a grid and keeps that list in step with both the ReportViewModel's
 * "Images" answer and a text file of image paths, one per line. The constructor takes the list
 * from the view model, or rebuilds it from the file when the model has none. add() updates only
 * the model, while remove() also deletes the image file and rewrites the list file. getView()
 * binds each cell's thumbnail and its delete button. Tapping a thumbnail opens a preview dialog
 * whose rotate button turns only the view, until SAVE writes a rotated JPEG over the original
 * file.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.FileUtils;
import alpha.xtractorxm360.android.android.report.Image;
import alpha.xtractorxm360.android.android.report.ImageList;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

class ImagesAdapter extends BaseAdapter {

    private ReportViewModel reportViewModel;
    private Context context;

    /**
     * Shared with the view model when it already has a list, so the add() and remove() calls below
     * change that same object before passing it back through setAnswer.
     */
    private ImageList mItems;

    LayoutInflater mInflater;

	AlphaLogger logger;

    public ImagesAdapter(ReportViewModel viewModel, Context context) {

        this.reportViewModel = viewModel;
        this.context = context;
        this.logger = AlphaLogger_.getInstance_(context);

        // With no list in the model, the file is the only source, and loadFromFile() refills
        // mItems through add(), which also stores it as the answer. With a list present, the file
        // is only written when missing, so an existing file is left as it is.
        mItems = viewModel.getImageList();
        if (mItems == null) {
            mItems = new ImageList();
            loadFromFile();
        }
        else {
            File file = new File(FileUtils.getTemporaryImageListPath(context));
            if (!file.exists())
                saveListToFile();
        }
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mItems.size();
    }

    public Image getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Every row reports id 0, so callers must identify items by position, not by id.
     */
    public long getItemId(int position) {
        return 0;
    }

    public void add(String imageFilePath) {

        if (!contains(imageFilePath)) {
            Image image;

            // The label is chosen by a case-sensitive substring match anywhere in the path:
            // ".../After_12.jpg" gets "After Site Visit", while ".../after_12.jpg" or any other
            // path gets "Before Site Visit".
            if (imageFilePath.contains("After"))
                image = new Image(imageFilePath, "After Site Visit");
            else
                image = new Image(imageFilePath, "Before Site Visit");

            mItems.add(image);
            // Only the view model is updated here; the list file is not rewritten, so callers that
            // need the file current must also call appendToListFile() or saveListToFile().
            reportViewModel.setAnswer("Images", mItems, false, true);
            this.notifyDataSetChanged();
        }
    }

    public void remove(int position) {
        Image image = getItem(position);

        String imagePath = image.imageFilePath;

        try {
            // The photo is deleted from storage before the entry is dropped, and a failed delete
            // is only logged, so the entry is still removed from the list.
            new File(imagePath).delete();
        } catch (Exception e) {
            logger.e("ImagesAdapter remove()", e);
        }

        mItems.remove(position);
        reportViewModel.setAnswer("Images", mItems, false, true);
        // Rewriting the whole file, rather than appending, is what drops the removed path from the
        // stored list.
        saveListToFile();

        this.notifyDataSetChanged();
    }

    public Vector<String> getImagePathList() {

        Vector<String> pathList = new Vector<String>();

        for (Image image : mItems) {
            pathList.add(image.imageFilePath);
        }

        return pathList;
    }

    /**
     * Paths are compared ignoring case, so "A.jpg" and "a.jpg" count as the same image and the
     * second is never added.
     */
    public boolean contains(String imageFilePath) {

        for (Image image : mItems) {
            if(image.imageFilePath.equalsIgnoreCase(imageFilePath)) {
                return true;
            }
        }

        return false;
    }


    //region Saving and Loading

    public boolean saveListToFile() {

        Vector<String> pathList = getImagePathList();

        // An empty list writes an empty file and returns false, so a deleted last image is not
        // restored from an older file.
        try {
            String fileName = FileUtils.getTemporaryImageListPath(context);
            // Opened without append, so each call replaces the file's previous contents with the
            // current list.
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);

            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(dataOutputStream))) {

                for(String imagePath : pathList) {
                    bw.write(imagePath);
                    bw.newLine();
                }

                bw.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.e("GridQuestionView saveListToFile()", e);
            return false;
        }

        // True only when the write succeeded and at least one path was written.
        return !pathList.isEmpty();
    }

    /**
     * Adds a single path line to the end of the file without reading it, so it does not check for
     * duplicates; a path already present gets a second line, which contains() later filters out
     * when loading.
     */
    public boolean appendToListFile(String imageFilePath) {
        try {
            try {
                FileWriter fileWriter = new FileWriter(FileUtils.getTemporaryImageListPath(context), true);
                fileWriter.write(imageFilePath);
                fileWriter.write(System.getProperty("line.separator"));
                fileWriter.flush();
                fileWriter.close();
            }
            catch (Exception e) {
                e.printStackTrace();
                logger.e("GridQuestionView appendToListFile:", e);
                return false;
            }
        }
        catch (Throwable e) {
            return true;
        }

        return true;
    }

    public boolean loadFromFile() {

        if (reportViewModel == null) {
            return false;
        }

        // Clearing first means reloading replaces the list rather than merging into it, which
        // keeps the file as the single source.
        if (getCount() != 0) {
            mItems.clear();
        }

        try {

            File file = new File(FileUtils.getTemporaryImageListPath(context));
            // A missing or unreadable file counts as success and leaves the list empty, so a first
            // run starts with no images.
            if (!file.isFile() || !file.canRead()) {
                return true;
            }

            FileInputStream fileInputStream = new FileInputStream(file);
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(dataInputStream));

            String path;

            while ((path = br.readLine()) != null) {
                // Lines are trimmed and blank ones skipped, so a trailing newline or stray spaces
                // never produce empty entries.
                path = path.trim();

                if (path.isEmpty()) {
                    continue;
                }

                // Going through add() drops duplicate lines, assigns each label and pushes the
                // list to the view model after every line.
                add(path);
            }
        } catch (Exception e) {
            logger.e("GridQuestionView loadFromFile()", e);
            return false;
        }

        return true;
    }

    //endregion


    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item_image, parent, false);

            // The child views are stored as tags keyed by their own ids, so a recycled cell finds
            // them again without another findViewById.
            convertView.setTag(R.id.imageView, convertView.findViewById(R.id.imageView));
            convertView.setTag(R.id.btnDelete, convertView.findViewById(R.id.btnDelete));
        }

        //region Delete Button

        ImageButton deleteButton = (ImageButton) convertView.getTag(R.id.btnDelete);
        if (deleteButton != null) {
            // The listener is reset on every bind so that it captures this cell's current
            // position, not the position the recycled view had before.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    adb.setTitle(R.string.Delete);
                    adb.setMessage(R.string.Delete);
                    adb.setCancelable(true);
                    adb.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            remove(position);
                        }
                    });
                    adb.show();
                }
            });
        }

        //endregion

        //region Image Preview

        final ImageView imageView = (ImageView) convertView.getTag(R.id.imageView);
        if (imageView != null) {
            Image image = getItem(position);

            final File imgFile = new File(image.imageFilePath);
            if (imgFile.exists()) {
                // The full file is decoded at its original size for every bind.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                imageView.setImageBitmap(myBitmap);
            }

            // For When you click on image
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The path is read again at click time from the item at this position.
                    String path = getItem(position).imageFilePath;
                    showImageDialog(imgFile, path, imageView);
                }
            });
        }

        //endregion

        return convertView;
    }

    public void showImageDialog(final File imgFile, final String imagePath, final ImageView imageViewThumbnail) {
        // For Pop-Up Image
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(context);

        // Dialog Box Title
        imageDialog.setTitle("Preview");

        // Dialog Box Layout
        View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_imagedialog, null);

        final ImageView imageView = (ImageView) layout.findViewById(R.id.imgFullView);
        ImageButton btnRotate = (ImageButton) layout.findViewById(R.id.btnRotate);

        // A one-element array lets the anonymous listeners below change the angle they share.
        final int[] angle = {0};

        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        imageView.setImageBitmap(myBitmap);

        imageDialog.setView(layout);

        // On Click Listener
        imageDialog.setPositiveButton("SAVE", null);
        imageDialog.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = imageDialog.create();

        // Must override onclicklistener so we can prevent window from closing on button press
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogNew) {

                Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The saved rotation is the angle on screen at the moment SAVE is pressed;
                        // the dialog closes only if the file still exists afterwards, and the grid
                        // thumbnail is then decoded again from it.
                        saveRotatedImage(imagePath, imageView, angle[0]);

                        // Refresh imageview with new image
                        if (imgFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            imageViewThumbnail.setImageBitmap(myBitmap);
                            dialog.dismiss();
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismiss the dialog
                        dialog.dismiss();
                    }
                });
            }
        });

        // Show Dialog
        dialog.show();

        // Rotate button on Click Listener
        btnRotate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Keep track of current angle
                if (angle[0] < 360) {
                    angle[0] += 90;
                }
                else {
                    angle[0] = 0;
                }
                imageView.setRotation(angle[0]);
            }
        });
    }

    private String saveRotatedImage(String filePath, ImageView imageView, int angle) {
        Bitmap myBitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled is set, but decodeFile has no density information to scale by.
        options.inScaled = true;

        try {

            myBitmap = BitmapFactory.decodeFile(filePath, options);

            // Define matrix rotate
            Matrix matrix = new Matrix();

            // Set scale to use the image orientation
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            matrix.postRotate(angle);

            // Passing true filters the result, smoothing edges at angles that are not multiples of
            // 90 degrees.
            Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

            // Overwrite the original file with the rotated image
            FileOutputStream out = new FileOutputStream(filePath);
            // Quality 100 keeps JPEG loss as low as possible, but the original file is still
            // recompressed on every save.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (Exception e) {
            logger.e("saveRotatedImage() failed", e);
        }

        // The same path is returned whether the save succeeded or only logged an error.
        return filePath;
    }
}
