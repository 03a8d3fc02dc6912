package com.fenmenix.phoneclassroom.model.rdpacrenew.expand;

/**
 * 展示答题卡最里层List的实体item，描述题目的id、是否作答、是否正确，由这个列表的数据生成了答题卡的某一列
 */
public class RdpacRenewExamAnswerSheetItem {
    /**
     * 题id
     */
    private long questionId;
    /**
     * 展示该题目时的顺序
     */
    private int sequenceNum;
    /**
     * 该题目是否有作答记录
     */
    private boolean isFinish;
    /**
     * 该题目用户作答后的对错统计结果
     */
    private boolean isRight;

    /**
     * 未作答时的构建方法，作答结果默认为错误
     *
     * @param questionId  题id
     * @param sequenceNum 展示该题目时的顺序
     * @param isFinish    该题目是否有作答记录
     */
    public RdpacRenewExamAnswerSheetItem(long questionId, int sequenceNum, boolean isFinish) {
        // An item built here always reads as wrong. Callers should check isFinish before trusting
        // isRight, or an unanswered question looks like a wrong answer.
        this.questionId = questionId;
        this.sequenceNum = sequenceNum;
        this.isFinish = isFinish;
        this.isRight = false;
    }

    /**
     * 作答完毕时的构建方法
     *
     * @param questionId  题id
     * @param sequenceNum 展示该题目时的顺序
     * @param isFinish    该题目是否有作答记录
     * @param isRight     该题目的作答结果
     */
    public RdpacRenewExamAnswerSheetItem(long questionId, int sequenceNum, boolean isFinish, boolean isRight) {
        // Nothing ties isRight to isFinish. Passing isFinish false with isRight true is accepted
        // and stored as given.
        this.questionId = questionId;
        this.sequenceNum = sequenceNum;
        this.isFinish = isFinish;
        this.isRight = isRight;
    }

    /**
     * 获取题id
     *
     * @return 题id
     */
    public long getQuestionId() {
        return questionId;
    }

    /**
     * 设置题id
     *
     * @param questionId 题id
     */
    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    /**
     * 获取顺序序号
     *
     * @return 顺序序号
     */
    public int getSequenceNum() {
        return sequenceNum;
    }

    /**
     * 设置顺序序号
     *
     * @param sequenceNum 顺序序号
     */
    public void setSequenceNum(int sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

    /**
     * 获取是否有作答记录
     *
     * @return 是否有作答记录
     */
    public boolean isFinish() {
        return isFinish;
    }

    /**
     * 设置是否有作答记录
     *
     * @param isFinish 是否有作答记录
     */
    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    /**
     * 获取作答结果
     *
     * @return 作答结果
     */
    public boolean isRight() {
        return isRight;
    }

    /**
     * 设置作答结果
     *
     * @param isRight 作答结果
     */
    public void setRight(boolean isRight) {
        this.isRight = isRight;
    }

}
