/*
 * Click listener that marks the bound archive as changed, then opens the details page for the
 * archive's news from the stored activity.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.Activity;
import android.view.View;

import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

public class NewsClickListener implements View.OnClickListener {
    private Activity activity;
    private UserNewsArchives archive;

    public NewsClickListener(Activity activity, UserNewsArchives archive) {
        this.activity = activity;
        this.archive = archive;
    }

    @Override
    public void onClick(View v) {
        // setUserNewsArchives replaces the archive when a row is reused, so the click acts on the
        // latest one.
        archive.notifyChange();
        NavigationController.getController().toNewsContentDetailsActivity(activity, archive.getNews());
    }

    public void setUserNewsArchives(UserNewsArchives userNewsArchives) {
        this.archive = userNewsArchives;
    }
}
