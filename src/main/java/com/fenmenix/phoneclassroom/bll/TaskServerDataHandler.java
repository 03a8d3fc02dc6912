/*
 * Fetches task categories, task lists and single tasks from the server for the current user, and
 * turns the returned XML into local category, task, unit and element records. Each request method
 * builds a parameter map and hands it to RequestHelper with a callback supplied by the caller.
 * Request methods never parse anything themselves: the caller must pass the response string to the
 * matching parse method. Each parse method builds a DOM root, checks the root's name, walks the
 * child nodes and saves records through the shared dalTask. Full-list parses stamp one fresh UUID
 * token on everything saved in a pass and then give that token to the DAL to find rows to delete.
 * Per-user last-sync timestamps are stored as UserConfig rows through dalUser.
 */
package com.fenmenix.phoneclassroom.bll;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.model.TaskCategoryRelation;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.utils.TimeUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Adds task-specific requests and parsers on top of ServerDataHandler. From ServerDataHandler it
 * uses context, dalUser, buildRootElement, parseException and the node-reading helpers
 * (getNode...Value and getChaildNode...), none of which are declared here.
 */
public class TaskServerDataHandler extends ServerDataHandler {

    /**
     * Log tag for the Log.d summaries written after the category lists are synced.
     */
    private static final String TAG = TaskServerDataHandler.class.getSimpleName();

    /**
     * DAL object that every parse method here uses to save and delete categories, task records,
     * units, elements and task-category relations. It is set once per handler instance when the
     * field is initialised.
     */
    protected DALTask dalTask = DALTask.getDefaultOrEmpty();

    /**
     * The context is passed up to ServerDataHandler; the request methods later hand that inherited
     * context to RequestHelper.getHelper.
     */
    public TaskServerDataHandler(Context context) {
        super(context);
    }

    /**
     * Looks up the UserConfig row keyed by the local user id and the fixed name
     * TaskCategoryListLastSyncTime. If no row exists, it returns a hard-coded early timestamp, so
     * callers always get a non-null string.
     */
    @Override
    public String getLastSyncDateTime() {
        UserConfig userConfig = dalUser.getUserConfig(ContentManagement.getContentManagement().getCurrentUser().getId(), "TaskCategoryListLastSyncTime");
        if (userConfig != null) {
            return userConfig.getValue();
        } else {
            return "1990/01/01 00:00:00.000";
        }
    }

    /**
     * Writes the value that getLastSyncDateTime reads, under the same local user id and key. The
     * string is stored as given, with no format check. A caller that never calls this keeps
     * getting the hard-coded fallback.
     */
    public void setLastUpdateTime(String lastUpdateTime) {
        UserConfig userConfig = new UserConfig(ContentManagement.getContentManagement().getCurrentUser().getId(), "TaskCategoryListLastSyncTime", lastUpdateTime);
        dalUser.saveUserConfig(userConfig);
    }

    /**
     * Sends the user's server id under the key userId; this is a string and differs from the
     * numeric local id used for database rows. errorText is passed through to RequestHelper
     * unchanged. The callback should feed the response to parseTaskCategoryListResponse.
     */
    public void requestTaskCategoryAPI(IStringRequestCallBack callBack, String errorText) {
        Map<String, String> mapContext = new HashMap<String, String>();
        mapContext.put("userId", ContentManagement.getContentManagement().getCurrentUser().getServerid());

        String accessUrl = ContentManagement.getContentManagement().getTaskCategoryAPIUrl();

        RequestHelper.getHelper(context).stringRequest(callBack, errorText, accessUrl, mapContext);
    }
    /**
     * Same parameters as requestTaskCategoryAPI but a different URL from ContentManagement. Its
     * response belongs in parseElectiveTaskCategoryListResponse, not in the regular category
     * parser.
     */
    public void requestElectiveTaskCategoryAPI(IStringRequestCallBack callBack, String errorText) {
        Map<String, String> mapContext = new HashMap<String, String>();
        mapContext.put("userId", ContentManagement.getContentManagement().getCurrentUser().getServerid());

        String accessUrl = ContentManagement.getContentManagement().getTaskElectiveCategoryUrl();

        RequestHelper.getHelper(context).stringRequest(callBack, errorText, accessUrl, mapContext);
    }

