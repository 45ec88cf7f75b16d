package com.sy.sdk.utls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the SDK.
 * <p>
 * The saved account lives in {@link #getFileDirectory} (the SDK's folder on shared storage, next
 * to random.ini): {@code account.json} holds the JSON object the login presenters write with
 * saveAccount (userName/pwd/phone/uid, or tradingMobile/tradingPassword); {@code account.ini} is
 * the older form, one line {@code user;pwd;uid;phone}, which the SDK only reads.
 */
public class FileUtl {

    private static final String DIR_NAME = "SYSDK";
    private static final String ACCOUNT_FILE = "account.json";
    private static final String ACCOUNT_FILE_OLD = "account.ini";

    public static File createFile(String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, name);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    /** Copies in to the file at path (replacing it) and closes in. */
    public static void inputstreamToFile(InputStream in, String path) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * The SDK's folder on shared storage (so the saved account is found again), or, when that
     * cannot be made, a folder in the app's own files.
     */
    public static File getFileDirectory(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
            return dir;
        }
        dir = new File(context.getFilesDir(), DIR_NAME);
        dir.mkdirs();
        return dir;
    }

    /** The saved account JSON, "" when there is none. */
    public static String getAccount(Context context) {
        return readFile(new File(getFileDirectory(context), ACCOUNT_FILE));
    }

    /** The saved account in the older "user;pwd;uid;phone" form, "" when there is none. */
    public static String getAccountOld(Context context) {
        return readFile(new File(getFileDirectory(context), ACCOUNT_FILE_OLD));
    }

    /** Replaces the saved account with json. */
    public static synchronized void saveAccount(Context context, String json) {
        File file = new File(getFileDirectory(context), ACCOUNT_FILE);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(json.getBytes("UTF-8"));
                out.flush();
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                file.delete();
                tmp.renameTo(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static synchronized String readFile(File file) {
        if (!file.isFile()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return bos.toString("UTF-8").trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Saves a picture of view as a PNG under getFileDirectory/Screenshot, adds it to the media
     * library and tells the player where it went.
     */
    public static void cutScreen(final Context context, View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            ToastUtls.getInstance().showToast(context, "截图失败");
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new Thread() {
            @Override
            public void run() {
                try {
                    File dir = new File(getFileDirectory(context), "Screenshot");
                    File file = createFile(dir.getPath(), "account_" + System.currentTimeMillis() + ".png");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    ToastUtls.getInstance().showToast(context, "截图已保存至" + file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtls.getInstance().showToast(context, "截图失败");
                }
            }
        }.start();
    }
}
