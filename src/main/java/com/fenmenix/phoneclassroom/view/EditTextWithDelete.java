/*
 * Wraps an inflated layout holding an EditText, a clear button and a remaining-character counter,
 * and mirrors each option in a field that is applied to those children. The constructor inflates
 * the children and reads the XML attributes into the fields. onFinishInflate then looks up the
 * children, registers this object as their text, focus and click listener, and pushes every field
 * through its setter. As a TextWatcher it tracks the typed text in mContentText, shows the clear
 * button only while the box has text and focus, and refreshes the counter; a click on the button
 * empties the box.
 */
package com.fenmenix.phoneclassroom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

/**
 * 自定义EditView
 */

public class EditTextWithDelete extends FrameLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * The input box, counter and clear button are null until onFinishInflate runs, so every setter
     * that touches them needs that call first.
     */
    private EditText mEdtContent;
    private String mHintText;
    private int mHintColor;
    /**
     * Holds the last text seen by afterTextChanged or set by setContentText; onFocusChange reads
     * it to decide on the clear button.
     */
    private String mContentText;
    /**
     * This size and mCharacterCountHintSize are pixels, applied with COMPLEX_UNIT_PX.
     */
    private float mContentSize;
    private int mContentColor;
    private TextView mTvTextCount;
    private int mLines;
    /**
     * Serves both as the input filter's limit and as the base of the counter, which shows
     * mMaxLength minus the current length.
     */
    private int mMaxLength;
    private boolean mIsSingleLines;
    private float mCharacterCountHintSize;
    private int mCharacterCountHintColor;
    private boolean mCharacterCountHintVisible;
    private ImageButton mImgBtnClear;
    private View mView;

    public EditTextWithDelete(Context context) {
        this(context, null);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the children before the attributes are read, so mView already exists when
        // onFinishInflate looks them up.
        init();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDelete);
        mHintText = ta.getString(R.styleable.EditTextWithDelete_hint);
        mHintColor = ta.getColor(R.styleable.EditTextWithDelete_hintColor, Color.parseColor("#000000"));
        mContentText = ta.getString(R.styleable.EditTextWithDelete_textContent);
        // Unset sizes default to 16sp converted to pixels for this screen by sp2px.
        mContentSize = ta.getDimension(R.styleable.EditTextWithDelete_textSize, sp2px(16));
        mContentColor = ta.getColor(R.styleable.EditTextWithDelete_contentColor, Color.parseColor("#000000"));
        mLines = ta.getInteger(R.styleable.EditTextWithDelete_lines, 1);
        mMaxLength = ta.getInt(R.styleable.EditTextWithDelete_maxLength, 30);
        mIsSingleLines = ta.getBoolean(R.styleable.EditTextWithDelete_singleLine, false);
        mCharacterCountHintSize = ta.getDimension(R.styleable.EditTextWithDelete_characterCountHintSize, sp2px(16));
        mCharacterCountHintColor = ta.getColor(R.styleable.EditTextWithDelete_characterCountHintColor, Color.parseColor("#000000"));
        mCharacterCountHintVisible = ta.getBoolean(R.styleable.EditTextWithDelete_characterCountHintVisible, false);
        ta.recycle();
        // When the view is built from code, no inflater calls onFinishInflate, so it is called
        // here. When it is inflated from XML, the inflater calls it after this constructor, with
        // the fields already read.
        if (attrs == null) {
            onFinishInflate();
        }

    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);//系统服务
        // Inflating with no root drops the layout's own root parameters, so the MATCH_PARENT
        // parameters below make it fill this frame.
        mView = inflater.inflate(R.layout.custom_view_edit_with_delete, null);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mView, lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEdtContent = (EditText) mView.findViewById(R.id.edt_input);
        mEdtContent.clearFocus(); //取消可以打开输入法
        mEdtContent.addTextChangedListener(this);
        mEdtContent.setOnFocusChangeListener(this);
        mTvTextCount = (TextView) mView.findViewById(R.id.tv_text_count);
        mImgBtnClear = (ImageButton) mView.findViewById(R.id.imgBtn_clear);
        mImgBtnClear.setOnClickListener(this);
        setHintText(mHintText);
        setHintColor(mHintColor);
        // The length filter is installed before the initial text is set, so the filter also cuts
        // that text; for example, a 40-character textContent with the default limit of 30 keeps 30
        // characters.
        setMaxLength(mMaxLength);
        setContentText(mContentText);
        setContentSize(mContentSize);
        setContentColor(mContentColor);
        setLines(mLines);
        setSingleLines(mIsSingleLines);
        setCharacterCountHintSize(mCharacterCountHintSize);
        setCharacterCountHintColor(mCharacterCountHintColor);
        // Called last so the counter is computed from the final limit and text.
        setCharacterCountHintVisible(mCharacterCountHintVisible);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        mContentText = s.toString();
        // The button needs both text and focus, so text set from code while the box is unfocused
        // leaves the button hidden.
        if (s.toString().length() > 0 && mEdtContent.isFocused()) {
            mImgBtnClear.setVisibility(VISIBLE);
        } else {
            mImgBtnClear.setVisibility(INVISIBLE);
        }
        // Shows characters left: 30 allowed with 12 typed shows 18. Skipped while hidden; enabling
        // the counter refreshes it.
        if (mCharacterCountHintVisible) {
            mTvTextCount.setText(String.valueOf(mMaxLength - s.toString().length()));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the button only if text already exists; losing focus hides it
        // whatever the text.
        if (hasFocus) {
            if (mContentText.length() > 0) {
                mImgBtnClear.setVisibility(VISIBLE);
            }
        } else {
            mImgBtnClear.setVisibility(INVISIBLE);
        }
    }

    public EditText getEdtContent() {
        return mEdtContent;
    }

    public void setEdtContent(EditText edtInput) {
        this.mEdtContent = edtInput;
    }

    public String getHintText() {
        return mHintText;
    }

    public void setHintText(String hintText) {
        this.mHintText = hintText;
        mEdtContent.setHint(hintText);
    }

    public int getHintColor() {
        return mHintColor;
    }

    public void setHintColor(int hintColor) {
        this.mHintColor = hintColor;
        mEdtContent.setHintTextColor(hintColor);
    }

    public String getContentText() {
        return mContentText;
    }

    public void setContentText(String contentText) {
        this.mContentText = contentText;
        mEdtContent.setText(contentText);
    }

    public float getContentSize() {
        return mContentSize;
    }

    public void setContentSize(float contentSize) {
        this.mContentSize = contentSize;
        mEdtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
    }

    public int getContentColor() {
        return mContentColor;
    }

    public void setContentColor(int contentColor) {
        this.mContentColor = contentColor;
        mEdtContent.setTextColor(contentColor);
    }

    public int getLines() {
        return mLines;
    }

    public void setLines(int lines) {
        this.mLines = lines;
        mEdtContent.setLines(lines);
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public void setMaxLength(int maxLength) {
        this.mMaxLength = maxLength;
        // Replaces every filter on the box with a single LengthFilter, so calling it again drops
        // the previous limit. Existing text is not re-filtered, and the counter is not refreshed
        // until the next edit or visibility change.
        mEdtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public float getCharacterCountHintSize() {
        return mCharacterCountHintSize;
    }

    public void setCharacterCountHintSize(float characterCountHintSize) {
        this.mCharacterCountHintSize = characterCountHintSize;
        mTvTextCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, characterCountHintSize);
    }

    public int getCharacterCountHintColor() {
        return mCharacterCountHintColor;
    }

    public void setCharacterCountHintColor(int characterCountHintColor) {
        this.mCharacterCountHintColor = characterCountHintColor;
        mTvTextCount.setTextColor(characterCountHintColor);
    }

    public boolean isCharacterCountHintVisible() {
        return mCharacterCountHintVisible;
    }

    public void setCharacterCountHintVisible(boolean characterCountHintVisible) {
        this.mCharacterCountHintVisible = characterCountHintVisible;
        // Uses GONE rather than INVISIBLE, so a hidden counter takes no layout space; for example,
        // with a limit of 30 and 5 characters typed, turning it on shows 25.
        mTvTextCount.setVisibility(characterCountHintVisible ? VISIBLE : GONE);
        if (characterCountHintVisible) {
            mTvTextCount.setText(String.valueOf(mMaxLength - mEdtContent.getText().length()));
        }
    }

    public boolean isSingleLines() {
        return mIsSingleLines;
    }

    public void setSingleLines(boolean singleLines) {
        this.mIsSingleLines = singleLines;
        this.mEdtContent.setSingleLine(singleLines);
    }

    @Override
    public void onClick(View v) {
        // Emptying the box runs afterTextChanged, which hides this button and resets the counter
        // to the full mMaxLength.
        mEdtContent.setText("");
    }

    /**
     * 根据手机分辨率将sp转成为px
     *
     * @param spValue sp值
     * @return 转换的值
     */
    private int sp2px(int spValue) {
        // Scales by the display's font scale factor and then truncates; for example, 16sp at a
        // scale of 2.625 gives 42.0, so 42 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, this.getContext().getResources().getDisplayMetrics());
    }
}
