/*
 * Requests a user's RDPAC certificate, learning notice and exam lists, and turns the XML replies
 * into ExecResult objects, storing what they carry through DALRdpacRenew and the user config
 * store. Each request method reads the current user from ContentManagement, builds a parameter map
 * and hands it to RequestHelper with the caller's callback and tag. The matching parse method is
 * later called with the reply text and first checks the root element's name; on a mismatch it
 * falls back to parseException or a fixed error message. Exam-list syncing is incremental: each
 * request sends a sync time saved per user (or per task), and parsing saves the reply's
 * LastUpdateTime back, so the next request carries the time from the last parsed reply.
 */
package com.fenmenix.phoneclassroom.bll;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RDPACRenewLearningRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamActivityHistory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestion;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionOption;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * RDPAC相关数据处理
 *
 */
public class RdpacServerDataHandler extends ServerDataHandler {
    private static final String TAG = RdpacServerDataHandler.class.getSimpleName();
    /**
     * The mode decides where parseExamListResponse stores the reply's LastUpdateTime. Mode_Task
     * writes a per-task config key, Mode_RdpacRenew writes the shared ExamListLastSyncTime key,
     * and any other value saves neither.
     */
    private static final int Mode_Task=2;//任务处理模式
    private static final int Mode_RdpacRenew=1;//专业续期模式
    /**
     * The inherited context and dalUser fields set up by the parent class are used by the request,
     * string-resource and config methods below.
     */
    public RdpacServerDataHandler(Context context) {
        super(context);
    }

    /**
     * RDPAC证书申请
     *
     * @param requestCallBack
     */
    public void requestMyCertificateAPI(IStringRequestCallBack requestCallBack, String tag) {
        // The only parameter is the current user's server-side ID. The reply goes to
        // requestCallBack under tag and is meant to be passed to parseMyCertificateResponse.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        String url = ContentManagement.getContentManagement().getRDPACCertificateAPIUrl();
        RequestHelper.getHelper(context).stringRequest(requestCallBack, tag,
                url, params);
    }

    /**
     * 解析RDPAC证书申请响应
     *
     * @param xml Server端输入
     * @return
     */
    public ExecResult parseMyCertificateResponse(String xml) throws Exception {
        ExecResult result = ExecResult.newInstance();

        // A null root and a root with another name both end in a failed result, but only a root
        // with another name is passed to parseException to look for a server error message.
        Element element = buildRootElement(xml);
        if (element != null) {
            String nodeName = element.getNodeName();
            // The name match ignores case, and success rests on the root name alone.
            if (nodeName.equalsIgnoreCase("CertificateMessage")) {
                //解析证书信息
                String rdpacCertificatUrl = getChaildNodeStringValue(element, "CertificateUrl");

                // The CertificateUrl text goes under the RDPACCertificate key with no further
                // check on its value.
                result.addParameters("RDPACCertificate", rdpacCertificatUrl);
                result.setSuccess(true);

            } else {
                result.setSuccess(false);

                //尝试解析错误信息
                XMLError error = parseException(element);
                if (error != null) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("MyCertificate API返回信息有误: not found nodes 'CertificateMessage'");
                }
            }
        } else {
            //没有找到根节点
            result.setSuccess(false);
            result.setErrorMessage("MyCertificate API返回信息有误: not found nodes 'CertificateMessage'");
        }

