/*
 * Adds news to, or removes it from, the user's local collection directories. collectionNews checks
 * DALNews for existing collections of the news. If any exist, it confirms and calls
 * deleteCollection; otherwise it opens a bottom dialog listing directories through
 * CollectionToListAdapter. setCollection turns the checked directories into one saved Collection
 * each. The adapter is kept in a field so that setCollection, called from the dialog's save
 * button, reads the selection from the most recent dialog. Results go to the optional
 * ICollectionActionListener, and deletion can be redirected to an IOnDeleteCollectionListener.
 */
package com.fenmenix.phoneclassroom.bll;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.Collection;
import com.fenmenix.phoneclassroom.model.CollectionDirectory;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.fenmenix.phoneclassroom.view.CustomDoubleDialog;
import com.fenmenix.phoneclassroom.view.CustomSingleDialog;

import java.util.List;

/**
 * 新闻收藏管理类
 *
 */
public class NewsCollectionHandler {
    /**
     * Shows each collection directory as a checkbox with its collection count; MasterListAdapter
     * tracks the checked state through setCheckItem and removeCheckItem.
     */
    public class CollectionToListAdapter extends
            MasterListAdapter<CollectionDirectory> {
        protected CollectionToListAdapter(LayoutInflater inflater,
                                          List<CollectionDirectory> list) {
            super(inflater, list);
        }

        @Override
        public long getItemId(CollectionDirectory item) {
            return item.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled, and its holder is stored as the
            // tag; the binding below runs for every position, recycled rows included.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.customui_collectionto_list_item, null);
                final ViewHoder hoder = new ViewHoder();
                hoder.cbx_left = ((CheckBox) convertView
                        .findViewById(R.id.mycollection_cbx_left));
                hoder.lbl_collectioncount = (TextView) convertView
                        .findViewById(R.id.collectionto_lbl_collectioncount);
                convertView.setTag(hoder);
            }
            final ViewHoder hoder = (ViewHoder) convertView.getTag();
            final CollectionDirectory dir = getItemModel(position);
            hoder.cbx_left.setText(dir.getName());
            // A new click listener is set on every bind, so it refers to the directory now shown
            // in this row, not the one the row was inflated for.
            hoder.cbx_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (hoder.cbx_left.isChecked()) {
                        setCheckItem(dir);
                    } else {
                        removeCheckItem(dir);
                    }
                }
            });
            // The count is read from the database on every bind; for example, it shows "(3)" for a
            // directory holding three collections.
            hoder.lbl_collectioncount
                    .setText(String.format("(%d)", dalNews
                            .getCollectionCountByDirectoryId(dir.getId())));
            // Restores the checkbox from the adapter's stored selection, because a recycled row
            // may still show the previous item's state.
            hoder.cbx_left.setChecked(isChecked(dir));
            return convertView;
        }

        public class ViewHoder {
            public CheckBox cbx_left;
            public TextView lbl_collectioncount;
        }
    }

    /**
     * onAddCollection receives a fresh ExecResult after a save, and onCancelCollection receives
     * whatever result the delete path returned.
     */
    public interface ICollectionActionListener {
        void onAddCollection(ExecResult ret);

        void onCancelCollection(ExecResult ret);
    }

    /**
     * 删除新闻收藏回调方法
     */
    public interface IOnDeleteCollectionListener {
        ExecResult deleteCollection(News news);
    }

    private Context context;

    private LayoutInflater inflater;

    private ICollectionActionListener collectionActionListener;

    /**
     * Holds the adapter of the most recently opened add dialog. It is null when no directories
     * existed, which setCollection treats as an empty selection.
     */
    private CollectionToListAdapter collectionDirectoryListAdapter;

    private DALNews dalNews;
    private IOnDeleteCollectionListener deleteCollectionListener;

    /**
     * listener may be null. A delete override can be supplied later through
     * setOnDeleteCollectionListener.
     */
    public NewsCollectionHandler(Context context, ICollectionActionListener listener) {
        this.context = context;
        this.collectionActionListener = listener;

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dalNews = DALNews.getDefaultOrEmpty();
    }

    public Context getContext() {
        return context;
    }

    public void collectionNews(final News news) {
        // Any existing collection row for this news selects the remove path, so the action
        // toggles: collected news is offered for removal, and uncollected news opens the directory
        // picker.
        boolean flag = dalNews.getCollectionCountByNewsId(news.getId()) > 0;
        if (flag) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.Prompt)
                    .setMessage(R.string.collection_delete)
                    .setPositiveButton(R.string.BtnTitile_OK,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    deleteCollection(news);
                                }
                            })
                    .setNeutralButton(R.string.Cancel, null).create().show();
        } else {
            // 显示添加收藏界面
            final AlertDialog dlg = new AlertDialog.Builder(getContext(),
                    R.style.VKDialog).create();
            Window window = dlg.getWindow();
            window.setGravity(Gravity.BOTTOM);
            // The custom layout is set after show, replacing the content the dialog installs when
            // shown; the window is then stretched to the screen width.
            dlg.show();
            window.setContentView(R.layout.customui_dialog_addcollection);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = ContentManagement.getContentManagement().getScreenWidth();
            window.setAttributes(wl);

            ImageButton ibtn_categoryManage = (ImageButton) window
                    .findViewById(R.id.mycollection_btn_collectionmgr);
            ListView lv_collectionto = (ListView) window
                    .findViewById(R.id.mycollection_collectionto_list);
            Button btn_save = (Button) window
                    .findViewById(R.id.collectionto_btn_save);
            Button btn_cancel = (Button) window
                    .findViewById(R.id.collectionto_btn_cancel);
            final TextView lbl_nocollection = (TextView) window
                    .findViewById(R.id.mycollection_lbl_nocollection);
            List<CollectionDirectory> mList = dalNews.getCollectionDirectoryList();
            // With no directories, the list is hidden and a hint is shown. The adapter is cleared
            // so that pressing save reports that nothing is selected.
            if (mList != null && mList.size() > 0) {
                lv_collectionto.setVisibility(View.VISIBLE);
                lbl_nocollection.setVisibility(View.GONE);

                collectionDirectoryListAdapter = new CollectionToListAdapter(
                        inflater, mList);
                lv_collectionto.setAdapter(collectionDirectoryListAdapter);
            } else {
                lv_collectionto.setVisibility(View.GONE);
                lbl_nocollection.setVisibility(View.VISIBLE);
                collectionDirectoryListAdapter = null;
            }
            btn_save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves before closing; setCollection shows its own success or please-select
                    // dialog.
                    setCollection(news);
                    dlg.cancel();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel asks for confirmation before closing the add dialog. Nothing has been
                    // saved at this point, so closing discards only the checkbox choices.
                    new CustomDoubleDialog.Builder(context)
                            .setMessage("确定取消收藏吗?")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dlg.cancel();
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
            });

            ibtn_categoryManage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 进入收藏管理界面
                    dlg.cancel();
                    // The add dialog is closed before navigating. The context is cast to Activity,
                    // so this path needs a handler built with an Activity context.
                    NavigationController.getController().toMyCollectionActivity(
                            (Activity) getContext(), false);
                }
            });
        }
    }

    /**
     * 设置收藏关系
     */
    public void setCollection(News news) {
        // For example, with two directories checked, two Collection rows are saved for the same
        // news and user, and then the listener and the success dialog run once.
        List<CollectionDirectory> list = null;
        if (collectionDirectoryListAdapter != null) {
            list = collectionDirectoryListAdapter.getCheckedItems();
        }
        if (list != null && list.size() > 0) {
            for (CollectionDirectory dir : list) {
                Collection collection = new Collection(news.getId(), dir.getId(),
                        ContentManagement.getContentManagement()
                                .getCurrentUser().getServerid());

                // 保存收藏
                dalNews.saveCollection(collection);
            }

            if (collectionActionListener != null) {
                collectionActionListener.onAddCollection(ExecResult
                        .newInstance());
            }

            new CustomSingleDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("收藏成功")
                    .setPositiveButton("确定", null).create().show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.Prompt)
                    .setMessage(R.string.collection_please_select)
                    .setPositiveButton(R.string.BtnTitile_OK, null).create()
                    .show();
        }
    }

    /**
     * 取消收藏
     */
    public void deleteCollection(News news) {
        ExecResult ret;
        if (deleteCollectionListener != null) {
            ret = deleteCollectionListener.deleteCollection(news);
        } else {
            // Without an override, the delete goes to the local database by news id. Either way
            // the result, failure included, is passed to the listener.
            ret = dalNews.deleteCollectionByNewsId(news.getId());
        }

        if (collectionActionListener != null) {
            collectionActionListener.onCancelCollection(ret);
        }
    }

    /**
     * Passing null restores the default database delete.
     */
    public void setOnDeleteCollectionListener(IOnDeleteCollectionListener listener) {
        this.deleteCollectionListener = listener;
    }
}
