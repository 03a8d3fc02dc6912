/*
 * A settings-style row: a FrameLayout that inflates custom_item_view into itself and fills a left
 * icon, three text lines and two right icons from XML attributes. The constructor reads every
 * attribute into fields and inflates the layout. onFinishInflate then looks up the child views and
 * pushes each stored value through its public setter. Each setter stores its value and updates the
 * matching view, hiding an icon when its drawable is null and a text line when its string is null
 * or empty. The setters dereference views found in onFinishInflate, so they must only be called
 * after it has run.
 */
package com.fenmenix.phoneclassroom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

public class CustomItem extends FrameLayout {
    /**
     * Root of the inflated custom_item_view; it holds every child view looked up below and
     * receives the item background.
     */
    private View mView; // 自定义的布局


    private ImageView mImgIcon;// 左侧图标
    private Drawable mItemIcon;

    private TextView mTvTitle; // 标题
    private String mTitleStr;
    private int mTitleColor;
    /**
     * Stored in pixels, not sp; setTitleTextSize passes it with COMPLEX_UNIT_PX so it is not
     * scaled a second time.
     */
    private float mTitleTextSize;

    private TextView mTvSubTitle; // 小标题
    private String mSubTitleStr;
    private int mSubTitleColor;
    private float mSubTitleTextSize;

    private TextView mTvThreeLevelTitle; // 三级标题
    private String mThreeTitleStr;
    private int mThreeTitleColor;
    private float mThreeTitleTextSize;

    private ImageView mImgRight;// 右侧图标
    private Drawable mRightIcon;

    private ImageView mImgSubRight;
    private Drawable mRightSubIcon;

    private Drawable mItemBackground;

    public CustomItem(Context context) {
        this(context, null);
    }

    public CustomItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes left out of the XML fall back to the defaults given here: null drawables and
        // strings, black text, and 16sp converted to pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomItem);
        mItemIcon = typedArray.getDrawable(R.styleable.CustomItem_item_icon);
        mTitleStr = typedArray.getString(R.styleable.CustomItem_item_title);
        mTitleColor = typedArray.getColor(R.styleable.CustomItem_item_titleColor, Color.parseColor("#000000"));
        // getDimensionPixelOffset truncates to whole pixels; the default goes through sp2px, e.g.
        // 32 px on a display whose scaled density is 2.0.
        mTitleTextSize = typedArray.getDimensionPixelOffset(R.styleable.CustomItem_item_titleTextSize, sp2px(16));

        mSubTitleStr = typedArray.getString(R.styleable.CustomItem_item_subTitle);
        mSubTitleColor = typedArray.getColor(R.styleable.CustomItem_item_subTitleColor, Color.parseColor("#000000"));
        mSubTitleTextSize = typedArray.getDimensionPixelOffset(R.styleable.CustomItem_item_subTitleTextSize, sp2px(16));


        mThreeTitleStr = typedArray.getString(R.styleable.CustomItem_item_threeTitle);
        mThreeTitleColor = typedArray.getColor(R.styleable.CustomItem_item_threeTitleColor, Color.parseColor("#000000"));
        mThreeTitleTextSize = typedArray.getDimensionPixelOffset(R.styleable.CustomItem_item_threeTitleTextSize, sp2px(16));


        mRightIcon = typedArray.getDrawable(R.styleable.CustomItem_item_rightIcon);

        mRightSubIcon = typedArray.getDrawable(R.styleable.CustomItem_item_rightSubIcon);

        mItemBackground = typedArray.getDrawable(R.styleable.CustomItem_item_background);
        // Recycled once every value has been copied into fields; the TypedArray must not be read
        // after this.
        typedArray.recycle();

