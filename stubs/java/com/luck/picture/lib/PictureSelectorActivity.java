// Stand-in for PictureSelector's picker screen (the served versions need AndroidX; the picker is the device's gallery and camera): it hands back the image path it is given.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(PictureConfig.EXTRA_MEDIA_PATH);
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_MEDIA_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
