/*
 * Turns XML responses from the classroom server into local database rows and shared-preference
 * values. It also builds the XML request parameters that upload read receipts, sign-ins,
 * applications and votes. One instance, created through newInstance, holds a Context and three DAL
 * objects that the parse methods write through. Each request method puts its XML into a params map
 * and hands it, with a URL and the caller's callback, to RequestHelper; the matching parse method
 * is later given the response body. Most parse methods build the root element, check its tag name,
 * and on a mismatch ask parseException for a server error before falling back to a fixed message.
 */
package com.fenmenix.phoneclassroom.bll;

import android.content.Context;
import android.text.TextUtils;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.dao.DALSignin;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.NewsComment;
import com.fenmenix.phoneclassroom.model.NewsResource;
import com.fenmenix.phoneclassroom.model.Resource;
import com.fenmenix.phoneclassroom.model.ResourceType;
import com.fenmenix.phoneclassroom.model.SigninRecord;
import com.fenmenix.phoneclassroom.model.StudentSigninRecord;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.model.UserCategory;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.WaitSendReadMessage;
import com.fenmenix.phoneclassroom.model.expand.VoteOrderResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Inherits the XML helpers used throughout: buildRootElement, the getChaildNode* and getNode*
 * readers with their default values, parseException for server error documents, and NodeToString
 * for logging.
 */
public class ServerDataHandler extends XMLBase {

    private static final String TAG = "ServerDataHandler";

    /**
     * The three DAL handles are fetched once in the constructor and then shared by every call made
     * on the single instance.
     */
    protected DALNews dalNews;
    protected DALUser dalUser;
    protected DALSignin dalSignin;
    /**
     * Used for shared preferences and for RequestHelper. It is the Context given to the first
     * newInstance call, because later calls return the existing instance and ignore their
     * argument.
     */
    protected Context context;

    /**
     * Holds the single instance that newInstance creates lazily and then returns on every call.
     */
    private static ServerDataHandler obj;

    /**
     * Protected, so subclasses can reuse it; outside code goes through newInstance. Each DAL is
     * obtained through getDefaultOrEmpty.
     */
    protected ServerDataHandler(Context context) {
        this.context = context;
        this.dalNews = DALNews.getDefaultOrEmpty();
        this.dalUser = DALUser.getDefaultOrEmpty();
        dalSignin = DALSignin.getDefaultOrEmpty();
    }

    /**
     * Checks obj, then checks it again inside the class lock, so only one instance is built even
     * when two threads make the first call together. Once obj exists, the context argument has no
     * effect.
     */
    public static ServerDataHandler newInstance(Context context) {
        if (obj == null) {
            synchronized (ServerDataHandler.class) {
                if (obj == null)
                    obj = new ServerDataHandler(context);
            }
        }
        return obj;
    }

    /**
     * 解析轮询获取服务器新推送数据，只用作展示是否有数据更新，无实质操作
     */
    public ExecResult parseNewPublishedMessagesResponse(String xml) throws Exception {

        Log.d(TAG, xml);
        // The result is set to false straight away, so it reports success only when the root
        // matches and at least one Message element is present.
        ExecResult result = ExecResult.newInstance();
        result.setSuccess(false);
        Element root = buildRootElement(xml);
        if (null != root && root.getNodeName().equalsIgnoreCase("ALLMessage")) {

            NodeList currentList = root.getElementsByTagName("CurrentDate");
            // Prefers the server's CurrentDate/Date value. Without it, the local current time is
            // used with ".000" appended, and that value is saved below as
            // LastGetNewPublishedMessagesTime.
            String lastGetTime = (null != currentList && currentList.getLength() > 0) ? getChaildNodeStringValue(currentList.item(0), "Date") : Tools.getTools().DateToLongString(new Date()) + ".000";
            NodeList nodeList = root.getElementsByTagName("Message");
            // Counts every Message element anywhere under the root, because getElementsByTagName
            // searches all descendants and not only direct children.
            int haveDataMessageCount = nodeList.getLength();
            StringBuffer BuFF_haveDataMessage = new StringBuffer();
            // Joins the quoted message names with commas. For example, names A and B give "A","B"
            // with each name in double quotes.
            for (int i = 0; i < nodeList.getLength(); i++) {
                String messageName = getChaildNodeStringValue(nodeList.item(i), "Name");
                if (i != 0)
                    BuFF_haveDataMessage.append(",");
                BuFF_haveDataMessage.append(String.format("\"%s\"", messageName));
            }


            // Unread totals build up across polls instead of being replaced. A stored count of 2
            // plus 3 messages in this poll gives 5, and the new names are appended to the stored
            // text after ", ".
            int unReadNewPublisMessaCount = ContentManagement.getContentManagement().getIntDataFromSharedPreferences(context, "UnReadNewPublishedMessagesCount", 0);
            String unReadNewPublisMessaContent = ContentManagement.getContentManagement().getDataFromSharedPreferences(context, "UnReadNewPublishedMessagesContent", "");

            unReadNewPublisMessaCount += haveDataMessageCount;
            unReadNewPublisMessaContent = TextUtils.isEmpty(unReadNewPublisMessaContent) ? BuFF_haveDataMessage.toString() : String.format("%s, %s", unReadNewPublisMessaContent, BuFF_haveDataMessage.toString());

            ContentManagement.getContentManagement().putDataInSharedPreferences(context, "UnReadNewPublishedMessagesCount", String.valueOf(unReadNewPublisMessaCount));
            ContentManagement.getContentManagement().putDataInSharedPreferences(context, "UnReadNewPublishedMessagesContent", unReadNewPublisMessaContent);
            // Written on every matching response, including polls that return no messages.
            ContentManagement.getContentManagement().putDataInSharedPreferences(context, "LastGetNewPublishedMessagesTime", lastGetTime);

            if (haveDataMessageCount > 0) {
                result.setSuccess(true);
            }

        }
        return result;
    }

