/*
 * Shows the signed-in user's name and login id, plus a QR code of an AES-encrypted text built from
 * server id, login id and name joined by semicolons. ZXing encodes that text into a bit matrix,
 * which is painted pixel by pixel into a bitmap. If encryption or encoding throws, the name label
 * is replaced with an error text and no image is set.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.crypto.AES;
import com.fenmenix.phoneclassroom.model.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码：签到时由培训师扫描（SigninContentDetailsActivity）。
 * 内容为 “serverid;登录名;姓名” 经 AES 加密后的文本。
 */
public class QRCodeActivity extends BaseActivity {

    private static final String TAG = QRCodeActivity.class.getSimpleName();
    /**
     * Requested side length in pixels, passed to QRCodeWriter as both width and height.
     */
    private static final int QRCODE_SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        ImageView imgQRCode = (ImageView) findViewById(R.id.img_qrcode);
        TextView tvName = (TextView) findViewById(R.id.tv_name);

        User user = ContentManagement.getContentManagement().getCurrentUser();
        tvName.setText(String.format("%s(%s)", user.getName(), user.getLoginid()));
        try {
            String content = new AES().encrypt(user.getServerid() + ";" + user.getLoginid() + ";" + user.getName());
            imgQRCode.setImageBitmap(createQRCode(content));
        } catch (Exception e) {
            Log.e(TAG, "生成二维码失败: " + e.getMessage());
            e.printStackTrace();
            tvName.setText("生成二维码失败");
        }
    }

    private Bitmap createQRCode(String content) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 is set so that Chinese names encode correctly, and a margin of 1 keeps the quiet
        // zone around the code narrow.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, hints);
        // The size is read back from the matrix rather than assumed to be QRCODE_SIZE.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: point (x, y) goes to y*width+x, so with a width of
                // 600, point (5, 2) lands at index 1205.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // RGB_565 has no alpha channel and uses half the memory of ARGB_8888, which is enough for
        // pure black and white.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
