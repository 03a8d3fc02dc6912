/*
 * Process-wide local database helper over three DAOs: search history, read records waiting to be
 * sent, and advertising. Each method wraps DAO calls, catches SQLException, logs it, and reports
 * the outcome either as an ExecResult that starts as a failure or as a list that is null on error.
 * initDAL must run before getDefaultOrEmpty returns an instance. The user-scoped methods read the
 * current user from ContentManagement at the time of the call. Advertising rows are linked to
 * local image files through their image URL: initAdvertising saves bundled images under that URL,
 * and the delete methods remove the file.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.AdvPicDownloadCompletedListener;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.dao.base.AdvertisingDao;
import com.fenmenix.phoneclassroom.dao.base.SearchHistoryDao;
import com.fenmenix.phoneclassroom.dao.base.WaitSendReadMessageDao;
import com.fenmenix.phoneclassroom.model.Advertising;
import com.fenmenix.phoneclassroom.model.SearchHistory;
import com.fenmenix.phoneclassroom.model.WaitSendReadMessage;

import java.sql.SQLException;
import java.util.List;

/**
 * 本地数据库操作类
 *
 */
public class DALCommon extends BaseDal {
    /**
     * Single shared instance; it stays null until initDAL runs.
     */
    private static DALCommon dal = null;
    public static final String TAG = DALCommon.class.getName();
    /**
     * Used as the row count in the LIMIT clause of getSearchHistoryList.
     */
    private static final int SearchHistory_Display_MaxCount = 10; //搜索历史页显示record数量的最大限制
    private String mImageUrl;

    private SearchHistoryDao searchHistoryDao = null;
    private WaitSendReadMessageDao waitSendReadMessageDao = null;
    private AdvertisingDao advertisingDao = null;

    /**
     * All three DAOs are built once with the same context and reused for the life of the instance.
     */
    private DALCommon(Context context) {
        super(context);
        searchHistoryDao = new SearchHistoryDao(context);
        waitSendReadMessageDao = new WaitSendReadMessageDao(context);
        advertisingDao = new AdvertisingDao(context);
    }

    /**
     * 构造DAL
     *
     * @param context 上下文
     * @return DALCommon对象
     */
    public static DALCommon initDAL(Context context) {
        // There is no lock here; the context from the first call is kept, and later calls return
        // the existing instance whatever context they pass.
        if (dal == null) dal = new DALCommon(context);
        return dal;
    }

    /**
     * 获取DAL，未初始化时返回null
     *
     * @return DALCommon对象
     */
    public static DALCommon getDefaultOrEmpty() {
        // Callers must handle null, because this does not create the instance.
        return DALCommon.dal;
    }

