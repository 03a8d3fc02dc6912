/*
 * Declares the view side of the presenter pairing: each view receives its presenter through
 * setPresenter.
 */
package com.fenmenix.phoneclassroom;

/**
 * 所有界面层（View）的接口定义接口
 */

public interface BaseView<P extends BasePresenter> {
    void setPresenter(P presenter);
}
