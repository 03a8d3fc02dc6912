/*
 * Callback for a click on a back control, receiving the clicked view.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.view.View;

public interface OnFragmentBackClickListener {
	public void onFragmentBackClick(View v);
}
