/*
 * Runs the update download screen. initView resets the title, percentage and bar, then starts
 * DownloadUtl with this presenter as its listener. onProgress moves the bar by percent, or shows a
 * kilobyte count when the total size is unknown. onComplete hands the saved file to the package
 * installer and closes the dialog. onError shows a toast, reopens the update prompt with the same
 * URL and mandatory flag, and closes this dialog.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sy.sdk.ui.dialog.UpdatingDialog;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.DownloadUtl;
import com.sy.sdk.utls.FileUtl;
import com.sy.sdk.view.UpdatingView;

import java.io.File;

/**
 * 更新进度: downloads the update package with progress, then starts its install. A failed
 * download goes back to the update prompt (retry, or decline when the update is optional).
 */
@SuppressLint("NewApi")
public class UpdatingPresenter extends BasePrsenter implements DownloadUtl.DownloadListener {

    private UpdatingView view;
    private Context mContext;
    private UpdatingDialog dialog;
    private String updateUrl;
    private boolean isMandatory;

    public UpdatingPresenter(UpdatingView view, Context context, UpdatingDialog dialog, String updateUrl, boolean isMandatory) {
        this.view = view;
        this.mContext = context;
        this.dialog = dialog;
        this.updateUrl = updateUrl;
        this.isMandatory = isMandatory;
    }

    public void initView() {
        titleTv().setText("正在下载更新...");
        progressTv().setText("0%");
        progressBar().setMax(100);
        progressBar().setProgress(0);
        // Kept where the package installer can read it (external storage when writable).
        File file = new File(FileUtl.getFileDirectory(mContext), "update.apk");
        // The bar's maximum was set to 100 above so that it matches the percent computed in
        // onProgress; callbacks may arrive as soon as the download starts.
        DownloadUtl.start(updateUrl, file, this);
    }

    @Override
    public void onProgress(long soFar, long total) {
        if (total > 0) {
            // Multiplies before dividing so that integer division does not round small fractions
            // down to 0. For example, 512 of 2048 bytes gives 51200 / 2048 = 25, so the bar shows
            // 25. The product is a long, so large files do not overflow it.
            int percent = (int) (soFar * 100 / total);
            progressBar().setProgress(percent);
            progressTv().setText(percent + "%");
        } else {
            // A total of 0 or less means the size is unknown, so only the amount received is shown
            // (5120 bytes shows as 5KB) and the bar stays where it was.
            progressTv().setText(soFar / 1024 + "KB");
        }
    }

    @Override
    public void onComplete(File file) {
        progressBar().setProgress(100);
        progressTv().setText("100%");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // mContext is typed only as Context, and starting an activity from a context that is not
        // an Activity requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        fragmentDialogDismiss(dialog);
    }

    @Override
    public void onError(String error) {
        showToast(mContext, "下载失败: " + error);
        // The prompt is reopened with the same mandatory flag, so an optional update can still be
        // declined there after a failed download.
        DialogUtl.showUpdateDialog(mContext, updateUrl, isMandatory);
        fragmentDialogDismiss(dialog);
    }

    private TextView titleTv() {
        return view.titleTv();
    }

    private TextView progressTv() {
        return view.progressTv();
    }

    private ProgressBar progressBar() {
        return view.progressBar();
    }
}
