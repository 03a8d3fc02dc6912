/*
 * Streams an HTTP resource on a background thread and hands each chunk to a listener, resuming
 * from a length the listener reports. download builds an HttpDownloader, starts it on a new Thread
 * and returns it, so the caller can poll isDownloading or call stopDownload. In run the listener
 * is asked for getDownloadedLength, then told fileSize, fed receiveData per chunk, given error on
 * any exception, and then told finish. The listener's isStopDownload and the downloader's own flag
 * are both checked after every read.
 */
package com.fenmenix.phoneclassroom.common.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 自定义文件下载助手
 */
public class DownloadHelper {

    /**
     * 实例对象
     */
    private static DownloadHelper helper;

    /**
     * 写入缓存的大小,默认32KB
     */
    private static final int buffsize = 32 * 1024;


    /**
     * 私有化构造方法
     */
    private DownloadHelper() {

    }

    /**
     * Lazily creates one shared instance; all per-download state lives in each HttpDownloader.
     */
    public static DownloadHelper getHelper(){
        if(null == helper){
            helper = new DownloadHelper();
        }
        return helper;
    }


    /**
     * 在新线程中下载文件
     *
     * @param urlStr   下载地址
     * @param listener 监听器
     */
    public HttpDownloader download(String urlStr, IDownloadListener listener) {
        // Resume mode is always requested here, but it only takes effect when the listener reports
        // more than zero bytes already held.
        HttpDownloader downloader = new HttpDownloader(urlStr, buffsize, listener, true);
        new Thread(downloader).start();
        return downloader;
    }

    /**
     * The boolean passed to fileSize reports whether incoming data continues the held bytes (true)
     * or starts over (false).
     */
    public interface IDownloadListener {
        void fileSize(int size, boolean islianxu);

        void receiveData(byte[] data);

        void finish(long downloadSize, boolean finish);

        void error(Exception e);

        boolean isStopDownload();

        long getDownloadedLength();
    }


    public class HttpDownloader implements Runnable {

        private IDownloadListener listener;

        /**
         * Counts only bytes delivered by this run, so finish does not include bytes from earlier
         * runs.
         */
        private long cachesize = 0;

        private int buffsize = 0;

        private String urlString = null;

        private boolean downloading = false;

        /**
         * Volatile so that a stopDownload call from another thread is seen by the read loop.
         */
        private volatile boolean stopDownload = false;

        /**
         * Stays true unless the loop is stopped or an exception is caught.
         */
        private boolean complete = true;
        private boolean append = false;

        public HttpDownloader(String urlString, int buffsize, IDownloadListener listener, boolean islianxu) {
            this.urlString = urlString;
            this.buffsize = buffsize;
            this.listener = listener;
            this.append = islianxu;
        }

        @Override
        public void run() {
            if (null == listener) return;
            InputStream is = null;
            try {
                URL url = new URL(this.urlString);
                long favilelenght = listener.getDownloadedLength();
                URLConnection urlConnection = url.openConnection();

                // Asks the server only for the bytes after those already held; for example, 1000
                // held gives bytes=1000-.
                if (favilelenght > 0 && this.append) {
                    urlConnection.setRequestProperty("RANGE", "bytes=" + favilelenght + "-");
                }
                // A server that ignores the range answers 200 with the full body, so nothing is appended.
                boolean lianxu = this.append;
                // getResponseCode sends the request. A 206 keeps resume mode, while a 200 resets
                // the offset so the file restarts. Non-HTTP connections keep the append setting.
                if (favilelenght > 0 && this.append && urlConnection instanceof HttpURLConnection
                        && ((HttpURLConnection) urlConnection).getResponseCode() == HttpURLConnection.HTTP_OK) {
                    lianxu = false;
                    favilelenght = 0;
                }
                // The offset is added back: 1000 held plus a Content-Length of 4000 for the
                // remaining range reports 5000.
                int filesize = urlConnection.getContentLength() + (int) favilelenght;

                listener.fileSize(filesize, lianxu);
                is = urlConnection.getInputStream();
                byte[] b = new byte[buffsize];
                int current = -1;
                while ((current = is.read(b)) != -1) {
                    downloading = true;
                    // The stop check comes after a read, so the chunk just read is dropped rather
                    // than delivered.
                    if (listener.isStopDownload() || this.stopDownload) {
                        complete = false;
                        break;
                    }
                    if (current > 0) {
                        cachesize += current;
                        // Copies only the filled part of the buffer, so the listener gets exactly
                        // current bytes that the next read cannot overwrite.
                        byte[] cache = getReceiveData(b, current);
                        listener.receiveData(cache);
                    }
                }
            } catch (Exception e) {
                complete = false;
                listener.error(e);
            } finally {
                downloading = false;
                try {
                    if (null != is) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached after success, after a stop or after a handled exception; complete is false
            // in the last two cases.
            listener.finish(cachesize, complete);
        }

        private byte[] getReceiveData(byte[] b, int current) {
            byte[] bs = new byte[current];
            for (int i = 0; i < current; i++) {
                bs[i] = b[i];
            }
            return bs;
        }

        public boolean isDownloading() {
            return this.downloading;
        }

        public void stopDownload() {
            this.stopDownload = true;
        }
    }
}
