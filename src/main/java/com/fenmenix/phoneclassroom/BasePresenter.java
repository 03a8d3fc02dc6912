package com.fenmenix.phoneclassroom;

/**
 * 所有逻辑层（Presenter）的接口定义接口
 */

public interface BasePresenter {
}
