/*
 * Shows one image from local storage, titled with the resource name that the launching intent
 * passes along with the file path.
 */
package com.fenmenix.phoneclassroom.newui.resource.image;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;

/**
 * 查看资料图片的界面
 */
public class ResourceImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_image);
        // Both extras are read under keys defined by the navigation controller; here the resource
        // supplies only the title and the path supplies the image.
        ResourceCenter resourceCenter = (ResourceCenter) getIntent().getSerializableExtra(NavigationController.ParameterKey_Resource_Center);
        String localPath = getIntent().getStringExtra(NavigationController.ParameterKey_Resource_LOCAL_PATH);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(resourceCenter.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView imageView = (ImageView) findViewById(R.id.iv_image);
        // The whole file is decoded at full size in one step on the main thread; decodeFile
        // returns null when the file cannot be decoded, which leaves the view blank.
        imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
    }
}
