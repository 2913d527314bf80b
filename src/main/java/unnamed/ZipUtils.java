package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Extracts zip archives.
 */
public class ZipUtils {
    private static final int BUFFER_SIZE = 8192;

    private ZipUtils() {
    }

    /**
     * Extracts every entry of zipFile under folderPath, creating the folders it needs.
     */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File folder = new File(folderPath);
        // Checked before the archive is opened, so a folder that cannot be made fails without
        // reading zipFile.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folderPath);
        }
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            byte[] buffer = new byte[BUFFER_SIZE];
            // Canonical paths resolve ".." and links, so the check below compares real locations.
            String folderCanonical = folder.getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                String targetCanonical = target.getCanonicalPath();
                // An entry like "../x" resolves outside folderPath and is refused before anything
                // is written for it. The separator suffix keeps a sibling such as "/out2" from
                // passing as "/out".
                if (!targetCanonical.equals(folderCanonical)
                        && !targetCanonical.startsWith(folderCanonical + File.separator)) {
                    throw new IOException("entry outside target folder: " + entry.getName());
                }
                // Directory entries only make folders and have no data to copy.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // An archive may list a file without its directory entry, so the parent is made
                // here.
                File parent = target.getParentFile();
                if (null != parent && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = new BufferedInputStream(zf.getInputStream(entry));
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            // Closed even when an entry fails; entries already extracted stay on disk.
            zf.close();
        }
    }
}