    /**
     * 根据id删除待发送的阅读记录
     *
     * @param id WaitSendReadMessage的id
     * @return ExecResult对象,客户端data字段暂时为空，不传递任何数据,
     */
    public ExecResult deleteWaitSendReadMessageById(long id) {
        // The result flips to success only when the delete throws no SQLException; it says nothing
        // about how many rows matched.
        ExecResult execResult = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try {
            waitSendReadMessageDao.delete(new String[]{"id"}, new String[]{String.valueOf(id)});
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Delete WaitSendReadMessageById Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 删除当前账号的所有待发送阅读记录
     *
     * @return ExecResult对象
     */
    public ExecResult deleteWaitSendReadMessages() {
        ExecResult execResult = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try {
            //获取当前账号
            String strServerid = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // Removes every pending record whose userServerId equals the current user's server id,
            // so other accounts' records stay.
            waitSendReadMessageDao.delete(new String[]{"userServerId"}, new String[]{strServerid});
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Delete WaitSendReadMessage Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }


    /**
     * 获取当前账号的待发送阅读记录
     *
     * @return WaitSendReadMessage对象集合
     */
    public List<WaitSendReadMessage> getWaitSendReadMessageList() {
        try {
            //获取当前账号id
            String strserverid = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // Filters by the current user's server id. On SQLException the catch falls through to
            // return null, not an empty list.
            return waitSendReadMessageDao.query("userServerId", strserverid);
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query getSearchHistoryList Error: %s", e.getMessage()));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存离线阅读信息
     *
     * @param waitSendReadMessage 离线信息的model
     * @return ExecResult对象
     */
    public ExecResult saveWaitSendReadMessage(WaitSendReadMessage waitSendReadMessage) {
        ExecResult execResult = new ExecResult(false, getStringByResouce(R.string.login_saveuser_failed));

        try {
            // Upsert keyed on the model's own id: with no matching row, save's return value
            // becomes the model's id; otherwise the stored id is copied in before update.
            List<WaitSendReadMessage> waitSendReadMessages = waitSendReadMessageDao.query("id", String.valueOf(waitSendReadMessage.getId()));
            if (waitSendReadMessages == null || waitSendReadMessages.size() <= 0) {
                waitSendReadMessage.setId(waitSendReadMessageDao.save(waitSendReadMessage));
            } else {
                waitSendReadMessage.setId(waitSendReadMessages.get(0).getId());
                waitSendReadMessageDao.update(waitSendReadMessage);
            }
            execResult.setSuccess(true);
            Log.d(TAG, "WaitSendReadMessage Save Done!");
        } catch (SQLException e) {
            Log.getHelper().log("Save WaitSendReadMessage Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 保存搜索记录
     *
     * @param searchHistory 搜索记录的model
     * @return ExecResult对象
     */
    public ExecResult saveSearchHistory(SearchHistory searchHistory) {
        ExecResult execResult = new ExecResult(false, getStringByResouce(R.string.login_saveuser_failed));

        try {
            // Same lookup-then-save-or-update pattern as saveWaitSendReadMessage, keyed on the
            // search history id.
            List<SearchHistory> searchHistories = searchHistoryDao.query("id", String.valueOf(searchHistory.getId()));
            if (searchHistories == null || searchHistories.size() <= 0) {
               searchHistory.setId(searchHistoryDao.save(searchHistory));
            } else {
                searchHistory.setId(searchHistories.get(0).getId());
               searchHistoryDao.update(searchHistory);
            }
            execResult.setSuccess(true);
            Log.d(TAG, "SearchHistory Save Done!");
        } catch (SQLException e) {
            Log.getHelper().log("Save SearchHistory Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 获取搜索记录
     *
     * @return SearchHistory对象集合
     */
    public List<SearchHistory> getSearchHistoryList() {
        try {
            //获取当前账号id
            long strUserId = ContentManagement.getContentManagement().getCurrentUser().getId();
            // For user id 7 this gives "... WHERE userid = 7 ORDER BY id DESC limit 0, 10", which
            // returns the ten rows with the highest ids.
            String sql = String.format("SELECT * FROM [SearchHistory] WHERE userid = %d ORDER BY id DESC limit 0, %d ", strUserId, SearchHistory_Display_MaxCount);
            return searchHistoryDao.querySearchHistoryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query getSearchHistoryList Error: %s", e.getMessage()));
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据id删除广告及其本地图片
     *
     * @param id advertising的id
     * @return ExecResult对象,客户端data字段暂时为空，不传递任何数据
     */
    public ExecResult deleteAdvertisingById(long id) {
        ExecResult execResult = new ExecResult(false, getStringByResouce(R.string.Delete));
        try {
            Advertising advertising = advertisingDao.queryById("id", String.valueOf(id));
            // A missing row returns the failure result without touching any file.
            if (advertising == null) return execResult;
            // isServer is false, so the loaded row is used directly and the -1 id is ignored; the
            // image file goes before the row itself.
            deleteAdvertisingPic(advertising, false, -1);
            advertisingDao.delete(advertising);
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Delete advertisingById Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * When isServer is true, it reloads the row by id and ignores the passed object, returning
     * quietly if no row exists; otherwise it uses the passed object. Either way it deletes the
     * local image stored under the image URL. Only SQLException is caught.
     */
    public void deleteAdvertisingPic(Advertising advertising, boolean isServer, long id) {
        try {
            Advertising advertisi = null;
            if (isServer) {
                advertisi = advertisingDao.queryById("id", String.valueOf(id));
                if (advertisi == null) return;
            } else {
                advertisi = advertising;
            }
            FileManager.getFileManager().deleteImageResource(advertisi.getImageUrl());
        } catch (SQLException e) {
            Log.getHelper().log("Delete advertisingPicById Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 更新广告图片
     *
     * @param advertising 广告的model
     */
    public void downloadAdvertisingPic(Advertising advertising) {
        try {
            Advertising advertising1 = advertising;
            // Only an empty URL is skipped. "".equals(null) is false, so a null URL still reaches
            // the request.
            if (!"".equals(advertising1.getImageUrl())) {
                // The download result goes to a new AdvPicDownloadCompletedListener, not back to
                // this method; any exception thrown while the request starts is caught below and
                // logged.
                RequestHelper.getNetworkBitmap(new AdvPicDownloadCompletedListener(), advertising1.getImageUrl());
            }
        } catch (Exception e) {
            Log.getHelper().log("Download advertisingPicById Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取所有广告，按显示顺序排列
     *
     * @return Advertising对象集合
     */
    public List<Advertising> getAdvertisingList() {
        List<Advertising> advertisings;
        try {
            // Sorts ascending by the displayOder column. The format call has no arguments, so the
            // text is used as written.
            String sql = String.format("SELECT * FROM [Advertising]  ORDER BY displayOder ");
            advertisings = advertisingDao.queryBySql(sql);
            return advertisings;
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query getAdvertisingList Error: %s", e.getMessage()));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存或修改广告
     *
     * @param advertising advertising的model
     * @return ExecResult对象
     */
    public ExecResult saveAdvertising(Advertising advertising) {
        ExecResult execResult = new ExecResult(false, getStringByResouce(R.string.get_advertising_failed));

        try {
            // Upsert keyed on the model's id as passed. Unlike the other save methods, the stored
            // id is not written back into the model.
            Advertising advertisings = advertisingDao.queryById("id", advertising.getId());
            if (advertisings == null) {
                advertisingDao.save(advertising);
                Log.d(TAG, "Advertising New Done!");
            } else {
                advertisingDao.update(advertising);
                Log.d(TAG, "Advertising Save Done!");
            }
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save Advertising Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 清空数据库广告信息
     */
    public void clearAdcertising() {
        try {
            // Removes every advertising row in one raw statement. Image files on disk are not
            // touched, and a failure is only printed, not logged.
            advertisingDao.executeRaw("DELETE FROM Advertising");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化广告本地数据
     */
    public void initAdvertising() {
        // Seeds two advertisements from bundled drawables. With i = 0 it builds "vk1", order 1, an
        // empty jump value, size 0 and the vk drawable; with i = 1 it builds "vk2", order 2, jump
        // "rs", size 1 and the rs drawable. Each gets a new UUID. The loop bound of 2 must match
        // the length of resId.
        Advertising advertising = null;
        int[] resId = new int[]{R.drawable.vk, R.drawable.rs};
        Tools tools = Tools.getTools();
        FileManager fileManager = FileManager.getFileManager();
        for (int i = 0; i < 2; i++) {
            String id = "vk" + (i + 1);
            String url = i == 0 ? "http://v3.media.example/ResourceFiles/ADs/1.png" : "http://v3.media.example/ResourceFiles/ADs/2.png";
            String urlJump = i == 0 ? "" : "rs";
            int size = i == 0 ? 0 : 1;
            advertising = new Advertising(tools.createUUID(), (i + 1), "1.01", id, url, urlJump, size);
            // The bitmap is stored under the URL only after the row saved, so a stored image
            // always has a matching row.
            if (saveAdvertising(advertising).isSuccess()) {
                fileManager.saveImage(url, BitmapFactory.decodeResource(context.getResources(), resId[i]));
            }
        }
    }

}
