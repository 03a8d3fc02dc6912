/*
 * Stores one exam question per row in the RdpacRenewExamQuestion table. Each row pairs the exam id
 * with the question id, and holds display order, optional title text, a numeric question type and
 * float scoring values. Options live in RdpacRenewExamQuestionOption, which carries the same
 * examId and questionId columns.
 */
package com.fenmenix.phoneclassroom.model.rdpacrenew;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 新版继续教育考试：试题
 *
 */
@DatabaseTable(tableName = "RdpacRenewExamQuestion")
public class RdpacRenewExamQuestion {

    /**
     * This local key is generated on insert. It is separate from questionId, so the same question
     * can appear under different exams as different rows.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * 考试id(试卷id)
     */
    @DatabaseField(canBeNull = false)
    private long examId;

    /**
     * 题目id
     */
    @DatabaseField(canBeNull = false)
    private long questionId;

    /**
     * 题目序号
     */
    @DatabaseField(canBeNull = false)
    private int sortNum;

    /**
     * The title is the only nullable column in this table.
     */
    @DatabaseField(canBeNull = true)
    private String title;

    /**
     * 题目类型：1 单选，2 多选
     */
    @DatabaseField(canBeNull = false)
    private int type;

    /**
     * 题目分数
     */
    @DatabaseField(canBeNull = false)
    private float score;

    /**
     * 分数类型：0 答错时扣分
     */
    @DatabaseField(canBeNull = false)
    private int scoreType;

    /**
     * 扣分分数
     */
    @DatabaseField(canBeNull = false)
    private float deductScore;

    /**
     * ORMLite calls this empty constructor to build objects for rows it reads.
     */
    public RdpacRenewExamQuestion() {
    }

    /**
     * id is left at 0 so the database assigns it on create. Every other column is taken from the
     * arguments in the order they are declared.
     */
    public RdpacRenewExamQuestion(long examId, long questionId, int sortNum, String title, int type,
                                  float score, int scoreType, float deductScore) {
        this.examId = examId;
        this.questionId = questionId;
        this.sortNum = sortNum;
        this.title = title;
        this.type = type;
        this.score = score;
        this.scoreType = scoreType;
        this.deductScore = deductScore;
    }

    /**
     * Prints every field, including both score values, in declaration order.
     */
    @Override
    public String toString() {
        return "RdpacRenewExamQuestion{" +
                "id=" + id +
                ", examId=" + examId +
                ", questionId=" + questionId +
                ", sortNum=" + sortNum +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", score=" + score +
                ", scoreType=" + scoreType +
                ", deductScore=" + deductScore +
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getScoreType() {
        return scoreType;
    }

    public void setScoreType(int scoreType) {
        this.scoreType = scoreType;
    }

    public float getDeductScore() {
        return deductScore;
    }

    public void setDeductScore(float deductScore) {
        this.deductScore = deductScore;
    }
}
