/*
 * Opens a downloaded resource in the viewer that matches its file extension. toResourceWatch first
 * confirms that the downloaded file is still on disk. It then compares the extension from the
 * resource record, ignoring case, against fixed groups: PDF, audio, video, image and office
 * documents. Each group sends the file path to a different navigation target, office files go to
 * the WPS helper, and any other extension only shows a toast.
 */
package com.fenmenix.phoneclassroom.newui.resource;

import android.app.Activity;
import android.widget.Toast;

import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.newui.resource.officce.WPSHelper;

import java.io.File;

public class ResourceFactory {
    /**
     * Each extension includes the leading dot, so a record's extension must look like ".pdf" or
     * ".PDF" to match; "pdf" without the dot matches no group.
     */
    private static final String FILE_PDF = ".pdf";
    private static final String FILE_MP3 = ".mp3";
    private static final String FILE_WAV = ".wav";
    private static final String FILE_SWF = ".swf";
    private static final String FILE_FLV = ".flv";
    private static final String FILE_MP4 = ".mp4";
    private static final String FILE_F4V = ".f4v";
    private static final String FILE_WMV = ".wmv";
    private static final String FILE_JPG = ".jpg";
    private static final String FILE_GIF = ".gif";
    private static final String FILE_BMP = ".bmp";
    private static final String FILE_PNG = ".png";
    private static final String FILE_DOC = ".doc";
    private static final String FILE_DOCX = ".docx";
    private static final String FILE_PPT = ".ppt";
    private static final String FILE_PPTX = ".pptx";
    private static final String FILE_XLS = ".xls";
    private static final String FILE_XLSX = ".xlsx";

    public static void toResourceWatch(
            ResourceCenter resourceCenter,ResourceDownload resourceDownload, Activity activity) {
        // The check uses the download record's path. If the file is gone, the user is told to
        // delete it and download it again, and no viewer is started.
        File file = new File(resourceDownload.getPath());
        if (!file.exists()) {
            ErrorDialog dialog = new ErrorDialog(activity);
            dialog.setMessage("文件不存在，请删除后重新下载");
            dialog.setOnPositiveClickListener("确定", null);
            dialog.show();
            return;
        }
        // Groups are tested in order and the first match wins. A null extension fails every
        // equalsIgnoreCase check and ends in the final toast branch.
        if (FILE_PDF.equalsIgnoreCase(resourceCenter.getFileExtension())) {
            NavigationController.getController().toResourcePdfActivity(
                    resourceCenter,resourceDownload.getPath(), activity);
        } else if (FILE_MP3.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_WAV.equalsIgnoreCase(resourceCenter.getFileExtension())) {
            NavigationController.getController().toResourceMediaAudioActivity(
                    resourceCenter,resourceDownload.getPath(), activity);
        } else if (FILE_SWF.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_FLV.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_F4V.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_WMV.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_MP4.equalsIgnoreCase(resourceCenter.getFileExtension())) {
            NavigationController.getController().toResourceMediaVideoActivity(
                    resourceCenter,resourceDownload.getPath(), activity);
        } else if (FILE_JPG.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_GIF.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_BMP.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_PNG.equalsIgnoreCase(resourceCenter.getFileExtension())) {
            NavigationController.getController().toResourceImageActivity(
                    resourceCenter,resourceDownload.getPath(), activity);
        } else if (FILE_DOC.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_DOCX.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_PPT.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_PPTX.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_XLS.equalsIgnoreCase(resourceCenter.getFileExtension())
                || FILE_XLSX.equalsIgnoreCase(resourceCenter.getFileExtension())) {
            // Office files go straight to the WPS helper with only the activity and path; unlike
            // the other branches, the resource record is not passed on.
            WPSHelper.getInstance().openOffice(activity,resourceDownload.getPath());
        } else {
            // Uses the application context rather than the activity; the message says the format
            // is unsupported and to contact customer service.
            Toast.makeText(VkApplication.getContext(), "不支持该格式，如有疑问请联系客服", Toast.LENGTH_SHORT).show();
        }
    }
}
