/*
 * Builds the user's personal page: tappable rows that show per-user counts, appear or disappear
 * according to the configured custom edition, and open the matching screen when tapped.
 * onCreateView inflates the layout into mView. onActivityCreated then looks up every row from
 * mView and makes the fragment their click listener. onResume refreshes the counts, the visibility
 * and the authentication icon each time the page comes back into view. The row fields are shared
 * state between these steps, so initViews must run before updateViews or onClick can work.
 */
package com.fenmenix.phoneclassroom.me;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.authentication.AuthenticationActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationSubmitSuccessActivity;
import com.fenmenix.phoneclassroom.authentication.AuthenticationSuccessActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.AuthenticationManager;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.view.CustomItem;

import java.util.Locale;

public class MeFragment extends Fragment implements View.OnClickListener {
    /**
     * Read once when the fragment object is built, so a later change of configuration is only seen
     * by a new fragment instance; updateViews compares it with Custom values to decide which rows
     * show.
     */
    private Custom custom = ContentManagement.getContentManagement().getSysConfig().getCustomConfig();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in mView because initViews, run later from onActivityCreated, finds the rows inside
        // it; attachToRoot is false because the fragment manager attaches the returned view
        // itself.
        mView = inflater.inflate(R.layout.fragment_me, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set mView, which every lookup in initViews needs.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume, not once at creation, lets the counts reflect changes made on
        // the screens opened from onClick once the user comes back.
        updateViews();
    }

    private CustomItem mMineCollection;// 收藏
    private CustomItem mMineBrowse;
    private CustomItem mMineComment;
    private CustomItem mMineSupport;
    private CustomItem mMineQRCode;
    private CustomItem mMineCert;
    /**
     * Divider layouts are paired with the row of the same name and get the same visibility, so no
     * stray separator remains when that row is gone.
     */
    private LinearLayout mLayoutMineCertBottomLine;
    private CustomItem mMineSign;
    private LinearLayout mLayoutMineSignBottomLine;
    private CustomItem mMineResourceDownload;
    private LinearLayout mLayoutMineDownloadBottomLine;
    private CustomItem mMineAuthentication;
    private LinearLayout mLayoutMineAuthenticationBottomLine;
    private View mView;

    /**
     * Every row gets this fragment as listener, so onClick tells rows apart by view id; the
     * collection, browse, comment, support and QR code rows have no divider field and are never
     * hidden by updateViews.
     */
    private void initViews() {
        mMineCollection = (CustomItem) mView.findViewById(R.id.item_MineCollection);
        mMineCollection.setOnClickListener(this);

        mMineBrowse = (CustomItem) mView.findViewById(R.id.item_mineBrowse);
        mMineBrowse.setOnClickListener(this);

        mMineComment = (CustomItem) mView.findViewById(R.id.item_mineComment);
        mMineComment.setOnClickListener(this);

        mMineSupport = (CustomItem) mView.findViewById(R.id.item_mineSupport);
        mMineSupport.setOnClickListener(this);

        mMineQRCode = (CustomItem) mView.findViewById(R.id.item_mineQRCode);
        mMineQRCode.setOnClickListener(this);

        mMineCert = (CustomItem) mView.findViewById(R.id.item_mineCert);
        mMineCert.setOnClickListener(this);
        mLayoutMineCertBottomLine = (LinearLayout) mView.findViewById(R.id.item_mineCertBottomLine);

        mMineSign = (CustomItem) mView.findViewById(R.id.item_mineSign);
        mMineSign.setOnClickListener(this);
        mLayoutMineSignBottomLine = (LinearLayout) mView.findViewById(R.id.item_mineSignBottomLine);

        mMineResourceDownload = (CustomItem) mView.findViewById(R.id.item_mineDownload);
        mMineResourceDownload.setOnClickListener(this);
        mLayoutMineDownloadBottomLine = (LinearLayout) mView.findViewById(R.id.item_mineDownloadBottomLine);

        mMineAuthentication = (CustomItem) mView.findViewById(R.id.item_mineAuthentication);
        mMineAuthentication.setOnClickListener(this);
        mLayoutMineAuthenticationBottomLine = (LinearLayout) mView.findViewById(R.id.item_mineAuthenticationBottomLine);
    }