    /**
     * Rebuilds the local category list from the server's Categorys response. Categories not
     * present in this response lose the current user's link or are deleted altogether.
     */
    public ExecResult parseCategoryListResponse(String xml) throws Exception {

        ExecResult result = ExecResult.newInstance();
        Element root = buildRootElement(xml);
        if (null != root) {
            if (root.getNodeName().equalsIgnoreCase("Categorys")) {
                // Iterates over all child nodes of the root. totalCount is the number of those
                // nodes and is used only in the summary log.
                NodeList categoryList = root.getChildNodes();

                int totalCount = categoryList.getLength();
                int successCount = 0;
                // Every category saved in this pass is stamped with this fresh token. After the
                // loop, getNeedDeleteCategoryList(syncToken) is asked for the categories that need
                // deleting.
                String syncToken = Tools.getTools().createUUID();

                for (int i = 0; i < categoryList.getLength(); i++) {
                    Node category = categoryList.item(i);
                    long id = getNodeBigIntValue(category.getChildNodes(), "Id", -1);
                    String name = getNodeStringValue(category.getChildNodes(), "Name");
                    long parentId = getNodeBigIntValue(category.getChildNodes(), "Parentid", -1);
                    String logoUrl = getNodeStringValue(category.getChildNodes(), "ImgURL");
                    int showType = getNodeIntValue(category.getChildNodes(), "ShowType", 0);
                    int orderNum = getNodeIntValue(category.getChildNodes(), "OrderNum", 0);


                    // Only the category with id 3 has its LinkURL read; that value is stored under
                    // the ReportServiceURL preference.
                    if (id == 3) {
                        String rUrl = getNodeStringValue(category.getChildNodes(), "LinkURL");
                        ContentManagement.getContentManagement().putDataInSharedPreferences(context, "ReportServiceURL", rUrl);
                    }

                    Category newCate = new Category(id, parentId, name, showType, logoUrl, orderNum);

                    /**
                     * 针对服务器-1分类解决
                     */
                    if (newCate.getId() == -1)// 如果服务器返回不确定分类
                    {
                        // A server id of -1 becomes id 0 with parent 0 and special type 0, so
                        // every such category is saved with the same id 0.
                        newCate.setId(0);
                        newCate.setParentId(0);
                        newCate.setSpecialType(0);
                    }

                    newCate.setToken(syncToken);

                    // The save result only feeds successCount for the log. The user link below is
                    // saved whether or not this save succeeded.
                    if (dalNews.saveCategory(newCate).isSuccess()) {
                        successCount++;
                    }

                    // Links the current user to the category, using the id after any remapping
                    // from -1 to 0.
                    UserCategory uc = new UserCategory(ContentManagement.getContentManagement().getCurrentUser().getId(), newCate.getId());
                    dalNews.saveUserCategory(uc);
                }

                List<Category> oldCateList = dalNews.getNeedDeleteCategoryList(syncToken);
                if (null != oldCateList) {

                    // If isCategoryUsingByOtherUsers returns true, only the current user's link is
                    // removed. Otherwise the category row itself is deleted.
                    for (Category cate : oldCateList) {
                        if (dalNews.isCategoryUsingByOtherUsers(ContentManagement.getContentManagement().getCurrentUser().getId(), cate.getId())) {
                            dalNews.deleteUserCategory(ContentManagement.getContentManagement().getCurrentUser().getId(), cate.getId());
                        } else {
                            dalNews.deleteCategory(cate);
                        }
                    }
                }

                Log.d(TAG, "Category总数:" + totalCount + "; save成功:" + successCount);
            } else {
                // The root exists but has another tag. parseException is given a chance to extract
                // the server's error message before the fixed text is used.
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("CategoryList API返回信息有误: not found nodes 'Categorys'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("CategoryList API返回信息有误: not found nodes 'Categorys'");
        }

        return result;
    }

    /**
     * Reads the per-user LastSyncTime value that parseNewsListResponse writes. If the current user
     * has no such config row, it returns the fixed date 1990/01/01 00:00:00.000.
     */
    public String getLastSyncDateTime() {
        UserConfig uc = dalUser.getUserConfig(ContentManagement.getContentManagement().getCurrentUser().getId(), "LastSyncTime");

        if (null != uc) {
            return uc.getValue();
        } else {
            return "1990/01/01 00:00:00.000";
        }
    }

    /**
     * 解析process返回的新闻信息xml，更新数据库
     */
    public ExecResult parseNewsListResponse(String xml) throws Exception {

        ExecResult result = ExecResult.newInstance();
        Element root = buildRootElement(xml);
        if (null != root) {
            if (root.getNodeName().equalsIgnoreCase("ALLMessage")) // 新闻列表获取无异常,处理新闻列表数据XML
            {
                // The current user supplies both the config owner and the archive owner for every
                // news item in this response.
                User currentUser = ContentManagement.getContentManagement().getCurrentUser();

                // The server's CurrentDate is saved as LastSyncTime before any message is
                // processed, so the stored date advances even if individual items below fail. The
                // caller also receives it as the LastSyncDate parameter.
                String currentDate = getChaildNodeStringValue(getChaildNode(root, "CurrentDate"), "Date");
                result.addParameters("LastSyncDate", currentDate);

                UserConfig uc = new UserConfig(currentUser.getId(), "LastSyncTime", currentDate);
                dalUser.saveUserConfig(uc);

                // Each child of CreateMessage is one news item. When CreateMessage is absent, the
                // create counts stay 0 and the method moves on to the overdue section.
                Node createMessageNode = getChaildNode(root, "CreateMessage");
                int createSuccessCount = 0;
                int createTotalCount = 0;

                int earrorCount = 0;
                if (createMessageNode != null) {
                    NodeList newsList = createMessageNode.getChildNodes();
                    String id, title, content, manageName, qrCodePath;
                    long categoryId, compulsory, readCount, commentCount, isRead;
                    Date publishDate, readTime;
                    int sType, supportCount, isSupport, isVote, minSelectCount, maxSelectCount;
                    Date endDate = null;
                    long filesize;
                    String imagePath;
                    for (int i = 0; i < newsList.getLength(); i++) {
                        Node newsNode = newsList.item(i);
                        // Counted before parsing, so the total includes children that later throw
                        // or have an empty Id.
                        createTotalCount++;
                        try {

                            id = getChaildNodeStringValue(newsNode, "Id");
                            title = getChaildNodeStringValue(newsNode, "Title");
                            // Defaults apply when a tag is missing: CategoryId -1, Compulsory,
                            // Readcount, CommentCount, IsRead and Filesize 0.
                            categoryId = getChaildNodeBigIntValue(newsNode, "CategoryId", -1);
                            compulsory = getChaildNodeBigIntValue(newsNode, "Compulsory", 0);
                            content = getChaildNodeStringValue(newsNode, "Content");
                            publishDate = getChaildNodeLongDateTimeValue(newsNode, "Publishdate");
                            readCount = getChaildNodeBigIntValue(newsNode, "Readcount", 0);
                            commentCount = getChaildNodeBigIntValue(newsNode, "CommentCount", 0);
                            isRead = getChaildNodeBigIntValue(newsNode, "IsRead", 0);
                            readTime = getChaildNodeLongDateTimeValue(newsNode, "ReadTime");

                            filesize = getChaildNodeBigIntValue(newsNode, "Filesize", 0);
                            imagePath = getChaildNodeStringValue(newsNode, "ImagePath");
                            sType = getChaildNodeIntValue(newsNode, "ShowType", 0);
                            minSelectCount = getChaildNodeIntValue(newsNode, "MinSelCount", 0);
                            maxSelectCount = getChaildNodeIntValue(newsNode, "MaxSelCount", 0);
                            isSupport = getChaildNodeIntValue(newsNode, "IsMySupport", 0);
                            isVote = getChaildNodeIntValue(newsNode, "IsVote", 0);
                            supportCount = getChaildNodeIntValue(newsNode,"SupportCount",0);

                            endDate = getChaildNodeLongDateTimeValue(newsNode,"EndDate");


                            int registrationState = getChaildNodeIntValue(newsNode, "RegistrationState", 0);
                            // Unlike the other dates, which are read with
                            // getChaildNodeLongDateTimeValue, this one is read with the DataBase
                            // date-time helper.
                            Date registrationSubmitUpdateDate = getChaildNodeDataBaseDateTimeValue(newsNode, "RegistrationSubmitUpdatedate");

                            manageName = getChaildNodeStringValue(newsNode,"ManagerName");
                            qrCodePath = getChaildNodeStringValue(newsNode, "QRCodeImagePath");

                            // An item with an empty Id is not saved and is counted in earrorCount
                            // instead.
                            if (!TextUtils.isEmpty(id)) {
                                News news = new News();
                                news.setId(id);
                                news.setTitle(title);
                                news.setCategoryId(categoryId);
                                if (content == null) {
                                    content = "";
                                }
                                news.setContent(content);
                                news.setPublishDate(publishDate);
                                news.setReadCount(readCount);
                                news.setCommentCount(commentCount);
                                // A reported size of 0 is stored as 1024, so a news row never has
                                // a zero file size.
                                if (filesize == 0) {
                                    filesize = 1024;
                                }
                                news.setFileSize(filesize);

                                news.setImagepath(imagePath);

                                // The comment sync date is reset to 1990/01/01 00:00:00.000 for
                                // every news item received. With UseRealLastSyncDate on, the next
                                // requestCommentListAPI call for this item therefore asks from
                                // that date.
                                news.setCommentLastUpdate("1990/01/01 00:00:00.000");
                                news.setSpecialType(sType);

                                news.setMinSelectCount(minSelectCount);
                                news.setMaxSelectCount(maxSelectCount);
                                news.setSupportCount(supportCount);

                                news.setEndDate(endDate);
                                news.setManagerName(manageName);
                                news.setQrcodeImagePath(qrCodePath);

                                // The news row is deleted first and then saved fresh, so
                                // local-only fields not set above, such as stateCode, are replaced
                                // by the defaults of the new News object.
                                dalNews.deleteNews(news);

                                ExecResult ResultSaveNews = dalNews.saveNews(news);
                                // The voted flag is recorded through VoteHelper even when saveNews
                                // fails.
                                if (isVote==1) {
                                    VoteHelper.saveVoted(dalUser,id);
                                }

                                if (ResultSaveNews.isSuccess()) {

                                    createSuccessCount++;

                                    /**
                                     * 保存用户与新闻归档关联信息
                                     */
                                    UserNewsArchives una = new UserNewsArchives(currentUser.getId(), news.getId(), compulsory, isRead, isSupport, readTime, registrationState, registrationSubmitUpdateDate);
                                    // The archive row stores the per-user fields read above:
                                    // compulsory, read state, support state, read time and
                                    // registration state and date.
                                    dalNews.saveUserNewsArchives(una);


                                    String traceInfo = news.getTitle();
                                    /**
                                     * 保存与新闻关联的资源
                                     */
                                    Node resourceListNode = getChaildNode(newsNode, "Resources");
                                    if (null != resourceListNode) {
                                        ExecResult execResult;
                                        NodeList resourceList = resourceListNode.getChildNodes();
                                        long rId, type, service_size;
                                        int displayOrder, service_isenabled;
                                        String rName, description, typeName, path;

                                        // Resources are processed only after the news item saved
                                        // successfully. Missing DisplayOrder defaults to 100 and
                                        // missing IsEnabled defaults to 1.
                                        for (int j = 0; j < resourceList.getLength(); j++) {
                                            Node resourceNode = resourceList.item(j);
                                            rId = getChaildNodeBigIntValue(resourceNode, "ResourceId", -1);
                                            rName = getChaildNodeStringValue(resourceNode, "ResourceName");
                                            description = getChaildNodeStringValue(resourceNode, "ResourceDescription");
                                            type = getChaildNodeBigIntValue(resourceNode, "TypeId", -1);
                                            typeName = getChaildNodeStringValue(resourceNode, "Type");
                                            path = getChaildNodeStringValue(resourceNode, "Resourcepath");
                                            displayOrder = getChaildNodeIntValue(resourceNode, "DisplayOrder", 100);
                                            service_size = getChaildNodeBigIntValue(resourceNode, "ResourceSize", 0);
                                            service_isenabled = getChaildNodeIntValue(resourceNode, "IsEnabled", 1);


                                            Resource resource = new Resource(rId, type, rName, path, service_size, service_isenabled);
                                            ResourceType resourceType = new ResourceType(type, typeName);

                                            // A resource is saved only if its id is positive. The
                                            // news-resource link, which carries the description
                                            // and display order, is written only when that save
                                            // succeeds.
                                            if (rId > 0) {
                                                execResult = dalNews.saveResource(resource);
                                                if (execResult.isSuccess()) {
                                                    NewsResource newsResource = new NewsResource(news.getId(), resource.getId(), description, displayOrder);
                                                    execResult = dalNews.saveNewsResource(newsResource);
                                                }

                                            }

                                            // The resource type is saved on its own condition, so
                                            // a valid TypeId is still stored even when the
                                            // ResourceId is missing.
                                            if (type > 0) {
                                                execResult = dalNews.saveResourceType(resourceType);
                                            }
                                        }
                                    }

                                    // 签到类消息同步签到用户列表
                                    if (news.getSpecialType() == 2) {
                                        // For special type 2, the news node itself is passed in,
                                        // so its UserList child is synced into local sign-in
                                        // records.
                                        parseUploadSigninRecordResponse(news.getId(),newsNode);
                                    }
                                }

                            } else {
                                earrorCount++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Logs the failing node as text through NodeToString, together with
                            // the exception.
                            Log.getHelper().log(String.format("ServerDataHandler.parseNewsListResponse 保存新闻内容时出现错误:%s; %s", NodeToString(newsNode), e));
                            continue;
                        }
                    }
                }

                String log = String.format("News总数:%d;错误数据:%d; save成功:%d;", createTotalCount, earrorCount, createSuccessCount);
                Log.getHelper().log(log);
                Log.d(TAG, log);

                /**
                 * 处理过期信息
                 */
                Node overdueListNode = getChaildNode(root, "ALLoverdue");
                int overdueTotal = 0;
                int overdueSuccessCount = 0;
                if (null != overdueListNode) {
                    NodeList overdueList = overdueListNode.getChildNodes();

                    overdueTotal = overdueList.getLength();

                    for (int i = 0; i < overdueTotal; i++) {
                        Node overdueNode = overdueList.item(i);
                        String newsId = getChaildNodeStringValue(overdueNode, "Id");
                        if (!TextUtils.isEmpty(newsId)) {
                            News news = dalNews.getNewsById(newsId);
                            if (null != news) {//客户端DB存在此新闻才处理
                                // 签到类消息仍有待提交的签到记录时只标记状态,不删除
                                if (news.getSpecialType() == 2 && dalSignin.isExistSigninRecordNeedSubmit(news)) {
                                    news.setStateCode(1);
                                    dalNews.saveNews(news);
                                } else {
                                    dalNews.deleteNews(news);
                                    overdueSuccessCount++;
                                }
                            }
                        }
                    }
                }
                log = String.format("ALLoverdue总数:%d; 删除成功:%d;", overdueTotal, overdueSuccessCount);
                Log.getHelper().log(log);
                Log.d(TAG, log);

                /**
                 * 处理评论信息
                 */
                Node updateCommentListNode = getChaildNode(root, "UpdateComment");
                int commentTotal = 0;
                int commentSuccessCount = 0;

                if (null != updateCommentListNode) {

                    NodeList updateCommentList = updateCommentListNode.getChildNodes();

                    commentTotal = updateCommentList.getLength();

                    for (int i = 0; i < commentTotal; i++) {
                        Node commentNode = updateCommentList.item(i);
                        String messageId = getChaildNodeStringValue(commentNode, "MessageId");
                        // A missing CommentCount gives -1, and that value is stored as it is.
                        long newCommentCount = getChaildNodeBigIntValue(commentNode, "CommentCount", -1);

                        // Ids not found locally are skipped and not counted.
                        News news = dalNews.getNewsById(messageId);
                        if (null != news) {
                            news.setCommentCount(newCommentCount);
                            dalNews.saveNews(news);
                            commentSuccessCount++;
                        }
                    }
                }

                log = String.format("UpdateComment总数:%d; update成功:%d;", commentTotal, commentSuccessCount);
                Log.getHelper().log(log);
                Log.d(TAG, log);

                /**
                 * 处理阅读量信息
                 */
                Node updateReadListNode = getChaildNode(root, "UpdateReadRecord");
                int rtotal = 0;
                int rsuccessCount = 0;
                if (null != updateReadListNode) {

                    NodeList updateReadRecordList = updateReadListNode.getChildNodes();

                    rtotal = updateReadRecordList.getLength();

                    for (int i = 0; i < rtotal; i++) {
                        Node node = updateReadRecordList.item(i);
                        String messageId = getChaildNodeStringValue(node, "MessageId");
                        // A missing ReadCount gives -1. IsRead defaults to 0 and is written to the
                        // archive returned by getUserNewsArchives when one exists.
                        long newReadCount = getChaildNodeBigIntValue(node, "ReadCount", -1);
                        long isRead = getChaildNodeBigIntValue(node, "IsRead", 0);

                        News news = dalNews.getNewsById(messageId);
                        if (null != news) {
                            news.setReadCount(newReadCount);
                            dalNews.saveNews(news);

                            // The item is counted as updated even when it has no archive row.
                            UserNewsArchives una = news.getUserNewsArchives();
                            if (null != una) {
                                una.setIsRead(isRead);
                                dalNews.saveUserNewsArchives(una);
                            }
                            rsuccessCount++;
                        }
                    }
                }

                log = String.format("UpdateReadRecord总数:%d; update成功:%d;", rtotal, rsuccessCount);
                Log.getHelper().log(log);
                Log.d(TAG, log);

                /**
                 * 处理点赞量信息
                 */
                Node updateSupportListNode = getChaildNode(root, "UpdateSupportRecord");
                int stotal = 0;
                int ssuccessCount = 0;

                if (null != updateSupportListNode) {
                    NodeList updateSupportRecordList = updateSupportListNode.getChildNodes();

                    stotal = updateSupportRecordList.getLength();

                    for (int i = 0; i < stotal; i++) {
                        Node node = updateSupportRecordList.item(i);
                        String messageId = getChaildNodeStringValue(node, "MessageId");
                        // A missing SupportCount gives -1. IsMySupport defaults to 0 and is copied
                        // to the archive when one exists.
                        int newSupportCount = getChaildNodeIntValue(node, "SupportCount", -1);
                        int isSupport = getChaildNodeIntValue(node, "IsMySupport", 0);

                        News news = dalNews.getNewsById(messageId);
                        if (null != news) {
                            news.setSupportCount(newSupportCount);
                            dalNews.saveNews(news);

                            UserNewsArchives una = news.getUserNewsArchives();
                            if (null != una) {
                                una.setIsSupport(isSupport);
                                dalNews.saveUserNewsArchives(una);
                            }
                            ssuccessCount++;
                        }
                    }
                }

                log = String.format("UpdateSupportRecord总数:%d; update成功:%d;", stotal, ssuccessCount);
                Log.getHelper().log(log);
                Log.d(TAG, log);

            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("MessageList API返回信息有误: not found nodes 'ALLMessage'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("MessageList API返回信息有误: not found nodes 'ALLMessage'");
        }

        return result;
    }


    /**
     * 请求上传已读回执
     */
    public void requestUploadReadMessageAPI(IStringRequestCallBack cbListener, String requestTag, News news) {
        Map<String, String> params = new HashMap<String, String>();
        StringBuffer BufFF_param = new StringBuffer();
        // The payload has the form <Messages><UserId>server
        // id</UserId><ALLmessageid><Message><Id>..</Id><ReadTime>..</ReadTime></Message></ALLmessageid></Messages>,
        // and it is sent as the single Param field.
        BufFF_param.append(String.format("<Messages><UserId>%s</UserId>", ContentManagement.getContentManagement().getCurrentUser().getServerid()));
        BufFF_param.append("<ALLmessageid>");
        BufFF_param.append(String.format("<Message><Id>%s</Id><ReadTime>%s</ReadTime></Message>", news.getId(), Tools.getTools().DateToLongString(new Date())));
        BufFF_param.append("</ALLmessageid></Messages>");

        params.put("Param", BufFF_param.toString());

        requestUploadReadMessageAPI(cbListener, requestTag, params);
    }

    /**
     * 请求上传送出队列已读回执
     */
    public void requestUploadReadMessageAPI(IStringRequestCallBack cbListener, String requestTag, List<WaitSendReadMessage> wsrMessageList) {
        Map<String, String> params = new HashMap<String, String>();
        StringBuffer BufFF_param = new StringBuffer();
        BufFF_param.append(String.format("<Messages><UserId>%s</UserId>", ContentManagement.getContentManagement().getCurrentUser().getServerid()));
        BufFF_param.append("<ALLmessageid>");
        // An empty list still sends the wrapper with an empty ALLmessageid element.
        for (WaitSendReadMessage readMessage : wsrMessageList) {
            BufFF_param.append(String.format("<Message><Id>%s</Id><ReadTime>%s</ReadTime></Message>", readMessage.getNewsId(), Tools.getTools().DateToLongString(readMessage.getReadTime())));
        }
        BufFF_param.append("</ALLmessageid></Messages>");

        params.put("Param", BufFF_param.toString());

        requestUploadReadMessageAPI(cbListener, requestTag, params);
    }

    /**
     * 请求上传已读回执
     */
    public void requestUploadReadMessageAPI(IStringRequestCallBack cbListener, String requestTag, Map<String, String> params) {
        String requestURL = ContentManagement.getContentManagement().getAddReadRecordAPIUrl();
        RequestHelper.getHelper(context).stringRequest(cbListener, requestTag, requestURL, params);
    }

    /**
     * 解析已读服务器返回数据
     */
    public ExecResult parseUploadReadMessageResponse(String xml) throws Exception {
        ExecResult result = ExecResult.newInstance();

        Element root = buildRootElement(xml);
        if (null != root) {
            if (root.getNodeName().equalsIgnoreCase("success")) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("UploadReadMessage API返回信息有误: not found nodes 'success'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("UploadReadMessage API返回信息有误: not found nodes 'success'");
        }
        return result;
    }

    /**
     * Builds the comment-list request. LastGetDate stays at the fixed 1990 date unless the
     * UseRealLastSyncDate system config is true.
     */
    public void requestCommentListAPI(IStringRequestCallBack cbListener, String requestTag, boolean queryALL, News news) {

        String requestURL = ContentManagement.getContentManagement().getCommentListAPIUrl();
        String lastGetDate = "1990/01/01 00:00:00.000";

        boolean useRealLastSyncDate = ContentManagement.getContentManagement().getSysConfig().getBooleanValue("UseRealLastSyncDate", false);

        if (useRealLastSyncDate) {
            // Without a news item, the last all-comments sync time is read from the per-user key
            // "GetALLCommentLastSyncTime.<server id>". With a news item, that item's
            // commentLastUpdate is used.
            if (null == news) {
                String key = String.format("%s.%s", "GetALLCommentLastSyncTime", ContentManagement.getContentManagement().getCurrentUser().getServerid());
                lastGetDate = ContentManagement.getContentManagement().getDataFromSharedPreferences(context, key, "1990/01/01 00:00:00.000");
            } else {
                lastGetDate = news.getCommentLastUpdate();
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("LastGetDate", lastGetDate);

        // When queryALL is false, the request is limited to the current user by adding UserId.
        if (!queryALL) {
            params.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        }

        // Including messageid limits the request to one news item. parseCommentListResponse must
        // then receive the same news object, so that it advances that item's date.
        if (null != news) {
            params.put("messageid", String.valueOf(news.getId()));
        }


        RequestHelper.getHelper(context).stringRequest(cbListener, requestTag, requestURL, params);
    }

    /**
     * Rejects a null news with a failed result. Callers that want the all-comments path call
     * parseCommentListResponse with null directly.
     */
    public ExecResult parseCommentListResponseForNews(News news, String xml) throws Exception {
        if (null == news) {
            return new ExecResult(false, "params object news is null.");
        }
        return parseCommentListResponse(xml, news);
    }

    /**
     * 解析评论xml，保存评论信息，更新news表中的评论时间
     */
    public ExecResult parseCommentListResponse(String xml, News news) throws Exception {
        ExecResult result = ExecResult.newInstance();
        Element root = buildRootElement(xml);
        if (null != root) {
            if (root.getNodeName().equalsIgnoreCase("ALLComment")) {

                // Reads the Update and ALLdelete sections directly, without a null check.
                Node updateCommentNode = getChaildNode(root, "Update");
                NodeList commentList = updateCommentNode.getChildNodes();

                int totalCount = commentList.getLength();
                int successCount = 0;
                // Each Update child is saved through saveNewsComment. A comment whose id is not
                // positive fails there and is left out of successCount.
                for (int i = 0; i < commentList.getLength(); i++) {
                    ExecResult r = saveNewsComment(commentList.item(i));
                    if (r.isSuccess()) {
                        successCount++;
                    }
                }

                String log = "NewsComment总数:" + totalCount + "; save成功:" + successCount;
                Log.getHelper().log(log);
                Log.d(TAG, log);

                Node deleteCommentNode = getChaildNode(root, "ALLdelete");
                NodeList deleteCommentList = deleteCommentNode.getChildNodes();

                totalCount = deleteCommentList.getLength();
                successCount = 0;
                long commentId;
                for (int i = 0; i < deleteCommentList.getLength(); i++) {
                    Node node = deleteCommentList.item(i);
                    commentId = getChaildNodeBigIntValue(node, "Id", -1);
                    // Only positive ids are deleted. successCount counts the delete calls made,
                    // not confirmed row deletions.
                    if (commentId > 0) {
                        dalNews.deleteNewsCommentById(commentId);

                        successCount++;
                    }
                }

                log = "ALLdelete总数:" + totalCount + "; 删除成功:" + successCount;
                Log.getHelper().log(log);
                Log.d(TAG, log);

                String currentDate = getChaildNodeStringValue(getChaildNode(root, "CurrentDate"), "Date");
                if (news != null) {
                    news.setCommentLastUpdate(currentDate);
                    dalNews.saveNews(news);
                } else {
                    String key = String.format("%s.%s", "GetALLCommentLastSyncTime", ContentManagement.getContentManagement().getCurrentUser().getServerid());
                    ContentManagement.getContentManagement().putDataInSharedPreferences(context, key, currentDate);
                }
            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("MessageList API返回信息有误: not found nodes 'CommentList'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("MessageList API返回信息有误: not found nodes 'CommentList'");
        }
        return result;
    }

    /**
     * Builds a NewsComment from one comment node and saves it. The comment is returned as the
     * Comment parameter so that parseSubmitCommentResponse can find its news item.
     */
    private ExecResult saveNewsComment(Node commentNode) {
        String newsId = getChaildNodeStringValue(commentNode, "MessageId");
        String newsTitle = getChaildNodeStringValue(commentNode, "MessageTitle");
        long commentId = getChaildNodeBigIntValue(commentNode, "CommentId", -1);
        Date commentDate = getChaildNodeLongDateTimeValue(commentNode, "CommentDate");
        String userId = getChaildNodeStringValue(commentNode, "CommentUserId");
        String userName = getChaildNodeStringValue(commentNode, "CommentUserName");
        String commentTitle = getChaildNodeStringValue(commentNode, "CommentTitle");
        String commentContent = getChaildNodeStringValue(commentNode, "CommentContent");
        String shortComing = getChaildNodeStringValue(commentNode, "ShortComing");
        String advantage = getChaildNodeStringValue(commentNode, "Advantage");
        int starRating = getChaildNodeIntValue(commentNode, "StarRating", 0);

        // A missing CommentId gives -1, so nothing is saved and a failed result is returned.
        if (commentId > 0) {
            NewsComment nc = new NewsComment(newsId, newsTitle, commentId, commentDate, userId, userName, commentContent, commentTitle, shortComing, advantage, starRating);
            ExecResult r = dalNews.saveNewsComment(nc);

            if (r.isSuccess()) {
                r.addParameters("Comment", nc);
            }
            return r;
        } else {
            return new ExecResult(false, "解析数据出错:评论id不能小于0");
        }
    }

    /**
     * 解析提交评论数据,评论者显示名以服务器返回数据为准,保存返回的新评论信息,其newsComment count+1为最新.
     */
    public ExecResult parseSubmitCommentResponse(String xml) throws Exception {

        ExecResult result = ExecResult.newInstance();
        Element root = buildRootElement(xml);
        if (null != root) {
            // The root must be Message containing one Comment node, which is saved through the
            // same path as listed comments.
            if (root.getNodeName().equalsIgnoreCase("Message")) {
                Node commentNode = getChaildNode(root, "Comment");
                ExecResult saveExecResult = saveNewsComment(commentNode);

                if (saveExecResult.isSuccess()) {
                    Object obj = saveExecResult.getParameters("Comment");
                    if (null != obj && obj instanceof NewsComment) {
                        NewsComment nc = (NewsComment) obj;
                        News news = dalNews.getNewsById(nc.getNewsId());
                        if (null != news) {
                            // The local comment count is increased by one, without asking the
                            // server for a fresh total. For example, a count of 4 becomes 5.
                            news.setCommentCount(news.getCommentCount() + 1);
                            dalNews.saveNews(news);
                        }
                    }
                }

                // The outcome of the save is only logged. result carries no failure for it, and
                // result is set to false only when the root is missing or has the wrong tag.
                String log = String.format("提交评论返回信息处理完成:%s.", saveExecResult.isSuccess() ? "成功" : "失败");
                Log.getHelper().log(log);
                Log.d(TAG, log);
            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("SubmitComment API返回信息有误: not found nodes 'Message'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("SubmitComment API返回信息有误: not found nodes 'CommentList'");
        }
        return result;
    }

    /**
     * 请求删除评论
     */
    public void requestDeleteCommentAPI(IStringRequestCallBack cbListener, String requestTag, NewsComment comment) {
        // For a null comment, no request is sent, so the callback is never invoked.
        if (null != comment) {
            String requestURL = ContentManagement.getContentManagement().getDeleteCommentAPIUrl();

            Map<String, String> params = new HashMap<String, String>();
            // Sends the comment id together with the comment's own user id and news id, all as
            // strings.
            params.put("CommentId", String.valueOf(comment.getId()));
            params.put("UserId", comment.getUserId());
            params.put("MessageId", String.valueOf(comment.getNewsId()));
            RequestHelper.getHelper(context).stringRequest(cbListener, requestTag, requestURL, params);
        }
    }

    /**
     * 解析删除评论后服务器返回数据
     */
    public ExecResult parseDeleteCommentResponse(String xml) throws Exception {
        ExecResult result = ExecResult.newInstance();
        Element root = buildRootElement(xml);
        if (null != root) {
            // The root tag is the only check; the local comment row is not removed here.
            if (root.getNodeName().equalsIgnoreCase("success")) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("DeleteCommentResponse API返回信息有误: not found nodes 'success'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("DeleteCommentResponse API返回信息有误: not found nodes 'success'");
        }

        return result;
    }

    /**
     * 解析反馈服务器返回信息
     */
    public ExecResult parseFeedbackResponse(String xml) throws Exception {
        ExecResult result = ExecResult.newInstance();
        Element root = buildRootElement(xml);
        if (null != root) {
            // Success is judged only by a root named success.
            if (root.getNodeName().equalsIgnoreCase("success")) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("SubmitFeedbackResponse API返回信息有误: not found nodes 'success'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("SubmitFeedbackResponse API返回信息有误: not found nodes 'success'");
        }
        return result;
    }

    /**
     * 请求上传手动签到数据
     */
    public void requestUploadSigninRecordsAPI(IStringRequestCallBack cbListener, String requestTag, String newsId, List<SigninRecord> signinRecordList) {
        Map<String, String> params = new HashMap<String, String>();

        StringBuffer BufFF_param = new StringBuffer();
        BufFF_param.append(String.format("<SignRecord><MessageId>%s</MessageId><SubmitUserId>%s</SubmitUserId>", newsId, ContentManagement.getContentManagement().getCurrentUser().getServerid()));
        BufFF_param.append("<UserList>");
        for (SigninRecord signinRecord : signinRecordList) {
            if (signinRecord.isChange()) {
                BufFF_param.append(String.format("<User><ID>%s</ID><SignState>%s</SignState><SignTime>%s</SignTime></User>", signinRecord.getServerid(), signinRecord.getSignState(), Tools.getTools().DateToLongString(signinRecord.getSignDate())));
            }

        }
        BufFF_param.append("</UserList></SignRecord>");

        // The full payload is written to the debug log before it is sent.
        Log.d(TAG, BufFF_param.toString());

        params.put("Param", BufFF_param.toString());
        String requestURL = ContentManagement.getContentManagement().getUploadSignRecordAPIUrl();
        RequestHelper.getHelper(context).stringRequest(cbListener, requestTag, requestURL, params);
    }

    /**
     * 解析上传到服务器后的签到结果
     */
    public ExecResult parseUploadSigninRecordsResponse(String xml) throws Exception {
        ExecResult result = ExecResult.newInstance();
        Element root = buildRootElement(xml);
        if (null != root) {
            // The response root is itself a SignRecord, so its MessageId and UserList are read
            // from the root and passed to the shared sync method.
            if (root.getNodeName().equalsIgnoreCase("SignRecord")) {
                result.setSuccess(true);
                /**
                 *  <SignRecord><MessageId>xxxxxx</MessageId>...</SignRecord>
                 */
                String newsId = getChaildNodeStringValue(root,"MessageId");
                parseUploadSigninRecordResponse(newsId,root);
            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("UploadSigninRecords API返回信息有误: not found nodes 'SignRecord'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("UploadSigninRecords API返回信息有误: not found nodes 'SignRecord'");
        }
        return result;
    }

    /**
     * Brings local sign-in records for one news item into line with the server's UserList. Each
     * record touched in this pass is stamped with a fresh token, and the leftover records are then
     * cleaned up.
     */
    private void parseUploadSigninRecordResponse(String newsId,Node root) {
        /**
         * 同步签到用户列表记录
         */
        Node userListNode = getChaildNode(root, "UserList");
        if (null != userListNode) {
            String token = Tools.getTools().createUUID();

            NodeList userList = userListNode.getChildNodes();
            String id, loginId, name;
            int participateType, signState;
            for (int i = 0; i < userList.getLength(); i++) {

                Node n = userList.item(i);
                id = getChaildNodeStringValue(n, "ID");
                loginId = getChaildNodeStringValue(n, "LoginId");
                name = getChaildNodeStringValue(n, "Name");
                // Missing values default to 1 for ParticipateType and -1 for SignState.
                participateType = getChaildNodeIntValue(n, "ParticipateType", 1);
                signState = getChaildNodeIntValue(n, "SignState", -1);

                SigninRecord newSr = new SigninRecord(newsId, id, loginId, name, participateType, signState);
                newSr.setToken(token);

                SigninRecord oldSr = dalSignin.getSigninRecord(newSr.getNewsid(), newSr.getServerid());
                // Records are matched by news id and server user id, and a new record is created
                // when no local match exists.
                if (null == oldSr) {//本地记录尚无数据，直接保存
                    dalSignin.createSigninRecord(newSr);
                } else {

                    // A local record that is changed and has sign state 1 keeps its local state.
                    // Only its token is refreshed, so the local value still waits to be uploaded.
                    if (oldSr.isChange() && oldSr.getSignState() == 1) {
                        /**
                         * 本地已有待上传的签到记录,只更新token
                         */
                        oldSr.setToken(token);
                        dalSignin.updateSigninRecord(oldSr);
                    } else {
                        // Any other local record is overwritten with the server values. It keeps
                        // its local row id and has its change flag cleared.
                        newSr.setId(oldSr.getId());
                        newSr.setChange(false);

                        /**
                         * 本地保存不是需要上传表记录
                         * 更新为最新服务器返回信息和token
                         */
                        dalSignin.updateSigninRecord(newSr);
                    }
                }
            }

            // Asks getSigninRecordList for this news item's records using the sync token.
            List<SigninRecord> needDeleteSignRecordList = dalSignin.getSigninRecordList(newsId, token);
            if (null != needDeleteSignRecordList && needDeleteSignRecordList.size() > 0) {
                for (SigninRecord signinRecord : needDeleteSignRecordList) {
                    // The condition reduces to "not changed, or sign state 1". Changed records
                    // with any other state are kept.
                    if (!signinRecord.isChange() || (signinRecord.isChange() && signinRecord.getSignState() == 1)) {
                        dalSignin.deleteSigninRecord(signinRecord);
                    }
                }
            }

        }
    }

    /**
     * 请求上传学生签到数据
     */
    public void requestUploadStudentSigninRecordsAPI(IStringRequestCallBack cbListener, String requestTag, List<StudentSigninRecord> signinRecordList) {
        Map<String, String> params = new HashMap<String, String>();

        StringBuffer BufFF_param = new StringBuffer();
        BufFF_param.append(String.format("<SignRecord><SubmitUserId>%s</SubmitUserId>", ContentManagement.getContentManagement().getCurrentUser().getServerid()));
        for (StudentSigninRecord signinRecord : signinRecordList) {
            BufFF_param.append(String.format("<Messages><MessageId>%s</MessageId><SignTime>%s</SignTime></Messages>", signinRecord.getActivityId(), Tools.getTools().DateToLongString(signinRecord.getSignDate())));
        }
        BufFF_param.append("</SignRecord>");

        Log.d(TAG, BufFF_param.toString());

        params.put("Param", BufFF_param.toString());
        String requestURL = ContentManagement.getContentManagement().getUploadSignRecordByStudentAPIUrl();
        RequestHelper.getHelper(context).stringRequest(cbListener, requestTag, requestURL, params);
    }

    /**
     * 解析上传到服务器后的签到结果
     */
    public ExecResult parseUploadStudentSigninRecordResponse(String xml){
        ExecResult result = ExecResult.newInstance();
        Element root = buildRootElement(xml);

        if (null != root) {
            if (root.getNodeName().equalsIgnoreCase("success")) {

                String value = getChaildNodeStringValue(root,"value");
                String msg =  getChaildNodeStringValue(root,"MSG");
                // Reads the Messages node among the root's direct children and iterates over its
                // children.
                Node node = getNode(root.getChildNodes(),"Messages");
                NodeList cNodeList = node.getChildNodes();
                for (int i = 0; i< cNodeList.getLength(); i++)
                {
                    // Each entry is wrapped separately, so a failure on one message id, such as a
                    // record not found locally, only prints a stack trace and the remaining
                    // entries are still processed.
                    try{
                        Node tmpNode = cNodeList.item(i);
                        String messageId = getChaildNodeStringValue(tmpNode,"MessageId");

                        // Missing values default to 0 for Locked and -1 for State.
                        int Locked = getChaildNodeIntValue(tmpNode,"Locked",0);
                        int State = getChaildNodeIntValue(tmpNode,"State",-1);
                        StudentSigninRecord sr = dalSignin.getStudentSigninRecordByActivityId(messageId);
                        sr.setIsLocked(Locked);
                        sr.setSignState(State);

                        dalSignin.saveStudentSigninRecord(sr);

                    }catch (Exception xe)
                    {
                        xe.printStackTrace();
                    }
                }

                result.setSuccess(true);
                result.setErrorMessage(msg);
            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("UploadStudentSigninRecord API返回信息有误: not found nodes 'success'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("UploadStudentSigninRecord API返回信息有误: not found nodes 'success'");
        }


        return result;
    }
    /**
     * 请求提交报名到服务器
     */
    public void requestSubmitApplyAPI(IStringRequestCallBack cbListener, String requestTag, String newsId, int state) {
        // The registration state is inserted with %d as a number next to the message id and the
        // current user's server id.
        Map<String, String> params = new HashMap<String, String>();
        StringBuffer bufParam = new StringBuffer();
        bufParam.append(String.format("<ApplyRecord><MessageId>%s</MessageId><SubmitUserId>%s</SubmitUserId><RegistrationState>%d</RegistrationState></ApplyRecord>", newsId, ContentManagement.getContentManagement().getCurrentUser().getServerid(), state));
        params.put("Param", bufParam.toString());

        String requestURL = ContentManagement.getContentManagement().getSubmitApplyAPIUrl();
        RequestHelper.getHelper(context).stringRequest(cbListener, requestTag, requestURL, params);
    }

    /**
     * Stores the returned registration state and update time on the local archive. The updated
     * archive is returned as the UserArchive parameter.
     */
    public ExecResult parseSubmitApplyResponse(String xml) throws Exception {
        ExecResult result = ExecResult.newInstance();
        Element root = buildRootElement(xml);
        if (null != root) {
            if (root.getNodeName().equalsIgnoreCase("success")) {

                int value = getChaildNodeIntValue(root, "value", 0);
                String newsId = getChaildNodeStringValue(root, "messageid");
                int registrationState = getChaildNodeIntValue(root, "RegistrationState", 0);
                Date registrationSubmitUpdateDate = getChaildNodeDataBaseDateTimeValue(root, "RegistrationSubmitUpdatedate");

                //保存提交状态到数据库
                UserNewsArchives una = dalNews.getUserNewsArchivesByNewsId(newsId);
                // If no archive exists for the message id, nothing is saved, but the result is
                // still marked successful.
                if (null != una) {
                    una.setApplyCode(registrationState);
                    una.setApplyTime(registrationSubmitUpdateDate);
                    dalNews.saveUserNewsArchives(una);
                    result.addParameters("UserArchive", una);
                }
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("SubmitApply API返回信息有误: not found nodes 'success'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("SubmitApply API返回信息有误: not found nodes 'success'");
        }
        return result;
    }

    /**
     * 解析提交领取中奖结果服务器返回信息
     */
    public ExecResult parseBringPrizeResponse(String xml) throws Exception {
        ExecResult result = ExecResult.newInstance();
        Element root = buildRootElement(xml);
        if (null != root) {
            // Success is judged only by a root named success; nothing is stored locally.
            if (root.getNodeName().equalsIgnoreCase("success")) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("BringPrizeResponse API返回信息有误: not found nodes 'success'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("BringPrizeResponse API返回信息有误: not found nodes 'success'");
        }
        return result;
    }

    /**
     * 请求提交投票信息
     */
    public void requestVoteSubmitAPI(IStringRequestCallBack cbListener, String requestTag, String newsId, List<Long> resourceIds) {
        StringBuffer BufFF_param = new StringBuffer();

        BufFF_param.append("<ResourceIds>");
        for (Long id : resourceIds) {
            BufFF_param.append(String.format("<ResourceId>%d</ResourceId>", id));
        }

        BufFF_param.append("</ResourceIds>");

        Map<String, String> params = new HashMap<String, String>();
        params.put("Param", String.format("<Vote><UserId>%s</UserId><NoticeId>%s</NoticeId>%s</Vote>", ContentManagement.getContentManagement().getCurrentUser().getServerid(), newsId, BufFF_param.toString()));

        String requestURL = ContentManagement.getContentManagement().getVoteSubmitAPIUrl();
        RequestHelper.getHelper(context).stringRequest(cbListener, requestTag, requestURL, params);
    }

    /**
     * 解析服务器返回的投票结果
     */
    public ExecResult parseVoteSubmitResponse(String xml) throws Exception {
        // Converts each child of a Success root into a VoteOrderResource that holds its resource
        // id, placing, select flag and vote count. Any missing value becomes -1.
        ExecResult result = ExecResult.newInstance();

        List<VoteOrderResource> voResourceList = new ArrayList<VoteOrderResource>();
        Element root = buildRootElement(xml);
        if (null != root) {
            if (root.getNodeName().equalsIgnoreCase("Success")) {
                NodeList rNodeList = root.getChildNodes();
                for (int i = 0; i < rNodeList.getLength(); i++) {
                    Node node = rNodeList.item(i);

                    long rid = getChaildNodeBigIntValue(node, "ResourceId", -1);
                    int voteOrder = getChaildNodeIntValue(node, "Placing", -1);
                    int select = getChaildNodeIntValue(node, "Select", -1);
                    int voteCount = getChaildNodeIntValue(node, "VoteCount", -1);

                    voResourceList.add(new VoteOrderResource(rid, voteOrder, select, voteCount));
                }

            } else {
                result.setSuccess(false);
                XMLError error = parseException(root);

                if (null != error) {
                    result.setErrorMessage(error.getMessage());
                    // In this method only, the XMLError object itself is attached as well as its
                    // message, so callers can inspect the server's error.
                    result.setError(error);
                } else {
                    result.setErrorMessage("投票接口返回信息有误: not found nodes 'Success'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("投票接口返回信息有误: not found nodes 'Success'");
        }

        // The list is always attached, and stays empty when the root is missing or has the wrong
        // tag, so callers can read the VoteOrderResource parameter on every path.
        result.addParameters("VoteOrderResource", voResourceList);

        return result;
    }
}
