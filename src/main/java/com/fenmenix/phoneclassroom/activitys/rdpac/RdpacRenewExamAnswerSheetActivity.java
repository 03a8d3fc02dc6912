/*
 * Shows the answer sheet for one renewal exam record. The record id comes from the launching
 * intent, the DAL supplies the sheet items, and the screen shows finished and unfinished counts
 * above a pager of grid pages with one dot per page. The pages are
 * RdpacRenewExamAnswerSheetFragment instances that share this activity's itemList, so the list is
 * refilled in place and never replaced. Tapping a question or going back finishes with a result
 * that carries the chosen question id and whether all answers were cleared. Clearing asks for
 * confirmation, deletes by the exam record id and then reruns init to refresh counts, pages and
 * dots.
 */
package com.fenmenix.phoneclassroom.activitys.rdpac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.expand.RdpacRenewExamAnswerSheetItem;

import java.util.ArrayList;
import java.util.List;

public class RdpacRenewExamAnswerSheetActivity extends FragmentActivity implements IRdpacRenewExamAnswerSheetActivity {
    private DALRdpacRenew dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
    private ViewPager viewPager;
    private RdpacRenewExamRecord examRecord;
    private TextView lbl_rightcount;
    private TextView lbl_errorount;
    private LinearLayout dotLayout;
    private FragmentAdapter adapter;
    /**
     * The dot currently drawn as selected, kept so selectFragment can reset it before it marks the
     * next one.
     */
    private ImageView currSelectDot;
    /**
     * Pages handed to the pager. init creates the first two, FragmentAdapter.getItem appends later
     * ones, and each page holds a reference to itemList.
     */
    private List<RdpacRenewExamAnswerSheetFragment> fragmentList;
    private List<RdpacRenewExamAnswerSheetItem> itemList;
    /**
     * Set only after the user confirms a clear, and returned to the caller as IsClearAllQuestion.
     */
    private boolean isClearAll = false;
    /**
     * -1 means no question was picked. A tapped cell stores its question id here just before the
     * result is sent.
     */
    private long selectQuestId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rdpacrenewexam_answersheet);
        loadParameters(getIntent());
        findViews();
        init();
    }

    /**
     * Loads the record from an id passed as a string extra. If the extra is missing or not a
     * number, the exception is logged and examRecord stays null.
     */
    private void loadParameters(Intent intent) {
        try {
            String examRecordId =  intent.getStringExtra("RDPACRenewExamRecordId");
            examRecord = dalRdpacRenew.getRdpacRenewExamRecord(Long.parseLong(examRecordId));
        } catch (Exception ex) {
            Log.getHelper().log("RdpacRenewExamActivity: 读取RdpacRenewExamActivity失败.");
            ex.printStackTrace();
        }
    }

    private void findViews(){
        viewPager = (ViewPager)findViewById(R.id.vp_mainWindow);
        lbl_rightcount = (TextView) findViewById(R.id.lbl_rightcount);
        lbl_errorount = (TextView) findViewById(R.id.lbl_errorount);
        dotLayout = (LinearLayout)findViewById(R.id.dotLayout);

    }

    /**
     * Runs on create and again after a clear, loading items, counts, pages and dots from the
     * current stored answers.
     */
    private void init(){
        if(itemList == null) {
            itemList = dalRdpacRenew.getRdpacRenewExamAnswerSheetItemList(examRecord.getExamid(), examRecord.getId());
        }else{
            // The list is refilled in place because every fragment holds this same list object;
            // assigning a new list would leave existing pages reading the old one.
            List<RdpacRenewExamAnswerSheetItem> temp = dalRdpacRenew.getRdpacRenewExamAnswerSheetItemList(examRecord.getExamid(), examRecord.getId());
            itemList.clear();
            itemList.addAll(temp);
        }
        // A page holds itemInRow * rowInPage = 35 items, and the count rounds up: 70 items give 2
        // pages, 71 give 3 and 0 give 0.
        int pageCount = itemList.size()/ (RdpacRenewExamAnswerSheetFragment.itemInRow * RdpacRenewExamAnswerSheetFragment.rowInPage)
                + ((itemList.size()%(RdpacRenewExamAnswerSheetFragment.itemInRow * RdpacRenewExamAnswerSheetFragment.rowInPage)) > 0? 1:0);

        // An item counts as finished when isFinish is true, and every other item makes up the
        // unfinished total.
        int right = 0;
        for(RdpacRenewExamAnswerSheetItem item:itemList){
            if(item.isFinish()){
                right++;
            }
        }

        lbl_rightcount.setText(getString(R.string.rdpac_exam_answersheet_finish, right));
        lbl_errorount.setText(getString(R.string.rdpac_exam_answersheet_nofinish, itemList.size()-right));

        // The fragments and the page listener are set up only on the first call; on later calls
        // the existing pages reread the shared list.
        if(fragmentList == null){
            fragmentList = new ArrayList<RdpacRenewExamAnswerSheetFragment>();
            fragmentList.add(new RdpacRenewExamAnswerSheetFragment(RdpacRenewExamAnswerSheetActivity.this, itemList, 0));
            fragmentList.add(new RdpacRenewExamAnswerSheetFragment(RdpacRenewExamAnswerSheetActivity.this, itemList, 1));

            viewPager.setOffscreenPageLimit(1);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                public void onPageSelected(int position) {
                    selectFragment(position);
                }
            });
        }

        // The adapter keeps the page count from its first creation, so later calls only notify it,
        // which makes the shown pages rebuild.
        if(adapter == null){
            adapter = new FragmentAdapter(getSupportFragmentManager(),pageCount);
            viewPager.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

        // The dots are rebuilt each time so their number matches pageCount, and each one starts
        // unselected.
        dotLayout.removeAllViews();

        for(int i = 0; i < pageCount ; i++){
            ImageView imgV = new ImageView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgV.setLayoutParams(params);
            imgV.setPadding(10, 0, 10, 0);
            imgV.setImageResource(R.drawable.rdpac_exam_answersheet_dot_noselect);
            dotLayout.addView(imgV);
        }
        // After a rebuild the dot of the page the pager shows is marked.
        selectFragment(viewPager.getCurrentItem());
    }

    /**
     * Every exit goes through here and returns RESULT_OK with the picked question id (or -1) and
     * the clear flag.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("RDPACRenewExamQuestionId", selectQuestId);
        intent.putExtra("IsClearAllQuestion", isClearAll);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void selectQuestIdAndFinishActivity(long questid) {
        selectQuestId = questid;
        onBackPressed();
    }

    @Override
    public List<RdpacRenewExamAnswerSheetItem> getItemList() {
        return itemList;
    }

    /**
     * getChildAt yields null for a position that has no dot, for example when there are no pages,
     * so currSelectDot becomes null and no dot is marked.
     */
    private void selectFragment(int position){
        if(currSelectDot != null){
            currSelectDot.setImageResource(R.drawable.rdpac_exam_answersheet_dot_noselect);
        }
        ImageView imgV = (ImageView)dotLayout.getChildAt(position);
        if(imgV != null){
            imgV.setImageResource(R.drawable.rdpac_exam_answersheet_dot_select);
        }
        currSelectDot = imgV;
    }

    private class FragmentAdapter extends FragmentPagerAdapter {
        private int size;
        public FragmentAdapter(FragmentManager fm, int size) {
            super(fm);
            this.size = size;
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment is appended for a position the list does not yet cover, so pages after
            // the first two are made only when the pager first asks for them.
            if(position >= fragmentList.size()){
                fragmentList.add(new RdpacRenewExamAnswerSheetFragment(RdpacRenewExamAnswerSheetActivity.this, itemList, position));
            }
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-add every page on notifyDataSetChanged, so
            // pages on screen run onCreateView again and rebuild from the refreshed list.
            return   POSITION_NONE;
        }

    }

    /**
     * Runs only after confirmation: it deletes the answers stored under this record, reloads
     * through init and flags the clear for the caller.
     */
    private void clear_step2(){
        dalRdpacRenew.deleteRdpacRenewExamQuestionRecordByExamRecordId(examRecord.getId());
        init();
        isClearAll = true;
    }
    /**
     * Asks before clearing; the cancel button has no listener, so it only closes the dialog.
     */
    private void clear_step1(){
        new AlertDialog.Builder(RdpacRenewExamAnswerSheetActivity.this)
                .setTitle(R.string.Prompt)
                .setMessage(R.string.rdpac_exam_answersheet_clearcontent)
                .setNeutralButton(R.string.Cancel, null)
                .setPositiveButton(R.string.rdpac_exam_answersheet_btn_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clear_step2();
                    }
                })
                .create()
                .show();
    }

    /**
     * The back image and the answer-sheet button both leave with the current result, while the
     * clear button starts the confirmed clear.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtn_back:
                onBackPressed();
                break;
            case R.id.btn_answersheet:
                onBackPressed();
                break;
            case R.id.btn_clear:
                clear_step1();
                break;
        }
    }
}
