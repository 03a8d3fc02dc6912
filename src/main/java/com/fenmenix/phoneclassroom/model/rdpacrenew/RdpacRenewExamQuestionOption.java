/*
 * Stores one answer option per row in the RdpacRenewExamQuestionOption table, tied to a question
 * by examId and questionId. The class also offers a prepared INSERT statement, so many options can
 * be written with raw SQL instead of one ORMLite create per object.
 */
package com.fenmenix.phoneclassroom.model.rdpacrenew;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 新版继续教育考试：试题选项
 *
 */
@DatabaseTable(tableName = "RdpacRenewExamQuestionOption")
public class RdpacRenewExamQuestionOption {

    /**
     * Generated by the database. The insert statement below leaves it out so the database assigns
     * it.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(canBeNull = false)
    private long examId;

    @DatabaseField(canBeNull = false)
    private long questionId;

    /**
     * 选项id
     */
    @DatabaseField(canBeNull = false)
    private long optionId;

    /**
     * 选项序号，1 显示为 A
     */
    @DatabaseField(canBeNull = false)
    private int sortNum;

    @DatabaseField(canBeNull = true)
    private String title;

    /**
     * 是否正确答案：1 是，0 否
     */
    @DatabaseField(canBeNull = false)
    private int rightAnswer;

    /**
     * ORMLite calls this empty constructor when it reads rows.
     */
    public RdpacRenewExamQuestionOption() {
    }

    /**
     * The arguments take optionId first, while the SQL below takes examId first. Values bound in
     * constructor order would land in the wrong columns.
     */
    public RdpacRenewExamQuestionOption(long optionId, long examId, long questionId, int sortNum,
                                        String title, int rightAnswer) {
        this.optionId = optionId;
        this.examId = examId;
        this.questionId = questionId;
        this.sortNum = sortNum;
        this.title = title;
        this.rightAnswer = rightAnswer;
    }

    /**
     * 批量插入用的语句，参数依次为 examId, questionId, optionId, sortNum, title, rightAnswer
     */
    public static String getInsertSQL() {
        // The table and column names are literals, so they must be kept in step with
        // @DatabaseTable and the field names. Renaming one without the other breaks this
        // statement.
        return "INSERT INTO RdpacRenewExamQuestionOption (examId, questionId, optionId, sortNum, title, rightAnswer) VALUES (?, ?, ?, ?, ?, ?)";
    }

    /**
     * Prints the local id together with every column of the row.
     */
    @Override
    public String toString() {
        return "RdpacRenewExamQuestionOption{" +
                "id=" + id +
                ", examId=" + examId +
                ", questionId=" + questionId +
                ", optionId=" + optionId +
                ", sortNum=" + sortNum +
                ", title='" + title + '\'' +
                ", rightAnswer=" + rightAnswer +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getExamId() {
        return examId;
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public long getOptionId() {
        return optionId;
    }

    public void setOptionId(long optionId) {
        this.optionId = optionId;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(int rightAnswer) {
        this.rightAnswer = rightAnswer;
    }
}
