/*
 * Saves a view's rendering as a PNG in the system image gallery and returns the gallery file path.
 * The view is drawn into a temporary file in the cache directory, that file is inserted into
 * MediaStore, and the returned content URI is turned back into a path by querying its DATA column.
 * Any failure along the way yields null.
 */
package com.rentario.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    // 短文件名
    public static String saveViewAsImage(Context context, View v, String simpleFileName) {
        // The temporary name is built from the short name; for example, "share" gives
        // "WH_Crop_share.png".
        String path = DeviceNoStore.getCacheDir(context);
        String fileName = "WH_Crop_" + simpleFileName + ".png";
        String filePath = null;
        File file = new File(path, fileName);
        try {
            // When the name is missing, mkdirs creates it, including the final name, as a
            // directory. The exists check then holds, so the delete branch removes that entry, or
            // any older entry of the same name. FileOutputStream then creates a new file.
            if (!file.exists()) file.mkdirs();
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            if (out != null) {
                try {
                    // The drawing cache is enabled only for the capture. PNG is lossless, so the
                    // quality value of 90 has no effect.
                    v.setDrawingCacheEnabled(true);
                    v.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 90, out);
                    v.setDrawingCacheEnabled(false);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            // insertImage copies the file into the gallery and returns a content URI string, or
            // null. A null URI leads to a null path and a null result.
            String imagePath = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, simpleFileName);
            filePath = getPathFromUriString(context, imagePath);

            // The temporary file is deleted only after the gallery path has been resolved;
            // otherwise it stays in the cache directory.
            if (!TextUtils.isEmpty(filePath)) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public static String getPathFromUriString(Context context, String uriString) {
        String filePath = null;
        if (!TextUtils.isEmpty(uriString)) {
            String[] data = queryImageData(context, Uri.parse(uriString));
            if (data != null) {
                String path = data[0];
                if (!TextUtils.isEmpty(path)) filePath = path;
            }
        }
        return filePath;
    }

    /**
     * Returns {path, title} from the first row of the result. It returns null when the query has
     * no row or throws, and a null cursor also ends in the caught exception and a null result.
     */
    public static String[] queryImageData(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] imgDataStr = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE};
            cursor = context.getContentResolver().query(uri, imgDataStr, null, null, null);
            if (cursor.moveToFirst()) {
                String path = cursor.getString(0);
                String fileName = cursor.getString(1);
                return new String[]{path, fileName};
            }
        } catch (Exception e) {
            Logger.log(e.getMessage() + "");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
