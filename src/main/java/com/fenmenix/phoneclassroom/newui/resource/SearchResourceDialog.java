/*
 * Full-screen popup that collects a search query and hands it to a listener. Submitting calls
 * OnSearch and then dismisses the popup, while the cancel text only dismisses it. Changes made
 * while typing are ignored.
 */
package com.fenmenix.phoneclassroom.newui.resource;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

public class SearchResourceDialog extends PopupWindow implements View.OnClickListener {

    private TextView mTvCancel;
    private SearchView mSearchView;
    private OnSearchListener mListener;

    public SearchResourceDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_resource_search, null);
        this.setContentView(view);

        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        mSearchView = (SearchView) view.findViewById(R.id.searchView);
        mTvCancel.setOnClickListener(this);
        // Returning true from submit marks the query as handled, so the SearchView takes no
        // default action. The listener is optional, and the popup closes either way.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (mListener != null) {
                    mListener.OnSearch(query);
                }
                SearchResourceDialog.this.dismiss();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default behaviour;
                // nothing is searched while typing.
                return false;
            }
        });

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the SearchView inside the popup can take keyboard input. With outside
        // touches off and the popup filling the screen, it is closed through cancel or submit
        // rather than by tapping around it.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.setOutsideTouchable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public interface OnSearchListener{
        void OnSearch(String search);
    }

    /**
     * Replaces any earlier listener. Set it before the user submits, because the query is dropped
     * when no listener is present.
     */
    public void setOnSearchListener(OnSearchListener listener){
        mListener = listener;
    }
}
