/*
 * Shared contract through which vote item views flip, report, gate and release their vote state.
 */
package com.fenmenix.phoneclassroom.ui.vote;

public interface IVoteResourceListItem {

    public void voteClick();

    public long getResourceId();

    public void recycle();

    public void enable();

    public void disable();

    public boolean isSelected();
}
