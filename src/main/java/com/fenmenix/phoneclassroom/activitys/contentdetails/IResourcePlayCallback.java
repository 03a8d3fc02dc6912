/*
 * Lets a resource view tell its host which resource type started playing.
 */
package com.fenmenix.phoneclassroom.activitys.contentdetails;

public interface IResourcePlayCallback {
	void onResourceStart(long resource_type);
}
