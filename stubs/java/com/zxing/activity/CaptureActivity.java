// Stand-in for the QR scanner module's CaptureActivity (not served; the scanner is a camera device): it hands back the scan text it is given.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** Key of the scan text, both in the starting Intent and in the result. */
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra(EXTRA_RESULT);
        if (result != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
