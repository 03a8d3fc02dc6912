/*
 * Starts screens on behalf of a calling Activity, with one public method per destination. Most
 * methods put their arguments into a String-to-String map under the shared key constants. They
 * then hand the map to toActivity or startActivityForResult, which copy it into Intent extras
 * through fillParms, start the target, may apply a slide transition, and may finish the caller.
 * Other methods fill an Intent directly, so ids, flags and objects arrive as typed extras rather
 * than strings, and each receiver must read the type its sender writes. The news entry point picks
 * its target from the item's special type and, for votes, from the stored vote state.
 */
package com.fenmenix.phoneclassroom.bll;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.BigImageActivity;
import com.fenmenix.phoneclassroom.activitys.CategoryHomeActivity;
import com.fenmenix.phoneclassroom.activitys.CollectionNewsActivity;
import com.fenmenix.phoneclassroom.activitys.GuideActivity;
import com.fenmenix.phoneclassroom.activitys.HelpActivity;
import com.fenmenix.phoneclassroom.activitys.ImageBrowseActivity;
import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.activitys.MyBrowseNewsActivity;
import com.fenmenix.phoneclassroom.activitys.MyCollectionActivity;
import com.fenmenix.phoneclassroom.activitys.MyCommentActivity;
import com.fenmenix.phoneclassroom.activitys.MySupportNewsActivity;
import com.fenmenix.phoneclassroom.activitys.PublishCommentActivity;
import com.fenmenix.phoneclassroom.activitys.QRCodeActivity;
import com.fenmenix.phoneclassroom.activitys.SplashActivity;
import com.fenmenix.phoneclassroom.activitys.UserRegisterActivity;
import com.fenmenix.phoneclassroom.activitys.VideoActivity;
import com.fenmenix.phoneclassroom.activitys.VideoLiveActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.ApplyContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.NewsContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.SigninContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.VoteNewsContentDetailsActivity;
import com.fenmenix.phoneclassroom.activitys.contentdetails.VoteNewsTopOrderActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacCertificateActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamAnswerSheetActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamRecordListActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamResultActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamRevieweActivity;
import com.fenmenix.phoneclassroom.activitys.rdpac.RdpacRenewExamSignPactActivity;
import com.fenmenix.phoneclassroom.activitys.task.TaskPhoneExamMainListActivity;
import com.fenmenix.phoneclassroom.activitys.task.TaskPhoneExamRecordListActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationActivity;
import com.fenmenix.phoneclassroom.bll.custom.astrazeneca.VoteTopOrderDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.login.LoginActivity;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.more.MoreAboutActivity;
import com.fenmenix.phoneclassroom.more.MoreContactUsActivity;
import com.fenmenix.phoneclassroom.more.MoreFeedbackActivity;
import com.fenmenix.phoneclassroom.more.MoreSettingActivity;
import com.fenmenix.phoneclassroom.newui.news.CategoryTopListActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsListActivity;
import com.fenmenix.phoneclassroom.newui.news.NewsSubcategoryListActivity;
import com.fenmenix.phoneclassroom.newui.news.certificate.CertificateDetailsActivity;
import com.fenmenix.phoneclassroom.newui.news.certificate.MineCertificateListActivity;
import com.fenmenix.phoneclassroom.newui.news.report.MyReportActivity;
import com.fenmenix.phoneclassroom.newui.news.sign.MySignActivity;
import com.fenmenix.phoneclassroom.newui.resource.ResourceCenterActivity;
import com.fenmenix.phoneclassroom.newui.resource.download.ResourceDownloadActivity;
import com.fenmenix.phoneclassroom.newui.resource.image.ResourceImageActivity;
import com.fenmenix.phoneclassroom.newui.resource.media.ResourceMediaAudioActivity;
import com.fenmenix.phoneclassroom.newui.resource.media.ResourceMediaVideoActivity;
import com.fenmenix.phoneclassroom.newui.resource.pdf.MuPDFActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskElementListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskSubcategoryListActivity;
import com.fenmenix.phoneclassroom.newui.task.TaskUnitListActivity;
import com.fenmenix.phoneclassroom.newui.task.exam.TaskElementOnlineActivity;
import com.fenmenix.phoneclassroom.newui.task.exam.TaskElementPhoneExamActivity;
import com.fenmenix.phoneclassroom.newui.task.survey.TaskSurveyRecordActivity;
import com.fenmenix.phoneclassroom.newui.task.survey.TaskSurveyRecordListActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The key strings below are the contract between sender and receiver: a receiving screen looks
 * values up by these exact texts, so changing a value here changes what every sender in this class
 * writes.
 */
public class NavigationController {

	// 对于页面传递的键值，我们可以在这里统一管理起来

	public static final String ParameterKey_CategoryId = "categoryId";
	public static final String ParameterKey_CategoryName = "categoryName";
	/**
	 * Every newsid extra sent from this class goes through a map, so it arrives as a String even
	 * when the caller passed a long id.
	 */
	public static final String ParameterKey_Newsid = "newsid";
	public static final String ParameterKey_NewsResourceId = "newsresourceid";
	public static final String ParameterKey_ResourceId = "resourceid";
	public static final String ParameterKey_ResourceType = "resourcetype";
	public static final String ParameterKey_Resource_LOCAL_PATH = "resourceLocalPath";
	public static final String ParameterKey_Resource_Center = "resourceCenter";
	public static final String ParameterKey_CollectionDirectoryId = "collectionDirectoryId";
	public static final String ParameterKey_ForComments = "forComments";
	public static final String ParameterKey_FromActivity = "fromActivity";

