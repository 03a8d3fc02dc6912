/*
 * Shows the image of one news resource full screen. onCreate sets the layout, binds the views,
 * then runs initImage, which reads the "newsresourceid" string extra and resolves it through
 * DALNews, first to a NewsResource and then to its Resource. The image is loaded from that
 * resource's URL once the image view's queued runnable runs. Touch gestures are attached only
 * after the bitmap arrives. A back button in the layout is routed through onClick.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.MulitPointTouchListener;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.NewsResource;
import com.fenmenix.phoneclassroom.model.Resource;

public class BigImageActivity extends BaseActivity {

    private DALNews dalNews;
    private ImageView img_image;
    private TextView txt_descript;
    /**
     * Holds -1 until readParameters parses the extra, so -1 means "no valid id" and initImage
     * skips all loading.
     */
    private long newsResourceid;

    public BigImageActivity() {
        dalNews = DALNews.getDefaultOrEmpty();
        newsResourceid = -1;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bigimage);
        findViews();
        // Must run after findViews, because initImage posts work to img_image and would fail on a
        // null view.
        initImage();
    }

    private void findViews() {
        img_image = (ImageView) findViewById(R.id.img_image);
        txt_descript = (TextView) findViewById(R.id.txt_descript);
        // The description starts hidden, and the scrolling movement method lets long text scroll
        // inside the TextView instead of being cut off.
        txt_descript.setVisibility(View.GONE);
        txt_descript.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void readParameters() {
        Intent intent;
        intent = this.getIntent();
        try {
            // A missing extra gives null, and parseLong(null) throws NumberFormatException. That
            // is caught below and leaves the id at -1. An extra of "42" gives 42.
            newsResourceid = Long.parseLong(intent.getStringExtra("newsresourceid"));
        } catch (Exception ex) {
            Log.getHelper().log("BigImageActivity: 读取newsResourceid失败.");
            ex.printStackTrace();
        }
    }

    private void initImage() {
        NewsResource newsResource;
        Resource resource;
        readParameters();
        // Zero and negative ids are treated as absent, so a parsed "0" loads nothing either.
        if (newsResourceid > 0) {
            if ((newsResource = dalNews.getNewsResource(newsResourceid)) != null) {
                if ((resource = dalNews.getResourceById(newsResource.getResourceId())) != null) {
                    // post queues the load to run later on the UI thread, after onCreate has
                    // returned.
                    img_image.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoadHelper.getHelper().
                                    loadImage(1, resource.getUrl(), img_image, new ImageLoadHelper.VKImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if (newsResource != null)
                                                setDescript(newsResource.getDescription());
                                            // The multi-touch listener is set only after a
                                            // successful load, so gestures never act on an empty
                                            // view.
                                            img_image.setOnTouchListener(new MulitPointTouchListener(img_image));
                                        }
                                    });
                        }
                    });
                }
                // Runs whenever the NewsResource exists, even if its Resource lookup returned null
                // and no image is loaded.
                setDescript(newsResource.getDescription());
            }
        }
    }

    /**
     * 返回键实现
     *
     * @param view 相应按钮
     */
    public void onClick(View view) {
        // Only the back button id is handled; any other view id falls through and does nothing.
        switch (view.getId()) {
            case R.id.imgBtn_back:
                this.onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setDescript(String descript) {
    }
}
