/*
 * Hosts the Q&A screen. It receives Q&A and mute callbacks from the Player, forwards new messages
 * and user actions to the presenter, and shows the presenter's refreshes in a ListView.
 * setPresenter must run before onActivityCreated, because initViews registers this fragment as the
 * Player's Q&A listener through the presenter. Callbacks that touch views are posted to the UI
 * thread through the host activity and are skipped when there is none.
 */
package com.fenmenix.phoneclassroom.livevideo.qa;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.entity.QAMsg;
import com.gensee.player.OnQaListener;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.utils.T;

import java.util.List;

/**
 * <p>提问界面
 */
public class QaFragment extends Fragment implements QaContract.View,
        OnQaListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private View mView;

    private QaContract.Presenter mPresenter;

    private QaAdapter mAdapter;
    private ListView mLvQAContent;
    private CheckBox mCBSwitchSelf;
    private EditText mEdtQuestionEditor;
    private TextView mTvSendButton;

    /**
     * Both mute flags are kept so that lifting one does not re-enable input while the other is
     * still on. For example, Q&A mute false with room mute true leaves the editor and the send
     * button disabled.
     */
    private boolean mQAMute;
    private boolean mRoomMute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_live_qa, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here, after onCreateView has stored the inflated root in mView.
        initViews();
    }

    private void initViews() {
        mLvQAContent = (ListView) mView.findViewById(R.id.lv_qa_content);
        mCBSwitchSelf = (CheckBox) mView.findViewById(R.id.cb_switch_self);
        mEdtQuestionEditor = (EditText) mView.findViewById(R.id.edit_qaEditor);
        mTvSendButton = (TextView) mView.findViewById(R.id.tv_send);

        mCBSwitchSelf.setOnCheckedChangeListener(this);
        mTvSendButton.setOnClickListener(this);
        // Needs mPresenter to be set already. From this point on, Q&A events reach onQa.
        mPresenter.getPlayerQa().setOnQaListener(this);
    }

    @Override
    public void setPresenter(QaContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void refreshQaListView(final List<QAMsg> qaLatestMsgs) {
        // Posted to the UI thread through the activity. With no host activity the refresh is
        // dropped, and the runnable also stops if the context is gone by the time it runs.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) return;
                    // The adapter is created on the first refresh, using the application context
                    // and the presenter's user info. Later refreshes replace its contents through
                    // afterClearToAdd rather than appending.
                    if (mAdapter == null) {
                        mAdapter = new QaAdapter(getContext().getApplicationContext(), mPresenter.getUserInfo());
                        mLvQAContent.setAdapter(mAdapter);
                    }
                    mAdapter.afterClearToAdd(qaLatestMsgs);
                }
            });
    }

    @Override
    public void hideKeyBoard() {
        // Unlike the other view updates, this runs directly on the calling thread. senderQuestion
        // reaches it from the send button's click.
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEdtQuestionEditor.getWindowToken(), 0);
        }
    }

    @Override
    public void clearEditor() {
        // Text and focus are cleared on the UI thread after the presenter has handed the question
        // to the player.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEdtQuestionEditor.setText("");
                    mEdtQuestionEditor.clearFocus();
                }
            });
        }
    }

    @Override
    public void hintNotSendEmpty() {
        T.showShort(getContext(), "不能提问空的问题");
    }

    @Override
    public boolean getFilterSelfState() {
        // Read by the presenter on every refresh to choose the filtered list or the full list.
        return mCBSwitchSelf.isChecked();
    }

    @Override
    public void onQa(String questId, String question, String questOwnerName, String answerId, String answer, String answerOwner, int questTimgstamp, int answerTimestamp, long questOwnerId, boolean isOwn) {
        // Forwards every field unchanged. The presenter builds the message, stores it and triggers
        // the list refresh.
        mPresenter.updateQaMsg(questId, question, questOwnerName, answerId, answer, answerOwner, questTimgstamp, answerTimestamp, questOwnerId, isOwn);
    }

    @Override
    public void onQaMute(boolean mute) {
        // The flag is stored before posting so that the runnable combines the latest values of
        // both flags.
        mQAMute = mute;
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEdtQuestionEditor.setEnabled(!mQAMute && !mRoomMute);
                    mTvSendButton.setEnabled(!mQAMute && !mRoomMute);
                }
            });
    }

    @Override
    public void onRoomMute(boolean mute) {
        mRoomMute = mute;
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEdtQuestionEditor.setEnabled(!mQAMute && !mRoomMute);
                    mTvSendButton.setEnabled(!mQAMute && !mRoomMute);
                }
            });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_send) {
            // The editor text is passed as is. Emptiness is checked by the presenter, which calls
            // hintNotSendEmpty.
            mPresenter.senderQuestion(mEdtQuestionEditor.getText().toString());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling the checkbox re-queries the shared queue instead of filtering the rows already
        // in the adapter.
        if (buttonView.getId() == R.id.cb_switch_self) {
            mPresenter.displayOwnerOrAll();
        }
    }
}