	/**
	 * These live-video keys and ParameterKey_Element_Title share one map in toVideoLiveActivtiy,
	 * so their values must stay distinct or a later put would overwrite an earlier one.
	 */
	public static final String ParameterKey_Video_Live_Pwd = "pwd";
	public static final String ParameterKey_Video_Live_Domain = "domain";
	public static final String ParameterKey_Video_Live_ClassRoomId = "classRoomid";

	public static final String ParameterKey_Video_Live_UserName = "classRoomUserName";
	public static final String ParameterKey_Video_Live_LoginId = "classRoomLoginId";
	public static final String ParameterKey_Video_Live_LoginPwd = "classRoomLoginPwd";

	// 任务传递参数
	public static final String ParameterKey_Task_TaskRecordId = "taskRecordId";
	/**
	 * The task keys are written as typed extras (long, int, boolean or String) by the methods that
	 * build Intents directly. The exception is TaskRecordId, which
	 * toTaskPhoneExamRecordListActivity writes as a String, and TaskElementRecordId, which is only
	 * ever written as a String.
	 */
	public static final String ParameterKey_Task_TaskUnitRecordId = "taskUnitRecordId";
	public static final String ParameterKey_Task_TaskSubordinate_UserId = "tasksubordinate_userid";
	public static final String ParameterKey_Task_TaskElementActivityId = "elementActivityId";
	public static final String ParameterKey_Task_TaskElementTitle = "elementTitle";
	public static final String ParameterKey_Task_TaskElementType = "elementType";
	/**
	 * The two show-state keys carry boolean extras, set only by toTaskSurveyRecordListActivity.
	 */
	public static final String ParameterKey_Task_Task_Is_Show_Pass_state = "task_is_show_pass_state";
	public static final String ParameterKey_Task_Task_Is_Show_Record_Result = "task_is_show_record_result";
	public static final String ParameterKey_Task_Task_Type = "task_type";
	public static final String ParameterKey_Task_TaskElementRecordId = "taskElementRecordId";
	// 答题记录详情地址,用于web加载
	public static final String ParameterKey_Task_TaskElementRecordUrl = "elementRecordUrl";
	// 证书参数
	public static final String ParameterKey_Cerificate_FROM_TASK = "certificateIntoFromTask";
	/**
	 * The certificate itself travels as a Serializable extra, and the from-task key carries a
	 * boolean.
	 */
	public static final String ParameterKey_Cerificate = "certificate";

	/**
	 * 用于启动动画的类型
	 */
	public static final int Default_StartType_Right_To_Left = 2;
	/**
	 * toActivity animates only for Left_To_Right (1), using slide_left_in/slide_right_out. The
	 * toMainWindowActivity overload with a direction animates only for Right_To_Left (2), using
	 * slide_right_in/slide_left_out. Default_StartType (0) leaves the system's default transition
	 * in both places.
	 */
	public static final int Default_StartType_Left_To_Right = 1;
	public static final int Default_StartType = 0;

	/**
	 * 用于启动调用是哪个页面的类型
	 */
	public static final int ParameterDefaultValue_From_MainWindowsActivity = 0;
	public static final int ParameterDefaultValue_From_NewsContentDetailsActivity = 1;

	// 来源页面类型
	public static final String ParameterKey_FromType = "FromType";
	/**
	 * toMainWindowActivity writes the from-type as a String, so Index arrives as "1" and
	 * SubCategoryList as "3".
	 */
	public static final int ParameterKey_FromType_Index = 1;
	public static final int ParameterKey_FromType_TopCategoryList = 2;
	public static final int ParameterKey_FromType_SubCategoryList = 3;

	/**
	 * Senders write this value as the string "1", and only when commenting is requested; otherwise
	 * the forComments key is left out of the extras entirely.
	 */
	public static final int ParameterDefaultValue_ForComments = 1;

	// 普通页面传递的参数
	public static final String ParameterKey_ParentCategoryId = "parentCategoryId";
	public static final String ParameterKey_IsFromVideoActivity = "isFromVideoActivity";
	public static final String ParameterKey_IsFromVoteNewsContent = "isFromVoteNewsContent";
	// 页面传递Web当做参数
	public static final String ParameterKey_Web_Url = "WebUrl";
	// 标题参数
	public static final String ParameterKey_Element_Title = "title";

	// RDPAC续期考试所用
	public static final String ParameterKey_RDPAC_Renew_ExamId = "RDPACRenewExamId";
	public static final String ParameterKey_RDPAC_Renew_ExamActivityId = "RDPACRenewExamActivityId";
	/**
	 * toRdpacRenewExamActivity writes the exam id, record id and mode as Strings. Its short
	 * overload sends record id "-1" and mode "0".
	 */
	public static final String ParameterKey_RDPAC_Renew_ExamRecordId = "RDPACRenewExamRecordId";
	public static final String ParameterKey_RDPAC_Renew_ExamQuestionId = "RDPACRenewExamQuestionId";
	public static final String ParameterKey_RDPAC_Renew_IsClearAllQuestion = "IsClearAllQuestion";
	public static final String ParameterKey_RDPAC_Renew_ExamMode = "RDPACRenewExamMode";
	public static final String ParameterKey_RDPAC_Renew_IsOnlyErrorQuestion = "IsOnlyErrorQuestion";

	/**
	 * 新闻阅读状态改变时NewsContentActivity返回的ResultCode
	 */
	public static final int ResultCode_NewsContentDetailsActivity_NewsReadStateIsChange = 100;

	/**
	 * NewsContentActivity请求时的RequestCode
	 */
	public static final int RequestCode_NewsContentDetailsActivity = 98;

	/**
	 * Video请求时的RequestCode
	 */
	public static final int RequestCode_VideoPlay = 97;

	/**
	 * SubmitComment请求时的RequestCode
	 */
	public static final int RequestCode_SubmitComment = 99;

