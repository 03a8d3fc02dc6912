/*
 * Keeps static voting state shared across screens. It holds the latest top-order list and, through
 * the given DALUser, a per-user record of which news items the current user voted on. That record
 * is keyed by the current user's local id plus a key built from the news id.
 */
package com.fenmenix.phoneclassroom.bll;

import android.content.Intent;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.model.expand.VoteOrderResource;

import java.util.List;

public class VoteHelper {

    public static Intent intent;

    public static boolean isFromVoteNewsContent = false;
    private static List<VoteOrderResource> topOrderList;

    public static List<VoteOrderResource> getTopOrder() {
        return topOrderList;
    }

    public static void setTopOrder(List<VoteOrderResource> _topOrderList) {
        topOrderList = _topOrderList;
    }

    public static void saveVoted(DALUser dalUser, String newsId) {
        // Stores the text "true", so a later isVoted call for the same user and news id reads it
        // back through getBooleanValue.
        UserConfig _userConfig = new UserConfig(ContentManagement.getContentManagement().getCurrentUser().getId(), getIsVoteKey(newsId), String.valueOf(true));
        dalUser.saveUserConfig(_userConfig);

    }

    public static boolean isVoted(DALUser dalUser, String newsId) {
        UserConfig _userConfig = dalUser.getUserConfig(ContentManagement.getContentManagement().getCurrentUser().getId(), getIsVoteKey(newsId));
        // No stored config means not voted.
        return _userConfig == null ? false : _userConfig.getBooleanValue();
    }

    private static String getIsVoteKey(String newsId) {
        // For news id 42 this builds "IsVoted:42", one key per news item.
        return String.format("%s:%s", "IsVoted", newsId);

    }

}
