/*
 * Maps one row of the ORMLite table TaskElementRecord, a single element inside a task unit of a
 * user's study record. The row holds its own id plus the owning user, task record and task unit
 * record ids as plain long columns, not ORMLite foreign objects. The full constructor sets the
 * five ids and thirteen descriptive fields; update later rewrites only those thirteen, so the
 * object keeps its keys while its state is refreshed. The remaining columns (token, the classroom
 * login strings, counts, show flags, validDate, screenOrientation) are filled only through their
 * setters. Most int columns hold small codes whose meanings are given by the static constants at
 * the end of the class.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Name: TaskElementRecord<br>
 * Description: 存储学习记录任务项(元素)的实体
 */
@DatabaseTable(tableName = "TaskElementRecord")
public class TaskElementRecord
{
    /**
     * No-argument constructor, which ORMLite needs in order to create instances when it reads rows
     * back; every field then keeps its Java default of 0 or null until a setter or update runs.
     */
    public TaskElementRecord()
    { }

    /**
     * Takes the five ids followed by the same thirteen values that update accepts, in the same
     * order. Token and every column after limitPersonCount stay at 0 or null. Because validDate,
     * elementRecordCount, isShowActionResult, examIsShowState and screenOrientation are primitive
     * non-null columns, a record saved straight from here stores 0 in each of them. A null title
     * would conflict with that column's non-null declaration.
     */
    public TaskElementRecord(long id, long userId, long taskRecordId, long taskUnitRecordId, long elementActivityId, String title, int type, int progressCode, int completed, int locked, String link, int displayOrder, int supportMobile, int downLoaded, int allowDownLoad, int examRecordState, int examType, int limitPersonCount)
    {
        this.id = id;
        this.userId = userId;
        this.taskRecordId = taskRecordId;
        this.taskUnitRecordId = taskUnitRecordId;
        this.elementActivityId = elementActivityId;
        this.title = title;
        this.type = type;
        this.progressCode = progressCode;
        this.completed = completed;
        this.locked = locked;
        this.link = link;
        this.displayOrder = displayOrder;
        this.supportMobile = supportMobile;
        this.downLoaded = downLoaded;
        this.allowDownLoad = allowDownLoad;
        this.examRecordState = examRecordState;
        this.examType = examType;
        this.limitPersonCount = limitPersonCount;
    }

    /**
     * Replaces the descriptive state while leaving id, userId, taskRecordId, taskUnitRecordId and
     * elementActivityId untouched, so the object still addresses the same database row. Nothing is
     * written to the table here; the change reaches it only when the caller saves the object
     * through a DAO. The parameter list is the constructor's list minus its first five ids. For
     * example, passing locked = Locked_No (0) clears an earlier Locked_Yes (1).
     */
    public void update(String title, int type, int progressCode, int completed, int locked, String link, int displayOrder, int supportMobile, int downLoaded, int allowDownLoad, int examRecordState, int examType, int limitPersonCount)
    {
        this.title = title;
        this.type = type;
        this.progressCode = progressCode;
        this.completed = completed;
        this.locked = locked;
        this.link = link;
        this.displayOrder = displayOrder;
        this.supportMobile = supportMobile;
        this.downLoaded = downLoaded;
        this.allowDownLoad = allowDownLoad;
        this.examRecordState = examRecordState;
        this.examType = examType;
        this.limitPersonCount = limitPersonCount;
    }

