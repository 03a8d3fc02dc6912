/*
 * Shows one certificate's image in a zoomable view, using the MineCert that
 * CertificateDetailsActivity passes under "ss". The image is read from local storage first. If it
 * is not there, or there is no SD card, a default picture is shown while RequestHelper downloads
 * it. onCompleted then saves the download, reads it back and swaps it in. Unlike the details
 * screen, no progress bar is shown.
 */
package com.fenmenix.phoneclassroom.newui.news.certificate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.file.NotFoundSDCardException;
import com.fenmenix.phoneclassroom.common.network.OnAPIResultCompletedListener;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.model.MineCert;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.view.ZoomImageView;

public class MaxImageActivity extends BaseActivity implements OnAPIResultCompletedListener {
    private ZoomImageView mImage;
    private MineCert mCert;
    private FileManager mFileManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.max_image_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 把toolbar设置到Activity中
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //自定义导航栏的显示按钮，头部设置返回键
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mFileManager = FileManager.getFileManager();
        mImage = (ZoomImageView) findViewById(R.id.image);
        Intent intent = getIntent();
        // The extra must hold a MineCert, because mCert is used below without a null check.
        mCert = (MineCert) intent.getSerializableExtra("ss");
        try {
            Bitmap mBitmapCertificate = FileManager.getFileManager().getImage(mCert.getCertificateImgLink());

            L.e("========="+mBitmapCertificate);
            if (null != mBitmapCertificate) {
                mImage.setImageBitmap(mBitmapCertificate);
            } else {
                // The placeholder stays until onCompleted replaces it, and it remains if the
                // download brings back no bitmap.
                mImage.setImageResource(R.drawable.vk_default_pic);
                RequestHelper.getNetworkBitmap(this, mCert.getCertificateImgLink());
            }
        } catch (NotFoundSDCardException e) {
            e.printStackTrace();
            mImage.setImageResource(R.drawable.vk_default_pic);
            // Same fallback as a local miss: placeholder first, then the network. If onCompleted's
            // read-back fails the same way, its catch shows the downloaded bitmap directly.
            RequestHelper.getNetworkBitmap(this, mCert.getCertificateImgLink());
        }

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        //实现ActionBar的返回键功能
        switch (item.getItemId()) {
            default:
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Every item, home or not, is reported as handled.
        return true;
    }

    @Override
    public void onCompleted(ExecResult result) {
        Bitmap bitmapCertificate = (Bitmap) result.getParameters("Bitmap");
        L.e("=====2===="+bitmapCertificate);
        // A null result leaves the placeholder picture in place.
        if (bitmapCertificate != null) {
            Log.d("flag","获取到了网络图片，大小为" + bitmapCertificate.getByteCount() / 1024 + "kb");
            //保存网络请求到的图片
             mFileManager.saveImage(mCert.getCertificateImgLink(), bitmapCertificate);
            try {
                //从本地重新读取图片
                Bitmap mBitmapCertificate = mFileManager.getImage(mCert.getCertificateImgLink());
                if (null != mBitmapCertificate) {
                    Log.d("flag","下载后再从本地读取，现在图片大小为：" + mBitmapCertificate.getByteCount() / 1024 + "kb");
                    // The image shown is the copy read back from storage, so this bitmap is
                    // recycled.
                    bitmapCertificate.recycle();
                    mImage.setImageBitmap(mBitmapCertificate);
                }
            } catch (NotFoundSDCardException e) {
                e.printStackTrace();
                // Without storage nothing was saved, so the downloaded bitmap itself is shown.
                mImage.setImageBitmap(bitmapCertificate);
            }
        }
    }



}