    /**
     * Source of the subtitle counts, obtained once per fragment instance.
     */
    private DALNews dalNews = DALNews.getDefaultOrEmpty();

    /**
     * Each subtitle wraps a count in parentheses, so a count of 5 shows as "(5)"; the browse count
     * uses %s, which prints the value through its string form whatever its type.
     */
    private void updateViews() {
        mMineCollection.setSubTitleStr(String.format(Locale.getDefault(), "(%d)", dalNews.getCollectionDirectoryCount()));
        mMineBrowse.setSubTitleStr(String.format(Locale.getDefault(), "(%s)", dalNews.getReadedNewsCount()));
        mMineComment.setSubTitleStr(String.format(Locale.getDefault(), "(%d)", dalNews.getAllNewsCommentCountForCurrentUser()));
        mMineSupport.setSubTitleStr(String.format(Locale.getDefault(), "(%d)", dalNews.getSupportedNewsCount()));

        // The certificate row shows only for RDPAC, the sign row for every edition except
        // KINDERGARTEN, and the download row only for SA.
        mMineCert.setVisibility(custom == Custom.RDPAC ? View.VISIBLE : View.GONE);
        mLayoutMineCertBottomLine.setVisibility(custom == Custom.RDPAC ? View.VISIBLE : View.GONE);

        mMineSign.setVisibility(custom == Custom.KINDERGARTEN ? View.GONE : View.VISIBLE);
        mLayoutMineSignBottomLine.setVisibility(custom == Custom.KINDERGARTEN ? View.GONE : View.VISIBLE);

        mMineResourceDownload.setVisibility(custom == Custom.SA ? View.VISIBLE : View.GONE);
        mLayoutMineDownloadBottomLine.setVisibility(custom == Custom.SA ? View.VISIBLE : View.GONE);

        // state 1: authentication passed
        if (AuthenticationManager.getInstance().getState() == 1) {
            mMineAuthentication.setRightSubIcon(getResources().getDrawable(R.drawable.ic_identity_authentication_ok));
        } else {
            mMineAuthentication.setRightSubIcon(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch on the id of the tapped row, matching the ids wired in initViews; an id with no
        // branch does nothing.
        int id = view.getId();
        if (id == R.id.item_MineCollection) {
            NavigationController.getController().toMyCollectionActivity(getActivity(), false);
        } else if (id == R.id.item_mineBrowse) {
            NavigationController.getController().toMyBrowseNewsActivity(getActivity(), false);
        } else if (id == R.id.item_mineComment) {
            NavigationController.getController().toMyCommentActivity(getActivity(), false);
        } else if (id == R.id.item_mineSupport) {
            NavigationController.getController().toMySupportNewsActivity(getActivity(), false);
        } else if (id == R.id.item_mineQRCode) {
            NavigationController.getController().toQRCodeActivity(getActivity());
        } else if (id == R.id.item_mineCert) {
            NavigationController.getController().toRdpacCertificateActivity(getActivity());
        } else if (id == R.id.item_mineSign) {
            NavigationController.getController().toMySignActivity(getActivity());
        } else if (id == R.id.item_mineDownload) {
            NavigationController.getController().toResourceDownloadActivity(getActivity());
        } else if (id == R.id.item_mineAuthentication) {
            authentication();
        }
    }

    private void authentication() {
        // The class given to the Intent constructor is only a starting value: every branch below
        // calls setComponent, which replaces the target, so the state alone decides the screen,
        // e.g. state 2 or -1 opens AuthenticationActivity.
        Context context = getContext();
        Intent intent = new Intent(context, AuthenticationSubmitSuccessActivity.class);
        int state = AuthenticationManager.getInstance().getState();
        // state 0: submitted, state 1: passed, otherwise not yet authenticated
        if (state == 0) {
            intent.setComponent(new ComponentName(context, AuthenticationSubmitSuccessActivity.class));
        } else if (state == 1) {
            intent.setComponent(new ComponentName(context, AuthenticationSuccessActivity.class));
        } else {
            intent.setComponent(new ComponentName(context, AuthenticationActivity.class));
        }
        startActivity(intent);
    }
}