	/**
	 * RDPAC续期考试题目请求时的RequestCode
	 */
	public static final int RequestCode_RDPAC_Renew_ExamQuestionId = 96;

	/**
	 * Holds the single shared instance, created on the first getController call. The class has no
	 * instance fields, so that instance carries no state between calls.
	 */
	private static NavigationController helper;

	/**
	 * Private so that instances come only from getController.
	 */
	private NavigationController() {

	}

	/**
	 * Returns the same object on every call after the first.
	 */
	public static NavigationController getController() {
		if (helper == null)
			helper = new NavigationController();
		return helper;
	}

	// 创建参数
	public Map<String, String> buildParameters(String key, long value) {
		// Converts the long to its decimal text, so 42 becomes "42"; receivers read it as a String
		// and parse it themselves.
		return buildParameters(key, String.valueOf(value));
	}

	/**
	 * Returns a new, mutable HashMap each time, which is why callers such as
	 * toVoteNewsContentDetailsActivity can add more keys to the result.
	 */
	public Map<String, String> buildParameters(String key, String value) {
		Map<String, String> parm = new HashMap<String, String>();
		parm.put(key, value);
		return parm;
	}

	// ##############首页显示栏目列表#################
	public void toCategoryHomeActivity(Activity fromActivity,
			boolean isFromLeft, int parmDefaultValueLeft) {
		// isFromLeft is forwarded as the finish flag, so true closes the caller.
		// parmDefaultValueLeft picks the animation, and only Default_StartType_Left_To_Right (1)
		// applies one.
		toActivity(fromActivity, CategoryHomeActivity.class, null, isFromLeft,
				parmDefaultValueLeft);
	}

	// ##############MoreSetting#################
	public void toMoreSettingActivity(Activity fromActivity, boolean isFromLeft) {
		// As in the other More screens, isFromLeft decides only whether the caller is finished; no
		// animation is applied.
		toActivity(fromActivity, MoreSettingActivity.class, null, isFromLeft);
	}

	// ##############MoreContactUs#################
	public void toMoreContactusActivity(Activity fromActivity,
			boolean isFromLeft) {
		toActivity(fromActivity, MoreContactUsActivity.class, null, isFromLeft);
	}

	// ##############MoreAbout#################
	public void toMoreAboutActivity(Activity fromActivity, boolean isFromLeft) {
		toActivity(fromActivity, MoreAboutActivity.class, null, isFromLeft);
	}

	// ##############MoreFeedback#################
	public void toMoreFeedbackActivity(Activity fromActivity, boolean isFromLeft) {
		toActivity(fromActivity, MoreFeedbackActivity.class, null, isFromLeft);
	}

	// ================== 栏目列表 =====================

	public void toCategoryListActivity(Activity fromActivity,
			long parentCategoryId) {
		// Sends the parent category id as a String under parentCategoryId and leaves the caller
		// open.
		toActivity(
				fromActivity,
				NewsSubcategoryListActivity.class,
				buildParameters(NavigationController.ParameterKey_ParentCategoryId,
						parentCategoryId), false);
	}

	public void toCategoryTopListActivity(Activity fromActivity) {
		toActivity(fromActivity, CategoryTopListActivity.class, null, false);
	}

	// ==================任务=====================

	public void toTaskListActivity(Activity fromActivity, long parentCategoryId) {
		// Uses the same parentCategoryId string convention as the category lists, opening the task
		// list instead.
		toActivity(
				fromActivity,
				TaskListActivity.class,
				buildParameters(
						NavigationController.ParameterKey_ParentCategoryId,
						parentCategoryId), false);
	}

	public void toTaskUnitListActivity(Activity fromActivity,
			long taskRecordId, String userId) {
		// Defaults taskType to 0.
		toTaskUnitListActivity(fromActivity, taskRecordId, userId, 0);
	}

	public void toTaskUnitListActivity(Activity fromActivity,
			long taskRecordId, String userId, int taskType) {
		// Builds the Intent directly so the record id arrives as a long, the user id as a String
		// and the task type as an int; the receiver must use the matching getters.
		Intent intent = new Intent(fromActivity, TaskUnitListActivity.class);
		intent.putExtra(ParameterKey_Task_TaskRecordId, taskRecordId);
		intent.putExtra(ParameterKey_Task_TaskSubordinate_UserId, userId);
		intent.putExtra(ParameterKey_Task_Task_Type, taskType);
		// overridePendingTransition must follow startActivity to affect this transition. Here it
		// slides in from the right, and the caller stays on the back stack.
		fromActivity.startActivity(intent);
		fromActivity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	public void toTaskElementListActivity(Activity fromActivity,
			long taskUnitRecordId, String userId, long taskRecordId) {
		// Defaults taskType to 0 and keeps the caller's argument order when delegating.
		toTaskElementListActivity(fromActivity, taskUnitRecordId, userId,
				taskRecordId, 0);
	}

	public void toTaskElementListActivity(Activity fromActivity,
			long taskUnitRecordId, String userId, long taskRecordId,
			int taskType) {
		// Same typed-extra pattern as toTaskUnitListActivity, with the unit record id added. Both
		// ids are longs, so the receiver cannot read them as strings.
		Intent intent = new Intent(fromActivity, TaskElementListActivity.class);
		intent.putExtra(ParameterKey_Task_TaskUnitRecordId, taskUnitRecordId);
		intent.putExtra(ParameterKey_Task_TaskSubordinate_UserId, userId);
		intent.putExtra(ParameterKey_Task_Task_Type, taskType);
		intent.putExtra(ParameterKey_Task_TaskRecordId, taskRecordId);
		fromActivity.startActivity(intent);
		fromActivity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);

	}

