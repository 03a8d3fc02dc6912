/*
 * Runs file downloads through the FileDownloader library and mirrors each task's lifecycle
 * elsewhere. One shared listener receives the callbacks for tasks started here. Pending, paused,
 * completed and warn save a full ResourceDownload record, error only updates the stored status by
 * download id, and every callback posts the task on the default EventBus. Target files are named
 * from the URL's hash code plus a type suffix inside the app resource directory, and status and
 * byte counts are read back from those same paths.
 */
package com.fenmenix.phoneclassroom.net;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.dao.DALResourceDownload;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.utils.L;

import java.io.File;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager {
    /**
     * getStatus returns the library's status unchanged apart from its file-exists shortcut, so
     * callers compare its result against these constants; negative values mark stopped or finished
     * tasks.
     */
    public static final int STATUS_ERROR = -1; //任务出错
    public static final int STATUS_PAUSE = -2; //任务暂停
    public static final int STATUS_COMPLETE = -3; //任务完成
    public static final int STATUS_WARN = -4; //任务警告
    public static final int STATUS_STARTED = 6; //任务已经启动
    public static final int STATUS_INVALID = 0; //没有启动过
    public static final int STATUS_PENDING = 1; //任务已经等待
    public static final int STATUS_PROGRESS = 3; //任务下载中
    public static final int STATUS_CONNECTED = 2; //任务连接中

    /**
     * Suffix of the partial file next to the target path; deDownload deletes it, and getSoFarBytes
     * measures it when the finished file is absent.
     */
    private final String TEMP = ".temp";

    private FileDownloadLargeFileListener mDownloadListener;
    private DALResourceDownload mDALResourceDownload;
    //下载路径
    private String mDownloadDir;

    /**
     * Lazily creates the shared manager; the second null check inside the lock stops two racing
     * threads from both constructing one.
     */
    public static DownloadManager getInstance() {
        if (sManager == null) {
            synchronized (DownloadManager.class) {
                if (sManager == null)
                    sManager = new DownloadManager();
            }
        }
        return sManager;
    }

    private static DownloadManager sManager;

    public DownloadManager() {
        mDownloadListener = new FileDownloadLargeFileListener() {

            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                L.d("pending:soFarBytes:" + soFarBytes + "totalBytes" + totalBytes + "path:" + task.getPath() + "targetPath:" + task.getTargetFilePath() );
                // Needs a current user, and the tag must be the Long resource id set in
                // startDownload, or the unboxing cast fails.
                String userid = ContentManagement.getContentManagement().getCurrentUser().getServerid();
                mDALResourceDownload.saveResourceDownload( new ResourceDownload( (long) task.getTag(), task.getId(), new Date().getTime(), userid, STATUS_PENDING, task.getTargetFilePath(), task.getLargeFileSoFarBytes()));
                EventBus.getDefault().post(task);
            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                L.d("started:");

                EventBus.getDefault().post(task);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                L.d("connected:" + "etag:" + etag + "isContinue" + isContinue + "soFarBytes:" + soFarBytes + "totalBytes" + totalBytes );
                EventBus.getDefault().post(task);
            }

            // Posts the task on every progress tick without saving, so stored byte counts change
            // only on pending, pause, completion or warning.
            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                L.d("progress:" + "soFarBytes:" + soFarBytes + "totalBytes:" + totalBytes + "downloadId" + task.getId() );
                EventBus.getDefault().post(task);
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                L.d("paused:soFarBytes:" + soFarBytes + "totalBytes:" + totalBytes );
                String userid = ContentManagement.getContentManagement().getCurrentUser().getServerid();
                mDALResourceDownload.saveResourceDownload( new ResourceDownload( (long) task.getTag(), task.getId(), new Date().getTime(), userid, STATUS_PAUSE, task.getTargetFilePath(), task.getLargeFileSoFarBytes()));
                EventBus.getDefault().post(task);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                L.d("completed");
                String userid = ContentManagement.getContentManagement().getCurrentUser().getServerid();
                mDALResourceDownload.saveResourceDownload( new ResourceDownload( (long) task.getTag(), task.getId(), new Date().getTime(), userid, STATUS_COMPLETE, task.getTargetFilePath(), task.getLargeFileSoFarBytes()));
                EventBus.getDefault().post(task);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable throwable) {
                L.d("error:" + throwable.getMessage() );

                // Only the status stored under this download id is updated, rather than a fresh
                // record being saved as the other end states do.
                mDALResourceDownload.updateResourceDownloadStatus( task.getId(), STATUS_ERROR );

                EventBus.getDefault().post(task);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                L.d("warn:" );
                String userid = ContentManagement.getContentManagement().getCurrentUser().getServerid();
                mDALResourceDownload.saveResourceDownload( new ResourceDownload( (long) task.getTag(), task.getId(), new Date().getTime(), userid, STATUS_WARN, task.getTargetFilePath(), task.getLargeFileSoFarBytes()));
                EventBus.getDefault().post(task);
            }
        };

        // The listener's callbacks read this field when they fire, not when the listener is built.
        mDALResourceDownload = new DALResourceDownload( VkApplication.getContext());

        mDownloadDir = FileManager.getFileManager().getDefaultAppResourceCenterDirectoryPath() + File.separator;
    }

    public void startDownload(long resourceid, String url, String type, boolean onWifiOnly) {
        // The target is the directory plus url.hashCode() plus type, with no separator. For
        // example, a URL hashing to -1234 with type ".pdf" gives <dir>/-1234.pdf. The resource id
        // travels as the tag that the callbacks read back.
        FileDownloader.getImpl().create(url)
                .setPath(mDownloadDir + url.hashCode() + type)
                .setTag(resourceid)
                .setWifiRequired(onWifiOnly)
                .setListener(mDownloadListener)
                .asInQueueTask().enqueue();

        // Enqueueing alone does not run the task; this starts the queued tasks bound to the shared
        // listener, in parallel because the serial flag is false.
        FileDownloader.getImpl().start( mDownloadListener, false);
    }

    public void pauseDownload(long resourceid) {
        FileDownloader.getImpl().pause((int)resourceid);
    }

    public void pauseAllDownload() {
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Pauses first so writing stops before the finished and partial files are deleted; delete's
     * false result for a missing file is ignored.
     */
    public void deDownload(long resourceid, String path) {
        pauseDownload(resourceid);
        new File(path).delete();
        new File(path + TEMP).delete();
    }

    public int getStatus(String url, String type) {
        // A finished file on disk counts as complete without asking the download service.
        if (new File(mDownloadDir + url.hashCode() + type).exists()) {
            return STATUS_COMPLETE;
        }
        // The service must be bound before it can report the status for the URL-hash id and the
        // same path that startDownload used.
        FileDownloader.getImpl().insureServiceBind();

        return FileDownloader.getImpl().getStatus(url.hashCode(), mDownloadDir + url.hashCode() + type);
    }

    /**
     * Returns the finished file's length, else the partial file's length, else 0 when neither
     * exists.
     */
    public long getSoFarBytes(String url, String type){
        File file = new File(mDownloadDir + url.hashCode() + type);
        if (file.exists()){
            return file.length();
        } else {
            file = new File(mDownloadDir + url.hashCode() + type + TEMP);
            if (file.exists()) {
                return file.length();
            }
        }
        return 0;
    }
}
