/*
 * Rewrites one comma-separated entry of a properties file under a given home directory, removing
 * listed tags and appending new ones. The constructor builds the file path, reads the remove and
 * insert lists from system properties, and hands them to updatePropertyFile. That method streams
 * every line into a sibling copy, edits only the matching entry, and then swaps the copy in for
 * the original. All the work happens inside the constructor, so creating an instance performs the
 * update.
 */
package priretix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public class PatchTagUpdate {
    
    private final String configDir = "config";

    private final String propertyFile = "DSCommon.properties";
    private final String propertyEntry = "patchesInstalled";

    public PatchTagUpdate(String dsHome) {
    
    	// Resolves to <dsHome>/config/DSCommon.properties with the platform separator; a relative
    	// dsHome is resolved against the working directory.
    	String propertyFilePath = dsHome + File.separator + configDir + File.separator + propertyFile;
    	
        String removeList = null;
        String insertList = null;
        
        // Patch list to update
        try {
            // Both lists are comma-separated; the catch runs only if reading the property itself
            // throws, and then falls back to the same default that getProperty would have
            // returned.
            removeList = System.getProperty("RemoveList", "Lifecycle Manager,LCM_Patch");
        } catch (final Exception ex) {
            System.out.println("systemFileList get system property exception " + ex.getMessage());
            removeList = "Lifecycle Manager,LCM_Patch";
        }
        
        
        try {
            // An empty insert list means tags are only removed and nothing is appended.
            insertList = System.getProperty("InsertList", "");
        } catch (final Exception ex) {
            System.out.println("langFileList get system property exception " + ex.getMessage());
            insertList = "";
        }

        try {
            System.out.println(removeList + " " + insertList);
            // A false result means the edit or the file swap failed and becomes an
            // IllegalStateException that escapes the constructor, while a missing properties file
            // is only printed below and the constructor returns normally.
            if (!updatePropertyFile(propertyFilePath, this.propertyEntry, removeList, insertList)) {
                throw new IllegalStateException("Failed to update " + propertyFilePath);
            }
        } catch (final FileNotFoundException ex) {
            System.out.println("FileNotFoundException " + ex.getMessage());
        }
    }

    /**
     * Writes to a ".hld" copy, then replaces the original with it. A missing input throws; if the
     * copy cannot be opened or a read or write fails, false is returned and the original is untouched.
     */
    public boolean updatePropertyFile(String sFileName, String property, String rmPatchTag, String insertTag) throws FileNotFoundException {

        FileOutputStream fos = null;
        FileInputStream ios = null;
        InputStreamReader isr = null;
        OutputStreamWriter osw = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        // The working copy sits next to the original, so the final rename stays within one
        // directory.
        String sOutputFileName = sFileName + ".hld";
        boolean bDone = false;
        boolean bFailed = false;
        String sInputLine = null;
        int iMaxTries = 5;
        String delimiter = ",";

        try {
            ios = new FileInputStream(sFileName);
            isr = new InputStreamReader(ios);
            br = new BufferedReader(isr);
        } catch (final FileNotFoundException fnfe) {
            throw fnfe;
        }
        try {
            fos = new FileOutputStream(sOutputFileName);
            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
        } catch (final Exception e) {
            try {
                // Only the input stream is closed here, because the output side failed to open.
                ios.close();
            } catch (final IOException ex) {
            }
            return false;
        }

        try {
            sInputLine = br.readLine();

            if (sInputLine == null) {
                bDone = true;
            }

        } catch (final IOException e) {
            bDone = true;
            bFailed = true;
        }
        String keyStr = "";
        String valStr = "";

        String newValStr = "";

        while (!bDone) {

            // The key is the trimmed text before the first '='; a line with no token keeps the
            // previous keyStr, but such a line has no value token, so it is still copied
            // unchanged.
            StringTokenizer st = new StringTokenizer(sInputLine, "=");
            if (st.hasMoreTokens()) {
                keyStr = st.nextToken();
                keyStr = keyStr.trim();
            }

            // Only a line whose key equals property and that has text after '=' is rewritten;
            // every other line, including blank and comment lines, is copied as read.
            if (keyStr.equals(property) && st.hasMoreTokens()) {

                valStr = st.nextToken();
                valStr = valStr.trim();
                newValStr = "";

                // remove tag from the value
                StringTokenizer stVal = new StringTokenizer(valStr, delimiter);
                while (stVal.hasMoreTokens()) {
                    String val = stVal.nextToken();
                    val = val.trim();

                    // A tag is dropped when it appears anywhere inside the remove string, not only
                    // as a whole entry, so with the default list 'LCM' would also go because it is
                    // a substring of 'LCM_Patch'.
                    if (rmPatchTag.indexOf(val) < 0) {

                        if (newValStr.isEmpty()) {
                            newValStr = val;
                        } else {
                            newValStr += "," + val;
                        }
                    }
                }

                // insert the tag to the value list
                sInputLine = keyStr + "=" + newValStr;
                if (!insertTag.isEmpty()) {
                    sInputLine += "," + insertTag;
                }
            }

            try {
                // write out to temporary file
                bw.write(sInputLine);
                bw.newLine();
            } catch (final IOException e) {
                bDone = true;
                bFailed = true;
            }
            try {
                sInputLine = br.readLine();

                if (sInputLine == null) {
                    bDone = true;
                }

            } catch (final IOException e) {
                bDone = true;
                bFailed = true;
            }
        }

        // Close up the files.
        try {
            // A failure while closing or flushing marks the run failed, so a partly written .hld
            // copy is never renamed over the original.
            ios.close();
            bw.flush();
            bw.close();
        } catch (final Exception e) {
            bFailed = true;
        }
        if (bFailed) {
            return false;
        }

        // Try to delete and rename the file to the configuration file.
        // Return true if everything works, otherwise false.
        final File fInputFileName = new File(sFileName);
        final File fOutputFileName = new File(sOutputFileName);

        System.gc();

        boolean bWorked = true;
        // The loop makes up to five attempts. A failed delete is ignored and the rename is still
        // tried, so success depends only on renameTo. The method returns true on the first
        // successful rename and false after five failures.
        for (int i = 0; i < iMaxTries; i++) {
            bWorked = fInputFileName.delete();
            if (!bWorked) {
                System.gc();
                bWorked = true;
            }
            bWorked &= fOutputFileName.renameTo(fInputFileName);

            if (bWorked) {
                return bWorked;

            }
            System.gc();
        }
        return bWorked;
    }
}
