package com.fenmenix.phoneclassroom.ui.signin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.dao.DALSignin;
import com.fenmenix.phoneclassroom.model.SigninRecord;

import java.util.Date;

/**
 * 签到记录列表项：点击切换签到状态，修改保存在本地，等待提交
 */
public class SigninRecordListItemView extends LinearLayout implements View.OnClickListener {

    private DALSignin dalSignin = DALSignin.getDefaultOrEmpty();
    private SigninRecord signinRecord;
    private View.OnClickListener callbackListener;

    private ImageView img_signstate;
    private TextView lbl_name;
    private TextView lbl_loginid;
    private TextView lbl_outplan;
    private TextView lbl_signdate;

    public SigninRecordListItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.customui_signin_record_list_item, this);
        img_signstate = (ImageView) findViewById(R.id.img_signstate);
        lbl_name = (TextView) findViewById(R.id.lbl_name);
        lbl_loginid = (TextView) findViewById(R.id.lbl_loginid);
        lbl_outplan = (TextView) findViewById(R.id.lbl_outplan);
        lbl_signdate = (TextView) findViewById(R.id.lbl_signdate);
        setOnClickListener(this);
    }

    /**
     * @param callbackListener 签到状态改变后回调，参数为本视图
     */
    public void showSigninRecord(SigninRecord signinRecord, View.OnClickListener callbackListener) {
        this.signinRecord = signinRecord;
        this.callbackListener = callbackListener;
        display();
    }

    public SigninRecord getSigninRecord() {
        return signinRecord;
    }

    public void setSigninStatus(boolean signed) {
        signinRecord.setSignState(signed ? SigninRecord.SignState_Signed : SigninRecord.SignState_NoSign);
        signinRecord.setChange(true);
        signinRecord.setSignDate(new Date());
        dalSignin.saveSigninRecord(signinRecord);
        display();
        if (callbackListener != null) {
            callbackListener.onClick(this);
        }
    }

    private boolean isSigned() {
        return signinRecord.getSignState() == SigninRecord.SignState_Signed;
    }

    private void display() {
        lbl_name.setText(signinRecord.getName());
        lbl_loginid.setText(signinRecord.getLoginid());
        lbl_outplan.setVisibility(signinRecord.getParticipateType() == SigninRecord.ParticipateType_OutPlan
                ? View.VISIBLE : View.GONE);
        if (isSigned()) {
            img_signstate.setImageResource(R.drawable.signin_status_signed);
            if (signinRecord.getSignDate() != null) {
                lbl_signdate.setText(Tools.getTools().DateToMiddleString(signinRecord.getSignDate()));
            } else {
                lbl_signdate.setText(R.string.signin_record_signed);
            }
        } else {
            img_signstate.setImageResource(R.drawable.signin_status_unsign);
            lbl_signdate.setText(R.string.signin_record_unsign);
        }
    }

    @Override
    public void onClick(View v) {
        if (signinRecord != null) {
            setSigninStatus(!isSigned());
        }
    }

    public void recycle() {
        img_signstate.setImageDrawable(null);
        setOnClickListener(null);
        callbackListener = null;
    }
}
