/*
 * Supplies FileDownloader task ids from the URL's hash code alone, so the path and the directory
 * flag never change the id, and old ids convert the same way.
 */
package com.fenmenix.phoneclassroom.net;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

public class DownloadIdGenerator implements FileDownloadHelper.IdGenerator {
    @Override
    public int transOldId(int oldId, String url, String path, boolean pathAsDirectory) {
        return generateId( url,  path,  pathAsDirectory);
    }

    @Override
    public int generateId(String url, String path, boolean pathAsDirectory) {
        return url.hashCode();
    }
}