        return result;
    }

    /**
     * RDPAC继续教育通知接口
     *
     * @param requestCallBack
     */
    public void requestNoticeAPI(IStringRequestCallBack requestCallBack, String tag) {
        // Same parameter as the certificate request; the reply is meant for parseNoticeResponse.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        String url = ContentManagement.getContentManagement().getRDPACCourseLearningNoticeAPIUrl();
        RequestHelper.getHelper(context).stringRequest(requestCallBack, tag,
                url, params);
    }

    /**
     * 解析RDPAC继续教育通知响应
     *
     * @param xml Server端输入
     * @return
     */
    public ExecResult parseNoticeResponse(String xml) throws Exception {
        ExecResult result = ExecResult.newInstance();

        Element element = buildRootElement(xml);
        if (element != null) {
            String nodeName = element.getNodeName();
            if (nodeName.equalsIgnoreCase("LearningRecord")) {
                //解析学习记录
                String userId = getChaildNodeStringValue(element, "UserId");
                // -99 is the default when StudyState can't be read. It stays in the returned
                // record but stops the record from being saved below.
                int studyState = getChaildNodeIntValue(element, "StudyState", -99);
                String studyStateString = getChaildNodeStringValue(element, "StudyStateString");
                Date startTime = getChaildNodeDataBaseDateTimeMiddleValue(element, "StartTime");
                Date endTime = getChaildNodeDataBaseDateTimeMiddleValue(element, "EndTime");

                // A null or empty state text is replaced by a localized no-record string, so the
                // caller always gets text to show.
                if (TextUtils.isEmpty(studyStateString)) {
                    studyStateString = context.getString(R.string.rdpac_not_found_record);
                }
                RDPACRenewLearningRecord record = new RDPACRenewLearningRecord(userId, studyState,
                        studyStateString, startTime, endTime);

                //保存学习记录
                if(record.getStudyState()!=-99) {
                    DALRdpacRenew dalRdpac = DALRdpacRenew.getDefaultOrEmpty();
                    dalRdpac.saveRDPACRenewLearningRecord(record);
                }

                result.addParameters("RDPACLearningRecord", record);
                result.setSuccess(true);

            } else {
                result.setSuccess(false);

                //尝试解析错误信息
                XMLError error = parseException(element);
                if (error != null) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("RDPACCourseLearningNotice API返回信息有误: not found nodes 'LearningRecord'");
                }
            }
        } else {
            //没有找到根节点
            result.setSuccess(false);
            result.setErrorMessage("RDPACCourseLearningNotice API返回信息有误: not found nodes 'LearningRecord'");
        }

        return result;
    }
    /**
     * 获取最后一次更新时间
     *
     * @return
     */
    @Override
    public String getLastSyncDateTime() {
        // The exam-list sync time is a per-user config entry under the ExamListLastSyncTime key.
        // When no entry exists yet, a fixed early timestamp is returned so the first request still
        // sends a time value.
        UserConfig config = dalUser.getUserConfig(ContentManagement
                .getContentManagement().getCurrentUser().getId(),
                "ExamListLastSyncTime");
        if (config != null) {
            return config.getValue();
        } else {
            return "1990/01/01 00:00:00.000";
        }
    }

    /**
     * Overwrites the same ExamListLastSyncTime entry that getLastSyncDateTime reads.
     * parseExamListResponse calls it in renew mode with the reply's LastUpdateTime.
     */
    public void setLastUpdateTime(String lastDateTime) {
        UserConfig config = new UserConfig(
                ContentManagement.getContentManagement().getCurrentUser()
                        .getId(), "ExamListLastSyncTime",
                lastDateTime);
        dalUser.saveUserConfig(config);
    }

    /**
     * RDPAC考卷列表接口
     *
     * @param requestCallBack
     */
    public void requestExamListAPI(IStringRequestCallBack requestCallBack, String tag) {
        DALRdpacRenew dalRdpac = DALRdpacRenew.getDefaultOrEmpty();
        List<RdpacRenewExamActivityHistory> idList = dalRdpac.getRdpacRenewExamActivityCompletedList();
        // Completed activity IDs are sent as an XML fragment. For example, IDs 5 and 7 give
        // <ActivityIds><ActivityId>5</ActivityId><ActivityId>7</ActivityId></ActivityIds>; with
        // none recorded, the buffer stays empty.
        StringBuffer activityIds = new StringBuffer();
        if (idList != null && idList.size() > 0) {
            activityIds.append("<ActivityIds>");
            for (RdpacRenewExamActivityHistory h : idList) {
                activityIds.append(String.format("<ActivityId>%s</ActivityId>", h.getActivityid()));
            }
            activityIds.append("</ActivityIds>");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        params.put("LastupdateTime", getLastSyncDateTime());
        // IsNecessary is 1 exactly when at least one completed ID was appended, since the buffer
        // is otherwise empty. ActivityId then carries either the fragment or an empty string.
        params.put("IsNecessary", activityIds.length() > 0 ? "1":"0");//是否强制同步
        params.put("ActivityId", activityIds.toString());

        String url = ContentManagement.getContentManagement().getRDPACExamListAPIUrl();
        RequestHelper.getHelper(context).stringRequest(requestCallBack, tag,
                url, params);
    }

    /**
     * 解析XML试卷
     *
     * @param xml Server端输入
     * @return
     */
    public ExecResult parseExamListResponse(String xml) throws Exception {
        // Renew mode ignores the task ID, so 0 is passed.
        return parseExamListResponse(Mode_RdpacRenew,xml,0L);
    }
    /**
     * 解析XML试卷
     *  @param mode 模式
     * @param xml Server端输入
     * @param longExtra
     * @return
     */
    public ExecResult parseExamListResponse(int mode,String xml, long longExtra) throws Exception {

        ExecResult result = ExecResult.newInstance();

        Element examlistElement = buildRootElement(xml);
        if (examlistElement != null) {
            String nodeName = examlistElement.getNodeName();
            if (nodeName.equalsIgnoreCase("ExamList")) {
                DALRdpacRenew dalRdpac = DALRdpacRenew.getDefaultOrEmpty();

                getChaildNodeStringValue(examlistElement, "UserId");
                String lastUpdateTime = getChaildNodeStringValue(examlistElement, "LastUpdateTime");
                // The reply's LastUpdateTime is saved before any exam is parsed, so it is stored
                // even if a later exam, question or delete step throws.
                if(mode==Mode_Task){//任务模式
                    setTaskPhoneExamLastUpdateTime(longExtra, lastUpdateTime);
                }else if(mode==Mode_RdpacRenew){//专业续期模式
                    setLastUpdateTime(lastUpdateTime);
                }

                // total counts every child node of ArrayOfOutExam. success counts exams that were
                // saved and also have a QuestionArray. Both numbers are used only for logging.
                int total = 0, success = 0;

                //解析出新试卷列表
                Node arrayOfOutExamNode = getChaildNode(examlistElement, "ArrayOfOutExam");
                if (arrayOfOutExamNode != null) {
                    NodeList examList = arrayOfOutExamNode.getChildNodes();
                    if (examList != null) {
                        total = examList.getLength();
                        for (int i = 0; i < examList.getLength(); i++) {
                            //解析一张试卷和下面的题目及选项
                            Node examNode = examList.item(i);
                            // Missing numeric fields fall back to defaults: -1 for the IDs, type
                            // and the sign and back flags, and 0 for the time and score.
                            long idCD=getChaildNodeBigIntValue(examNode,"ExamPaperID",-1L);
                            long activityId=getChaildNodeBigIntValue(examNode,"ActivityId",-1L);
                            //活动类型
                            int activityType=getChaildNodeIntValue(examNode,"ActivityType",-1);
                            //交卷总时间
                            int activityTime=getChaildNodeIntValue(examNode,"ActivityTime",0);
                            //考试及格分数，
                            float activityScore=getChaildNodeFloatValue(examNode,"ActivityScore",0.0f);
                            //考卷名称
                            String examTitle=getChaildNodeStringValue(examNode,"ExamTitle");
                            //是否需要签名
                            int ifNeedSign=getChaildNodeIntValue(examNode,"ifNeedSign",-1);
                            //是否允许返回
                            int isAllowBack=getChaildNodeIntValue(examNode,"isAllowBack",-1);
                            //考试协议
                            String treaty=getChaildNodeStringValue(examNode,"Treaty");
                            //保存试卷
                            RdpacRenewExam exam = new RdpacRenewExam(ContentManagement
                                    .getContentManagement().getCurrentUser().getId(),
                                    idCD, activityId, activityType, activityTime, activityScore, examTitle,
                                    ifNeedSign,isAllowBack, treaty);

                            ExecResult execResult = dalRdpac.saveRdpacRenewExam(exam);
                            //记录已经同步的ActivityId
                            RdpacRenewExamActivityHistory history = new RdpacRenewExamActivityHistory(ContentManagement
                                    .getContentManagement().getCurrentUser().getId(),
                                    activityId);
                            // The history entry is saved before execResult is checked, so the
                            // activity is recorded even when saving the exam failed.
                            dalRdpac.saveRdpacRenewExamActivityHistory(history);
                            // Questions and options are parsed only for exams whose save
                            // succeeded.
                            if (execResult.isSuccess()) {
                                //解析试卷下的题目
                                Node questionArrayNode = getChaildNode(examNode, "QuestionArray");
                                if (questionArrayNode != null) {
                                    NodeList questionList = questionArrayNode.getChildNodes();
                                    success++;

                                    //解析出题目和选项
                                    for (int k = 0; k < questionList.getLength(); k++) {
                                        Node questionNode = questionList.item(k);
                                        //题目序号
                                        int sortNum = getChaildNodeIntValue(questionNode, "SortNum", -1);
                                        //题目ID
                                        long questionID = getChaildNodeBigIntValue(questionNode, "QuestionID", -1);
                                        String questionTitle = getChaildNodeStringValue(questionNode, "QuestionTitle");
                                        //题目类型
                                        int questionType = getChaildNodeIntValue(questionNode, "QuestionType", -1);
                                        //题目分数
                                        float questionScore = getChaildNodeFloatValue(questionNode, "QuestionScore", 0.0f);
                                        //分数类型
                                        int scoreType = getChaildNodeIntValue(questionNode, "ScoreType", -1);
                                        //扣分分数
                                        float deductScore = getChaildNodeFloatValue(questionNode, "DeductScore", 0.0f);

                                        // Each question is tied to its exam through idCD, the
                                        // exam's ExamPaperID value.
                                        RdpacRenewExamQuestion question = new RdpacRenewExamQuestion(idCD,
                                                questionID, sortNum, questionTitle,questionType, questionScore,
                                                scoreType,deductScore);

                                        // A new list is built for each question. It stays empty
                                        // when the question save fails or the question has no
                                        // OptionArray.
                                        List<RdpacRenewExamQuestionOption> optionList = new ArrayList<RdpacRenewExamQuestionOption>();
                                        ExecResult questionResult = dalRdpac.saveRdpacRenewExamQuestion(question);
                                        if (questionResult.isSuccess()) {

                                            //查找出选项且保存
                                            Node optionArrayNode = getChaildNode(questionNode, "OptionArray");
                                            if (optionArrayNode != null) {
                                                NodeList optionNodeList = optionArrayNode.getChildNodes();

                                                for (int index = 0; index < optionNodeList.getLength(); index++) {

                                                    Node optionNode = optionNodeList.item(index);

                                                    //选项ID
                                                    long optionId = getChaildNodeBigIntValue(optionNode, "OptionID", -1L);
                                                    String optionTitle = getChaildNodeStringValue(optionNode, "OptionTitle");
                                                    int optionSortNum = getChaildNodeIntValue(optionNode, "SortNum", -1);
                                                    int isRightAnswer = getChaildNodeIntValue(optionNode, "Isrightanswer", -1);

                                                    // Each option carries both the exam ID and the
                                                    // question ID, alongside its own OptionID.
                                                    optionList.add(new RdpacRenewExamQuestionOption(optionId,idCD, questionID,
                                                            optionSortNum, optionTitle, isRightAnswer));
                                                }
                                            }
                                        }
                                        //保存问题和该问题所有的选项信息
                                        dalRdpac.saveRdpacRenewExamQuestionOptionList(question, optionList);
                                    }
                                }
                            }
                        }
                    }
                }

                Log.d(TAG, String.format("新试卷总数:%d,保存成功数：%d", total, success));

                //查找出需要删除的列表
                int deleteTotal = 0, deleteSuccess = 0;
                // ALLDelete lists exams to remove by ExamPaperID. A missing ID becomes -1 and is
                // still passed to the delete call.
                Node allDeleteNode = getChaildNode(examlistElement, "ALLDelete");
                if (allDeleteNode != null) {
                    NodeList deleteNodeList = allDeleteNode.getChildNodes();

                    if (deleteNodeList != null) {
                        deleteTotal = deleteNodeList.getLength();
                        for (int k = 0; k < deleteNodeList.getLength(); k++) {
                            Node deleteExamNode = deleteNodeList.item(k);
                            long deleteExamId = getChaildNodeBigIntValue(deleteExamNode, "ExamPaperID", -1L);
                            // A failed delete is only logged and counted and does not change the
                            // overall result.
                            ExecResult deleteExamResult = dalRdpac.deleteRdpacRenewExamByExamId(deleteExamId);
                            if (deleteExamResult.isSuccess()) {
                                deleteSuccess++;
                                Log.d(TAG, String.format("删除试卷[ID:%d]:成功", deleteExamId));
                            } else {
                                Log.d(TAG, String.format("删除试卷[ID:%d]:失败", deleteExamId));
                            }
                        }
                    }
                }

                Log.d(TAG, String.format("需删除试卷总数:%d,成功删除数：%d", deleteTotal, deleteSuccess));

                // Success rests only on the root being ExamList. Failed exam saves or deletes show
                // up only in the logged counts.
                result.setSuccess(true);

            } else {
                result.setSuccess(false);

                //尝试解析错误信息
                XMLError error = parseException(examlistElement);
                if (error != null) {
                    result.setErrorMessage(error.getMessage());
                } else {
                    result.setErrorMessage("GetRDPACRenewExamList API返回信息有误: not found nodes 'ExamList'");
                }
            }
        } else {
            //没有找到根节点
            result.setSuccess(false);
            result.setErrorMessage("GetRDPACRenewExamList API返回信息有误: not found nodes 'ExamList'");
        }

        return result;
    }

    /**
     * 解析XML试卷--按任务为维度
     *
     * @param xml Server端输入
     * @param taskAppPlanId 当前任务ID
     * @return
     */
    public ExecResult parseTaskExamListResponse(String xml,long taskAppPlanId) throws Exception {
        // Task mode stores LastUpdateTime under a key built from taskAppPlanId, separate from the
        // renew-mode key.
        return parseExamListResponse(Mode_Task,xml,taskAppPlanId);
    }

    /**
     * 获取指定任务的试卷最后一次更新时间
     *
     * @return
     */
    public String getTaskPhoneExamLastSyncDateTime(long taskAppPlanId) {
        // Reads the per-task key and falls back to the same fixed early time as
        // getLastSyncDateTime when no entry exists.
        UserConfig config = dalUser.getUserConfig(ContentManagement
                .getContentManagement().getCurrentUser().getId(),getTaskPhoneExamLastUpdateTimeKey(taskAppPlanId));
        if (config != null) {
            return config.getValue();
        } else {
            return "1990/01/01 00:00:00.000";
        }
    }

    /**
     * 获取指定任务的试卷最后更新时间key
     * @param taskAppPlanId
     * @return
     */
    private String getTaskPhoneExamLastUpdateTimeKey(long taskAppPlanId){
        // For example, task 42 gives the key PhoneExamListLastSyncTime:42, so each task keeps its
        // own sync time next to the shared ExamListLastSyncTime entry.
        return String.format("%s:%s","PhoneExamListLastSyncTime",taskAppPlanId);
    }

    /**
     * Written by parseExamListResponse in task mode and read back by
     * getTaskPhoneExamLastSyncDateTime for the same task ID.
     */
    public void setTaskPhoneExamLastUpdateTime(long taskAppPlanId,String lastDateTime) {
        UserConfig config = new UserConfig(
                ContentManagement.getContentManagement().getCurrentUser()
                        .getId(), getTaskPhoneExamLastUpdateTimeKey(taskAppPlanId),
                lastDateTime);
        dalUser.saveUserConfig(config);
    }

    /**
     * 任务电子试卷列表接口
     *  @param requestCallBack
     * @param taskPhoneExamListAPIUrl
     * @param tag
     */
    public void requestTaskPhoneExamListAPI(IStringRequestCallBack requestCallBack, boolean isNecessary, long taskAppPlanId,long activityId,String taskPhoneExamListAPIUrl,String tag){
        DALRdpacRenew dalRdpac = DALRdpacRenew.getDefaultOrEmpty();
        // Only completed history entries for the given activityId are looked up, not every
        // completed activity.
        List<RdpacRenewExamActivityHistory> idList=dalRdpac.getRdpacRenewExamActivityCompletedListByActivityId(activityId);
        StringBuffer activityIds = new StringBuffer();
        if (idList != null && idList.size() > 0) {
            activityIds.append("<ActivityIds>");
            for (RdpacRenewExamActivityHistory h : idList) {
                activityIds.append(String.format("<ActivityId>%s</ActivityId>", h.getActivityid()));
            }
            activityIds.append("</ActivityIds>");
        }

        Map<String, String> params = new HashMap<String, String>();
        // The request goes to the URL supplied by the caller and carries the per-task sync time
        // rather than the shared one.
        params.put("LastupdateTime", getTaskPhoneExamLastSyncDateTime(taskAppPlanId));
        // || binds tighter than ?:, so the value is 1 when the caller sets isNecessary or when any
        // completed entry exists for activityId, and 0 otherwise.
        params.put("IsNecessary", isNecessary || activityIds.length() > 0 ? "1":"0");
        RequestHelper.getHelper(context).stringRequest(requestCallBack, tag,
                taskPhoneExamListAPIUrl, params);
    }

}
