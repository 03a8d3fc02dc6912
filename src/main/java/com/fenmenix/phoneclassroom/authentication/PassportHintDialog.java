/*
 * Reuses IdentityHintDialog's button and callback handling and swaps only the inflated layout.
 * newInstance is declared again so that it returns this subclass.
 */
package com.fenmenix.phoneclassroom.authentication;

import com.fenmenix.phoneclassroom.R;

/**
 * 首次拍摄护照前的拍摄说明，点“我知道了”后回调并关闭
 */
public class PassportHintDialog extends IdentityHintDialog {

    public static PassportHintDialog newInstance() {
        return new PassportHintDialog();
    }

    @Override
    protected int layoutId() {
        return R.layout.dialog_passport_hint;
    }
}
