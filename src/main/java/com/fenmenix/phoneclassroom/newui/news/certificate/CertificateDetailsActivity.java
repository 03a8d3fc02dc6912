/*
 * Shows one certificate passed in through the launching intent: its name, the name of the task it
 * came from, its image and a badge when it has expired. The image is read from local storage
 * first; when that yields nothing or there is no SD card, RequestHelper downloads it, progress()
 * moves the bar, and onCompleted saves the download, reads it back and shows it. Tapping the task
 * name looks for the certificate's task unit records in the local database. If there are none it
 * asks the server for the task, and onResponse queries again before opening either one unit's
 * element list or the unit list.
 */
package com.fenmenix.phoneclassroom.newui.news.certificate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.file.NotFoundSDCardException;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.OnAPIResultCompletedListener;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.MineCert;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.view.CustomNumberProgressbar;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Acts as its own click listener for the task name, its own callback for the task request and the
 * image download, and its own progress sink.
 */
public class CertificateDetailsActivity extends AppCompatActivity implements View.OnClickListener, IStringRequestCallBack, OnAPIResultCompletedListener,RequestHelper.ProgressTip {
    private TextView mTvCertificateName;
    private TextView mTvCertificateFromTask;
    private ImageView mImgCertificateImage;
    private ImageView mImgCertificateNotValid;
    private MineCert mCertificate;
    private DALTask mDALTask;
    /**
     * When true the task-name link is hidden, so the task screens cannot be opened from here.
     */
    private boolean mCertificateFromTask;
    /**
     * helper is used only to parse the single-task reply and mHandler only to send that request.
     */
    private TaskServerDataHandler helper;
    private TaskServerDataHandler mHandler;
    private FileManager mFileManager;
    private List<TaskUnitRecord> mList;
    private ExecResult mExecResult,mResult;
    private CustomNumberProgressbar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_details);
        //获取顶部的导航栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //获得mActionBar
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        // Order matters: initTools sets mFileManager and readParams sets mCertificate, both of
        // which initViews and updateUI read.
        mExecResult = new ExecResult();
        initTools();
        readParams();
        initViews();
        updateUI();
    }

    public void readParams() {
        Intent intent = getIntent();
        //判断当前证书是由任务报告或优秀报告列表跳转过来,还是证书列表过来
        mCertificateFromTask = intent.getBooleanExtra("certificateIntoFromTask", false);
        //获取当前证书信息
        mCertificate = (MineCert) intent.getSerializableExtra("certificate");

    }

    private void initViews() {
        mProgressBar = findViewById(R.id.pb_loader);
        mTvCertificateName = findViewById(R.id.tv_certificate_title);
        mTvCertificateFromTask = findViewById(R.id.tv_certificate_from_task);
        mTvCertificateFromTask.setOnClickListener(this);
        mImgCertificateImage = findViewById(R.id.img_certificate_img);
        mImgCertificateNotValid = findViewById(R.id.img_certificate_not_valid);
        // The badge is shown only when isValid is false, that is, for a nonzero valid date at or
        // before now.
        mImgCertificateNotValid.setVisibility(View.GONE);
        if (!isValid(mCertificate.getValidDate())) {
            mImgCertificateNotValid.setVisibility(View.VISIBLE);
        } else {
            mImgCertificateNotValid.setVisibility(View.GONE);
        }
        mImgCertificateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An expired certificate does not open full size. The key "ss" is the one
                // MaxImageActivity reads back.
                if (isValid(mCertificate.getValidDate())) {
                    Intent intent = new Intent(CertificateDetailsActivity.this, MaxImageActivity.class);
                    intent.putExtra("ss", mCertificate);
                    startActivity(intent);
                }
            }
        });
        if (mCertificateFromTask) {
            //从任务报告列表或优秀报告列表跳转过来，不显示任务名称
            mTvCertificateFromTask.setVisibility(View.GONE);
        } else {
            mTvCertificateFromTask.setVisibility(View.VISIBLE);
        }

    }

    private void initTools() {
        mDALTask = DALTask.getDefaultOrEmpty();
        helper = new TaskServerDataHandler(this);
        mHandler = new TaskServerDataHandler(this);
        mFileManager = FileManager.getFileManager();
    }

    private void updateUI() {
        mTvCertificateName.setText(mCertificate.getCertificateName());
        mTvCertificateFromTask.setText(mCertificate.getTaskActivityName());
        try {
            // The bar is hidden here only when the local read succeeds; otherwise it stays up
            // until onCompleted hides it.
            mProgressBar.setVisibility(View.VISIBLE);
            final Bitmap mBitmapCertificate = mFileManager.getImage(mCertificate.getCertificateImgLink());
            if (null != mBitmapCertificate) {
                mProgressBar.setVisibility(View.GONE);
                mImgCertificateImage.setImageBitmap(mBitmapCertificate);
                // Integer division truncates: a 1,500,000-byte bitmap logs as 1464 kb.
                L.d("从本地加载证书图片！大小为" + mBitmapCertificate.getByteCount() / 1024 + "kb");
            } else {
                L.d("网络请求到的图片地址为：" + mCertificate.getCertificateImgLink());
                // The result arrives later in onCompleted.
                RequestHelper.getNetworkBitmap(this, this, mCertificate.getCertificateImgLink());
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } catch (NotFoundSDCardException e) {
            e.printStackTrace();
            // With no SD card the download starts at once; the bar is already visible from the
            // step above.
            RequestHelper.getNetworkBitmap(this, this, mCertificate.getCertificateImgLink());
        }
    }


    /**
     * 判断该证书所关联的任务记录是否在本地存在
     * 若存在，则直接拉取数据库
     * 若不存在，则先进行网络请求，得到返回数据后，再拉取数据库
     * 存在数据，则进入任务单元列表或任务单元停靠列表（笔记列表停靠）
     * 不存在数据，则请求服务器以获得数据
     *
     * @param taskactivityRecordId 传入任务记录ID
     */
    private void searchLocalOrDownLoadTask(long taskactivityRecordId) {
        mList = mDALTask.getTaskUnitRecordListByTaskRecordId(taskactivityRecordId);
        // A null or empty list means a server request. Exactly one record opens that record's
        // element list using its own id and task record id. Two or more open the unit list for the
        // certificate's task record id.
        if (mList == null || mList.size() <= 0) {
            //本地无获取数据，则请求网络，获取数据
            L.d("该证书，本地无任务记录，开始进行网络请求，下载给证书获取时的任务！");
            // The reply comes back to onResponse, or to onErrorResponse on failure, because this
            // activity is passed as the callback.
            mHandler.requestSingleTaskAPI(ContentManagement.getContentManagement().getCurrentUser().getServerid(), taskactivityRecordId, null, this);
        } else if (mList != null) {
            if (mList.size() == 1) {
                //直接进入任务单元列表
                NavigationController.getController().toTaskElementListActivity(CertificateDetailsActivity.this, mList.get(0).getId(), null, mList.get(0).getTaskRecordId());
            } else {
                NavigationController.getController().toTaskUnitListActivity(this, mCertificate.getTaskRecordId(), null);
            }
        } else {
            NavigationController.getController().toTaskUnitListActivity(this, mCertificate.getTaskRecordId(), null);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the task-name view registers this listener; the image has its own anonymous
        // listener.
        searchLocalOrDownLoadTask(mCertificate.getTaskRecordId());
    }


    @Override
    public void onResponse(String requestTag, String result) {
        L.e(result);
        XMLBase builder = XMLBase.getDefaultHelper();
        Element root = builder.buildRootElement(result);
        // A reply that parses as XML and carries an error shows that message in a dialog and stops
        // without navigating. A reply that does not parse as XML falls through to the task parser.
        if (root != null) {
            XMLError error = builder.parseException(root);
            if (error != null) {
                new AlertDialog.Builder(this).setMessage(error.getMessage()).setPositiveButton("确定", null).create().show();
                return;
            }

        }


        try {
            mResult = helper.parseSingleTaskResponse(result);
            //下载完成后，进行数据库拉取
            mList = mDALTask.getTaskUnitRecordListByTaskRecordId(mCertificate.getTaskRecordId());
            if (mList != null) {
                if(mList.size()==1) {
                    //直接进入任务单元列表
                    NavigationController.getController().toTaskElementListActivity(CertificateDetailsActivity.this, mList.get(0).getId(), null, mList.get(0).getTaskRecordId());
                }else{
                    NavigationController.getController().toTaskUnitListActivity(this, mCertificate.getTaskRecordId(), null);
                }
            } else {
                NavigationController.getController().toTaskUnitListActivity(this, mCertificate.getTaskRecordId(), null);
            }

        } catch (Exception e) {
            // If parsing or the lookup throws, the user stays on this screen and sees a message.
            e.printStackTrace();
            Toast.makeText(this, "网络请求有误！没有获取到任务详情", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onErrorResponse(String requestTag, VolleyError error) {
        // A network failure gives the same toast as a parse failure, and the user stays on this
        // screen.
        Toast.makeText(this, "网络请求有误！没有获取到任务详情", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCompleted(ExecResult result) {

        // If the download produced no bitmap, nothing is saved and the bar is still hidden below.
        Bitmap bitmap = (Bitmap) result.getParameters("Bitmap");
        if (bitmap != null) {
            Log.d("flag","获取到了网络图片，大小为" + bitmap.getByteCount() / 1024 + "kb");
           //保存网络请求到的图片
            mFileManager.saveImage(mCertificate.getCertificateImgLink(), bitmap);
            try {
                    //从本地重新读取图片
                    Bitmap mBitmapArticle = mFileManager.getImage(mCertificate.getCertificateImgLink());
                if (null != mBitmapArticle) {
                    // The view shows the copy read back from storage, so the downloaded bitmap is
                    // recycled.
                    bitmap.recycle();
                    mImgCertificateImage.setImageBitmap(mBitmapArticle);
                }
            } catch (NotFoundSDCardException e) {
                e.printStackTrace();
                // Without storage nothing was saved, so the downloaded bitmap itself is shown.
                mImgCertificateImage.setImageBitmap(bitmap);
            }
        }
        // Runs on every completion, whether or not a bitmap arrived.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Zero means the certificate never expires. Otherwise it is valid only while the date, in
     * epoch milliseconds, is strictly later than now; a date equal to the current time already
     * counts as expired.
     */
    private boolean isValid(long validDate) {
        if (validDate == 0) {
            return true;
        } else if (validDate <= new Date().getTime()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        //实现ActionBar的返回键功能
        switch (item.getItemId()) {
            // Any item other than home is still reported as handled.
            default:
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void progress(int progress) {
        // RequestHelper calls this during the download to advance the bar.
        mProgressBar.setProgress(progress);
    }

    @Override
    protected void onDestroy() {
        if (null != mImgCertificateImage) {
            // Clears the image view so it no longer holds the certificate bitmap once the activity
            // is gone.
            mImgCertificateImage.setImageResource(0);
            mImgCertificateImage.setImageBitmap(null);
            mImgCertificateImage.setImageDrawable(null);
        }
        super.onDestroy();
    }
}
