/*
 * Keeps the SDK's files under the app's private files directory: one device-number file per app id
 * at WHSDK/dn_<appId>, and the offline web directory WHSDK/Html/. readFile and readAll are the
 * shared readers for load, unzipAsset and AccountUtils. readFile gives null for a missing path or
 * any read error, so a device number that was never saved loads as null.
 */
package com.rentario.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * SDK 的文件: 每个 AppID 的设备号、离线网页目录和缓存目录
 */
public class DeviceNoStore {

    public static String load(Context context, int appId) {
        return readFile(getDeviceNoFile(context, appId).getAbsolutePath());
    }

    public static void save(Context context, String deviceNo, int appId) {
        File file = getDeviceNoFile(context, appId);
        // Creates the WHSDK directory on the first save. An existing file is overwritten, and a
        // write error is logged, not thrown.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(deviceNo.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.error("save deviceNo:" + e.getMessage());
        }
    }

    private static File getDeviceNoFile(Context context, int appId) {
        return new File(context.getFilesDir(), "WHSDK" + File.separator + "dn_" + appId);
    }

    public static String getHtmlDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "WHSDK" + File.separator + "Html" + File.separator;
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /*删除文件或整个目录*/
    public static void delete(File file) {
        // listFiles is null for a plain file or a missing path, so the same call also handles
        // files. Children are deleted first because a directory must be empty before File.delete
        // can remove it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /*读取文本文件, 不存在或出错时为 null*/
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /*把 assets 中的 zip 解压到 destDir 下与 zip 同名的目录*/
    public static void unzipAsset(Context context, String assetName, String destDir) throws IOException {
        // Named after the last path segment of the asset, e.g. web/game.zip unpacks into
        // destDir/game.zip. The old directory is removed first, so files dropped from the zip do
        // not linger.
        File target = new File(destDir, new File(assetName).getName());
        delete(target);
        target.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // A zip may list files without their directory entries, so the parent
                    // directory is created here too.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        // ZipInputStream reports end of stream at the end of each entry, so
                        // readAll copies just this entry.
                        os.write(readAll(zip));
                    }
                }
            }
        }
    }

    /*读完输入流*/
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
