/*
 * Copies the bundled asset SYSdkResources.apk into the directory given by path, as an RxJava
 * Observable that does the file work on the io scheduler and delivers its result on the Android
 * main thread. The chain prepares the target file through FileUtl, opens the asset, then copies
 * the stream to path/SYSdkResources.apk. Each failing step reports a distinct code through
 * CallbackManager.initCallback.initDefeated. Apart from the log line, nothing runs until the
 * returned Observable is subscribed.
 */
package com.sy.sdk.utls;

import android.content.Context;
import android.util.Log;

import com.sy.sdk.ui.manager.CallbackManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AssetsUtl {
    /**
     * Reads from the app's AssetManager and throws IOException when no asset of that name exists.
     */
    public static InputStream getInputStream(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    public static Observable<Boolean> initResourceApk(final Context context, final String path) {
        Log.i("SYSDK","initResourceApk...");
        // A failure in the first two steps turns into null, which the filters drop, so the
        // subscriber then sees completion with no item at all; only the copy step can emit false.
        return Observable.just(path).subscribeOn(Schedulers.io())
                .map(new Func1<String, File>() {
                    @Override
                    public File call(String s) {
                        File file = null;
                        try {
                            file = FileUtl.createFile(s, "SYSdkResources.apk");
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.i("SYSDK","initResourceApk defeated...");
                            // This callback runs on the io thread, because observeOn is applied
                            // only at the end of the chain.
                            CallbackManager.initCallback.initDefeated(52);
                        }
                        // The returned File is used only as a null check; the copy below builds
                        // its own target path from path.
                        return file;
                    }
                }).filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return file != null;
                    }
                }).map(new Func1<File, InputStream>() {
                    @Override
                    public InputStream call(File file) {
                        InputStream inputStream = null;
                        try {
                            inputStream = getInputStream(context, "SYSdkResources.apk");
                        } catch (IOException e) {
                            e.printStackTrace();
                            CallbackManager.initCallback.initDefeated(50);
                        }
                        return inputStream;

                    }
                }).filter(new Func1<InputStream, Boolean>() {
                    @Override
                    public Boolean call(InputStream inputStream) {
                        return inputStream != null;
                    }
                }).map(new Func1<InputStream, Boolean>() {
                    @Override
                    public Boolean call(InputStream inputStream) {
                        boolean isSuccess = true;
                        try {
                            FileUtl.inputstreamToFile(inputStream, path + "/" + "SYSdkResources.apk");
                        } catch (IOException e) {
                            e.printStackTrace();
                            // FileNotFoundException is a subclass of IOException, so instanceof is
                            // needed to tell it apart; it shares code 50 with a missing asset.
                            if (e instanceof  FileNotFoundException)
                            {
                                CallbackManager.initCallback.initDefeated(50);
                            }else
                            {
                                CallbackManager.initCallback.initDefeated(51);
                            }

                            isSuccess = false;
                        }
                        return isSuccess;
                    }

                }).observeOn(AndroidSchedulers.mainThread());
    }

}
