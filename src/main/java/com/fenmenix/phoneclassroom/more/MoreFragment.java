/*
 * Shows the More tab's menu and sends each tapped entry to its screen or to the logout flow.
 * onCreateView inflates the layout into mView, then onActivityCreated wires the click listeners
 * and fills in the About item, so both helpers need mView to exist already. Every entry and the
 * exit button share this fragment as their click listener, and onClick picks a private action by
 * view id. The About entry carries an unread dot while ContentManagement reports a new-version
 * notice, and tapping it asks the host MainActivity to handle that notice before the About screen
 * opens.
 */
package com.fenmenix.phoneclassroom.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.MainActivity;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.constant.GiftCardManager;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;
import com.fenmenix.phoneclassroom.view.CustomItem;

public class MoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view kept from onCreateView so that initViews and updateViews can look up its children
     * later.
     */
    private View mView;
    /**
     * Kept as a field because updateViews changes its title and its unread marker after initViews
     * has found it.
     */
    private CustomItem mItemAbout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_more, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because updateViews uses mItemAbout and initViews is what
        // assigns it.
        initViews();
        updateViews();
    }

    private void initViews() {
        CustomItem item = (CustomItem) mView.findViewById(R.id.item_contactUs);
        item.setOnClickListener(this);

        item = (CustomItem) mView.findViewById(R.id.item_feedback);
        item.setOnClickListener(this);

        mItemAbout = (CustomItem) mView.findViewById(R.id.item_about);
        mItemAbout.setOnClickListener(this);

        item = (CustomItem) mView.findViewById(R.id.item_setting);
        item.setOnClickListener(this);

        Button btn = (Button) mView.findViewById(R.id.btn_exit);
        btn.setOnClickListener(this);
    }

    /**
     * Builds the About title by joining two strings, the About label followed by the app name,
     * then shows or clears the new-version marker.
     */
    private void updateViews() {
        mItemAbout.setTitleStr(String.format("%s%s", getString(R.string.About),
                getString(R.string.app_name)));
        boolean hasNewVersionNotic = ContentManagement.getContentManagement().hasNewVersionNotic(
                getActivity());
        if (hasNewVersionNotic) {
            // A single space gives the third-level label some content to sit on the unread-dot
            // background, while the else branch sets the text empty.
            mItemAbout.setThreeTitleStr(" ");
            TextView labelView = (TextView) mItemAbout.findViewById(R.id.tv_three_level_title);
            labelView.setBackgroundResource(R.drawable.vk_unread_dot);
        } else {
            mItemAbout.setThreeTitleStr("");
        }
    }

    // 联系我们
    private void contactUs() {
        NavigationController.getController().toMoreContactusActivity(getActivity(), false);
    }

    // 留言反馈
    private void feedBack() {
        NavigationController.getController().toMoreFeedbackActivity(getActivity(), false);
    }

    // 关于
    private void about() {
        boolean hasNewVersionNotic = ContentManagement.getContentManagement().hasNewVersionNotic(
                getActivity());
        // Casts the host to MainActivity, so this branch needs the fragment to sit in that
        // activity; the notice is handled there before navigating.
        if (hasNewVersionNotic) {
            ((MainActivity) getActivity()).checkUpdateNotic();
        }
        NavigationController.getController().toMoreAboutActivity(getActivity(), false);
    }

    // 系统设置
    private void setting() {
        NavigationController.getController().toMoreSettingActivity(getActivity(), false);
    }

    // 退出
    private void exit() {
        // Confirmation dialog for logging out; Cancel is given a null listener, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.login_title_relogin)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(
                        R.string.BtnTitile_OK,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resets session state before leaving: clears the first-activation
                                // flag, marks the next login as new, drops the gift card tip, and
                                // writes "-1" over the stored user id and password.
                                BaseActivity.setFirstActivation(false);
                                ((VkApplication) getActivity().getApplication())
                                        .setNewLogin(true);
                                GiftCardManager.getInstance().setGiftCardTip(null);
                                new SharePreferenceUtil(VkApplication.getContext()).setString("currentUserId", "-1");
                                new SharePreferenceUtil(VkApplication.getContext()).setString("currentPassword", "-1");
                                // CLEAR_TASK together with NEW_TASK finishes the activities
                                // already in the task, so Back from the login screen cannot return
                                // to this session's screens; CLEAR_TASK has no effect without
                                // NEW_TASK.
                                Intent activityIntent = new Intent(VkApplication.getContext(), SchoolLoginActivity.class);
                                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(activityIntent);
                            }

                        })
                .setNegativeButton(R.string.Cancel, null)
                .show();

    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.item_contactUs:
                contactUs();
                break;
            case R.id.item_feedback:
                feedBack();
                break;
            case R.id.item_about:
                about();
                break;
            case R.id.item_setting:
                setting();
                break;
            case R.id.btn_exit:
                exit();
                break;
            default:
                break;
        }
    }

}
