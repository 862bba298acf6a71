/*
 * Extracts a zip archive into a folder while keeping each written path inside an expected root.
 * unzip first checks the archive and the target folder against the application's root folder,
 * creates the target, then streams the entries; each entry's resolved path is checked against the
 * target folder, and a failure on one entry is logged and skipped so the rest still unpack. The
 * checks compare canonical paths, so ".." segments and symbolic links are resolved before the
 * test.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.android.AlphaApplication;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@EBean
public class ZipUtils {

    @Bean
    AlphaLogger logger;

    @App
    AlphaApplication alphaApplication;

    public void unzip(File zipFile, String targetDirectory) throws IOException, SecurityException {
        File cdir = new File(targetDirectory);

        // These checks throw SecurityException before any stream is opened, so a target outside
        // the application root folder ends the whole call.
        checkPathTraversalVulnerability(zipFile);
        checkPathTraversalVulnerability(cdir);

        _dirChecker(cdir);

        FileInputStream fin = new FileInputStream(zipFile);
        ZipInputStream zin = new ZipInputStream(fin);
        ZipEntry ze = null;

        logger.d("ZipUtils: Unzipping... ");
        while ((ze = zin.getNextEntry()) != null) {

            // Need to catch this error so we can still go ahead and unzip all the files
            try {
                // targetDirectory is joined by plain concatenation, so it needs a trailing
                // separator: "/root/out/" + "a/b.txt" gives "/root/out/a/b.txt", while "/root/out"
                // would give "/root/outa/b.txt", which fails the check below and is skipped.
                final File file = new File(targetDirectory + ze.getName());

                // Checks the resolved entry path, so a name using ".." cannot land outside the target
                // folder. A failure here skips only this entry.
                checkPathTraversalVulnerability(file, cdir);

                if (ze.isDirectory()) {
                    _dirChecker(file);
                } else {
                    // Creates missing parent folders, so a file entry unpacks even when no
                    // directory entry for its folder came first.
                    _dirChecker(file.getParentFile());
                    FileOutputStream fout = new FileOutputStream(file);
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    for (int c = zin.read(); c != -1; c = zin.read()) {
                        fout.write(c);
                    }

                    zin.closeEntry();
                    fout.close();
                }
            } catch (Exception ex) {
                logger.e("ZipUtils: Failed to unzip " + ze.getName() + " - " + ex.getMessage(), ex);
            }
        }
        zin.close();
        logger.d("ZipUtils: done unzipping");
    }

    public void checkPathTraversalVulnerability(File file) throws IOException, SecurityException {
        checkPathTraversalVulnerability(file, new File(alphaApplication.getApplicationRootFolderPath()));
    }

    private void checkPathTraversalVulnerability(File file, File root) throws IOException, SecurityException {
        String filePath = file.getCanonicalPath();
        String rootPath = root.getCanonicalPath();

        // The path must be the root itself or lie inside it, not merely share its prefix
        String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        if (!filePath.equals(rootPath) && !filePath.startsWith(rootPrefix)) {
            throw new SecurityException(String.format("Invalid unzip directory '%s' does not exist under expected path'%s'", filePath, rootPath));
        }
    }

    private void _dirChecker(File dir) throws IOException {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
