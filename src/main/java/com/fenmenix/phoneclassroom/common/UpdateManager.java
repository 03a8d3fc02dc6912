/*
 * Drives the in-app upgrade. checkUpdate compares the installed version against two limits and
 * remembers whether the update is forced. showUpdateDialog or startUpdateNoConfirm then opens a
 * progress dialog and starts a download through DownloadHelper. An inner ApkDownloader writes the
 * received bytes to a file named after the newer version. It reports progress, completion and
 * errors as messages to a Handler, which updates the bar, launches the package installer or calls
 * the SoftwareUpdateListener. checkUpdate must run first, because it sets the version that names
 * the downloaded file and the force flag.
 */
package com.fenmenix.phoneclassroom.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.file.NotFoundSDCardException;
import com.fenmenix.phoneclassroom.common.network.DownloadHelper;
import com.fenmenix.phoneclassroom.utils.FileUriCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdateManager {
    /**
     * These values match the literal cases 1, 2 and 3 in mHandler and the numbers that
     * ApkDownloader sends.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_ERROR = 3;
    private String apkurl;
    private String maxVersion;
    private Context mContext;
    private int progress;
    private DownloadHelper.HttpDownloader downloader;
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;
    private SoftwareUpdateListener softwareUpdateListener;
    /**
     * Created with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that built this UpdateManager. That is where the progress bar, installer launch and
     * listener calls happen.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1: {
                    UpdateManager.this.mProgress.setProgress(UpdateManager.this.progress);
                    break;
                }
                case 2: {
                    try {
                        UpdateManager.this.installApk();
                    } catch (NotFoundSDCardException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                // Only sent by sendErrorMessage after it has checked that a listener exists.
                case 3: {
                    UpdateManager.this.softwareUpdateListener.updateError((Exception) msg.obj, UpdateManager.this.isForceUpdate);
                    break;
                }
            }
        }
    };
    /**
     * Set to true only when the minimum version limit is not met, and reset only by
     * startUpdateNoConfirm. It is passed to every listener callback.
     */
    private boolean isForceUpdate;

    public UpdateManager(final Context context) {
        this.isForceUpdate = false;
        this.mContext = context;
    }

    /**
     * The file name is the maxVersion from the last checkUpdate plus ".apk". Without that call,
     * the name becomes "null.apk".
     */
    private String getNewVersionApkName() {
        return String.format("%s.apk", this.maxVersion);
    }

    /**
     * Tests the stricter minimum first, so a version below both limits is reported as a forced
     * update. A version that only fails the maximum limit is an optional update.
     */
    public boolean checkUpdate(final String maxVersionLimit, final String minVersionLimit) {
        this.maxVersion = maxVersionLimit;
        final ContentManagement contentManagement = ContentManagement.getContentManagement();
        boolean isUpdate = false;
        if (contentManagement.isAppVersionExpired(this.mContext, minVersionLimit)) {
            isUpdate = true;
            this.isForceUpdate = true;
        } else if (contentManagement.isAppVersionExpired(this.mContext, maxVersionLimit)) {
            isUpdate = true;
        }
        return isUpdate;
    }

    /**
     * A forced update shows only the update button, so the dialog offers no in-dialog way to
     * decline. An optional update adds Cancel, which calls updateCancel. When no stored
     * description exists, a default message is used.
     */
    public void showUpdateDialog(final String apkToken, final SoftwareUpdateListener updateListener) {
        this.apkurl = apkToken;
        this.softwareUpdateListener = updateListener;
        final ContentManagement contentManagement = ContentManagement.getContentManagement();
        String updateMessage = contentManagement.getDataFromSharedPreferences(this.mContext, "UpdateVersionDescription", null);
        if (TextUtils.isEmpty((CharSequence) updateMessage)) {
            updateMessage = this.mContext.getString(R.string.appupdate_noRequireUpdate);
        }
        if (this.isForceUpdate) {
            new AlertDialog.Builder(this.mContext).setTitle(R.string.appupdate_updateTips).setMessage(String.format("%s\n\n%s", this.mContext.getString(R.string.appupdate_requireUpdate), updateMessage)).setNeutralButton(R.string.appupdate_updatebtn, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    UpdateManager.this.showDownloadDialog();
                }
            }).create().show();
        } else {
            new AlertDialog.Builder(this.mContext).setTitle(R.string.appupdate_updateTips).setMessage(updateMessage).setNeutralButton(R.string.appupdate_updatebtn, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    UpdateManager.this.showDownloadDialog();
                }
            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int witch) {
                    updateListener.updateCancel(UpdateManager.this.isForceUpdate);
                }
            }).create().show();
        }
    }

    /**
     * Skips the confirmation dialog and treats the download as optional.
     */
    public void startUpdateNoConfirm(final String apkToken, final SoftwareUpdateListener updateListener) {
        this.apkurl = apkToken;
        this.softwareUpdateListener = updateListener;
        this.isForceUpdate = false;
        this.showDownloadDialog();
    }

    /**
     * The download starts before the dialog is shown. Cancel stops any running download, notifies
     * the listener and dismisses the dialog. Touches outside the dialog are ignored.
     */
    private void showDownloadDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(R.string.appupdate_downloading);
        final LayoutInflater inflater = LayoutInflater.from(this.mContext);
        final View v = inflater.inflate(R.layout.customui_appupdate_progress, null);
        this.mProgress = (ProgressBar) v.findViewById(R.id.update_progressBar);
        builder.setView(v);
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int witch) {
                if (UpdateManager.this.downloader != null) {
                    UpdateManager.this.downloader.stopDownload();
                }
                if (UpdateManager.this.softwareUpdateListener != null) {
                    UpdateManager.this.softwareUpdateListener.updateCancel(UpdateManager.this.isForceUpdate);
                }
                dialog.dismiss();
            }
        });
        this.mDownloadDialog = builder.create();
        this.mDownloadDialog.setCanceledOnTouchOutside(false);
        this.downloadApk();
        this.mDownloadDialog.show();
    }

    /**
     * Without external storage, or when the update directory cannot be resolved, no download
     * starts and the listener, if set, receives a NotFoundSDCardException.
     */
    private void downloadApk() {
        final FileManager fileManager = FileManager.getFileManager();
        if (fileManager.existSDCard()) {
            try {
                final ApkDownloader apkDownloader = new ApkDownloader(this.getNewVersionApkName());
                this.downloader = DownloadHelper.getHelper().download(this.apkurl, apkDownloader);
            } catch (NotFoundSDCardException ex) {
                ex.printStackTrace();
                if (this.softwareUpdateListener != null) {
                    this.softwareUpdateListener.updateError(ex, this.isForceUpdate);
                }
            }
        } else if (this.softwareUpdateListener != null) {
            this.softwareUpdateListener.updateError(new NotFoundSDCardException(this.mContext.getString(R.string.NotFoundExternalStorageState)), this.isForceUpdate);
        }
    }

    /**
     * Returns silently when the expected file is missing. Otherwise it opens the package installer
     * on the file. The new-task flag (268435456) is set because mContext may not be an Activity.
     */
    private void installApk() throws NotFoundSDCardException {
        final String path = FileManager.getFileManager().getDefaultAppUpdateDirectoryPath();
        final File apkName = new File(path, this.getNewVersionApkName());
        if (!apkName.exists()) {
            return;
        }
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268435456);
        intent.addCategory("android.intent.category.DEFAULT");
        // On API 24 and later the URI from FileUriCompat must carry read permission so that the
        // installer can open it.
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(FileUriCompat.getUri(mContext, apkName), "application/vnd.android.package-archive");
        this.mContext.startActivity(intent);
    }

    /**
     * Receives download callbacks and streams the bytes into the temp file. Setting stop through
     * cancel is the signal the downloader reads through isStopDownload.
     */
    private class ApkDownloader implements DownloadHelper.IDownloadListener {
        private int apktotalsize;
        private File apktempfile;
        private FileOutputStream fileOutputStream;
        private boolean stop;
        private int downcount;

        /**
         * Creates the update directory if needed. The file itself is only opened later, in
         * fileSize.
         */
        public ApkDownloader(final String downTempFile) throws NotFoundSDCardException {
            this.stop = false;
            this.downcount = 0;
            final String path = FileManager.getFileManager().getDefaultAppUpdateDirectoryPath();
            final File p = new File(path);
            if (!p.exists()) {
                p.mkdirs();
            }
            this.apktempfile = new File(path, downTempFile);
        }

        public void cancel() {
            this.stop = true;
        }

        public boolean isStopDownload() {
            return this.stop;
        }

        /**
         * Must come before any receiveData call, because it opens the output stream (truncating an
         * older file) and records the total size used for percentages. If the file cannot be
         * opened, the download is cancelled and an error is reported.
         */
        public void fileSize(final int splitSize, final boolean isMultiSplitting) {
            try {
                this.apktotalsize = splitSize;
                this.fileOutputStream = new FileOutputStream(this.apktempfile);
            } catch (FileNotFoundException ex) {
                this.cancel();
                this.sendErrorMessage(ex);
            }
        }

        public void receiveData(final byte[] data) {
            try {
                this.fileOutputStream.write(data);
                this.downcount += data.length;
                // Progress is the cumulative percentage. For example, 512,000 of 2,048,000 bytes
                // gives 25.
                UpdateManager.this.progress = (int) (this.downcount / (float) this.apktotalsize * 100.0f);
                UpdateManager.this.mHandler.sendEmptyMessage(1);
            } catch (IOException ex) {
                this.cancel();
                this.sendErrorMessage(ex);
            }
        }

        public void error(final Exception ex) {
            this.sendErrorMessage(ex);
        }

        /**
         * Always closes the file and dismisses the progress dialog. The install message is sent
         * only when the second argument is true.
         */
        public void finish(final long size, final boolean stop) {
            try {
                this.fileOutputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (stop) {
                UpdateManager.this.mHandler.sendEmptyMessage(2);
            }
            UpdateManager.this.mDownloadDialog.dismiss();
        }

        private void sendErrorMessage(final Exception e) {
            if (UpdateManager.this.softwareUpdateListener != null) {
                final Message msg = UpdateManager.this.mHandler.obtainMessage();
                msg.what = 3;
                msg.obj = e;
                UpdateManager.this.mHandler.sendMessage(msg);
            }
        }

        public long getDownloadedLength() {
            return 0L;
        }
    }

    public interface SoftwareUpdateListener {
        void updateError(Exception error, boolean isForceUpdate);

        void updateCancel(boolean isForceUpdate);
    }
}
