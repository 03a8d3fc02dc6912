// Stand-in for the Gensee live SDK's QAMsg (not served): a question, with its answer once given; timestamps in seconds.
package com.gensee.entity;

public class QAMsg {
    private String type;
    private String questId;
    private String question;
    private long questOwnerId;
    private String questOwnerName;
    private int questTimgstamp;
    private String answerId;
    private String answer;
    private String answerOwner;
    private int answerTimestamp;
    private long timestamp;

    public QAMsg(String type) {
        this.type = type;
    }

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public long getQuestOwnerId() {
        return questOwnerId;
    }

    public void setQuestOwnerId(long questOwnerId) {
        this.questOwnerId = questOwnerId;
    }

    public String getQuestOwnerName() {
        return questOwnerName;
    }

    public void setQuestOwnerName(String questOwnerName) {
        this.questOwnerName = questOwnerName;
    }

    public int getQuestTimgstamp() {
        return questTimgstamp;
    }

    public void setQuestTimgstamp(int questTimgstamp) {
        this.questTimgstamp = questTimgstamp;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerOwner() {
        return answerOwner;
    }

    public void setAnswerOwner(String answerOwner) {
        this.answerOwner = answerOwner;
    }

    public int getAnswerTimestamp() {
        return answerTimestamp;
    }

    public void setAnswerTimestamp(int answerTimestamp) {
        this.answerTimestamp = answerTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