    /**
     * Parses a category-list response, saves every category node, then deletes the categories the
     * DAL reports for this pass's token. The success path never touches the result, so success is
     * whatever ExecResult.newInstance sets by default. Individual save failures are only counted
     * for the log line and never turn into a failed result.
     */
    public ExecResult parseTaskCategoryListResponse(String response) throws Exception {
        ExecResult result = ExecResult.newInstance();

        // A null root falls through to the else branch at the end of the method, which marks the
        // result as failed with the generic message.
        Element root = buildRootElement(response);

        if (root != null) {
            // The root name is compared case-insensitively. Any other root is treated as an error
            // payload and handed to parseException.
            if (root.getNodeName().equalsIgnoreCase("Categorys")) {
                NodeList nodes = root.getChildNodes();
                // nodeCount is kept only for the log line. It counts every child node of the root,
                // so it can be larger than okCount when saves fail or the children include
                // non-category nodes.
                int nodeCount = nodes.getLength();
                int okCount = 0;
                int deleteCount = 0;
                // A single token is shared by every category saved in this call. It is then given
                // to getNeedDeleteCategoryList, so that lookup must run after the loop, once all
                // of this response's rows carry the token.
                String token = Tools.getTools().createUUID();
                // Rows are owned by the numeric local user id, while the request sent the server
                // id string.
                long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    // Each field is read from the node's children. The last argument differs per
                    // field: -1 for Id and Parentid, 7 for ShowType, and 0 for OrderNum, TaskCount
                    // and ValidTaskCount.
                    long id = getNodeBigIntValue(node.getChildNodes(), "Id", -1);
                    String categoryName = getNodeStringValue(node.getChildNodes(), "Name");
                    long parentId = getNodeBigIntValue(node.getChildNodes(), "Parentid", -1);
                    String imgUrl = getNodeStringValue(node.getChildNodes(), "ImgURL");
                    int showType = getNodeIntValue(node.getChildNodes(), "ShowType", 7);
                    int orderNum = getNodeIntValue(node.getChildNodes(), "OrderNum", 0);
                    int taskCount = getNodeIntValue(node.getChildNodes(), "TaskCount", 0);
                    int validTaskCount = getNodeIntValue(node.getChildNodes(), "ValidTaskCount", 0);
                    TaskCategory category = new TaskCategory(id, parentId, categoryName, showType, imgUrl, orderNum, userId, taskCount, validTaskCount);
                    category.setToken(token);
                    // strId joins the server id with a list marker. For example, id 42 becomes
                    // "42|1" here, while the elective parser gives "42|0", so the same server id
                    // in both lists yields two distinct strIds.
                    category.setStrId(String.valueOf(id) + "|1");
                    ExecResult opResult = dalTask.saveCategory(category);
                    // okCount counts only saves reported as successful. A failed save is skipped
                    // silently, and the loop carries on with the next node.
                    if (opResult.isSuccess()) {
                        okCount++;
                    }
                }
                // Only after every node has been saved is the token passed to the DAL to get the
                // categories to remove.
                List<TaskCategory> deleteCategoryList = dalTask.getNeedDeleteCategoryList(token);
                // A null list is treated as nothing to delete. deleteCategory's outcome is not
                // checked, so deleteCount counts attempts, not confirmed deletions.
                if (deleteCategoryList != null) {
                    for (TaskCategory category : deleteCategoryList) {
                        dalTask.deleteCategory(category);
                        deleteCount += 1;
                    }
                }
                // Logs the summary: total nodes, successful saves and deletions.
                Log.d(TAG, "TaskCategory总数:" + nodeCount + "; save成功:" + okCount + "; delete数量:" + deleteCount);
            } else {
                // The root exists but is not Categorys, so the body is read as a server error. The
                // server's own message is used when parseException returns one; otherwise a fixed
                // message is used.
                result.setSuccess(false);
                XMLError xmlError = parseException(root);
                if (xmlError != null) {
                    result.setErrorMessage(xmlError.getMessage());
                } else {
                    result.setErrorMessage("TaskCategoryList API返回信息有误: not found nodes 'Categorys'");
                }
            }
        } else {
            // The response could not be turned into a root element, so the same fixed message as
            // the wrong-root case is reported.
            result.setSuccess(false);
            result.setErrorMessage("TaskCategoryList API返回信息有误: not found nodes 'Categorys'");
        }
        return result;
    }
    /**
     * Mirrors parseTaskCategoryListResponse for the elective list. It uses the "|0" strId marker,
     * sets isCustomSelect to 1, and calls the elective save and delete-lookup methods. Removal
     * still goes through the same deleteCategory, and the error messages are the same text as for
     * the regular list.
     */
    public ExecResult parseElectiveTaskCategoryListResponse(String response) throws Exception {
        ExecResult result = ExecResult.newInstance();

        Element root = buildRootElement(response);

        if (root != null) {
            if (root.getNodeName().equalsIgnoreCase("Categorys")) {
                NodeList nodes = root.getChildNodes();
                int nodeCount = nodes.getLength();
                int okCount = 0;
                int deleteCount = 0;
                String token = Tools.getTools().createUUID();
                long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
                // Every child node of the root is read as a category, with the same field defaults
                // as the regular list.
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    long id = getNodeBigIntValue(node.getChildNodes(), "Id", -1);
                    String categoryName = getNodeStringValue(node.getChildNodes(), "Name");
                    long parentId = getNodeBigIntValue(node.getChildNodes(), "Parentid", -1);
                    String imgUrl = getNodeStringValue(node.getChildNodes(), "ImgURL");
                    int showType =
                        getNodeIntValue(node.getChildNodes(), "ShowType", 7);
                    int orderNum = getNodeIntValue(node.getChildNodes(), "OrderNum", 0);
                    int taskCount = getNodeIntValue(node.getChildNodes(), "TaskCount", 0);
                    int validTaskCount = getNodeIntValue(node.getChildNodes(), "ValidTaskCount", 0);
                    TaskCategory category = new TaskCategory(id, parentId, categoryName, showType, imgUrl, orderNum, userId, taskCount, validTaskCount);
                    category.setToken(token);
                    // For example, id 42 becomes "42|0", which keeps elective rows apart from the
                    // "42|1" regular row with the same server id.
                    category.setStrId(String.valueOf(id) + "|0");
                    // Every category saved by this parser is flagged with isCustomSelect 1.
                    category.setIsCustomSelect(1);
                    ExecResult opResult = dalTask.saveElectiveCategory(category);
                    if (opResult.isSuccess()) {
                        okCount++;
                    }
                }
                // The token from this pass goes to the elective-specific lookup. Its results are
                // then deleted through the same deleteCategory used for regular categories.
                List<TaskCategory> deleteCategoryList = dalTask.getNeedDeleteElevctiveCategoryList(token);
                if (deleteCategoryList != null) {
                    for (TaskCategory category : deleteCategoryList) {
                        dalTask.deleteCategory(category);
                        deleteCount += 1;
                    }
                }
                // Same kind of summary log as the regular list, with its own prefix.
                Log.d(TAG, "ElectiveTaskCategory总数:" + nodeCount + "; save成功:" + okCount + "; delete数量:" + deleteCount);
            } else {
                result.setSuccess(false);
                XMLError xmlError = parseException(root);
                if (xmlError != null) {
                    result.setErrorMessage(xmlError.getMessage());
                } else {
                    result.setErrorMessage("TaskCategoryList API返回信息有误: not found nodes 'Categorys'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("TaskCategoryList API返回信息有误: not found nodes 'Categorys'");
        }
        return result;
    }

    /**
     * Per-category counterpart of getLastSyncDateTime. It reads the key from
     * getTaskLastSyncDateTimeKey and falls back to the same hard-coded early timestamp when no row
     * exists.
     */
    public String getTaskListLastSyncDateTime(long categoryId) {
        UserConfig userConfig = dalUser.getUserConfig(ContentManagement.getContentManagement().getCurrentUser().getId(),
            getTaskLastSyncDateTimeKey(categoryId));
        if (userConfig != null) {
            return userConfig.getValue();
        } else {
            return "1990/01/01 00:00:00.000";
        }
    }

    /**
     * Builds the per-category key; for example, categoryId 15 gives "TaskListLastSyncTime:15".
     * Both the getter and setter go through this method, so changing the format here also orphans
     * timestamps already stored under the old keys.
     */
    private String getTaskLastSyncDateTimeKey(long categoryId) {
        return String.format("%s:%s", "TaskListLastSyncTime", categoryId);
    }

    /**
     * Stores the timestamp under the category-specific key for the current local user. The value
     * is saved unchecked.
     */
    public void setTaskListLastUpdateTime(String lastUpdateTime, long categoryId) {
        UserConfig userConfig = new UserConfig(ContentManagement.getContentManagement().getCurrentUser().getId(),
            getTaskLastSyncDateTimeKey(categoryId), lastUpdateTime);
        dalUser.saveUserConfig(userConfig);
    }

    /**
     * Unlike the category requests, the keys here are capitalised (UserId, CategoryId).
     * TaskActivityId and RefreshType are always sent as "0". A null errorText is passed to
     * RequestHelper, and the response belongs in parseTaskListResponse with the same categoryId.
     */
    public void requestTaskListAPI(long categoryId, IStringRequestCallBack callBack) {
        Map<String, String> mapContext = new HashMap<String, String>();
        mapContext.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        mapContext.put("CategoryId", String.valueOf(categoryId));
        mapContext.put("TaskActivityId", "0");
        mapContext.put("RefreshType", "0");

        String accessUrl = ContentManagement.getContentManagement().getTaskListAPIUrl();

        RequestHelper.getHelper(context).stringRequest(callBack, null, accessUrl, mapContext);
    }

    /**
     * Parses a task-list response for one category. It saves each task, links it to its category,
     * saves its units and elements stamped with a fresh token, and finally deletes the task
     * records the DAL reports as deprecated for this category and token. The categoryId argument
     * is used only for that final cleanup; each task's relation uses the CategoryId inside its own
     * node.
     */
    public ExecResult parseTaskListResponse(long categoryId, String response) throws Exception {
        ExecResult result = ExecResult.newInstance();

        Element root = buildRootElement(response);

        if (root != null) {
            // The root must be TaskRecords (case-insensitive); otherwise the error branch near the
            // end runs.
            if (root.getNodeName().equalsIgnoreCase("TaskRecords")) {
                NodeList nodes = root.getChildNodes();
                // The token is set on every unit and element saved below. It is then passed with
                // categoryId to getDeprecatedTaskRecordList after all tasks are processed.
                String token = Tools.getTools().createUUID();
                long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    // The root also carries a TaskCount child next to the task nodes. It is
                    // skipped so it is not parsed as a task.
                    if (node.getNodeName().equalsIgnoreCase("TaskCount")) {
                        continue;
                    }

                    // serverId gets -1 when Id is absent, and cateId gets 0 when CategoryId is
                    // absent.
                    long serverId = this.getChaildNodeBigIntValue(node, "Id", -1);
                    long cateId = this.getChaildNodeBigIntValue(node, "CategoryId", 0);
                    String title = this.getChaildNodeStringValue(node, "Title");
                    String startTime = this.getChaildNodeStringValue(node, "StartTime");
                    String endTime = this.getChaildNodeStringValue(node, "EndTime");
                    int type = this.getChaildNodeIntValue(node, "Type", 1);
                    int progressCode = this.getChaildNodeIntValue(node, "ProgressCode", 0);
                    float studyProgress = this.getChaildNodeFloatValue(node, "StudyProgress", 0.00f);
                    int examRecordState = this.getChaildNodeIntValue(node, "ExamRecordState", 0);
                    // Start and end times are parsed with the pattern yyyy-MM-dd HH:mm:ss.SSS, so
                    // the server strings must match it.
                    TaskRecord taskRecord = new TaskRecord(serverId, userId, title, TimeUtils.string2timestamp(startTime, "yyyy-MM-dd HH:mm:ss.SSS"),
                            TimeUtils.string2timestamp(endTime, "yyyy-MM-dd HH:mm:ss.SSS"), type, progressCode, examRecordState, studyProgress);
                    // If the task record fails to save, its category relation, units and elements
                    // are all skipped.
                    ExecResult saveTaskResult = this.dalTask.saveTaskRecord(taskRecord);
                    if (!saveTaskResult.isSuccess()) {
                        continue;
                    }

                    // A relation is created only when none exists for this category and task pair,
                    // so repeated syncs do not add duplicates. The result of
                    // createTaskCategoryRelation is not checked.
                    TaskCategoryRelation taskCategoryRelation =
                        this.dalTask.getTaskCategoryRelation(cateId, serverId);
                    if (taskCategoryRelation == null) {
                        taskCategoryRelation = new TaskCategoryRelation(cateId, serverId, userId);

                        dalTask.createTaskCategoryRelation(taskCategoryRelation);
                    }

                    // Units are optional; a task without a Units child keeps just its record and
                    // relation.
                    Node unitsNode = this.getChaildNode(node, "Units");
                    if (unitsNode != null) {
                        boolean isUnitSuccess;
                        NodeList taskUnitList = unitsNode.getChildNodes();
                        for (int j = 0; j < taskUnitList.getLength(); j++) {
                            Node taskUnitNode = taskUnitList.item(j);

                            // Unit fields: UnitRecordId (-1 if absent), DisplayOrder and
                            // ProgressCode (0 if absent), and Title.
                            long serverUnitId = this.getChaildNodeBigIntValue(taskUnitNode, "UnitRecordId", -1);
                            int order = this.getChaildNodeIntValue(taskUnitNode, "DisplayOrder", 0);
                            int taskUnitProgressCode =
                                this.getChaildNodeIntValue(taskUnitNode, "ProgressCode", 0);
                            String unitTitle = this.getChaildNodeStringValue(taskUnitNode, "Title");

                            // The unit is tied to taskRecord.getTaskRecordId(), which is read
                            // after saveTaskRecord. Whatever id the record carries after saving is
                            // therefore what links the unit.
                            TaskUnitRecord taskUnitRecord =
                                new TaskUnitRecord(serverUnitId, userId, taskRecord.getTaskRecordId(), unitTitle,
                                    taskUnitProgressCode, order);
                            // The token goes on the unit, not on the task record itself.
                            taskUnitRecord.setToken(token);
                            ExecResult executeResult = this.dalTask.saveTaskUnitRecord(taskUnitRecord);
                            isUnitSuccess = executeResult.isSuccess();
                            // When a unit fails to save, its elements are skipped and the loop
                            // moves on to the next unit.
                            if (!isUnitSuccess) {
                                continue;
                            }

                            Node elementsNode = this.getChaildNode(taskUnitNode, "Elements");
                            if (elementsNode != null) {
                                NodeList taskElementList = elementsNode.getChildNodes();
                                for (int k = 0; k < taskElementList.getLength(); k++) {
                                    Node taskElementNode = taskElementList.item(k);

                                    // An element carries two ids: ElementRecordId (the record) and
                                    // Id (the server element). Both get -1 when absent.
                                    long elementRecordId = this.getChaildNodeBigIntValue(taskElementNode, "ElementRecordId",
                                        -1);
                                    long serverElementId = this.getChaildNodeBigIntValue(taskElementNode, "Id", -1);
                                    String elementTitle = this.getChaildNodeStringValue(taskElementNode, "Title");
                                    int elementType = this.getChaildNodeIntValue(taskElementNode, "Type", 1);
                                    // Element ProgressCode is given -1 when absent, unlike the 0
                                    // used for tasks and units.
                                    int elementProgressCode =
                                        this.getChaildNodeIntValue(taskElementNode, "ProgressCode", -1);
                                    int elementComplete =
                                        this.getChaildNodeIntValue(taskElementNode, "Completed", 0);
                                    String link = this.getChaildNodeStringValue(taskElementNode, "Link");
                                    int elementLocked = this.getChaildNodeIntValue(taskElementNode, "Locked", 0);
                                    int displayOrder =
                                        this.getChaildNodeIntValue(taskElementNode, "DisplayOrder",
                                            0);
                                    int isSupportMobile = this.getChaildNodeIntValue(taskElementNode, "SupportMobile", 0);
                                    int isDownLoad = this.getChaildNodeIntValue(taskElementNode, "IsDownLoad", 0);
                                    int activityIsStudy = this.getChaildNodeIntValue(taskElementNode, "ActivityIsStudy", 0);
                                    int elementExamRecordState =
                                        this.getChaildNodeIntValue(taskElementNode, "ExamRecordState", 0);
                                    int examType = this.getChaildNodeIntValue(taskElementNode, "ExamType", 1);
                                    int limitPersonCount = this.getChaildNodeIntValue(taskElementNode, "LimitPersonCount", 0);
                                    int elementRecordCount = this.getChaildNodeIntValue(taskElementNode, "ElementRecordCount", 0);

                                    // The classroom fields (id, Pwd, Domain, login id, password)
                                    // are read as strings and copied onto the record unchanged.
                                    String classRoomId = getChaildNodeStringValue(taskElementNode, "ClassRoomId");
                                    String pwd = getChaildNodeStringValue(taskElementNode, "Pwd");
                                    String domain = getChaildNodeStringValue(taskElementNode, "Domain");
                                    String classRoomLoginId = getChaildNodeStringValue(taskElementNode, "ClassRoomLoginId");
                                    String classRoomPassWord = getChaildNodeStringValue(taskElementNode, "ClassRoomPassWord");

                                    // ActIfShowResult and ExamActIfShowPassState are given 1 when
                                    // absent, not the 0 used by most other flags here.
                                    int isShowActionResult =
                                        this.getChaildNodeIntValue(taskElementNode, "ActIfShowResult", 1);
                                    int examIsShowState =
                                        this.getChaildNodeIntValue(taskElementNode, "ExamActIfShowPassState", 1);
                                    String validDate =
                                        this.getChaildNodeStringValue(taskElementNode, "ValidDate");
                                    // The server's ScreenType value is stored as the element's
                                    // screen orientation.
                                    int screenOrientation =
                                        this.getChaildNodeIntValue(taskElementNode, "ScreenType", 0);

                                    // The element is linked to both the task record id and the
                                    // unit's id. The unit's id is read after saveTaskUnitRecord,
                                    // so it reflects the state after saving.
                                    TaskElementRecord taskElementRecord =
                                        new TaskElementRecord(elementRecordId, userId, taskRecord.getTaskRecordId(),
                                            taskUnitRecord.getId(), serverElementId, elementTitle, elementType,
                                            elementProgressCode, elementComplete, elementLocked, link, displayOrder,
                                            isSupportMobile, isDownLoad, activityIsStudy, elementExamRecordState,
                                            examType, limitPersonCount);
                                    taskElementRecord.setToken(token);
                                    taskElementRecord.setClassRoomId(classRoomId);
                                    taskElementRecord.setPwd(pwd);
                                    taskElementRecord.setDomain(domain);
                                    taskElementRecord.setClassRoomLoginId(classRoomLoginId);
                                    taskElementRecord.setClassRoomPassWord(classRoomPassWord);
                                    taskElementRecord.setElementRecordCount(elementRecordCount);
                                    taskElementRecord.setIsShowActionResult(isShowActionResult);
                                    taskElementRecord.setExamIsShowState(examIsShowState);
                                    taskElementRecord.setScreenOrientation(screenOrientation);
                                    // ValidDate is parsed only when non-empty. Otherwise the
                                    // record keeps whatever valid date its constructor left.
                                    if (!TextUtils.isEmpty(validDate)) {
                                        taskElementRecord.setValidDate(TimeUtils.string2timestamp(validDate, "yyyy-MM-dd HH:mm:ss.SSS"));
                                    }
                                    // The save result is ignored; a failed element save does not
                                    // affect the unit, the task or the returned result.
                                    dalTask.saveTaskElementRecord(taskElementRecord);
                                }
                            }
                        }

                    }
                }

                // Runs once, after every task node has been handled, and even when the response
                // held no tasks. Each task record the DAL returns is deleted by its task record
                // id.
                List<TaskRecord> notInServerList = this.dalTask.getDeprecatedTaskRecordList(categoryId, token);
                if (notInServerList != null && notInServerList.size() > 0) {
                    for (TaskRecord taskRecord : notInServerList) {
                        this.dalTask.deleteTaskRecord(taskRecord.getTaskRecordId());
                    }
                }

            } else {
                // Same error handling as the category parsers: the server's message when
                // parseException finds one, otherwise a fixed text.
                result.setSuccess(false);
                XMLError xmlError = parseException(root);
                if (xmlError != null) {
                    result.setErrorMessage(xmlError.getMessage());
                } else {
                    result.setErrorMessage("TaskList API返回信息有误: not found nodes 'TaskRecords'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("TaskList API返回信息有误: not found nodes 'TaskRecords'");
        }

        return result;
    }

    /**
     * Unlike the other requests, the user id is a parameter here rather than the current user's
     * server id. SubordinateId is added only when it is non-null.
     */
    public void requestSingleTaskAPI(String userId, long taskRecordId, String subordinateId, IStringRequestCallBack callBack) {
        Map<String, String> mapContext = new HashMap<String, String>();
        mapContext.put("userId", userId);
        mapContext.put("TaskRecordId", String.valueOf(taskRecordId));
        if (subordinateId != null) {
            mapContext.put("SubordinateId", subordinateId);
        }

        String accessUrl = ContentManagement.getContentManagement().getSingleTaskAPIUrl();

        RequestHelper client = RequestHelper.getHelper(context);
        // Clears the whole response cache of the shared request queue, not just entries for this
        // URL, before sending. This way the single-task request is not answered from the cache.
        client.getRequestQueue().getCache().clear();
        client.stringRequest(callBack, null, accessUrl, mapContext);
    }

    /**
     * Parses a single-task response. It saves each task with extra fields and replaces that task's
     * units and elements. No token is used and no task records are deleted, unlike
     * parseTaskListResponse.
     */
    public ExecResult parseSingleTaskResponse(String response) throws Exception {
        ExecResult result = ExecResult.newInstance();

        Element root = buildRootElement(response);

        if (root != null) {
            if (root.getNodeName().equalsIgnoreCase("TaskRecords")) {
                NodeList nodes = root.getChildNodes();
                long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    // Skips the TaskCount sibling, as in the list parser.
                    if (node.getNodeName().equalsIgnoreCase("TaskCount")) {
                        continue;
                    }

                    long id = getChaildNodeBigIntValue(node, "Id", -1);
                    long cateId = getChaildNodeBigIntValue(node, "CategoryId", 0);
                    String title = getChaildNodeStringValue(node, "Title");
                    String startTime = getChaildNodeStringValue(node, "StartTime");
                    String endTime = getChaildNodeStringValue(node, "EndTime");
                    // Besides the list fields, this variant reads RecordCreatedTime, ValidState (1
                    // if absent), ValidDate, ProgressType, ActivityId and PaymentURL.
                    String recordCreatedTime = getChaildNodeStringValue(node, "RecordCreatedTime");
                    int type = getChaildNodeIntValue(node, "Type", 1);
                    int progressCode = getChaildNodeIntValue(node, "ProgressCode", 0);

                    int validState = getChaildNodeIntValue(node, "ValidState", 1);
                    float studyProgress = getChaildNodeFloatValue(node, "StudyProgress", 0.00f);
                    String validDate = getChaildNodeStringValue(node, "ValidDate");
                    int progressType = getChaildNodeIntValue(node, "ProgressType", 0);//任务进度计算方式
                    int examRecordState = this.getChaildNodeIntValue(node, "ExamRecordState", 0);
                    String activityId = this.getChaildNodeStringValue(node, "ActivityId");
                    String paymentUrl = this.getChaildNodeStringValue(node, "PaymentURL");

                    TaskRecord taskRecord = new TaskRecord(id, userId, title, TimeUtils.string2timestamp(startTime, "yyyy-MM-dd HH:mm:ss.SSS"), TimeUtils.string2timestamp(endTime, "yyyy-MM-dd HH:mm:ss.SSS"), type, progressCode, examRecordState, studyProgress);
                    taskRecord.setProgressType(progressType);
                    taskRecord.setCategoryId(cateId);
                    // An empty ActivityId becomes "0" so that parseLong below gets a number. A
                    // non-empty, non-numeric value makes Long.parseLong throw
                    // NumberFormatException, which leaves the method through its throws clause.
                    if (TextUtils.isEmpty(activityId)) activityId = "0";
                    // RecordCreatedTime and ValidDate are passed to string2timestamp without an
                    // emptiness check. This differs from the element ValidDate, which is checked
                    // first.
                    taskRecord.setRecordCreatedTime(TimeUtils.string2timestamp(recordCreatedTime, "yyyy-MM-dd HH:mm:ss.SSS"));
                    taskRecord.setValidState(validState);
                    taskRecord.setValidDate(TimeUtils.string2timestamp(validDate, "yyyy-MM-dd HH:mm:ss.SSS"));
                    taskRecord.setPaymentURL(paymentUrl);
                    taskRecord.setActivityId(Long.parseLong(activityId));
                    ExecResult saveTaskResult = this.dalTask.saveTaskRecord(taskRecord);
                    // If the task fails to save, the loop continues before the deletions below, so
                    // the task's existing units and elements stay in place.
                    if (!saveTaskResult.isSuccess()) {
                        continue;
                    }

                    // Existing units and then elements are deleted by the Id from the XML, and the
                    // loop below reinserts them. A unit or element missing from the response
                    // therefore disappears locally rather than lingering.
                    this.dalTask.deleteTaskUnitRecordByTaskRecordId(id);
                    this.dalTask.deleteTaskElementRecordByTaskRecordId(id);

                    Node unitsNode = this.getChaildNode(node, "Units");
                    if (unitsNode != null) {
                        NodeList unitsList = unitsNode.getChildNodes();
                        for (int j = 0; j < unitsList.getLength(); j++) {
                            Node unitNode = unitsList.item(j);
                            long unitId = getChaildNodeBigIntValue(unitNode, "UnitRecordId", -1);
                            int order = getChaildNodeIntValue(unitNode, "DisplayOrder", 0);
                            int unitProgress =
                                this.getChaildNodeIntValue(unitNode, "ProgressCode", 0);
                            String unitTitle = this.getChaildNodeStringValue(unitNode, "Title");
                            TaskUnitRecord taskUnitRecord =
                                new TaskUnitRecord(unitId, userId, taskRecord.getTaskRecordId(), unitTitle, unitProgress,
                                    order);
                            // Units saved here carry no token. Elements are parsed only when the
                            // unit's save succeeds.
                            ExecResult saveUnitResult = dalTask.saveTaskUnitRecord(taskUnitRecord);
                            if (saveUnitResult.isSuccess()) {
                                Node elementsNode = getChaildNode(unitNode, "Elements");
                                if (elementsNode != null) {
                                    NodeList elementsList = elementsNode.getChildNodes();
									for (int k = 0; k < elementsList.getLength(); k++) {
										Node elementNode = elementsList.item(k);

										// Element fields and their values for missing tags are the
										// same as in parseTaskListResponse.
										int elementRecordCount = this.getChaildNodeIntValue(elementNode, "ElementRecordCount", 0);
										long elementId = getChaildNodeBigIntValue(elementNode, "ElementRecordId", -1);
										long elementServerId = getChaildNodeBigIntValue(elementNode, "Id", -1);
										String elementTitle = this.getChaildNodeStringValue(elementNode, "Title");
										int elementType =
												this.getChaildNodeIntValue(elementNode, "Type", 1);
										int elementProgressCode =
												this.getChaildNodeIntValue(elementNode, "ProgressCode", -1);
										int elementComplete =
												this.getChaildNodeIntValue(elementNode, "Completed", 0);
										String link = this.getChaildNodeStringValue(elementNode, "Link");
										int elementLocked = this.getChaildNodeIntValue(elementNode, "Locked", 0);
										int displayOrder =
												this.getChaildNodeIntValue(elementNode, "DisplayOrder", 0);
										int isSupportMobile = this.getChaildNodeIntValue(elementNode, "SupportMobile", 0);
										int isDownLoad = this.getChaildNodeIntValue(elementNode, "IsDownLoad", 0);
										int activityIsStudy = this.getChaildNodeIntValue(elementNode, "ActivityIsStudy", 0);
										int elementExamRecordState =
												this.getChaildNodeIntValue(elementNode, "ExamRecordState", 0);
										int examType = this.getChaildNodeIntValue(elementNode, "ExamType", 1);
										int limitPersonCount = this.getChaildNodeIntValue(elementNode, "LimitPersonCount", 0);

                                        int isShowActionResult =
                                            this.getChaildNodeIntValue(elementNode, "ActIfShowResult", 1);
                                        int examIsShowState =
                                            this.getChaildNodeIntValue(elementNode, "ExamActIfShowPassState", 1);
                                        String elementVaildDate =
                                            this.getChaildNodeStringValue(elementNode, "ValidDate");
                                        int screenOrientation =
                                            this.getChaildNodeIntValue(elementNode, "ScreenType", 0);
										TaskElementRecord taskElementRecord =
												new TaskElementRecord(elementId, userId, taskRecord.getTaskRecordId(),
                                                    taskUnitRecord.getId(), elementServerId, elementTitle, elementType,
                                                    elementProgressCode, elementComplete, elementLocked, link,
                                                        displayOrder, isSupportMobile, isDownLoad, activityIsStudy, elementExamRecordState, examType, limitPersonCount);

                                        // Copies the extra display flags, the screen orientation,
                                        // and then the classroom credentials read directly from
                                        // the element node.
                                        taskElementRecord.setElementRecordCount(elementRecordCount);
                                        taskElementRecord.setIsShowActionResult(isShowActionResult);
                                        taskElementRecord.setExamIsShowState(examIsShowState);
                                        taskElementRecord.setScreenOrientation(screenOrientation);
                                        taskElementRecord.setClassRoomId(getChaildNodeStringValue(elementNode, "ClassRoomId"));
                                        taskElementRecord.setPwd(getChaildNodeStringValue(elementNode, "Pwd"));
                                        taskElementRecord.setDomain(getChaildNodeStringValue(elementNode, "Domain"));
                                        taskElementRecord.setClassRoomLoginId(getChaildNodeStringValue(elementNode, "ClassRoomLoginId"));
                                        taskElementRecord.setClassRoomPassWord(getChaildNodeStringValue(elementNode, "ClassRoomPassWord"));
                                        // The element valid date is set only when the string is
                                        // non-empty.
                                        if(!TextUtils.isEmpty(elementVaildDate)){
                                            taskElementRecord.setValidDate(TimeUtils.string2timestamp(elementVaildDate, "yyyy-MM-dd HH:mm:ss.SSS"));
                                        }
										// The element save result is not checked.
										dalTask.saveTaskElementRecord(taskElementRecord);
									}
                                }
                            }
                        }
                    }
                }
            } else {
                // Error branch identical in form to parseTaskListResponse, with SingleTask in the
                // fallback message.
                result.setSuccess(false);
                XMLError xmlError = parseException(root);
                if (xmlError != null) {
                    result.setErrorMessage(xmlError.getMessage());
                } else {
                    result.setErrorMessage("SingleTask API返回信息有误: not found nodes 'TaskRecords'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("SingleTask API返回信息有误: not found nodes 'TaskRecords'");
        }

        return result;
    }

    /**
     * Variant of parseSingleTaskResponse that stores the caller's showType as each task's task
     * type. It reads a smaller set of task fields: no RecordCreatedTime, ValidState, ValidDate or
     * PaymentURL. It copies no classroom fields onto elements.
     */
    public ExecResult parseSingleTaskResponse(String response, int showType) throws Exception {
        ExecResult result = ExecResult.newInstance();

        Element root = buildRootElement(response);

        if (root != null) {
            if (root.getNodeName().equalsIgnoreCase("TaskRecords")) {
                NodeList nodes = root.getChildNodes();
                long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.getNodeName().equalsIgnoreCase("TaskCount")) {
                        continue;
                    }

                    long id = getChaildNodeBigIntValue(node, "Id", -1);
                    long cateId = getChaildNodeBigIntValue(node, "CategoryId", 0);
                    String title = getChaildNodeStringValue(node, "Title");
                    String startTime = getChaildNodeStringValue(node, "StartTime");
                    String endTime = getChaildNodeStringValue(node, "EndTime");
                    int type = getChaildNodeIntValue(node, "Type", 1);
                    int progressCode = getChaildNodeIntValue(node, "ProgressCode", 0);
                    float studyProgress = getChaildNodeFloatValue(node, "StudyProgress", 0.00f);
                    int progressType = getChaildNodeIntValue(node, "ProgressType", 0);//任务进度计算方式
                    int examRecordState = this.getChaildNodeIntValue(node, "ExamRecordState", 0);
                    String activityId = this.getChaildNodeStringValue(node, "ActivityId");

                    TaskRecord taskRecord = new TaskRecord(id, userId, title, TimeUtils.string2timestamp(startTime, "yyyy-MM-dd HH:mm:ss.SSS"), TimeUtils.string2timestamp(endTime, "yyyy-MM-dd HH:mm:ss.SSS"), type, progressCode, examRecordState, studyProgress);
                    // showType comes from the caller, not the XML, so every task in one response
                    // gets the same task type.
                    taskRecord.setTaskType(showType); //任务分类漫游列表展示类型
                    taskRecord.setProgressType(progressType);
                    taskRecord.setCategoryId(cateId);
                    // Same ActivityId rule as the other overload: empty becomes "0", and
                    // non-numeric text throws from parseLong.
                    if (TextUtils.isEmpty(activityId)) activityId = "0";
                    taskRecord.setActivityId(Long.parseLong(activityId));

                    ExecResult saveTaskResult = this.dalTask.saveTaskRecord(taskRecord);
                    // A failed task save skips the deletions and units, so the old child rows
                    // remain.
                    if (!saveTaskResult.isSuccess()) {
                        continue;
                    }

                    // Same replace step as the other overload: delete by the XML Id, then reinsert
                    // from the Units subtree.
                    this.dalTask.deleteTaskUnitRecordByTaskRecordId(id);
                    this.dalTask.deleteTaskElementRecordByTaskRecordId(id);

                    Node unitsNode = this.getChaildNode(node, "Units");
                    if (unitsNode != null) {
                        NodeList unitsList = unitsNode.getChildNodes();
                        for (int j = 0; j < unitsList.getLength(); j++) {
                            Node unitNode = unitsList.item(j);
                            long unitId = getChaildNodeBigIntValue(unitNode, "UnitRecordId", -1);
                            int order = getChaildNodeIntValue(unitNode, "DisplayOrder", 0);
                            int unitProgress =
                                this.getChaildNodeIntValue(unitNode, "ProgressCode", 0);
                            String unitTitle = this.getChaildNodeStringValue(unitNode, "Title");

                            TaskUnitRecord taskUnitRecord =
                                new TaskUnitRecord(unitId, userId, taskRecord.getTaskRecordId(), unitTitle, unitProgress,
                                    order);
                            // Units are saved without a token; elements are parsed only when the
                            // unit's save succeeds.
                            ExecResult saveUnitResult = dalTask.saveTaskUnitRecord(taskUnitRecord);
                            if (saveUnitResult.isSuccess()) {
                                Node elementsNode = getChaildNode(unitNode, "Elements");
                                if (elementsNode != null) {
                                    NodeList elementsList = elementsNode.getChildNodes();
                                    for (int k = 0; k < elementsList.getLength(); k++) {
                                        Node elementNode = elementsList.item(k);

                                        int elementRecordCount =
                                            this.getChaildNodeIntValue(elementNode, "ElementRecordCount", 0);
                                        long elementId =
                                            getChaildNodeBigIntValue(elementNode, "ElementRecordId", -1);
                                        long elementServerId = getChaildNodeBigIntValue(elementNode, "Id", -1);
                                        String elementTitle = this.getChaildNodeStringValue(elementNode, "Title");
                                        int elementType =
                                            this.getChaildNodeIntValue(elementNode, "Type", 1);
                                        int elementProgressCode =
                                            this.getChaildNodeIntValue(elementNode, "ProgressCode", -1);
                                        int elementComplete =
                                            this.getChaildNodeIntValue(elementNode, "Completed", 0);
                                        String link = this.getChaildNodeStringValue(elementNode, "Link");
                                        int elementLocked = this.getChaildNodeIntValue(elementNode, "Locked", 0);
                                        int displayOrder =
                                            this.getChaildNodeIntValue(elementNode, "DisplayOrder", 0);
                                        int isSupportMobile = this.getChaildNodeIntValue(elementNode, "SupportMobile", 0);
                                        int isDownLoad = this.getChaildNodeIntValue(elementNode, "IsDownLoad", 0);
                                        int activityIsStudy = this.getChaildNodeIntValue(elementNode, "ActivityIsStudy", 0);
                                        int elementExamRecordState =
                                            this.getChaildNodeIntValue(elementNode, "ExamRecordState", 0);
                                        int examType = this.getChaildNodeIntValue(elementNode, "ExamType", 1);
                                        int limitPersonCount = this.getChaildNodeIntValue(elementNode, "LimitPersonCount", 0);

                                        int isShowActionResult =
                                            this.getChaildNodeIntValue(elementNode, "ActIfShowResult", 1);
                                        int examIsShowState =
                                            this.getChaildNodeIntValue(elementNode, "ExamActIfShowPassState", 1);
                                        String elementVaildDate =
                                            this.getChaildNodeStringValue(elementNode, "ValidDate");
                                        int screenOrientation =
                                            this.getChaildNodeIntValue(elementNode, "ScreenType", 0);
                                        // The element is linked to the saved task record id and
                                        // the saved unit's id, as in the other parsers.
                                        TaskElementRecord taskElementRecord =
                                            new TaskElementRecord(elementId, userId, taskRecord.getTaskRecordId(),
                                                taskUnitRecord.getId(), elementServerId, elementTitle, elementType,
                                                elementProgressCode, elementComplete, elementLocked, link,
                                                    displayOrder, isSupportMobile, isDownLoad, activityIsStudy, elementExamRecordState, examType, limitPersonCount);

                                        // This overload sets the record count, the two display
                                        // flags, the screen orientation and, when non-empty, the
                                        // valid date.
                                        taskElementRecord.setElementRecordCount(elementRecordCount);
                                        taskElementRecord.setIsShowActionResult(isShowActionResult);
                                        taskElementRecord.setExamIsShowState(examIsShowState);
                                        taskElementRecord.setScreenOrientation(screenOrientation);
                                        if(!TextUtils.isEmpty(elementVaildDate)){
                                            taskElementRecord.setValidDate(TimeUtils.string2timestamp(elementVaildDate, "yyyy-MM-dd HH:mm:ss.SSS"));
                                        }
                                        // The element save result is ignored.
                                        dalTask.saveTaskElementRecord(taskElementRecord);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Same error reporting as the other single-task overload.
                result.setSuccess(false);
                XMLError xmlError = parseException(root);
                if (xmlError != null) {
                    result.setErrorMessage(xmlError.getMessage());
                } else {
                    result.setErrorMessage("SingleTask API返回信息有误: not found nodes 'TaskRecords'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("SingleTask API返回信息有误: not found nodes 'TaskRecords'");
        }

        return result;
    }

    /**
     * Pulls a message out of an error body with a streaming parser rather than the DOM helpers. It
     * returns the text of a message tag only after an exception tag has been seen. For example,
     * <exception><message>x</message></exception> yields "x", while a lone <message>x</message>
     * yields null.
     */
    public String parseErrorResponse(String response) {
        String errorMessage = null;

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(response));
            int event = parser.getEventType();
            // Once set, the flag stays true for the rest of the document; it is never reset when
            // the exception element ends.
            boolean exception = false;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Tag names are matched case-insensitively.
                        if ("exception".equalsIgnoreCase(parser.getName())) {
                            exception = true;
                        } else if ("value".equalsIgnoreCase(parser.getName())) {

                        } else if ("message".equalsIgnoreCase(parser.getName())) {
                            if (exception) {
                                // nextText moves the parser to the message's end tag. If several
                                // messages follow the exception tag, the last one overwrites the
                                // earlier ones.
                                errorMessage = parser.nextText();
                            }
                        }
                        break;
                }
                // Advances to the next event until END_DOCUMENT ends the loop.
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse or read failure only prints the stack trace. The method still returns
            // whatever message was captured before the failure, or null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // null means no message tag was found after an exception tag, or the parse failed before
        // one was reached.
        return errorMessage;
    }

}
