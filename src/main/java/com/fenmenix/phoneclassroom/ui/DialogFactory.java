/*
 * Provides a lazily created shared DialogFactory whose method builds and immediately shows an
 * AlertDialog for an RDPAC learning record. The record's study state picks one of two custom
 * layouts and fills in either the title or the icon. Both paths then fill the content text and
 * wire the close button, so each layout must contain edt_content and btn_close.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RDPACRenewLearningRecord;

import java.util.Date;

/**
 * 获取制定样式的AlertDialog;每中dialog应该有其控件自定义的布局、点击事件等等需求，一起获取，方便多次调用
 */
public class DialogFactory {

    private static DialogFactory helper = null;

    private DialogFactory(){

    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static DialogFactory getFactory(){
        if(helper==null){
            helper = new DialogFactory();
        }

        return helper;
    }

    /**
     * RDPAC通知对话框：学习状态为1或2时标题显示距结束时间的天数，
     * 否则显示状态图标（学习状态为5时为开心脸）；内容为当前学习记录状态
     * */
    public void createAndShowRDPACNoticeDialogType1(Context context,RDPACRenewLearningRecord record){
        //加载自定义样式的view
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = null;
        // States 1 and 2 use the type2 layout. Its title is the getDay() value of
        // Tools.getTools().getTimestamp between now and the record's end time, or " - " when there
        // is no end time.
        if((record.getStudyState()==1)||(record.getStudyState()==2)){
            customView = inflater.inflate(R.layout.customui_dialog_rdpacnotic_type2,null);
            TextView txtTitle = (TextView)customView.findViewById(R.id.txt_title);
            if(record.getEndTime()!=null){
                txtTitle.setText(String.valueOf(Tools.getTools().getTimestamp(new Date(),record.getEndTime()  ).getDay()));
            }else{
                txtTitle.setText(" - ");
            }

        }else{
             customView = inflater.inflate(R.layout.customui_dialog_rdpacnotic_type1,null);
            ImageView icoTitle = (ImageView)customView.findViewById(R.id.ico_title);
            TextView txtContent = (TextView)customView.findViewById(R.id.edt_content);
            // Other states keep the layout's default icon; only state 5 swaps in rdpac_notic_smile
            // and turns the content text black.
            if((record.getStudyState()==5)){
                //开心--变成开心脸
                icoTitle.setImageResource(R.drawable.rdpac_notic_smile);
                txtContent.setTextColor(context.getResources().getColor(R.color.black_font));
            }


        }

        TextView txtContent = (TextView)customView.findViewById(R.id.edt_content);
        ImageButton btnClose = (ImageButton)customView.findViewById(R.id.btn_close);
        txtContent.setText(record.getStudyStateString());
        final AlertDialog alertDialog =  new AlertDialog.Builder(context).create();
        // AlertDialog installs its own content when it is first shown, so the custom view is set
        // after show() to replace that content rather than be overwritten by it.
        alertDialog.show();
    	alertDialog.getWindow().setContentView(customView);//放在show之后
        // The close button is the only dismiss action wired here, and it is attached after the
        // view has already become the dialog content.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