	public void toTaskElementOnlineActivity(Activity fromActivity,
			long taskElementRecordId) {
		// The element record id is converted to a String through buildParameters; for example, 15
		// arrives as "15".
		toActivity(
				fromActivity,
				TaskElementOnlineActivity.class,
				this.buildParameters(
						NavigationController.ParameterKey_Task_TaskElementRecordId,
						taskElementRecordId), false);
	}

	public void toTaskElementPhoneExamActivity(Activity fromActivity,
			long taskElementRecordId) {
		// Same String id convention as the online element screen, but targeting the phone-exam
		// element screen.
		toActivity(
				fromActivity,
				TaskElementPhoneExamActivity.class,
				this.buildParameters(
						NavigationController.ParameterKey_Task_TaskElementRecordId,
						taskElementRecordId), false);
	}

	public void toTaskCategoryListActivity(Activity fromActivity,
			long parentCategoryId) {
		// Sends parentCategoryId as a String, like the other category lists.
		toActivity(
				fromActivity,
				TaskSubcategoryListActivity.class,
				buildParameters(
						NavigationController.ParameterKey_ParentCategoryId,
						parentCategoryId), false);
	}

	public void toTaskPhoneExamMainListActivity(Activity fromActivity,
			long parentCategoryId) {
		toActivity(
				fromActivity,
				TaskPhoneExamMainListActivity.class,
				buildParameters(
						NavigationController.ParameterKey_ParentCategoryId,
						parentCategoryId), false);
	}

	public void toTaskPhoneExamRecordListActivity(Activity fromActivity,
			long taskRecordId) {
		// Unlike the direct-Intent task methods, this path sends taskRecordId as a String, because
		// it goes through the map.
		toActivity(
				fromActivity,
				TaskPhoneExamRecordListActivity.class,
				buildParameters(
						NavigationController.ParameterKey_Task_TaskRecordId,
						taskRecordId), false);
	}

	// ================== 打开新闻详细内容 =====================

	public void toNewsContentDetailsActivity(Activity fromActivity, News news) {
		// Opens the item without the comment flag.
		toNewsContentDetailsActivity(fromActivity, news, false);
	}

	/**
	 * Chooses the target by news.getSpecialType(): 1 means vote, 0 plain, 2 sign-in and 3 apply.
	 * Any other value matches no branch, and nothing is started. news is dereferenced without a
	 * check.
	 */
	public void toNewsContentDetailsActivity(Activity fromActivity, News news,
			boolean forComments) {
		// specialType: 1 投票, 0 普通, 2 签到, 3 报名
		if (news.getSpecialType() == 1) {
			// The vote state is looked up for the user returned by DALUser.getDefaultOrEmpty
			// together with this news id. If the user has voted, the ranking page is reached
			// through VoteTopOrderDataHandler rather than by starting an Intent here.
			if (VoteHelper.isVoted(DALUser.getDefaultOrEmpty(), news.getId())) {
				// 已投票时，跳到投票排行榜
				VoteTopOrderDataHandler mVoteTopOrderDataHandler = new VoteTopOrderDataHandler(
						fromActivity, news);
				// The handler is given the caller and the news item, and it receives the
				// forComments choice so the flag can travel on to the ranking request.
				mVoteTopOrderDataHandler.requestVoteTopOrderAPI(news.getId(),
						forComments);
			} else {
				// 未投票时，进入投票详情
				toVoteNewsContentDetailsActivity(fromActivity, news.getId(),
						forComments);
			}

		} else if (news.getSpecialType() == 0) {
			// With comments requested, news id 123 produces {"newsid":"123","forComments":"1"};
			// without them only "newsid" is sent.
			if (forComments) {
				Map<String, String> parm = new HashMap<String, String>();
				parm.put(NavigationController.ParameterKey_Newsid,
						String.valueOf(news.getId()));
				parm.put(
						NavigationController.ParameterKey_ForComments,
						String.valueOf(NavigationController.ParameterDefaultValue_ForComments));
				toActivity(fromActivity, NewsContentDetailsActivity.class,
						parm, false);
			} else {

				// 不是提交评论
				toActivity(fromActivity, NewsContentDetailsActivity.class,
						buildParameters(
								NavigationController.ParameterKey_Newsid,
								news.getId()), false);
			}

		} else if (news.getSpecialType() == 2) {
			// For sign-in (2) and apply (3), forComments is ignored and only the news id is sent.
			toActivity(fromActivity, SigninContentDetailsActivity.class,
					buildParameters(NavigationController.ParameterKey_Newsid,
							news.getId()), false);
		} else if (news.getSpecialType() == 3) {
			toActivity(fromActivity, ApplyContentDetailsActivity.class,
					buildParameters(NavigationController.ParameterKey_Newsid,
							news.getId()), false);
		}
	}

	public void toNewsContentDetailsActivityFromRightToLeft(
			Activity fromActivity, String newsId) {
		// Slides the new screen in from the left and finishes the caller, so going back skips the
		// screen that made this call.
		pushActivityFromRightToLeft(fromActivity, NewsContentDetailsActivity.class,
				buildParameters(NavigationController.ParameterKey_Newsid,
						newsId),true);
	}
	
	public void toVoteContentDetailsActivityFromRightToLeft(
			Activity fromActivity, String newsId) {
		pushActivityFromRightToLeft(fromActivity, VoteNewsContentDetailsActivity.class,
				buildParameters(NavigationController.ParameterKey_Newsid,
						newsId),true);
	}