        // Inflation happens in the constructor so that mView exists before onFinishInflate looks
        // up its children.
        init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout_ attributes on the inflated root are not applied; addView
        // then gives mView this FrameLayout's default params, which fill both dimensions.
        mView = inflater.inflate(R.layout.custom_item_view, null);
        addView(mView);
    }


    @Override
    protected void onFinishInflate() {
        // This is where the view references are set, so each setter call below depends on coming
        // after its findViewById.
        super.onFinishInflate();
        mImgIcon = mView.findViewById(R.id.img_icon);
        setItemIcon(mItemIcon);

        mTvTitle = mView.findViewById(R.id.tv_title);
        setTitleStr(mTitleStr);
        setTitleColor(mTitleColor);
        setTitleTextSize(mTitleTextSize);

        mTvSubTitle = mView.findViewById(R.id.tv_subTitle);
        setSubTitleStr(mSubTitleStr);
        setSubTitleColor(mSubTitleColor);
        setSubTitleTextSize(mSubTitleTextSize);


        mTvThreeLevelTitle = mView.findViewById(R.id.tv_three_level_title);
        setThreeTitleStr(mThreeTitleStr);
        setThreeTitleColor(mThreeTitleColor);
        setThreeTitleTextSize(mThreeTitleTextSize);

        mImgRight = mView.findViewById(R.id.img_right);
        setRightIcon(mRightIcon);

        // The setter is applied only when the attribute is set; otherwise this icon keeps the
        // layout's own visibility until setRightSubIcon is called.
        mImgSubRight = mView.findViewById(R.id.img_two_level_right);
        if(mRightSubIcon != null){
            setRightSubIcon(mRightSubIcon);
        }

        // Applied last; a null background from XML leaves mView with the layout's own background.
        setItemBackground(mItemBackground);
    }


    public ImageView getImgIcon() {
        return mImgIcon;
    }

    /**
     * Replaces only the reference that later setters write to; the view shown in the layout is not
     * swapped. The other view setters below behave the same way.
     */
    public void setImgIcon(ImageView mImgIcon) {
        this.mImgIcon = mImgIcon;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public void setTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public TextView getTvSubTitle() {
        return mTvSubTitle;
    }

    public void setTvSubTitle(TextView mTvSubTitle) {
        this.mTvSubTitle = mTvSubTitle;
    }

    public TextView getTvThreeLevelTitle() {
        return mTvThreeLevelTitle;
    }

    public void setTvThreeLevelTitle(TextView mTvThreeLevelTitle) {
        this.mTvThreeLevelTitle = mTvThreeLevelTitle;
    }

    public ImageView getImgRight() {
        return mImgRight;
    }

    public void setImgRight(ImageView mImgRight) {
        this.mImgRight = mImgRight;
    }

    public Drawable getItemIcon() {
        return mItemIcon;
    }

    /**
     * Stores the drawable even when null, so getItemIcon reports the last request. A null drawable
     * hides the icon with GONE, so it takes no space in the row.
     */
    public void setItemIcon(Drawable mItemIcon) {
        this.mItemIcon = mItemIcon;
        if(mItemIcon != null){
            mImgIcon.setVisibility(VISIBLE);
            mImgIcon.setImageDrawable(mItemIcon);
        }else{
            mImgIcon.setVisibility(GONE);
        }
    }

    public String getTitleStr() {
        return mTitleStr;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike: both hide the title line, and any other text
     * shows it. The subtitle and third-level title follow the same rule.
     */
    public void setTitleStr(String mTitleStr) {
        this.mTitleStr = mTitleStr;
        if(!TextUtils.isEmpty(mTitleStr)){
            mTvTitle.setVisibility(VISIBLE);
            mTvTitle.setText(mTitleStr);
        }else{
            mTvTitle.setVisibility(GONE);
        }
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int mTitleColor) {
        this.mTitleColor = mTitleColor;
        mTvTitle.setTextColor(mTitleColor);
    }

    public float getTitleTextSize() {
        return mTitleTextSize;
    }

    /**
     * The size is taken as raw pixels, matching the pixel values read in the constructor; a caller
     * holding sp must convert first, for example with the same formula as sp2px.
     */
    public void setTitleTextSize(float mTitleTextSize) {
        this.mTitleTextSize = mTitleTextSize;
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
    }

    public String getSubTitleStr() {
        return mSubTitleStr;
    }

    public void setSubTitleStr(String mSubTitleStr) {
        this.mSubTitleStr = mSubTitleStr;
        if(!TextUtils.isEmpty(mSubTitleStr)){
            mTvSubTitle.setVisibility(VISIBLE);
            mTvSubTitle.setText(mSubTitleStr);
        }else{
            mTvSubTitle.setVisibility(GONE);
        }
    }

    public int getSubTitleColor() {
        return mSubTitleColor;
    }

    public void setSubTitleColor(int mSubTitleColor) {
        this.mSubTitleColor = mSubTitleColor;
        mTvSubTitle.setTextColor(mSubTitleColor);
    }

    public float getSubTitleTextSize() {
        return mSubTitleTextSize;
    }

    public void setSubTitleTextSize(float mSubTitleTextSize) {
        this.mSubTitleTextSize = mSubTitleTextSize;
        mTvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTitleTextSize);
    }

    public String getThreeTitleStr() {
        return mThreeTitleStr;
    }

    public void setThreeTitleStr(String mThreeTitleStr) {
        this.mThreeTitleStr = mThreeTitleStr;
        if(!TextUtils.isEmpty(mThreeTitleStr)){
            mTvThreeLevelTitle.setVisibility(VISIBLE);
            mTvThreeLevelTitle.setText(mThreeTitleStr);
        }else{
            mTvThreeLevelTitle.setVisibility(GONE);
        }
    }

    public int getThreeTitleColor() {
        return mThreeTitleColor;
    }

    public void setThreeTitleColor(int mThreeTitleColor) {
        this.mThreeTitleColor = mThreeTitleColor;
        mTvThreeLevelTitle.setTextColor(mThreeTitleColor);
    }

    public float getThreeTitleTextSize() {
        return mThreeTitleTextSize;
    }

    public void setThreeTitleTextSize(float mThreeTitleTextSize) {
        this.mThreeTitleTextSize = mThreeTitleTextSize;
        mTvThreeLevelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mThreeTitleTextSize);
    }

    public Drawable getRightIcon() {
        return mRightIcon;
    }

    /**
     * Same null-hides rule as setItemIcon, applied to the right-hand image.
     */
    public void setRightIcon(Drawable mRightIcon) {
        this.mRightIcon = mRightIcon;
        if(mRightIcon != null){
            mImgRight.setVisibility(VISIBLE);
            mImgRight.setImageDrawable(mRightIcon);
        }else{
            mImgRight.setVisibility(GONE);
        }
    }


    /**
     * Stores the drawable and toggles img_two_level_right: null hides it with GONE, and anything
     * else shows it.
     */
    public void setRightSubIcon(Drawable image) {
        this.mRightSubIcon = image;
        if(image != null){
            mImgSubRight.setVisibility(VISIBLE);
            mImgSubRight.setImageDrawable(image);
        }else{
            mImgSubRight.setVisibility(GONE);
        }
    }

    public Drawable getItemBackground() {
        return mItemBackground;
    }

    /**
     * A null drawable is stored but leaves mView's current background unchanged. setBackground
     * exists from API 16; older versions go through setBackgroundDrawable.
     */
    public void setItemBackground(Drawable mItemBackground) {
        this.mItemBackground = mItemBackground;
        if(mItemBackground != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                mView.setBackground(mItemBackground);
            }else{
                mView.setBackgroundDrawable(mItemBackground);
            }

        }
    }


    /**
     * Converts sp to pixels with the display's scaled density and truncates, e.g. 16sp at scaled
     * density 2.75 gives 44 px.
     */
    private int sp2px(float sp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,getContext().getResources().getDisplayMetrics());
    }
}
