/*
 * Keeps the gift card tip text and link in a lazily created process-wide instance. Each setter
 * updates the in-memory field and also writes the value to shared preferences under its own key.
 * The getters return only the in-memory field, and nothing here reads the stored values back, so
 * both stay null until a setter runs in the current process.
 */
package com.fenmenix.phoneclassroom.constant;

import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;

public class GiftCardManager {
    private static GiftCardManager sInstance;

    private SharePreferenceUtil mSharePreferenceUtil;

    /**
     * Creates the instance on first call inside a class lock, checking for null again under the
     * lock; later calls return the same object.
     */
    public static GiftCardManager getInstance(){
        if (sInstance==null){
            synchronized (GiftCardManager.class){
                if (sInstance==null){
                    sInstance=new GiftCardManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Binds preference storage to the application context, so the instance does not hold on to any
     * activity.
     */
    private GiftCardManager(){
        mSharePreferenceUtil=new SharePreferenceUtil(VkApplication.getContext());
    }


    /**
     * 礼品卡提示
     */
    private String giftCardTip;

    /**
     * 礼品卡连接
     */
    private String giftCardLink;

    private static final String GIFT_CARD_TIP="giftCardTip";
    private static final String GIFT_CARD_LINK="giftCardLink";


    public String getGiftCardTip() {
        return giftCardTip;
    }

    public void setGiftCardTip(String giftCardTip) {
        this.giftCardTip = giftCardTip;
        mSharePreferenceUtil.setString(GIFT_CARD_TIP,giftCardTip);
    }

    public String getGiftCardLink() {
        return giftCardLink;
    }

    public void setGiftCardLink(String giftCardLink) {
        this.giftCardLink = giftCardLink;
        mSharePreferenceUtil.setString(GIFT_CARD_LINK,giftCardLink);
    }
}
