package com.sy.sdk.utls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.security.NoSuchAlgorithmException;

/**
 * Images from the network, kept on disk (cacheDir/SYSDK/image, one file per URL).
 */
public class ImageLoaderUtl {

    private static File imageFile(Context context, String url) {
        String name;
        try {
            name = EncryptionUtils.getMD5(url);
        } catch (NoSuchAlgorithmException e) {
            name = String.valueOf(url.hashCode());
        }
        return new File(context.getCacheDir(), "SYSDK/image/" + name);
    }

    /**
     * Downloads the image at url to disk; once it is there, the URL is recorded as the cached
     * advertisement (BtWanSharedPreferencesUtl.getCacheAdvertisement).
     */
    public static void cacheImage(Context context, final String url) {
        DownloadUtl.start(url, imageFile(context, url), new DownloadUtl.DownloadListener() {
            @Override
            public void onProgress(long soFar, long total) {
            }

            @Override
            public void onComplete(File file) {
                BtWanSharedPreferencesUtl.getInstance().setCacheAdvertisement(url);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /** Shows the image at url in imageView, from disk if it was kept, else after downloading it. */
    public static void loadImage(Context context, final ImageView imageView, String url) {
        File file = imageFile(context, url);
        if (file.isFile()) {
            show(imageView, file);
            return;
        }
        DownloadUtl.start(url, file, new DownloadUtl.DownloadListener() {
            @Override
            public void onProgress(long soFar, long total) {
            }

            @Override
            public void onComplete(File file) {
                show(imageView, file);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private static void show(ImageView imageView, File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
