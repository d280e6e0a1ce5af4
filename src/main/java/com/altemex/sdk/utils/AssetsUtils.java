/*
 * Copies files from the app's assets to the file system, either one file or every file of one
 * asset folder, streaming through an 8 KB buffer. Failures return false rather than throwing.
 */
package com.altemex.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {
    private AssetsUtils() {
    }

    /**
     * Copies one asset to destPath. An existing file is kept unless overwrite is true.
     */
    public static boolean copyAssetsFile(Context context, String assetName, String destPath, boolean overwrite) {
        File destFile = new File(destPath);
        // Existence alone counts as success here; the old file's content is not compared with the
        // asset.
        if (destFile.exists() && !overwrite) {
            return true;
        }
        // The result of mkdirs is ignored; a folder that cannot be made shows up as a failure to
        // open the output.
        destFile.getParentFile().mkdirs();
        try (InputStream inputStream = context.getAssets().open(assetName);
             OutputStream outputStream = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            SdkLogMgr.e("copyAssetsFile fail:" + assetName + "," + e);
            return false;
        }
    }

    /**
     * Copies every file of an asset folder into destDir; false when the folder is empty or missing.
     */
    public static boolean copyAssetsFolder(Context context, String assetFolder, String destDir, boolean overwrite) {
        try {
            String[] names = context.getAssets().list(assetFolder);
            if (names == null || names.length == 0) {
                return false;
            }
            for (String name : names) {
                // The first failed file stops the loop and returns false; files copied before it
                // stay on disk.
                if (!copyAssetsFile(context, assetFolder + "/" + name, new File(destDir, name).getPath(), overwrite)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
