/*
 * ORMLite entity for the answer to one question within one exam attempt, linked by examRecordId.
 * It holds the chosen option ids, whether the answer was right, and the creation and change times.
 * The chosen options are kept as one text column of ids joined by SplitChar. addSelectedOptionId,
 * both setSelectedOptionIds forms and convertSelectedOptionIdList build that text, while
 * getSelectedOptionId and getSelectedOptionIdList parse it back. Every column is NOT NULL, so
 * selectedOptionIds and both dates must be set before saving.
 */
package com.fenmenix.phoneclassroom.model.rdpacrenew;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新版继续教育考试：试题情况记录
 *
 */
@DatabaseTable(tableName = "RdpacRenewExamQuestionRecord")
public class RdpacRenewExamQuestionRecord {
    public static final String Default_Selected_Empty = "";
    public static final String SplitChar = ",";

    /**
     * Assigned by the database on insert; it stays 0 until ORMLite creates the row.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(canBeNull = false)
    private long examId;

    @DatabaseField(canBeNull = false)
    private long questionId;


    /**
     * 考试记录id
     */
    @DatabaseField(canBeNull = false)
    private long examRecordId;

    /**
     * 选中的选项id。
     * 多个id之间以英文逗号拼接。
     */
    @DatabaseField(canBeNull = false)
    private String selectedOptionIds;

    /**
     * 修改时间
     */
    @DatabaseField(canBeNull = false)
    private Date modifiedTime;

    /**
     * 创建时间
     */
    @DatabaseField(canBeNull = false)
    private Date createdTime;

    /**
     * 是否正确
     */
    @DatabaseField(canBeNull = false)
    private boolean isRight;

    public RdpacRenewExamQuestionRecord() {
    }

    /**
     * Argument order differs from field order: examRecordId comes first, then examId and
     * questionId.
     */
    public RdpacRenewExamQuestionRecord(long examRecordId, long examId, long questionId, String selectedOptionIds,
                                        Date modifiedTime, Date createdTime, boolean isRight) {
        this.examRecordId = examRecordId;
        this.examId = examId;
        this.questionId = questionId;
        this.selectedOptionIds = selectedOptionIds;
        this.modifiedTime = modifiedTime;
        this.createdTime = createdTime;
        this.isRight = isRight;
    }


    /**
     * Appends one id. A null or empty value becomes that id alone; otherwise a comma and the id
     * are added, so ids 3 then 7 give "3,7". Duplicates are not checked, so adding 3 twice gives
     * "3,3".
     */
    public void addSelectedOptionId(long optionId) {
        if (TextUtils.isEmpty(selectedOptionIds))
            selectedOptionIds = String.valueOf(optionId);
        else
            selectedOptionIds += String.format("%s%s", SplitChar, optionId);
    }

    /**
     * Builds the joined text from the list and stores it through the String setter, replacing any
     * earlier value. A null or empty list stores Default_Selected_Empty, and [4, 9] stores "4,9".
     */
    public void setSelectedOptionIds(List<Long> selectedOptionIds) {
        StringBuffer buffer = new StringBuffer(Default_Selected_Empty);
        if (selectedOptionIds != null && selectedOptionIds.size() > 0) {
            for (Long optionId : selectedOptionIds) {
                // The buffer is empty only before the first id, so commas go between ids and never
                // in front.
                if (buffer.length() > 0) {
                    buffer.append(String.format("%s%s", SplitChar, optionId));
                } else {
                    buffer.append(optionId);
                }
            }
        }
        setSelectedOptionIds(buffer.toString());
    }

    /**
     * For a value holding exactly one id, returns it parsed. For several ids such as "3,7", a null
     * value or any text that is not one whole number, parsing throws and
     * Default_Selected_Empty.length() is returned instead.
     */
    public long getSelectedOptionId() {
        try {
            return Long.parseLong(selectedOptionIds);
        } catch (Exception e) {
            return Default_Selected_Empty.length();
        }
    }

    /**
     * Splits on SplitChar and parses each piece; pieces that are not numbers are dropped, so
     * "3,x,7" gives [3, 7]. A null selectedOptionIds throws NullPointerException, because split is
     * called on it before the loop.
     */
    public List<Long> getSelectedOptionIdList() {
        List<Long> result = new ArrayList<Long>();
        String split = SplitChar;
        for (String optionId : selectedOptionIds.split(split)) {
            try {
                result.add(Long.parseLong(optionId));
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Joins ids the same way as the list setter but only returns the text, changing no object; [1,
     * 2, 3] gives "1,2,3", and a null element appears as "null".
     */
    public static String convertSelectedOptionIdList(List<Long> selectedOptionIds) {
        StringBuffer buffer = new StringBuffer(Default_Selected_Empty);
        if (selectedOptionIds != null && selectedOptionIds.size() > 0) {
            for (Long optionId : selectedOptionIds) {
                if (buffer.length() > 0) {
                    buffer.append(SplitChar);
                }
                buffer.append(optionId);
            }
        }
        return buffer.toString();
    }

    @Override
    public String toString() {
        String info = "";
        info += "\nid = " + id;
        info += "\nexamId = " + examId;
        info += "\nquestionId = " + questionId;
        info += "\nexamRecordId = " + examRecordId;
        info += "\nselectedOptionIds = " + selectedOptionIds;
        info += "\nmodifiedTime = " + modifiedTime;
        info += "\ncreatedTime = " + createdTime;
        info += "\nisRight = " + isRight;
        return info;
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

    public long getExamRecordId() {
        return examRecordId;
    }

    public void setExamRecordId(long examRecordId) {
        this.examRecordId = examRecordId;
    }

    public String getSelectedOptionIds() {
        return selectedOptionIds;
    }

    public void setSelectedOptionIds(String selectedOptionIds) {
        this.selectedOptionIds = selectedOptionIds;
    }

    public Date getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }
}
