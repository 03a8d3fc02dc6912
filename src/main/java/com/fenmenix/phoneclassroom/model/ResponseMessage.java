/*
 * Carries one server reply as a success flag, a message and a typed list of records, all filled
 * through setters. A fresh instance reports false, and returns null for both the message and the
 * data until they are set.
 */
package com.fenmenix.phoneclassroom.model;

import java.util.List;

/**
 * 服务器操作结果：value 为 true 表示成功(success)，false 表示失败(exception)，
 * message 是服务器给的提示，data 是随结果返回的记录。
 */
public class ResponseMessage<T> {
    private boolean value;
    private String message;
    private List<T> data;

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
