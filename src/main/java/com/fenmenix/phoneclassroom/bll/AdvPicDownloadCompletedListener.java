/*
 * Receives the result of an advertising picture download and, when it succeeded, stores the
 * downloaded bitmap through the shared file manager under the picture's URL.
 */
package com.fenmenix.phoneclassroom.bll;

import android.graphics.Bitmap;

import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.network.OnAPIResultCompletedListener;

public class AdvPicDownloadCompletedListener implements OnAPIResultCompletedListener {

	private FileManager fileManager;

	public AdvPicDownloadCompletedListener() {
        this.fileManager = FileManager.getFileManager();
	}
	
	@Override
	public void onCompleted(ExecResult result) {
		if(result.isSuccess()){
			// The bitmap and its URL are read from the result by the keys "Bitmap" and "PicUrl"; a
			// failed result is ignored and nothing is saved.
			Bitmap bitmap = (Bitmap)result.getParameters("Bitmap");
			String PicUrl = (String)result.getParameters("PicUrl");
			
			this.fileManager.saveImage(PicUrl, bitmap);
		}
	}

}
