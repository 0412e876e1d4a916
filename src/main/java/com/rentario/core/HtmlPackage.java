/*
 * Manages an offline HTML package shipped as one zip under the assets folder WHSDK/Html. The
 * constructor takes the first asset name found there and publishes the unpacked path, the target
 * directory plus zip name, to SdkState. needsCopy deletes every other entry in the target
 * directory and reports whether the package has to be extracted again, checking completeness
 * against version.txt file lists. unzipHtml extracts the asset and returns a status code.
 */
package com.rentario.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rentario.api.WHException;
import com.rentario.util.DeviceNoStore;
import com.rentario.util.Logger;

import java.io.File;
import java.io.IOException;

public class HtmlPackage {

    private static final String TAG = HtmlPackage.class.getSimpleName();
    private Context context;
    private String targetDir;
    private String zipName;

    public HtmlPackage(Context context) {
        this.context = context;
        this.targetDir = DeviceNoStore.getHtmlDir(context);
        this.zipName = getHtmlZipName();

        SdkState sdk = SdkState.getInstance();
        // The path ends with a separator, so callers can append file names to it directly.
        sdk.setHtmlPath(targetDir + zipName + File.separator);
    }

    private String getHtmlZipName() {
        try {
            // Only the first listed name is used; an empty folder makes the index throw, which
            // becomes the WHException below.
            String[] zipFileNames = context.getAssets().list("WHSDK/Html");
            return new File(zipFileNames[0]).getName();
        } catch (Exception e) {
            Logger.error(TAG, "getHtmlZipName:" + e.getMessage());
            throw new WHException("assets目录下是否放置WHSDK/Html下的文件");
        }
    }

    /*检查文件版本的更新情况*/
    public boolean needsCopy() {
        // The result stays true when the directory is missing, empty, or has no entry named after
        // the zip. It is replaced by needsUpdate only when that entry exists.
        boolean upToDate = true;
        File html = new File(targetDir);
        if (html.exists()) {
            String[] fileNames = html.list();
            if (fileNames != null && fileNames.length != 0) {
                for (int i = 0; i < fileNames.length; i++) {
                    String fileName = fileNames[i];
                    if (fileName.compareTo(zipName) == 0) {
                        upToDate = needsUpdate(targetDir + zipName);
                    } else {//清除多余的包
                        // Any entry whose name differs from the current zip name is deleted, so
                        // the directory ends up holding at most the current package.
                        File file = new File(targetDir + fileName);
                        DeviceNoStore.delete(file);
                    }
                }
            }
        }
        return upToDate;
    }

    public boolean needsUpdate(String versionDir) {
        boolean b = false;
        File file = new File(versionDir);
        String[] ss = file.list();
        // The directory is out of date when it is missing, empty, or not complete according to its
        // version.txt.
        if (ss == null || ss.length == 0 || !isVersionComplete(versionDir)) {
            b = true;
        }
        return b;
    }

    /**
     * The result is false when version.txt is missing or lists nothing. Each listed file must
     * exist and be non-empty, and each listed directory needs its own complete version.txt; the
     * check stops at the first failure.
     */
    private boolean isVersionComplete(String versionDir) {
        boolean b = false;
        File version = new File(versionDir, "version.txt");
        if (version.exists()) {
            String[] fileNames = readVersionFileList(version.getAbsolutePath());
            for (String fileName : fileNames) {
                File f = new File(versionDir, fileName);
                b = f.isDirectory() ? isVersionComplete(f.getAbsolutePath()) :
                        (f.exists() && f.length() != 0);
                if (!b) break;
            }
        }
        return b;
    }

    /*从version.txt中读取文件列表*/
    private String[] readVersionFileList(String file) {
        String versionStr = DeviceNoStore.readFile(file);
        if (!TextUtils.isEmpty(versionStr)) {
            // The list is split on commas with no trimming, so "a.js,img" yields two entries,
            // while a space after a comma becomes part of the next name.
            String[] versions = versionStr.split(",");
            if (versions != null && versions.length > 0) {
                return versions;
            }
        }
        return new String[0];
    }

    /*解压离线包*/
    public int unzipHtml() {
        try {
            Logger.debug(TAG, "copyAssetHtml unZip");
            DeviceNoStore.unzipAsset(context, "WHSDK/Html" + File.separator + zipName, targetDir);
            Logger.debug(TAG, "copyAssetHtml unZip end");
        } catch (IOException e) {
            Logger.error(TAG, "copyAssetHtml:" + e.getMessage());
            Log.e("ch", "chcopyHtml " + e.getMessage());
            // Returns 1 when the error message mentions ENOSPC (no space left on the device), -1
            // for other IO errors and 0 on success; a null message is turned into "null" first.
            if (String.valueOf(e.getMessage()).contains("ENOSPC")) {
                return 1;
            }
            return -1;
        }
        return 0;
    }

}
