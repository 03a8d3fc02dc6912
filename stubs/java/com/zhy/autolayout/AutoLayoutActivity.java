// Stand-in for AndroidAutoLayout's AutoLayoutActivity (not served): the base activity, with no layout scaling.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
