// Stand-in for IDCardCamera's CameraActivity (not served; the ID-card camera is a device): it hands back the image path it is given, with the type it was started for.
package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraActivity extends Activity {

    public static final int REQUEST_CODE = 0x11;
    public static final int RESULT_CODE = 0x12;
    /** Key of the image path, both in the starting Intent and in the result. */
    public static final String IMAGE_PATH = "image_path";
    /** Key of the type (1 ID card front, 2 back, 3 passport). */
    public static final String TAKE_TYPE = "take_type";

    public static void toCameraActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(TAKE_TYPE, type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static String getImagePath(Intent data) {
        return data.getStringExtra(IMAGE_PATH);
    }

    public static int getImageType(Intent data) {
        return data.getIntExtra(TAKE_TYPE, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        if (path != null) {
            setResult(RESULT_CODE, new Intent()
                    .putExtra(IMAGE_PATH, path)
                    .putExtra(TAKE_TYPE, getIntent().getIntExtra(TAKE_TYPE, 0)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