    @Override
    public String toString()
    {
        // Builds a multi-line debug string in which each field is preceded by a newline, so the
        // result itself starts with one. It covers id, elementActivityId, the display and download
        // fields and token, but not userId, the parent record ids, or the exam and classroom
        // fields.
        String result = "\nid = " + id;
        result += "\nelementActivityId = " + elementActivityId;
        result += "\ntitle = " + title;
        result += "\ntype = " + type;
        result += "\nprogressCode = " + progressCode;
        result += "\ncompleted = " + completed;
        result += "\nlocked = " + locked;
        result += "\nlink = " + link;
        result += "\ndisplayOrder = " + displayOrder;
        result += "\nsupportMobile = " + supportMobile;
        result += "\ndownLoaded = " + downLoaded;
        result += "\nallowDownLoad = " + allowDownLoad;
        result += "\ntoken = " + token;
        return result;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public long getTaskRecordId()
    {
        return taskRecordId;
    }

    public void setTaskRecordId(long taskRecordId)
    {
        this.taskRecordId = taskRecordId;
    }

    public long getTaskUnitRecordId()
    {
        return taskUnitRecordId;
    }

    public void setTaskUnitRecordId(long taskUnitRecordId)
    {
        this.taskUnitRecordId = taskUnitRecordId;
    }

    public long getElementActivityId()
    {
        return elementActivityId;
    }

    public void setElementActivityId(long elementActivityId)
    {
        this.elementActivityId = elementActivityId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getProgressCode()
    {
        return progressCode;
    }

    public void setProgressCode(int progressCode)
    {
        this.progressCode = progressCode;
    }

    public int getCompleted()
    {
        return completed;
    }

    public void setCompleted(int completed)
    {
        this.completed = completed;
    }

    public int getLocked()
    {
        return locked;
    }

    public void setLocked(int locked)
    {
        this.locked = locked;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public int getSupportMobile()
    {
        return supportMobile;
    }

    public void setSupportMobile(int supportMobile)
    {
        this.supportMobile = supportMobile;
    }

    public int getDownLoaded()
    {
        return downLoaded;
    }

    public void setDownLoaded(int downLoaded)
    {
        this.downLoaded = downLoaded;
    }

    public int getAllowDownLoad()
    {
        return allowDownLoad;
    }

    public void setAllowDownLoad(int allowDownLoad)
    {
        this.allowDownLoad = allowDownLoad;
    }

    /**
     * The column's empty-string default belongs to the table definition; on an object built by
     * either constructor this returns null until setToken is called.
     */
    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public int getExamRecordState()
    {
        return examRecordState;
    }

    public void setExamRecordState(int examRecordState)
    {
        this.examRecordState = examRecordState;
    }

    public int getExamType()
    {
        return examType;
    }

    public void setExamType(int examType)
    {
        this.examType = examType;
    }

    /**
     * Returns 0 both when the value means no limit (LimitPersonCount_Any) and when the object came
     * from the no-argument constructor and was never set, since the two coincide.
     */
    public int getLimitPersonCount()
    {
        return limitPersonCount;
    }

    public void setLimitPersonCount(int limitPersonCount)
    {
        this.limitPersonCount = limitPersonCount;
    }

    public String getClassRoomId()
    {
        return classRoomId;
    }

    public void setClassRoomId(String classRoomId)
    {
        this.classRoomId = classRoomId;
    }

    public String getPwd()
    {
        return pwd;
    }

    public void setPwd(String pwd)
    {
        this.pwd = pwd;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getClassRoomLoginId()
    {
        return classRoomLoginId;
    }

    public void setClassRoomLoginId(String classRoomLoginId)
    {
        this.classRoomLoginId = classRoomLoginId;
    }

    public String getClassRoomPassWord()
    {
        return classRoomPassWord;
    }

    public void setClassRoomPassWord(String classRoomPassWord)
    {
        this.classRoomPassWord = classRoomPassWord;
    }

    public int getElementRecordCount()
    {
        return elementRecordCount;
    }

    public void setElementRecordCount(int elementRecordCount)
    {
        this.elementRecordCount = elementRecordCount;
    }

    public int getIsShowActionResult()
    {
        return isShowActionResult;
    }

    public void setIsShowActionResult(int isShowActionResult)
    {
        this.isShowActionResult = isShowActionResult;
    }

    public int getExamIsShowState()
    {
        return examIsShowState;
    }

    public void setExamIsShowState(int examIsShowState)
    {
        this.examIsShowState = examIsShowState;
    }

    public long getValidDate()
    {
        return validDate;
    }

    public void setValidDate(long validDate)
    {
        this.validDate = validDate;
    }
    public int getScreenOrientation()
    {
        return screenOrientation;
    }
    public void setScreenOrientation(int screenOrientation)
    {
        this.screenOrientation = screenOrientation;
    }
    /**
     * Primary key supplied by the caller (id = true, not generated), so two objects built with the
     * same id map to the same row, and creating both would collide on that key.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField(canBeNull = false)
    private long userId;
    /**
     * The parent ids are plain long columns; nothing in this class checks that a matching
     * TaskRecord or TaskUnitRecord row exists.
     */
    @DatabaseField(canBeNull = false)
    private long taskRecordId;
    @DatabaseField(canBeNull = false)
    private long taskUnitRecordId;
    @DatabaseField(canBeNull = false)
    private long elementActivityId;
    @DatabaseField(canBeNull = false)
    private String title;
    @DatabaseField(canBeNull = false)
    private int type;
    /**
     * Read together with type: the same number means different things for different element types
     * (see the overlapping ProgressCode constants), and -1 is ProgressCode_Unknow.
     */
    @DatabaseField(canBeNull = false)
    private int progressCode;
    /**
     * Declared nullable, but as a primitive int it always holds a number in memory; Completed_No
     * (0) and Completed_Yes (1) are the codes defined for it below.
     */
    @DatabaseField(canBeNull = true)
    private int completed;
    @DatabaseField(canBeNull = false)
    private int locked;
    /**
     * The only nullable String among the constructor's parameters, so an element without a link
     * can be stored with null here, whereas title cannot.
     */
    @DatabaseField(canBeNull = true)
    private String link;
    @DatabaseField(canBeNull = false)
    private int displayOrder;
    @DatabaseField(canBeNull = false)
    private int supportMobile;
    @DatabaseField(canBeNull = false)
    private int downLoaded;
    @DatabaseField(canBeNull = false)
    private int allowDownLoad;
    @DatabaseField(canBeNull = false)
    private int examRecordState;
    /**
     * Set by neither constructor nor update; it is declared non-null with an empty-string column
     * default and is filled only through setToken.
     */
    @DatabaseField(canBeNull = false, defaultValue = "")
    private String token;

    @DatabaseField(canBeNull = false)
    private int examType;

    @DatabaseField(canBeNull = false)
    private int limitPersonCount;   // 如果没有限制，值填为0

    /**
     * These five nullable Strings are set only through their setters and are not printed by
     * toString.
     */
    @DatabaseField(canBeNull = true)
    private String classRoomId;

    @DatabaseField(canBeNull = true)
    private String pwd;

    @DatabaseField(canBeNull = true)
    private String domain;

    @DatabaseField(canBeNull = true)
    private String classRoomLoginId;

    @DatabaseField(canBeNull = true)
    private String classRoomPassWord;

    @DatabaseField(canBeNull = false)
    private int elementRecordCount;//资源所包含的记录个数

    /**
     * 是否显示答题结果： 0-不显示  1-显示
     */
    @DatabaseField(canBeNull = false)
    private int isShowActionResult;

    /**
     * 考试或问卷是否已显示通过状态(仅供考试和问卷使用): 0-未显示 1-显示
     */
    @DatabaseField(canBeNull = false)
    private int examIsShowState;

    /**
     * 任务有效日期
     */
    @DatabaseField(canBeNull = false)
    private long validDate;


    /**
     * 屏幕方向
     */
    @DatabaseField(canBeNull = false)
    private int screenOrientation;

    /**
     * 元素锁定状态常量： 0-未锁定 1-锁定
     */
    public static final int Locked_No = 0;
    /**
     * The locked column holds one of these two codes.
     */
    public static final int Locked_Yes = 1;

    /**
     * 元素完成状态常量： 0-未完成 1-完成
     */
    public static final int Completed_No = 0;
    /**
     * The completed column holds one of these two codes.
     */
    public static final int Completed_Yes = 1;

    /**
     * 元素类型常量： 1-课程 2-考试 3-问卷 4-证书 8-移动课程 9-离线课程 10-离线考试 11-离线问卷 12-作业 13-直播
     */
    public static final int Type_Course = 1;
    /**
     * Type codes are not contiguous, and the offline course, exam and survey codes (9 to 11) are
     * separate from the online ones (1 to 3), so a test for type == Type_Exam (2) does not match
     * an element whose type is Type_OfflineExam (10).
     */
    public static final int Type_Exam = 2;
    public static final int Type_Survey = 3;
    public static final int Type_Certificate = 4;
    public static final int Type_MobileCourse = 8;
    public static final int Type_OfflineCourse = 9;
    public static final int Type_OfflineExam = 10;
    public static final int Type_OfflineSurvey = 11;
    public static final int Type_Homework = 12;
    public static final int Type_Video_Live = 13;

    /**
     * 元素完成状态具体编码
     */
    public static final int ProgressCode_Unknow = -1;
    /**
     * These codes overlap. The value 1 is Cert_Geted, Ready, TrainingCourse_Finish, Exam_Passed
     * and Survey_Submit, and 0 is Cert_Noget, Wait, TrainingCourse_Nostart, Exam_Nopassed and
     * Survey_Nosubmit, so progressCode can only be read alongside type. For example, 1 with type
     * Type_Exam (2) matches Exam_Passed, while with Type_Certificate (4) it matches Cert_Geted.
     */
    public static final int ProgressCode_Cert_Geted = 1;
    public static final int ProgressCode_Cert_Noget = 0;
    public static final int ProgressCode_Wait = 0;
    public static final int ProgressCode_Ready = 1;
    /**
     * Wait through Finish form a 0 to 5 scale numbered like the ProgressCode constants of
     * TaskRecord and TaskUnitRecord, with Wait in the place of NoStart.
     */
    public static final int ProgressCode_Start = 2;
    public static final int ProgressCode_Quit = 3;
    public static final int ProgressCode_TimeOut = 4;
    public static final int ProgressCode_Finish = 5;
    public static final int ProgressCode_TrainingCourse_Nostart = 0;
    public static final int ProgressCode_TrainingCourse_Finish = 1;
    public static final int ProgressCode_Exam_Nopassed = 0;
    public static final int ProgressCode_Exam_Passed = 1;
    public static final int ProgressCode_Survey_Nosubmit = 0;
    public static final int ProgressCode_Survey_Submit = 1;

    /**
     * 元素移动端支持标志
     */
    public static final int SupportMobile_No = 0;
    public static final int SupportMobile_Yes = 1;

    /**
     * 元素下载完成状态标志
     */
    public static final int DownLoaded_No = 0;
    /**
     * These codes belong to the downLoaded column and are kept apart from the allowDownLoad codes
     * that follow.
     */
    public static final int DownLoaded_Yes = 1;

    /**
     * 元素是否允许下载
     */
    public static final int AllowDownLoad_No = 0;
    public static final int AllowDownLoad_Yes = 1;

    /**
     * 考试提交状态
     */
    public static final int ExamRecordState_NoStart = 0;//考试未开始
    /**
     * Same 0, 1, 2 numbering as TaskRecord's ExamRecordState constants, so a value can be carried
     * between the two classes without mapping.
     */
    public static final int ExamRecordState_Start = 1;//考试开始
    public static final int ExamRecordState_Submited = 2;//考试已提交

    /**
     * 考试类型
     */
    public static final int ExamType_Online = 0; // 在线考试
    /**
     * These codes apply to the examType column, which is separate from the Type_OfflineExam (10)
     * value used in the type column.
     */
    public static final int ExamType_Offline = 1; // 离线考试

    /**
     * 在线考试时，人数限制
     */
    public static final int LimitPersonCount_Any = 0; // 不限制
    
    /**
     * 答题结果是否显示
     */
    public static final int ACTION_NOT_SHOW_RESULT = 0;//0 - 否
    public static final int ACTION_SHOW_RESULT = 1;//1 - 是

    /**
     * 考试或问卷是否已显示通过状态
     */
    public static final int EXAM_NOT_SHOW_PASS_STATE = 0; //0 - 否
    public static final int EXAM_SHOW_PASS_STATE = 1;     //1 - 是

}
