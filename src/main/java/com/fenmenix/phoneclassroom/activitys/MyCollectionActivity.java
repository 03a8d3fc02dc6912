/*
 * Manages the user's collection folders: it lists them with per-folder item counts, adds new ones
 * through a dialog, deletes checked ones after confirmation, and opens a folder's news on tap. The
 * adapter tracks checked rows, and each checkbox click pushes the checked count into
 * selectedCollectionDirectory, which shows the delete bar and updates its label. Adding or
 * deleting a folder writes through DALNews and then rereads the whole list through
 * reloadCollectionDirectoryList. The adapter is created once in init and only has its data source
 * reset after that.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.CollectionDirectory;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;

import java.util.List;

public class MyCollectionActivity extends BaseActivity {
    /**
     * dalNews is set in init and then shared by the dialog handlers and the adapter's count
     * lookups.
     */
    private DALNews dalNews = null;
    private CollectionDirectoryListAdapter listadapter;
    private ListView list_mycollection;
    private Button btn_delete;
    /**
     * btnbar holds the delete and cancel buttons and is only visible while at least one folder is
     * checked.
     */
    private View btnbar, lbl_noContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collections);

        findViews();
        init();
    }

    /**
     * Row counts are queried in getView, so notifying the adapter rebinds the rows and picks up
     * counts changed on another screen.
     */
    protected void onResume() {
        if (null != listadapter)
            listadapter.notifyDataSetChanged();
        super.onResume();
    }

    private void findViews() {
        this.list_mycollection = (ListView) findViewById(R.id.mycollection_list);
        this.btn_delete = (Button) findViewById(R.id.mycollection_btn_delete);
        this.btnbar = findViewById(R.id.mycollection_btnbar);
        this.lbl_noContent = findViewById(R.id.lbl_noContent);
    }

    public void init() {
        this.dalNews = DALNews.getDefaultOrEmpty();
        List<CollectionDirectory> cdList = this.dalNews.getCollectionDirectoryList();
        // The adapter is created even when the list is empty or null, so that
        // reloadCollectionDirectoryList can later call resetDataSource on it without a null check.
        if (listadapter == null) {
            listadapter = new CollectionDirectoryListAdapter(LayoutInflater.from(this),
                    cdList);
        }
        this.list_mycollection.setAdapter(listadapter);
        if (cdList != null && cdList.size() > 0) {
            this.lbl_noContent.setVisibility(View.GONE);
            this.list_mycollection.setVisibility(View.VISIBLE);

        } else {
            this.list_mycollection.setVisibility(View.GONE);
            this.lbl_noContent.setVisibility(View.VISIBLE);
        }
    }

    private void reloadCollectionDirectoryList() {
        // When the reread list is empty, the adapter keeps its old data and only the visibility
        // changes, so the list is hidden rather than emptied.
        List<CollectionDirectory> cdList = this.dalNews.getCollectionDirectoryList();
        if (cdList != null && cdList.size() > 0) {
            this.lbl_noContent.setVisibility(View.GONE);
            this.list_mycollection.setVisibility(View.VISIBLE);
            this.listadapter.resetDataSource(cdList);
        } else {
            this.list_mycollection.setVisibility(View.GONE);
            this.lbl_noContent.setVisibility(View.VISIBLE);
        }
        // Passing 0 hides the delete bar and sets its label to a zero count after every reload.
        this.selectedCollectionDirectory(0);
    }

    public void onClick(View view) {
        int viewID = view.getId();
        // Deletion runs only from the dialog's positive button. Cancel is a neutral button with no
        // listener, so it just closes the dialog.
        if (viewID == R.id.mycollection_btn_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.Warning)
                    .setMessage(R.string.mycollections_direction_deletewarning)
                    .setNeutralButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.BtnTitile_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyCollectionActivity.this.deleteSelectedCollectionDirectory();
                        }
                    }).create().show();

        } else if (viewID == R.id.mycollection_btn_cancel) {
            // Cancel hides the bar and clears the checked set, but the rows are not redrawn here.
            this.btnbar.setVisibility(View.GONE);
            this.listadapter.clearCheckedItem();
        } else if (viewID == R.id.mycollection_btn_add) {
            this.showAddDialog();
        } else if (viewID == R.id.mycollection_btn_back) {
            MyCollectionActivity.this.onBackPressed();
        }
    }

    private void deleteSelectedCollectionDirectory() {
        // Each checked folder is deleted one at a time. The list is then reread once at the end,
        // not after each delete.
        List<CollectionDirectory> cdlist = this.listadapter.getCheckedItems();
        for (CollectionDirectory item : cdlist) {
            this.dalNews.deleteCollectionDirectory(item);
        }
        reloadCollectionDirectoryList();
    }

    private void selectedCollectionDirectory(int count) {
        // For example, with three rows checked, count is 3: the bar becomes visible and the button
        // reads the delete text with "(3)".
        if (count != 0) {
            this.btnbar.setVisibility(View.VISIBLE);
        } else {
            this.btnbar.setVisibility(View.GONE);
        }
        this.btn_delete.setText(String.format("删除(%d)", count));
    }

    private void showAddDialog() {
        // The dialog is shown before its window gets a background and content. ColorDrawable(0)
        // makes the window background fully transparent, so only the custom layout is visible.
        final Dialog dlg = new Dialog(this, R.style.VKDialog);
        final Window dialogWindow = dlg.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dlg.show();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setContentView(R.layout.customui_dialog_addcollectiondirection);

        final EditText txtCollectionDirectoryName = (EditText) dialogWindow.findViewById(R.id.addcollectiondirectory_txt_name);
        final TextView txtErrorMsg = (TextView) dialogWindow.findViewById(R.id.addcollectiondirectory_txt_errmsg);
        Button btnSave = (Button) dialogWindow.findViewById(R.id.addcollectiondirectory_btn_save);
        Button btnCancel = (Button) dialogWindow.findViewById(R.id.addcollectiondirectory_btn_cancel);

        // The keyboard request is posted so that it runs after the text field has been laid out in
        // the dialog window.
        txtCollectionDirectoryName.post(new Runnable() {
            public void run() {
                ((InputMethodManager) MyCollectionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(txtCollectionDirectoryName, 0);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are trimmed before validation. "  ab  " becomes "ab" and passes, a blank
                // entry fails the first check, and a 17-character name fails the second, so valid
                // lengths are 1 to 16.
                String cname = txtCollectionDirectoryName.getText().toString().trim();
                if (cname.length() < 1) {
                    txtErrorMsg.setText(R.string.mycollections_direction_new_errmsg_plsentryname);
                } else if (cname.length() > 16) {
                    txtErrorMsg.setText(R.string.mycollections_direction_new_errmsg_outrange);
                } else {
                    // The new folder is tied to the current user's server id, which the existence
                    // check also receives through cd.
                    CollectionDirectory cd = new CollectionDirectory(cname, ContentManagement.getContentManagement().getCurrentUser().getServerid());
                    // A duplicate name keeps the dialog open with an error message, so the user
                    // can change the name.
                    if (dalNews.existed(cd)) {
                        txtErrorMsg.setText(R.string.mycollections_direction_new_errmsg_nameexisted);
                    } else {
                        ExecResult execResult = dalNews.saveCollectionDirectory(cd);
                        Context ctx = MyCollectionActivity.this.getBaseContext();
                        // On success or failure the dialog shows a centered toast, hides the
                        // keyboard and closes. Only a success rereads the list.
                        String savemsg = execResult.isSuccess() ? getString(R.string.mycollections_direction_new_savesuccess)
                                : getString(R.string.mycollections_direction_new_savefailed);
                        Toast toast = Toast.makeText(ctx, savemsg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        if (execResult.isSuccess()) MyCollectionActivity.this.reloadCollectionDirectoryList();
                        ((InputMethodManager) MyCollectionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtCollectionDirectoryName.getWindowToken(), 0);
                        dlg.cancel();
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) MyCollectionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtCollectionDirectoryName.getWindowToken(), 0);
                dlg.cancel();
            }
        });

    }

    /**
     * Rows use a view holder stored in the view's tag, and checked state is kept in the adapter
     * rather than in the recycled CheckBox.
     */
    public class CollectionDirectoryListAdapter extends MasterListAdapter<CollectionDirectory> {

        protected CollectionDirectoryListAdapter(LayoutInflater inflater, List<CollectionDirectory> dataSource) {
            super(inflater, dataSource);
        }

        @Override
        public long getItemId(CollectionDirectory obj) {
            // Row ids are the folder's database id.
            return obj.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder viewHoder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.customui_mycollectiondirectory_list_item, null);
                viewHoder = new ViewHoder();
                viewHoder.cbx_select = (CheckBox) convertView.findViewById(R.id.mycollection_cbx_select);
                viewHoder.lbl_collectiontitle = (TextView) convertView.findViewById(R.id.mycollection_lbl_title);
                viewHoder.lbl_collectioncount = (TextView) convertView.findViewById(R.id.mycollection_lbl_collectioncount);
                viewHoder.mycollection_div = convertView.findViewById(R.id.mycollection_div);
                convertView.setTag(viewHoder);
            }
            // The holder is read back from the tag on both paths, so a new row and a recycled row
            // are handled the same way from here on.
            viewHoder = (ViewHoder) convertView.getTag();
            final CheckBox cbx_select = viewHoder.cbx_select;
            final TextView lbl_collectiontitle = viewHoder.lbl_collectiontitle;
            final TextView lbl_collectioncount = viewHoder.lbl_collectioncount;
            final View mycollection_div = viewHoder.mycollection_div;

            final CollectionDirectory collectionDirectory = getItemModel(position);
            lbl_collectiontitle.setText(collectionDirectory.getName());
            // Each bind runs a count query for the folder, so scrolling queries the DAO once per
            // row shown.
            lbl_collectioncount.setText(String.format("(%d)", dalNews.getCollectionCountByDirectoryId(collectionDirectory.getId())));
            // The click listener is replaced on every bind so that it closes over the folder now
            // shown in this row, not the one the recycled view held before.
            cbx_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cbx_select.isChecked()) {
                        setCheckItem(collectionDirectory);
                    } else {
                        removeCheckItem(collectionDirectory);
                    }
                    // The checked count is recounted after each toggle and pushed to the activity,
                    // which updates the delete bar.
                    int count = getCheckedItems().size();
                    selectedCollectionDirectory(count);
                }
            });
            boolean checked = isChecked(collectionDirectory);
            // setChecked does not fire an OnClickListener, so restoring the state here does not
            // change the checked set.
            cbx_select.setChecked(checked);

            // The folder-open listener is created once per holder and then retargeted with the
            // current folder id, which avoids a new object on every bind.
            if (viewHoder.clickEvent == null) {
                viewHoder.clickEvent = new MyCollectionOnClickListener((Activity) inflater.getContext(), collectionDirectory.getId());
            } else {
                viewHoder.clickEvent.setCollectionDirectoryId(collectionDirectory.getId());
            }
            mycollection_div.setOnClickListener(viewHoder.clickEvent);
            return convertView;
        }

        private class ViewHoder {
            CheckBox cbx_select;
            TextView lbl_collectiontitle;
            TextView lbl_collectioncount;
            MyCollectionOnClickListener clickEvent;
            View mycollection_div;
        }
    }

    /**
     * A tap on a row opens the news list for the folder id held here. The id can change as the row
     * is recycled.
     */
    public class MyCollectionOnClickListener implements View.OnClickListener {
        private long collectionDirectoryId;
        private Activity activity;

        public MyCollectionOnClickListener(Activity activity, long collectionDirectoryId) {
            this.activity = activity;
            this.collectionDirectoryId = collectionDirectoryId;
        }

        @Override
        public void onClick(View v) {
            NavigationController.getController().toCollectionNewsActivity(this.activity, this.collectionDirectoryId);
        }

        public void setCollectionDirectoryId(long collectionDirectoryId) {
            this.collectionDirectoryId = collectionDirectoryId;
        }
    }

}
