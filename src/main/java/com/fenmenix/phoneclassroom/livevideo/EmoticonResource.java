/*
 * Holds one shared map from bracketed emoticon codes to drawable resource ids, built once on the
 * first call to getInstance. The map mixes the live-session codes with the app's own. The emoticon
 * picker reads this map to decide how many pages it needs and which image each cell shows.
 */
package com.fenmenix.phoneclassroom.livevideo;

import com.fenmenix.phoneclassroom.R;

import java.util.HashMap;

/**
 * @description: 表情类
 */
public class EmoticonResource {
    /**
     * Returned as-is by getEmoji, so any caller that changes it changes what every other user
     * sees.
     */
    private HashMap<String, Integer> emoji;
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static EmoticonResource emoticon;

    public static EmoticonResource getInstance() {
        if (emoticon == null) {
            emoticon = new EmoticonResource();
        }
        return emoticon;
    }

    /**
     * There are 34 distinct codes in all, 16 from the session and 18 from the app. A second put
     * with an existing code would replace its drawable rather than add an entry.
     */
    private EmoticonResource() {
        emoji = new HashMap<>();
        // 现场自带表情
        emoji.put("【emotion.bs.gif】", R.drawable.brow_bs);
        emoji.put("【rose.down.png】", R.drawable.brow_dx);
        emoji.put("【feedback.against.gif】", R.drawable.brow_fd);
        emoji.put("【emotion.laugh.gif】", R.drawable.brow_gx);
        emoji.put("【feedback.applaud.png】", R.drawable.brow_gz);
        emoji.put("【emotion.lh.gif】", R.drawable.brow_lh);
        emoji.put("【chat.gift.png】", R.drawable.brow_lw);
        emoji.put("【emotion.smile.gif】", R.drawable.brow_nh);
        emoji.put("【emotion.cry.gif】", R.drawable.brow_sx);
        emoji.put("【feedback.quickly.png】", R.drawable.brow_tkl);
        emoji.put("【feedback.slowly.png】", R.drawable.brow_tml);
        emoji.put("【emotion.nod.gif】", R.drawable.brow_wl);
        emoji.put("【rose.up.png】", R.drawable.brow_xh);
        emoji.put("【feedback.think.png】", R.drawable.brow_zdsk);
        emoji.put("【emotion.goodbye.gif】", R.drawable.brow_zj);
        emoji.put("【feedback.agreed.png】", R.drawable.brow_zt);
        // app自带表情
        emoji.put("【emotion.bz.gif】", R.drawable.emotion_bz);
        emoji.put("【emotion.fd.gif】", R.drawable.emotion_fd);
        emoji.put("【emotion.gg.gif】", R.drawable.emotion_gg);
        emoji.put("【emotion.gz.gif】", R.drawable.emotion_gz);
        emoji.put("【emotion.hx.gif】", R.drawable.emotion_hx);
        emoji.put("【emotion.jk.gif】", R.drawable.emotion_jk);
        emoji.put("【emotion.jy.gif】", R.drawable.emotion_jy);
        emoji.put("【emotion.kb.gif】", R.drawable.emotion_kb);
        emoji.put("【emotion.kl.gif】", R.drawable.emotion_kl);
        emoji.put("【emotion.ll.gif】", R.drawable.emotion_ll);
        emoji.put("【emotion.qd.gif】", R.drawable.emotion_qd);
        emoji.put("【emotion.qh.gif】", R.drawable.emotion_qh);
        emoji.put("【emotion.qq.gif】", R.drawable.emotion_qq);
        emoji.put("【emotion.rb.gif】", R.drawable.emotion_rb);
        emoji.put("【emotion.se.gif】", R.drawable.emotion_se);
        emoji.put("【emotion.tx.gif】", R.drawable.emotion_tx);
        emoji.put("【emotion.xu.gif】", R.drawable.emotion_xu);
        emoji.put("【emotion.yun.gif】", R.drawable.emotion_yun);
    }

    /**
     * Callers read the codes from keySet, which follows HashMap's hash order, not the order the
     * entries are put here.
     */
    public HashMap<String, Integer> getEmoji() {
        return this.emoji;
    }
}