	/**
	 * Shared right-to-left push used by the two news-id shortcuts above.
	 */
	public void pushActivityFromRightToLeft(Activity fromActivity,
			Class<?> target, Map<String, String> parm,boolean isFinish) {
		Intent intent = new Intent(fromActivity, target);
		// With FLAG_ACTIVITY_SINGLE_TOP, a target already at the top of the task receives the
		// Intent through onNewIntent instead of being created a second time.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		fillParms(intent, parm);
		fromActivity.startActivity(intent);
		// Uses the same slide pair that toActivity applies for Default_StartType_Left_To_Right.
		fromActivity.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
		// The caller is finished only after its transition has been set.
		if(isFinish){
			fromActivity.finish();
		}
	}

	public void toVideoActivity(Activity fromActivity,
			Map<String, String> parm, boolean isFinishFromActivity) {
		// Started for a result with RequestCode_VideoPlay (97); the parm map is passed through
		// unchanged.
		startActivityForResult(fromActivity, VideoActivity.class,
				RequestCode_VideoPlay, parm, isFinishFromActivity);
	}

	public void toBigImageActivity(Activity fromActivity,
			Map<String, String> parm, boolean isFinishFromActivity) {
		// Passes the caller's map through as string extras.
		toActivity(fromActivity, BigImageActivity.class, parm,
				isFinishFromActivity);
	}

	public void toImageBrowseActivity(Activity fromActivity, String newsId) {
		// A resourceId of -1 is sent as "-1" when no particular image is chosen.
		toImageBrowseActivity(fromActivity, newsId, -1);
	}

	public void toImageBrowseActivity(Activity fromActivity, String newsId,
			long resourceId) {
		// Both values are Strings: the news id as given and the resource id as text, so resource 5
		// arrives as "5".
		Map<String, String> parm = new HashMap<String, String>();
		parm.put(NavigationController.ParameterKey_Newsid, newsId);
		parm.put(NavigationController.ParameterKey_ResourceId,
				String.valueOf(resourceId));
		toActivity(fromActivity, ImageBrowseActivity.class, parm, false);
	}

	public void toMySignActivity(Activity fromActivity) {
		// Simple destinations like this one send no extras and leave the caller open.
		toActivity(fromActivity, MySignActivity.class, null, false);
	}

	public void toQRCodeActivity(Activity fromActivity) {
		toActivity(fromActivity, QRCodeActivity.class, null, false);
	}

	public void toResourceCenterActivity(Activity fromActivity) {
		toActivity(fromActivity, ResourceCenterActivity.class, null, false);
	}

	public void toResourceDownloadActivity(Activity fromActivity) {
		toActivity(fromActivity, ResourceDownloadActivity.class, null, false);
	}

	public void toAuthenticationActivity(Activity fromActivity) {
		toActivity(fromActivity, AuthenticationActivity.class, null, false);
	}

