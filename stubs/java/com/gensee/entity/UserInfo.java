// Stand-in for the Gensee live SDK's UserInfo (not served): a user in the session; equal by user id.
package com.gensee.entity;

public class UserInfo {
    private long userId;
    private String name;
    private int role;
    private long chatId;

    public UserInfo() {
    }

    public UserInfo(long userId, String name, int role, int chatId) {
        this.userId = userId;
        this.name = name;
        this.role = role;
        this.chatId = chatId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getChatId() {
        return chatId;
    }

    public void update(UserInfo info) {
        name = info.name;
        role = info.role;
        chatId = info.chatId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserInfo && ((UserInfo) o).userId == userId;
    }

    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }
}
