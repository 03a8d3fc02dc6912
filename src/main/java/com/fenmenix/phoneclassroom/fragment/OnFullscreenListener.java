/*
 * Lets an activity expand the document (1) or video (2) view.
 */
package com.fenmenix.phoneclassroom.fragment;

public interface OnFullscreenListener {
    public static final int DOC_TYPE = 1;
    public static final int VIDEO_TYPE = 2;

    public void onFullscreen(int type);
}