	/**
	 * The local path is sent twice, as a string extra and as the Intent's data Uri, alongside
	 * ACTION_VIEW. The explicit class still selects MuPDFActivity.
	 */
	public void toResourcePdfActivity(ResourceCenter resourceCenter,
			String localPath, Activity fromActivity) {
		Intent intent = new Intent(fromActivity, MuPDFActivity.class);

		// The ResourceCenter object goes into the extras as an object, not as a string.
		intent.putExtra(NavigationController.ParameterKey_Resource_Center,
				resourceCenter);
		intent.putExtra(NavigationController.ParameterKey_Resource_LOCAL_PATH,
				localPath);

		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(localPath));
		fromActivity.startActivity(intent);
	}

	/**
	 * Media, audio and image resources share this pattern: the resource object and its local path
	 * as extras, with no action, no transition and the caller left open.
	 */
	public void toResourceMediaVideoActivity(ResourceCenter resourceCenter,
			String resourceLocalPath, Activity fromActivity) {
		Intent intent = new Intent(fromActivity,
				ResourceMediaVideoActivity.class);
		intent.putExtra(NavigationController.ParameterKey_Resource_Center,
				resourceCenter);
		intent.putExtra(NavigationController.ParameterKey_Resource_LOCAL_PATH,
				resourceLocalPath);
		fromActivity.startActivity(intent);
	}

	public void toResourceMediaAudioActivity(ResourceCenter mResourceCenter,
			String resourceLocalPath, Activity fromActivity) {
		Intent intent = new Intent(fromActivity,
				ResourceMediaAudioActivity.class);
		intent.putExtra(NavigationController.ParameterKey_Resource_Center,
				mResourceCenter);
		intent.putExtra(NavigationController.ParameterKey_Resource_LOCAL_PATH,
				resourceLocalPath);
		fromActivity.startActivity(intent);
	}

	public void toResourceImageActivity(ResourceCenter mResourceCenter,
			String resourceLocalPath, Activity fromActivity) {
		Intent intent = new Intent(fromActivity, ResourceImageActivity.class);
		intent.putExtra(NavigationController.ParameterKey_Resource_Center,
				mResourceCenter);
		intent.putExtra(NavigationController.ParameterKey_Resource_LOCAL_PATH,
				resourceLocalPath);
		fromActivity.startActivity(intent);
	}

	public void toUserRegisterActivity(Activity fromActivity) {
		toActivity(fromActivity, UserRegisterActivity.class, null, false);
	}

	public void toRdpacCertificateActivity(Activity fromActivity) {
		toActivity(fromActivity, RdpacCertificateActivity.class, null, false);
	}

	/**
	 * Starts a new attempt with record id -1 and mode 0.
	 */
	public void toRdpacRenewExamActivity(Activity fromActivity, long rdpacExamId, boolean isFinishFromActivity){
		toRdpacRenewExamActivity(fromActivity, rdpacExamId,-1,0, isFinishFromActivity);
	}
	
	/**
	 * All three values are sent as Strings, so exam 7 with the defaults arrives as "7", "-1" and
	 * "0".
	 */
	public void toRdpacRenewExamActivity(Activity fromActivity, long rdpacExamId,long rdpacExamRecordId, int rdpacExamMode, boolean isFinishFromActivity) {
		Map<String, String> parm = new HashMap<String, String>();
		parm.put(ParameterKey_RDPAC_Renew_ExamId,
				String.valueOf(rdpacExamId));
		parm.put(ParameterKey_RDPAC_Renew_ExamRecordId,
				String.valueOf(rdpacExamRecordId));
		parm.put(ParameterKey_RDPAC_Renew_ExamMode,
				String.valueOf(rdpacExamMode));
		toActivity(fromActivity, RdpacRenewExamActivity.class, parm,
				isFinishFromActivity);
	}

	public void toRdpacRenewExamSignPactActivity(Activity fromActivity,
			long rdpacExamId) {
		toActivity(
				fromActivity,
				RdpacRenewExamSignPactActivity.class,
				this.buildParameters(ParameterKey_RDPAC_Renew_ExamId,
						rdpacExamId), false);
	}

	/**
	 * The request code comes from the caller, so results reach the caller's onActivityResult under
	 * whatever code it chose.
	 */
	public void toRdpacRenewExamAnswerSheetActivity(Activity fromActivity,
			long rdpacExamRecordId, int requestCode) {
		startActivityForResult(
				fromActivity,
				RdpacRenewExamAnswerSheetActivity.class,
				requestCode,
				this.buildParameters(ParameterKey_RDPAC_Renew_ExamRecordId,
						rdpacExamRecordId), false);
	}

	public void toRdpacRenewExamRevieweActivity(Activity fromActivity,
			long rdpacExamRecordId, int requestCode) {
		// Like the answer sheet, this passes the record id as a String and uses the caller's
		// request code.
		startActivityForResult(
				fromActivity,
				RdpacRenewExamRevieweActivity.class,
				requestCode,
				this.buildParameters(ParameterKey_RDPAC_Renew_ExamRecordId,
						rdpacExamRecordId), false);

	}

	public void toRdpacRenewExamResultActivity(Activity fromActivity,
			long rdpacExamRecordId) {
		// Finishes the caller after starting the result screen, so back does not return to the
		// exam page.
		toActivity(fromActivity, RdpacRenewExamResultActivity.class,
				this.buildParameters(ParameterKey_RDPAC_Renew_ExamRecordId,
						rdpacExamRecordId), true);
	}

	public void toRdpacRenewExamRecordListActivity(Activity fromActivity) {
		// Without an activity id, no extras are sent, and the receiver finds the key absent.
		toActivity(fromActivity, RdpacRenewExamRecordListActivity.class, null,
				false);
	}

	public void toRdpacRenewExamRecordListActivity(Activity fromActivity,
			long rdpacExamActivityId) {
		// The activity id is sent as a String under the RDPAC activity-id key.
		toActivity(
				fromActivity,
				RdpacRenewExamRecordListActivity.class,
				this.buildParameters(
						ParameterKey_RDPAC_Renew_ExamActivityId,
						rdpacExamActivityId), false);
	}

	public void toMyCommentActivity(Activity fromActivity,
			boolean isFinishFromActivity) {
		// The caller is finished only when isFinishFromActivity is true, as in the other "My" list
		// screens.
		toActivity(fromActivity, MyCommentActivity.class, null,
				isFinishFromActivity);
	}

	public void toMyReportActivity(Activity fromActivity) {

		Map<String, String> parm = new HashMap<String, String>();
		// Reads the report URL from shared preferences under "ReportServiceURL", with null as the
		// default.
		String serverUrl = ContentManagement.getContentManagement()
				.getDataFromSharedPreferences(fromActivity,
						"ReportServiceURL",
						null);
		// The value is stored even when it is null, so the WebUrl extra can be present but null.
		parm.put(ParameterKey_Web_Url, serverUrl);

		toActivity(fromActivity, MyReportActivity.class, parm, false);
	}

	public void toInnerActivity(Activity fromActivity, String webUrl) {
		// Reuses MyReportActivity to show any given URL under the same WebUrl key.
		toActivity(fromActivity, MyReportActivity.class,
				buildParameters(ParameterKey_Web_Url, webUrl), false);
	}

	public void toPublishCommentActivity(Activity fromActivity, String newsId,
			int comeFromType, int requestCode) {
		Map<String, String> parm = new HashMap<String, String>();
		// String.valueOf on a String returns it unchanged, but a null newsId becomes the text
		// "null".
		parm.put(NavigationController.ParameterKey_Newsid,
				String.valueOf(newsId));
		// comeFromType is sent as text, so ParameterDefaultValue_From_NewsContentDetailsActivity
		// arrives as "1".
		parm.put(NavigationController.ParameterKey_FromActivity,
				String.valueOf(comeFromType));
		startActivityForResult(fromActivity, PublishCommentActivity.class,
				requestCode, parm, false);
	}

	public void toMyCollectionActivity(Activity fromActivity,
			boolean isFinishFromActivity) {
		toActivity(fromActivity, MyCollectionActivity.class, null,
				isFinishFromActivity);
	}

	public void toCollectionNewsActivity(Activity fromActivity,
			long collectionDirectoryId) {
		// The collection directory id is sent as a String.
		toActivity(
				fromActivity,
				CollectionNewsActivity.class,
				buildParameters(ParameterKey_CollectionDirectoryId,
						collectionDirectoryId), false);
	}

	public void toMyBrowseNewsActivity(Activity fromActivity,
			boolean isFinishFromActivity) {
		toActivity(fromActivity, MyBrowseNewsActivity.class, null,
				isFinishFromActivity);
	}

	public void toMySupportNewsActivity(Activity fromActivity,
			boolean isFinishFromActivity) {
		toActivity(fromActivity, MySupportNewsActivity.class, null,
				isFinishFromActivity);
	}

	// ################# Login Activity
	public void toLoginActivity(Activity fromActivity) {
		// Login, splash, guide and help all finish the caller, so pressing back from them does not
		// return to it.
		toActivity(fromActivity, LoginActivity.class, null, true);
	}

	public void toLoadingActivity(Activity fromActivity) {
		toActivity(fromActivity, SplashActivity.class, null, true);
	}

	public void toGuideActivity(Activity fromActivity) {
		toActivity(fromActivity, GuideActivity.class, null, true);
	}

	public void toHelpActivity(Activity fromActivity) {
		toActivity(fromActivity, HelpActivity.class, null, true);
	}

	public void toMainWindowActivity(Activity fromActivity) {
		// 首页设为栏目列表（IndexPage=CategoryHome）时进入栏目列表
		if (ContentManagement.getContentManagement().getSysConfig().isCategoryIndexPage()) {
			// When the config marks the category list as the index page, the category home is
			// opened instead, with no animation and the caller finished.
			toCategoryHomeActivity(fromActivity, true, Default_StartType);
			// Returning here stops MainActivity from being started as well.
			return;
		}
		// Otherwise MainActivity opens without extras and the caller is finished.
		toActivity(fromActivity, MainActivity.class, null, true);
	}

	public void toMainWindowActivity(Activity fromActivity, Category category) {
		// Defaults to the Index from-type, no animation and finishing the caller.
		toMainWindowActivity(
				fromActivity,
				category,
				NavigationController.ParameterKey_FromType_Index,
				NavigationController.Default_StartType, true);
	}

	public void toMainWindowActivity(Activity fromActivity, Category category,
			int fromType, int popDistanceDirection, boolean isFinishActivity) {
		Intent intent = new Intent(fromActivity, MainActivity.class);
		// The category id is sent as a String and the name as given; category must be non-null.
		intent.putExtra(
				NavigationController.ParameterKey_CategoryId,
				String.valueOf(category.getId()));
		intent.putExtra(
				NavigationController.ParameterKey_CategoryName,
				category.getName());
		intent.putExtra(NavigationController.ParameterKey_FromType,
				String.valueOf(fromType));
		// setFlags replaces any earlier flags, so it has to come before addFlags. CLEAR_TOP
		// together with SINGLE_TOP brings an existing MainActivity forward, clears the screens
		// above it, and hands it this Intent through onNewIntent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		fromActivity.startActivity(intent);
		// Only Right_To_Left (2) animates here; Left_To_Right (1) and Default_StartType (0) keep
		// the default transition.
		if (popDistanceDirection == NavigationController.Default_StartType_Right_To_Left) {
			fromActivity.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}
		// Finishing comes last, after the start and the transition.
		if (isFinishActivity) {
			fromActivity.finish();
		}
	}

	public void toVoteNewsContentDetailsActivity(Activity fromActivity,
			String newsId, boolean forComments) {
		// buildParameters returns a fresh mutable map, so the optional forComments entry can be
		// added to it.
		Map<String, String> parm = this.buildParameters(
				NavigationController.ParameterKey_Newsid, newsId);
		if (forComments) {
			parm.put(
					NavigationController.ParameterKey_ForComments,
					String.valueOf(NavigationController.ParameterDefaultValue_ForComments));
		}
		toActivity(fromActivity, VoteNewsContentDetailsActivity.class, parm,
				false);
	}

	public void toVoteNewsTopOrderActivity(Activity fromActivity,
			String newsId, boolean forComments, boolean isFromVoteNewsContent) {
		// The map starts with the news id and gains forComments="1" only when requested.
		Map<String, String> parm = this.buildParameters(
				NavigationController.ParameterKey_Newsid, newsId);
		if (forComments) {
			parm.put(
					NavigationController.ParameterKey_ForComments,
					String.valueOf(NavigationController.ParameterDefaultValue_ForComments));
		}

		// 记录是否从投票详情页跳转而来，是则关闭当前页面
		VoteHelper.isFromVoteNewsContent = isFromVoteNewsContent;

		// The same flag also finishes the caller, so when coming from the vote detail page, that
		// page is closed.
		toActivity(fromActivity, VoteNewsTopOrderActivity.class, parm, isFromVoteNewsContent);
	}

	/**
	 * 直播详情页面
	 */
	public void toVideoLiveActivtiy(Activity fromActivity, String title,
			String domain, String pwd, String classRoomId,
			String classRoomLoginId, String classRoomLoginPwd,
			String classRoomUserName, boolean isFromActivityFinish) {
		// All seven values go into one map as Strings, keyed by the live-video constants and the
		// title key; null arguments stay as null values.
		Map<String, String> parm = this
				.buildParameters(
						NavigationController.ParameterKey_Video_Live_ClassRoomId,
						classRoomId);
		parm.put(NavigationController.ParameterKey_Video_Live_Domain, domain);
		parm.put(NavigationController.ParameterKey_Video_Live_Pwd, pwd);
		parm.put(NavigationController.ParameterKey_Element_Title, title);

		parm.put(NavigationController.ParameterKey_Video_Live_LoginId,
				classRoomLoginId);
		parm.put(NavigationController.ParameterKey_Video_Live_LoginPwd,
				classRoomLoginPwd);
		parm.put(NavigationController.ParameterKey_Video_Live_UserName,
				classRoomUserName);

		toActivity(fromActivity, VideoLiveActivity.class, parm,
				isFromActivityFinish);
	}

	public void toNewsActivity(Activity fromActivity, Category category) {
		// The category id is sent as a String and the name as given.
		Intent intent = new Intent(fromActivity, NewsListActivity.class);
		intent.putExtra(
				NavigationController.ParameterKey_CategoryId,
				String.valueOf(category.getId()));
		intent.putExtra(
				NavigationController.ParameterKey_CategoryName,
				category.getName());
		// CLEAR_TOP with SINGLE_TOP reuses an existing NewsListActivity in the task instead of
		// stacking a new one; the caller is not finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		fromActivity.startActivity(intent);
	}

	public void toTaskSurveyRecordListActivity(Activity fromActivity,
			long taskElementActivityId, int taskElementType,
			String taskElementTitle, String taskSubordinateUserId,
			long taskRecordId, boolean showPassState, boolean showRecordResult) {
		// Defaults taskType to 0 and passes everything else through in order.
		toTaskSurveyRecordListActivity(fromActivity, taskElementActivityId,
				taskElementType, taskElementTitle, taskSubordinateUserId,
				taskRecordId, 0, showPassState, showRecordResult);
	}

	public void toTaskSurveyRecordListActivity(Activity fromActivity,
			long taskElementActivityId, int taskElementType,
			String taskElementTitle, String taskSubordinateUserId,
			long taskRecordId, int taskType, boolean showPassState,
			boolean showRecordResult) {
		// Typed extras: the activity id and record id are longs, the element type and task type
		// ints, the title and user id Strings, and the two show-flags booleans.
		Intent intent = new Intent(fromActivity,
				TaskSurveyRecordListActivity.class);
		intent.putExtra(ParameterKey_Task_TaskElementActivityId,
				taskElementActivityId);
		intent.putExtra(ParameterKey_Task_TaskElementType, taskElementType);
		intent.putExtra(ParameterKey_Task_TaskElementTitle, taskElementTitle);
		intent.putExtra(ParameterKey_Task_TaskSubordinate_UserId,
				taskSubordinateUserId);
		intent.putExtra(ParameterKey_Task_TaskRecordId, taskRecordId);
		intent.putExtra(ParameterKey_Task_Task_Type, taskType);
		intent.putExtra(ParameterKey_Task_Task_Is_Show_Pass_state, showPassState);
		intent.putExtra(ParameterKey_Task_Task_Is_Show_Record_Result,
				showRecordResult);
		fromActivity.startActivity(intent);
	}

	public void toTaskSurveyRecordActivity(Activity fromActivity,
			String elementRecoredWebUrl, String elementTitle, int elementType) {
		// The record URL and title are Strings and the element type an int, with no transition and
		// the caller left open.
		Intent intent = new Intent(fromActivity, TaskSurveyRecordActivity.class);
		intent.putExtra(ParameterKey_Task_TaskElementRecordUrl,
				elementRecoredWebUrl);
		intent.putExtra(ParameterKey_Task_TaskElementTitle, elementTitle);
		intent.putExtra(ParameterKey_Task_TaskElementType, elementType);
		fromActivity.startActivity(intent);
	}

	public void toMineCertListActivity(Activity fromActivity) {
		// Opens the certificate list with no extras.
		Intent intent = new Intent(fromActivity,
				MineCertificateListActivity.class);
		fromActivity.startActivity(intent);
	}

	public void toCertDetailActivity(Activity fromActivity, Serializable cert) {
		// Marks the certificate as not opened from a task.
		toCertDetailActivity(fromActivity, cert, false);
	}

	public void toCertDetailActivity(Activity fromActivity, Serializable cert,
			boolean isIntoFromTask) {
		Intent intent = new Intent(fromActivity,
				CertificateDetailsActivity.class);
		// The receiver reads the certificate as a Serializable and the from-task flag as a
		// boolean.
		intent.putExtra(ParameterKey_Cerificate, cert);
		intent.putExtra(ParameterKey_Cerificate_FROM_TASK, isIntoFromTask);
		fromActivity.startActivity(intent);
	}

	private void toActivity(Activity fromActivity, Class<?> target,
			Map<String, String> parm, boolean isFinishFromActivity) {
		// Uses Default_StartType, so no custom animation is applied.
		toActivity(fromActivity, target, parm, isFinishFromActivity,
				NavigationController.Default_StartType);
	}

	private void toActivity(Activity fromActivity, Class<?> target,
			Map<String, String> parm, boolean isFinishFromActivity,
			int parmDefaultValue) {
		// Core path for map-based navigation: copy the extras, start the target, optionally
		// animate, optionally finish the caller.
		Intent intent = new Intent(fromActivity, target);
		fillParms(intent, parm);
		fromActivity.startActivity(intent);
		// Only Default_StartType_Left_To_Right triggers an animation here; any other value,
		// including 2, keeps the default.
		if (parmDefaultValue == Default_StartType_Left_To_Right) {
			fromActivity.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}

		// Finishing comes after startActivity so the new screen is already launching when the
		// caller closes.
		if (isFinishFromActivity) {
			fromActivity.finish();
		}
	}

	/**
	 * Same as toActivity but started for a result, and it sets no transition.
	 */
	private void startActivityForResult(Activity fromActivity,
			Class<?> target, int requestCode, Map<String, String> parm,
			boolean isFinishFromActivity) {
		Intent intent = new Intent(fromActivity, target);
		fillParms(intent, parm);
		// The request code is returned with the result to the caller's onActivityResult.
		fromActivity.startActivityForResult(intent, requestCode);
		if (isFinishFromActivity) {
			fromActivity.finish();
		}
	}

	// 传递参数
	private void fillParms(Intent intent, Map<String, String> parm) {
		// A null or empty map adds no extras. Each key becomes a String extra, and because map
		// keys are unique, iteration order does not change the result.
		if (parm != null && parm.size() > 0) {
			for (String key : parm.keySet()) {
				intent.putExtra(key, parm.get(key));
			}
		}
	}
}
