/*
 * Keeps small per-site and per-app values in plain text files so they can be read back later, and
 * builds URIs for sharing files. Each value has a writer that overwrites its file and a reader
 * that parses it. The battery and old-answer readers delete their file after reading, so each
 * saved value is consumed once. The restart flag stays until cleanTemporaryFiles removes it along
 * with the other temporary files. Every path is the files directory's path with a suffix appended
 * as plain text, and failures are logged and turned into a fallback value instead of being thrown.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.android.AlphaApplication;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStreamReader;

public class FileUtils {

    private static final String SUFFIX_IMAGE_LIST = ".image_list.txt";
    private static final String SUFFIX_UNDER_LOAD = "_temp.txt";
    private static final String SUFFIX_APP_RESTART = "was_app_restarted.txt";
    private static final String SUFFIX_OLD_ANSWERS = "_oldAnswers.json";
    public static Uri getUriFromFile(Context context, File filePath) {
        Uri retVal;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            retVal = FileProvider.getUriForFile(
                    context,
                    "alpha.xtractorxm360.android.fileprovider",
                    filePath);
        }else {
            retVal = Uri.fromFile(filePath);
        }
        return retVal;
    }

    public static String getTemporaryImageListPath(Context ctx){
        // No separator is added: if getFilesDir() is /data/x/files, the result is
        // /data/x/files.image_list.txt.
        return ctx.getFilesDir() + SUFFIX_IMAGE_LIST;
    }

    public static String getTemporaryAppRestartedPath(Context ctx){
        return ctx.getFilesDir() + SUFFIX_APP_RESTART;
    }

    private static String getBatteryUnderLoadPath(Context ctx, String siteId){
        // The site id goes between the directory path and the suffix, so site 42 maps to <files
        // dir>42_temp.txt, and a null id becomes the text null.
        return ctx.getFilesDir() + siteId + SUFFIX_UNDER_LOAD;
    }

    private static String getReplacedBatteryJsonPath(Context ctx, String siteId){
        // An underscore comes before the id, so site 42 maps to <files dir>_42_oldAnswers.json.
        return ctx.getFilesDir()+ "_" + siteId + SUFFIX_OLD_ANSWERS;
    }

    /**
     * Writes the reading's decimal text, so 12.5f becomes 12.5, for getBatteryVoltageFromTempFile
     * to read back once. A null context throws, while a null reading fails during unboxing and,
     * like any write error, is only logged.
     */
    public static void saveBatteryVoltageToTempFile(Context ctx, String siteId, Float batteryReading){
        if(ctx == null) throw new IllegalArgumentException("context method parameter cannot be null");
        FileWriter fw = null;
        try{
            // append=false truncates any earlier reading, so the file holds a single value.
            fw = new FileWriter(getBatteryUnderLoadPath(ctx, siteId), false);
            fw.write(Float.toString(batteryReading));
            fw.flush();
            fw.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("ReportActivity", "saveBatteryInfoToTempFile: ", e);
        }

    }

    public static Float getBatteryVoltageFromTempFile(Context ctx, String siteId){

        // -1 is what callers get when there is no reading: null arguments, a missing or unreadable
        // file, or a parse error.
        Float reading = Float.valueOf(-1);
        File file = null;
        if(ctx == null || siteId == null) return reading;
        try{
            file = new File(getBatteryUnderLoadPath(ctx, siteId));

            if (file.isFile() && file.canRead())
            {
                FileInputStream fstream = new FileInputStream(file);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                // The last non-empty line wins, so a file holding 12.5 followed by a blank line
                // yields 12.5, and a file of only blank lines leaves -1.
                while ((strLine = br.readLine()) != null)
                {
                    strLine = strLine.trim();
                    if (strLine.isEmpty()) continue;
                    reading = Float.parseFloat(strLine);
                }
                br.close();
                fstream.close();
            }
        }catch (Exception e){
            Log.e("FileUtils", "getBatteryVoltageFromTempFile: ", e);
            return Float.valueOf(-1);
        }finally {
            try{
                if(file != null){
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            catch (Exception e){
                Log.e("FileUtils", "getBatteryVoltageFromTempFile: ", e);
            }
        }
        return reading;
    }

    /**
     * These null checks only log and writing goes on: a null site id writes under a name
     * containing null, and a null JSON makes write throw, which is caught and logged.
     */
    public static void saveOldAnswerJsonToTempFile(String siteId, String oldAnswerJson){
        if(siteId == null || siteId.equalsIgnoreCase("NULL"))
            Log.d("ReportActivity", "saveOlderAnswerJsonToTempFile: SiteID is null.");
        if(oldAnswerJson == null)
            Log.d("ReportActivity", "saveOlderAnswerJsonToTempFile: oldAnswerJson is null.");
        FileWriter fw = null;
        try{
            // Uses the application-wide context, so callers need not pass one.
            Context ctx = AlphaApplication.getInstance().getApplicationContext();
            fw = new FileWriter(getReplacedBatteryJsonPath(ctx, siteId), false);
            fw.write(oldAnswerJson);
            fw.flush();
            fw.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("ReportActivity", "saveOlderAnswerJsonToTempFile: ", e);
        }

    }

    /**
     * Returns the saved JSON with its lines trimmed and joined, an empty string when no file
     * exists, and null for a null id or a read error; once located, the file is deleted whether or
     * not reading worked.
     */
    public static String getOldAnswerJsonFromTempFile(String siteId){
        StringBuilder sb = new StringBuilder();
        File file = null;
        if(siteId == null) return null;
        try{
            Context ctx = AlphaApplication.getInstance().getApplicationContext();
            file = new File(getReplacedBatteryJsonPath(ctx, siteId));

            if (file.isFile() && file.canRead())
            {
                FileInputStream fstream = new FileInputStream(file);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                // Joining trimmed lines with no separator keeps the JSON's meaning, since JSON
                // strings cannot hold raw line breaks.
                while ((strLine = br.readLine()) != null)
                {
                    strLine = strLine.trim();
                    if (strLine.isEmpty()) continue;
                    sb.append(strLine);
                }
                br.close();
                fstream.close();
            }
        }catch (Exception e){
            Log.e("FileUtils", "getOldAnswerJsonFromTempFile: ", e);
            return null;
        }finally {
            try{
                if(file != null){
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            catch (Exception e){
                Log.e("FileUtils", "getOldAnswerJsonFromTempFile: ", e);
            }
        }
        return sb.toString();
    }

    /**
     * Writes true or false as text and returns the flag that was written, or false when the
     * context is null or the write fails; the return inside finally makes retVal the result on
     * every path past the null check.
     */
    public static boolean saveAppRestartStatusToFile(boolean wasAppRestarted, Context context){
        boolean retVal = wasAppRestarted;
        if(context == null) return false;
        FileWriter fw = null;
        try{
            fw = new FileWriter(getTemporaryAppRestartedPath(context), false);
            fw.write(String.valueOf(wasAppRestarted));
            fw.flush();
            fw.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("ReportActivity", "saveAppRestartStatusToFile: ", e);
            retVal = false;
        }finally {
            return retVal;
        }
    }

    /**
     * Reads the flag kept by saveAppRestartStatusToFile without deleting it. The result is true
     * only if some trimmed line equals true ignoring case, and false for a missing file, any other
     * text or any error, including a null context.
     */
    public static boolean getAppRestored(Context context){
        boolean retVal = false;
        try{
            File file = new File(getTemporaryAppRestartedPath(context));

            if (file.isFile() && file.canRead())
            {
                FileInputStream fstream = new FileInputStream(file);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null)
                {
                    strLine = strLine.trim();
                    if(strLine.isEmpty()) continue;
                    if(strLine.equalsIgnoreCase("true")) {
                        retVal = true;
                        break;
                    }
                }
                br.close();
                fstream.close();
            }
        }catch (Exception e){
            Log.e("GridQuestionView", "loadFromFile: ", e);
        }
        return retVal;
    }

    /**
     * Deletes the image list and the restart flag, then every file in the files directory whose
     * lower-cased name ends in _oldanswers.json or _temp.txt.
     */
    public static void cleanTemporaryFiles(Context ctx){
        File toDelete = new File(FileUtils.getTemporaryImageListPath(ctx));
        // The info line is logged both when the image list is absent and when deleting it fails.
        if (!toDelete.exists() || !toDelete.delete()) {
            Log.i("FileUtils.java", "cleanTemporaryFiles: unable to delete imageList");
        }

        File f = new File(FileUtils.getTemporaryAppRestartedPath(ctx));
        if (f.exists()) {
            f.delete();
        }
        File dir = ctx.getFilesDir();

        if (dir.exists()) {

            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Lower-casing both the name and the suffix makes the match case-insensitive,
                    // so 42_OldAnswers.JSON is removed as well.
                    String entryName = name.toLowerCase();
                    return new File(dir, name).isFile() && (entryName.endsWith(SUFFIX_OLD_ANSWERS.toLowerCase()) || entryName.endsWith(SUFFIX_UNDER_LOAD.toLowerCase()));
                }
            });

            for (File file : files) {
                Log.d("json files", "cleanTemporaryFiles: " +file.getName());
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
    }



}
