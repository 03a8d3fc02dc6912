// Stand-in for PictureSelector (the served versions need AndroidX and lack glideOverride; the picker is the device's gallery and camera): opens PictureSelectorActivity and reads back the image it hands over.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        String path = data.getStringExtra(PictureConfig.EXTRA_MEDIA_PATH);
        if (path != null) {
            result.add(new LocalMedia(path));
        }
        return result;
    }
}
