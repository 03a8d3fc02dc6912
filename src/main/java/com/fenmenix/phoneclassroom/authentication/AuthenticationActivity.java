/*
 * Collects a user's real-name identity data and uploads it: a name, a document number, a portrait
 * photo, and either the front and back of an identity card or one passport page. initializeView
 * pre-fills everything from the AuthenticationManager singleton. Images then arrive from a gallery
 * picker or from CameraActivity through onActivityResult and are kept only as path strings in
 * file1, file2 and filePhoto. Every edit, image change or agreement toggle re-runs
 * isEnableSubmitButton. Submitting validates the number, then sends a multipart request on an IO
 * thread. A StatusCode of 2000 writes the entered data back to AuthenticationManager and moves to
 * the success screen.
 */
package com.fenmenix.phoneclassroom.authentication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.AuthenticationManager;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.LoadingDialog;
import com.wildma.idcardcamera.camera.CameraActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches every tap registered in onCreate by comparing view ids, so a new clickable
 * view needs both a setOnClickListener call and a branch there.
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText editName;
    private TextView textType;
    private EditText editNumber;
    private ImageView imgPhtot;
    private View layoutIdentityCard;
    private ImageView identityCardFront;
    private ImageView identityCardBack;
    private View layoutPassport;
    private ImageView passportFront;
    private ImageView imageAgreementIcon;
    private TextView textAgreement;
    private Button submitButton;
    /**
     * textContentHint is the normal hint shown for states -1 and 0. textContentErrorHint replaces
     * it for state 2 and shows the stored rejection reason.
     */
    private TextView textContentHint, textContentErrorHint;

    /**
     * file1 holds the identity card front or the passport page, file2 only the card back, and
     * filePhoto the portrait. For pre-filled data they first hold the manager's values, then
     * saveImage's local JPEG path once Glide has loaded the image.
     */
    private String file1, file2, filePhoto;
    /**
     * Held so onDestroy can dispose it; it stays null until the first submit that passes
     * validation.
     */
    private Disposable uploadDisposable;

    /**
     * 0:身份证  1:护照
     */
    private int identityTypeIndex = 0;
    /**
     * Tells handleAlbum which slot a picker result belongs to: 0 card front, 1 card back, 2
     * passport page, 3 portrait. It is needed because every picker call returns with the same
     * PictureConfig.CHOOSE_REQUEST code. Each click handler sets it before any dialog opens.
     */
    private int albumImageType = 0;

    /**
     * Shared by both EditTexts so any keystroke in the name or number re-checks the submit button.
     * Image paths are not watched, so the image handlers call isEnableSubmitButton themselves.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isEnableSubmitButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Views must all be bound before initializeView runs, because it writes into them and ends
     * with isEnableSubmitButton, which reads editNumber, editName and imageAgreementIcon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        toolbar = findViewById(R.id.toolbar);
        editName = findViewById(R.id.edit_name);
        textType = findViewById(R.id.text_type);
        textType.setOnClickListener(this);
        editNumber = findViewById(R.id.edit_number);
        imgPhtot = findViewById(R.id.iv_photo);
        imgPhtot.setOnClickListener(this);
        layoutIdentityCard = findViewById(R.id.layout_identityCard);
        identityCardFront = findViewById(R.id.identity_front);
        identityCardFront.setOnClickListener(this);
        identityCardBack = findViewById(R.id.identity_back);
        identityCardBack.setOnClickListener(this);
        layoutPassport = findViewById(R.id.layout_passport);
        layoutPassport.setOnClickListener(this);
        passportFront = findViewById(R.id.passport_front);
        passportFront.setOnClickListener(this);
        imageAgreementIcon = findViewById(R.id.ic_identity_agreement_check);
        imageAgreementIcon.setOnClickListener(this);
        textAgreement = findViewById(R.id.iv_identity_agreement);
        textAgreement.setOnClickListener(this);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        textContentHint = findViewById(R.id.text_content_hint);
        textContentErrorHint = findViewById(R.id.text_error_content_hint);

        // The toolbar's navigation icon behaves exactly like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The watcher is attached before initializeView, so its setText calls for the stored name
        // and number also fire onTextChanged and re-check the button.
        editName.addTextChangedListener(textWatcher);
        editNumber.addTextChangedListener(textWatcher);

        initializeView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the subscriber callbacks, so submitSuccess or the error toast cannot run
        // after the activity is gone.
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
        }
    }

    /**
     * Restores a previous submission from AuthenticationManager. Type 1 selects the card layout,
     * type 2 the passport layout, and any other type leaves identityTypeIndex at 0 with the
     * layout's default visibility. The state value then decides which hint text is shown.
     */
    private void initializeView() {
        imageAgreementIcon.setSelected(true);
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        if (!TextUtils.isEmpty(authenticationManager.getName())) {
            editName.setText(authenticationManager.getName());
        }
        file1 = authenticationManager.getFront();
        file2 = authenticationManager.getBack();
        filePhoto = authenticationManager.getPhoto();
        // Skipping both Glide caches makes each load read the source itself instead of a copy
        // cached from an earlier load.
        final RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        if (!TextUtils.isEmpty(filePhoto)) {
            Glide.with(this)
                    .load(filePhoto)
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Loading is asynchronous, so until this runs filePhoto keeps the
                            // manager's value. Afterwards it points at the freshly written JPEG,
                            // which submitAuth can open as a File; a failed save leaves null here.
                            filePhoto = saveImage(resource);
                            imgPhtot.setImageDrawable(resource);
                        }
                    });
        }
        // These manager codes (1 card, 2 passport) are the same codes submitAuth sends as IDType,
        // while identityTypeIndex uses 0 and 1 for the same choices.
        if (authenticationManager.getType() == 1) {
            identityTypeIndex = 0;
            textType.setText("中国大陆身份证");
            layoutIdentityCard.setVisibility(View.VISIBLE);
            layoutPassport.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(file1)) {
                Glide.with(this)
                        .load(file1)
                        .apply(options)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                file1 = saveImage(resource);
                                identityCardFront.setImageDrawable(resource);
                            }
                        });
            }
            if (!TextUtils.isEmpty(file2)) {
                Glide.with(this)
                        .load(file2)
                        .apply(options)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                file2 = saveImage(resource);
                                identityCardBack.setImageDrawable(resource);
                            }
                        });
            }
        } else if (authenticationManager.getType() == 2) {
            identityTypeIndex = 1;
            textType.setText("护照");
            layoutIdentityCard.setVisibility(View.GONE);
            layoutPassport.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(file1)) {
                Glide.with(this)
                        .load(file1)
                        .apply(options)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                file1 = saveImage(resource);
                                passportFront.setImageDrawable(resource);
                            }
                        });
            }
        }
        if (!TextUtils.isEmpty(authenticationManager.getCardNum())) {
            editNumber.setText(authenticationManager.getCardNum());
        }
        imageAgreementIcon.setSelected(true);
        // State -1 or 0 shows the normal hint and 2 shows the error hint with the reason, if any.
        // Any other state leaves both views as the layout declares them.
        int state = authenticationManager.getState();
        if (state == -1 || state == 0) {
            textContentHint.setVisibility(View.VISIBLE);
            textContentErrorHint.setVisibility(View.GONE);
        } else if (state == 2) {
            textContentHint.setVisibility(View.GONE);
            textContentErrorHint.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(authenticationManager.getReason())) {
                textContentErrorHint.setText(authenticationManager.getReason());
            }
        }
        isEnableSubmitButton();
    }

    /**
     * The drawable must be a BitmapDrawable; any other non-null Drawable subclass makes the cast
     * throw ClassCastException.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    // 将图片以 JPEG 保存到图片缓存目录，返回文件路径
    private String saveImage(Drawable drawable) {
        // Writes the bitmap into the image cache directory under the SD-card directory, creating
        // missing folders. Each file is named from the current epoch milliseconds plus ".jpg".
        FileOutputStream fileOutputStream = null;
        try {
            File parent = new File(FileManager.getFileManager().getSDCardDirectory(), FileManager.getFileManager().getDefaultUniversalImageLoaderCacheDirectoryPath());
            if (!parent.exists()) {
                parent.mkdirs();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(parent, fileName);
            fileOutputStream = new FileOutputStream(file);

            Bitmap   bitmap = drawableToBitmap(drawable);
            // JPEG at quality 100. The path is returned only when a bitmap exists and compress
            // reports success; otherwise, including on FileNotFoundException, the method returns
            // null. The stream is always closed in finally.
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                return file.getAbsolutePath();
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(fileOutputStream!=null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The card type needs a name, number, front, back and portrait; the passport type needs
     * everything except the back. On top of that the agreement icon must be selected. Example: a
     * passport with name, number, page and portrait but the agreement unticked stays disabled.
     */
    private void isEnableSubmitButton() {
        String number = editNumber.getText().toString();
        boolean isEnableSubmitButtonActual = false;
        if (identityTypeIndex == 0) {
            isEnableSubmitButtonActual = !TextUtils.isEmpty(editName.getText().toString()) &&
                    !TextUtils.isEmpty(number) &&
                    !TextUtils.isEmpty(file1) &&
                    !TextUtils.isEmpty(file2) &&
                    !TextUtils.isEmpty(filePhoto);
        } else {
            isEnableSubmitButtonActual = !TextUtils.isEmpty(editName.getText().toString()) &&
                    !TextUtils.isEmpty(number) &&
                    !TextUtils.isEmpty(file1) &&
                    !TextUtils.isEmpty(filePhoto);
        }
        boolean isSelected = imageAgreementIcon.isSelected();
        submitButton.setEnabled(isEnableSubmitButtonActual && isSelected);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_type) {
            // 证件类型不可切换
        } else if (id == R.id.iv_photo) {
            photoClick();
        } else if (id == R.id.identity_front) {
            identityFrontClick();
        } else if (id == R.id.identity_back) {
            identityBackClick();
        } else if (id == R.id.passport_front) {
            passportClick();
        } else if (id == R.id.btn_submit) {
            submitClick();
        } else if (id == R.id.ic_identity_agreement_check) {
            agreementCheckClick();
        } else if (id == R.id.iv_identity_agreement) {
            agreementClick();
        }
    }

    /**
     * The icon's selected state doubles as the agreement flag that isEnableSubmitButton reads, so
     * it is re-checked right after toggling.
     */
    private void agreementCheckClick() {
        imageAgreementIcon.setSelected(!imageAgreementIcon.isSelected());
        isEnableSubmitButton();
    }

    private void agreementClick() {
        startActivity(new Intent(this, AuthenticationAgreementActivity.class));
    }

    /**
     * Index 0 maps to type 1 and sends file2 as the back. Index 1 maps to type 2 and passes null,
     * so a leftover card back is never uploaded with a passport.
     */
    private void submitClick() {
        submitAuth(editName.getText().toString(), (identityTypeIndex == 0) ? 1 : 2, editNumber.getText().toString(),
                file1, (identityTypeIndex == 0) ? file2 : null, filePhoto);
    }

    /**
     * 证件类型
     */
    private void identityTypeClick() {
        // The dialog reports the chosen index and its label. The number is cleared because card
        // and passport numbers are checked by different rules (matchIDCard versus matchPassport).
        // setText("") also fires the watcher, so the button is re-checked.
        final IdentityTypeDialog dialog = IdentityTypeDialog.newInstance(identityTypeIndex);
        dialog.setCallback(new IdentityTypeDialog.Callback() {
            @Override
            public void identityType(int selectIndex, String name) {
                identityTypeIndex = selectIndex;
                textType.setText(name);
                editNumber.setText("");
                switch (selectIndex) {
                    case 0:
                        layoutIdentityCard.setVisibility(View.VISIBLE);
                        layoutPassport.setVisibility(View.GONE);
                        break;
                    case 1:
                        layoutIdentityCard.setVisibility(View.GONE);
                        layoutPassport.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "identityType");
    }

    /**
     * 头像
     */
    private void photoClick() {
        // Portrait slot 3. Both options go through PictureSelector (openAlbum, openCamera), so
        // even a camera shot comes back as CHOOSE_REQUEST and is routed by albumImageType in
        // handleAlbum.
        albumImageType = 3;
        ImageTypeSelectedDialog dialog = ImageTypeSelectedDialog.newInstance();
        dialog.setCallback(new ImageTypeSelectedDialog.Callback() {
            @Override
            public void imageType(int id) {
                switch (id) {
                    case 0:
                        openAlbum();
                        break;
                    case 1:
                        openCamera();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "passportFront");
    }

    /**
     * 正面
     */
    private void identityFrontClick() {
        // Card front is slot 0 for gallery results. The camera path passes type 1 to
        // CameraActivity, and that type comes back in the result intent and is read by
        // handleCamera.
        albumImageType = 0;
        final ImageTypeSelectedDialog imageDialog = ImageTypeSelectedDialog.newInstance();
        imageDialog.setCallback(new ImageTypeSelectedDialog.Callback() {
            @Override
            public void imageType(int id) {
                switch (id) {
                    case 0:
                        getPicFromAlbum();
                        break;
                    case 1:
                        CameraActivity.toCameraActivity(AuthenticationActivity.this, 1);
                        break;
                    default:
                        break;
                }
            }
        });

        // The key is "identity" plus the current user's server id with default true. The flag is
        // cleared before the hint is shown, so each user sees the card hint once. Front and back
        // share this key, so whichever is tapped first shows the hint.
        final SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(this);
        String serverId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        boolean isFirst;
        if (sharePreferenceUtil.getBoolean("identity" + serverId, true)) {
            sharePreferenceUtil.setBoolean("identity" + serverId, false);
            isFirst = true;
        } else {
            isFirst = false;
        }
        if (isFirst) {
            IdentityHintDialog dialog = IdentityHintDialog.newInstance();
            dialog.setCallback(new IdentityHintDialog.Callback() {
                @Override
                public void knowCallback() {
                    // The image-source dialog opens only after the user acknowledges the hint.
                    imageDialog.show(getSupportFragmentManager(), "identityFront");
                }
            });
            dialog.show(getSupportFragmentManager(), "identityHintDialog");
        } else {
            imageDialog.show(getSupportFragmentManager(), "identityFront");
        }
    }

    /**
     * 反面
     */
    private void identityBackClick() {
        // Card back is slot 1 for gallery results and camera type 2; otherwise this follows the
        // same sequence as identityFrontClick.
        albumImageType = 1;
        final ImageTypeSelectedDialog imageDialog = ImageTypeSelectedDialog.newInstance();
        imageDialog.setCallback(new ImageTypeSelectedDialog.Callback() {
            @Override
            public void imageType(int id) {
                switch (id) {
                    case 0:
                        getPicFromAlbum();
                        break;
                    case 1:
                        CameraActivity.toCameraActivity(AuthenticationActivity.this, 2);
                        break;
                    default:
                        break;
                }
            }
        });
        final SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(this);
        String serverId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        boolean isFirst;
        if (sharePreferenceUtil.getBoolean("identity" + serverId, true)) {
            sharePreferenceUtil.setBoolean("identity" + serverId, false);
            isFirst = true;
        } else {
            isFirst = false;
        }
        if (isFirst) {
            IdentityHintDialog dialog = IdentityHintDialog.newInstance();
            dialog.setCallback(new IdentityHintDialog.Callback() {
                @Override
                public void knowCallback() {
                    imageDialog.show(getSupportFragmentManager(), "identityBack");
                }
            });
            dialog.show(getSupportFragmentManager(), "identityHintDialog");
        } else {
            imageDialog.show(getSupportFragmentManager(), "identityBack");
        }
    }

    private void passportClick() {
        // Passport page is slot 2 and camera type 3. It keeps a separate "passport"-prefixed
        // first-use key, so its hint is independent of the card hint.
        albumImageType = 2;
        final ImageTypeSelectedDialog imageDialog = ImageTypeSelectedDialog.newInstance();
        imageDialog.setCallback(new ImageTypeSelectedDialog.Callback() {
            @Override
            public void imageType(int id) {
                switch (id) {
                    case 0:
                        getPicFromAlbum();
                        break;
                    case 1:
                        CameraActivity.toCameraActivity(AuthenticationActivity.this, 3);
                        break;
                    default:
                        break;
                }
            }
        });

        final SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(this);
        String serverId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        boolean isFirst;
        if (sharePreferenceUtil.getBoolean("passport" + serverId, true)) {
            sharePreferenceUtil.setBoolean("passport" + serverId, false);
            isFirst = true;
        } else {
            isFirst = false;
        }
        if (isFirst) {
            PassportHintDialog dialog = PassportHintDialog.newInstance();
            dialog.setCallback(new PassportHintDialog.Callback() {
                @Override
                public void knowCallback() {
                    imageDialog.show(getSupportFragmentManager(), "passportFront");
                }
            });
            dialog.show(getSupportFragmentManager(), "passportDialog");
        } else {
            imageDialog.show(getSupportFragmentManager(), "passportFront");
        }
    }

    /**
     * Gallery picker for document images: one image, free-form crop, rotation and scaling
     * disabled. The result returns under PictureConfig.CHOOSE_REQUEST.
     */
    private void getPicFromAlbum() {
        PictureSelector.create(AuthenticationActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)                     // 最大图片选择数量 int
                .minSelectNum(1)                     // 最小选择数量 int
                .imageSpanCount(4)                     // 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)     // 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(false)                    // 是否可预览图片 true or false
                .isCamera(false)                     // 是否显示拍照按钮 true or false
                .enableCrop(true)                    // 是否裁剪 true or false
                .isDragFrame(true)                    //拖动标题条裁剪框 true or false
                .freeStyleCropEnabled(true)//可选框随意滑动 true  false 默认的是方形的图
                .showCropGrid(true)// 是否显示裁剪矩形网格 默认是true
                .rotateEnabled(false) //不允许旋转图片
                .scaleEnabled(false)
                .glideOverride(160, 160)
                .minimumCompressSize(100) //图片高于100kb的进行压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Gallery picker for the portrait: preview enabled, compression on, and the crop frame locked
     * to a 35:49 aspect ratio.
     */
    private void openAlbum() {
        PictureSelector.create(AuthenticationActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)// 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(false)// 是否显示拍照按钮 true or false
                .enableCrop(true)// 是否剪裁
                .compress(true)// 是否压缩
                .glideOverride(100, 100)
                .withAspectRatio(35, 49)
                .showCropGrid(true) // 是否显示剪切框
                .isGif(false)
                .minimumCompressSize(80) //图片高于80kb的进行压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    //从照相机获取
    private void openCamera() {
        // Captures the portrait with PictureSelector's own camera, using the same 35:49 crop and
        // compression as openAlbum. Its result also arrives under CHOOSE_REQUEST, not
        // CameraActivity.REQUEST_CODE.
        PictureSelector.create(AuthenticationActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)// 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .enableCrop(true)// 是否剪裁
                .compress(true)// 是否压缩
                .glideOverride(100, 100)
                .withAspectRatio(35, 49)
                .showCropGrid(true) // 是否显示剪切框
                .minimumCompressSize(80) //图片高于80kb的进行压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CameraActivity signals success with its own RESULT_CODE rather than RESULT_OK, so each
        // source is matched on both codes. A cancelled result matches neither branch and leaves
        // all paths unchanged.
        if (requestCode == CameraActivity.REQUEST_CODE && resultCode == CameraActivity.RESULT_CODE) {
            handleCamera(data);
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            handleAlbum(data);
        }
    }

    private void handleAlbum(Intent data) {
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        if (selectList != null && selectList.size() > 0) {
            LocalMedia media = selectList.get(0);
            String image;
            // Trace: cut and not compressed uses the cut path. If not compressed, reaching the
            // second test means the image was not cut, so the original path is used. Any
            // compressed image, cut or not, uses the compress path.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                image = media.getCutPath();
            } else if (!media.isCompressed() && !(media.isCut() && media.isCompressed())) {
                // 原图
                image = media.getPath();
            } else {
                // 压缩过
                image = media.getCompressPath();
            }
            Logger.d("image:" + image);
            // An empty path changes no slot, but the button is still re-checked below.
            if (!TextUtils.isEmpty(image)) {
                // Slots 0 and 2 both write file1, because the card front and the passport page are
                // never submitted together.
                switch(albumImageType) {
                    case 0:
                        file1 = image;
                        Glide.with(getApplicationContext()).load(image).into(identityCardFront);
                        break;
                    case 1:
                        file2 = image;
                        Glide.with(getApplicationContext()).load(image).into(identityCardBack);
                        break;
                    case 2:
                        file1 = image;
                        Glide.with(getApplicationContext()).load(image).into(passportFront);
                        break;
                    case 3:
                        filePhoto = image;
                        Glide.with(getApplicationContext()).load(image).into(imgPhtot);
                        break;
                }
            }
            isEnableSubmitButton();
        }
    }

    private void handleCamera(Intent data) {
        // imageType is the value passed to toCameraActivity: 1 card front, 2 card back, 3 passport
        // page. Other values change nothing.
        String path = CameraActivity.getImagePath(data);
        int imageType = CameraActivity.getImageType(data);
        if (!TextUtils.isEmpty(path)) {
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            switch (imageType) {
                case 1:
                    file1 = path;
                    Glide.with(getApplicationContext()).load(path).apply(options).into(identityCardFront);
                    break;
                case 2:
                    file2 = path;
                    Glide.with(getApplicationContext()).load(path).apply(options).into(identityCardBack);
                    break;
                case 3:
                    file1 = path;
                    Glide.with(getApplicationContext()).load(path).apply(options).into(passportFront);
                    break;
            }
        }
        isEnableSubmitButton();
    }

    /**
     * 提交认证
     *
     * @param name
     * @param type       1 身份证，2 护照
     * @param cardNum
     * @param front
     * @param back
     * @param photoImage 正面照地址
     */
    private void submitAuth(String name, int type, String cardNum, String front, String back, String photoImage) {
        // Validation comes first: a bad number only shows a toast, and no dialog or request is
        // created.
        if (type == 1 && !matchIDCard(cardNum)) {
            Toast.makeText(this, "身份证格式不正确", Toast.LENGTH_SHORT).show();
        } else if (type == 2 && !matchPassport(cardNum)) {
            Toast.makeText(this, "护照格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            // These locals shadow the fields with different meanings: file is the front, file1 the
            // back and file2 the photo.
            File file = null, file1 = null, file2 = null;
            if (!TextUtils.isEmpty(front)) {
                file = new File(front);
            }
            if (!TextUtils.isEmpty(back)) {
                file1 = new File(back);
            }
            if (!TextUtils.isEmpty(photoImage)) {
                file2 = new File(photoImage);
            }
            StringBuffer stringBuffer = new StringBuffer();
            // Hand-built JSON: only the name passes through JSONObject.quote. front, back and
            // photo carry just the file names that also label the file parts below. A missing file
            // yields the text null inside quotes, because StringBuffer appends a null String that
            // way.
            stringBuffer.append("{")
                    .append("\"").append("UserRealName").append("\"").append(":").append(JSONObject.quote(name)).append(",")
                    .append("\"").append("IDNum").append("\"").append(":").append("\"").append(cardNum).append("\"").append(",")
                    .append("\"").append("IDType").append("\"").append(":").append("\"").append(type).append("\"").append(",")
                    .append("\"").append("front").append("\"").append(":").append("\"").append(file == null ? null : file.getName()).append("\"").append(",")
                    .append("\"").append("back").append("\"").append(":").append("\"").append(file1 == null ? null : file1.getName()).append("\"").append(",")
                    .append("\"").append("photo").append("\"").append(":").append("\"").append(file2 == null ? null : file2.getName()).append("\"")
                    .append("}");

            List<MultipartBody.Part> parts = new ArrayList<>();
            // The JSON goes in the "uploadAuthInfoJson" part and the files in "file", "file1" and
            // "file2". A passport submission therefore has no "file1" part.
            parts.add(MultipartBody.Part.createFormData("uploadAuthInfoJson", stringBuffer.toString()));
            if (file != null) {
                parts.add(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file)));
            }
            if (file1 != null) {
                parts.add(MultipartBody.Part.createFormData("file1", file1.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file1)));
            }
            if (file2 != null) {
                parts.add(MultipartBody.Part.createFormData("file2", file2.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file2)));
            }

            // The disposable is kept so that onDestroy can cancel an upload that is still running
            // when the screen is destroyed.
            uploadDisposable = NetHelper.getInstance(this)
                    .getApiWrapper()
                    .uploadUserAuthInfo(NetHelper.BASE_HOST + "/api/v1/User/UploadUserAuthInfo",
                                        ContentManagement.getContentManagement().getCurrentUser().getServerid(),
                                        parts)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String response) throws Exception {
                            // If submitSuccess throws, for example on a body that is not JSON,
                            // RxJava sends the exception to the error consumer, which dismisses
                            // the dialog and shows the failure toast.
                            submitSuccess(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // The completion action never runs after an error, so this path must
                            // dismiss the dialog itself.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(AuthenticationActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            // Runs after a successful emission, closing the loading dialog shown
                            // before the request.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * The server's "Info" text is shown whatever the status. Only StatusCode 2000 saves the data
     * and leaves the screen; a missing code reads as 0 through optInt and keeps the user here.
     */
    private void submitSuccess(String response) throws JSONException {
        JSONObject responseObject = new JSONObject(response);
        int statusCode = responseObject.optInt("StatusCode");

        Toast.makeText(this, responseObject.optString("Info"), Toast.LENGTH_SHORT).show();
        if (statusCode == 2000) {
            setAuthInfo();
            startActivity(new Intent(this, AuthenticationSubmitSuccessActivity.class));
            finish();
        }
    }

    /**
     * Saves state 0 and clears the reason, so a later initializeView shows the normal hint. The
     * stored images are the local paths from the fields, not the uploaded file names. The name is
     * trimmed and the number is not.
     */
    private void setAuthInfo() {
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        authenticationManager.setState(0);
        authenticationManager.setName(editName.getText().toString().trim());
        authenticationManager.setType((identityTypeIndex == 0) ? 1 : 2);
        authenticationManager.setCardNum(editNumber.getText().toString());
        authenticationManager.setReason("");
        authenticationManager.setFront(file1);
        authenticationManager.setBack(file2);
        authenticationManager.setPhoto(filePhoto);
    }

    /**
     * Empty input is rejected directly. Otherwise the string is lowercased and only the
     * 18-character check in IdcardUtils decides, so letters reach it in lowercase whatever the
     * user typed.
     */
    public static boolean matchIDCard(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return false;
        } else {
            idCard = idCard.toLowerCase();
            boolean validate18Idcard = IdcardUtils.validateIdCard18(idCard);
            return validate18Idcard;
        }
    }

    /**
     * String.matches needs the whole input to fit one alternative. Examples: "141234567" (1, then
     * 4 or 5, then seven digits), "P1234567" (letter plus seven digits), "E12345678" (letter plus
     * eight digits), "H1234567890" (H or M plus eight to ten digits).
     */
    public static boolean matchPassport(String passport) {
        return passport.matches("(1[45][0-9]{7})|([PpSs]\\d{7})|([SsGg]\\d{8})|([GgTtSsLlQqDdAaFfEe]\\d{8})|([HhMm]\\d{8,10})");
    }
}
