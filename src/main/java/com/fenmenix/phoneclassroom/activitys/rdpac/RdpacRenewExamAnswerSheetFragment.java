/*
 * Draws one page of the answer-sheet grid. The page at pageindex covers up to 35 items of the
 * shared list from pageindex*35 on, split into rows of five and shown in a ListView. Each cell
 * shows the item's sequence number and is styled by whether the item is finished (and, in error
 * mode, whether it is right). On a tap the cell reports its question id to the parent through
 * IRdpacRenewExamAnswerSheetActivity. The page index and the error flag are also kept in the
 * arguments, so a fragment the system re-creates can restore them and take its list and parent
 * from the hosting activity.
 */
package com.fenmenix.phoneclassroom.activitys.rdpac;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.model.rdpacrenew.expand.RdpacRenewExamAnswerSheetItem;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RdpacRenewExamAnswerSheetFragment extends Fragment {
    /**
     * Five cells per row and seven rows per page make 35 items per page; the activity uses the
     * same product to count pages.
     */
    public final static int itemInRow = 5;
    public final static int rowInPage = 7;
    public final static String TAG = RdpacRenewExamAnswerSheetFragment.class.getName();
    private LayoutInflater inflater;
    private IRdpacRenewExamAnswerSheetActivity parentActivty;
    private ListView list_item;
    /**
     * When true, unfinished items and finished wrong items get the error style; when false, cells
     * show only finished or unfinished.
     */
    private boolean isShowError = false;

    private AnswerSheetListAdapter listAdapter;
    private int pageindex;
    /**
     * The same list object that the activity owns, so its in-place refills are visible here.
     */
    public List<RdpacRenewExamAnswerSheetItem> itemList;

    /**
     * Used when the system re-creates the page; onCreateView then takes the activity and its item
     * list from getActivity() and the page index from the arguments.
     */
    public RdpacRenewExamAnswerSheetFragment(){
    }

    /**
     * The page index goes into the arguments as well as the field, because only the arguments
     * survive a re-creation through the no-argument constructor.
     */
    public RdpacRenewExamAnswerSheetFragment(IRdpacRenewExamAnswerSheetActivity parentActivty,List<RdpacRenewExamAnswerSheetItem> itemList, int pageindex){
        this.parentActivty = parentActivty;
        this.itemList = itemList;
        this.pageindex = pageindex;
        Bundle args = new Bundle();
        args.putInt("pageindex", pageindex);
        setArguments(args);
    }

    /**
     * An error-mode page: the flag is added to the arguments that the three-argument constructor
     * has already set.
     */
    public RdpacRenewExamAnswerSheetFragment(IRdpacRenewExamAnswerSheetActivity parentActivty,List<RdpacRenewExamAnswerSheetItem> itemList, int pageindex, boolean isShowError){
        this(parentActivty, itemList, pageindex);
        this.isShowError = isShowError;
        getArguments().putBoolean("isShowError", isShowError);
    }

    private void findViews(View v){
        list_item = (ListView) v.findViewById(R.id.list_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // A null parent means the empty constructor ran, so the parent, list, page index and flag
        // are recovered, with defaults 0 and false for missing keys. Otherwise the constructor
        // values stand.
        if (this.parentActivty == null && getArguments() != null) {
            this.parentActivty = (IRdpacRenewExamAnswerSheetActivity) getActivity();
            this.itemList = parentActivty.getItemList();
            this.pageindex = getArguments().getInt("pageindex", 0);
            this.isShowError = getArguments().getBoolean("isShowError", false);
        }
        View layout = inflater.inflate(R.layout.fragment_rdpacrenew_exam_answersheet, container, false);
        findViews(layout);
        init();
        return layout;
    }

    public void init(){
        // The end is exclusive: page 1 covers indexes 35 through 69.
        int start = pageindex * itemInRow * rowInPage;
        int end = (pageindex+1) * itemInRow * rowInPage;
        List<RdpacRenewExamAnswerSheetListRow> list = new ArrayList<RdpacRenewExamAnswerSheetListRow>();
        int index = start;
        // A page whose start lies at or past the list size gets no rows and shows empty.
        if(itemList.size() > start) {
            while (index < itemList.size() && index < end) {
                RdpacRenewExamAnswerSheetListRow row = new RdpacRenewExamAnswerSheetListRow();
                // The row is added before it is filled, so a partly filled last row is still
                // shown.
                list.add(row);
                // When fewer than five items remain, get throws after index has already moved past
                // the size, so the loop ends with the remaining fields null. For example, 38 items
                // on page 1 give one row holding items 35, 36 and 37 and two nulls.
                try {
                    row.item1 = itemList.get(index++);
                    row.item2 = itemList.get(index++);
                    row.item3 = itemList.get(index++);
                    row.item4 = itemList.get(index++);
                    row.item5 = itemList.get(index++);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // On later calls the adapter is reused and given the new rows; setAdapter runs in either
        // case.
        if(listAdapter == null){
            listAdapter = new AnswerSheetListAdapter(inflater, list);
        }else{
            listAdapter.resetDataSource(list);
        }
        list_item.setAdapter(listAdapter);
    }

    /**
     * Binds one list entry per grid row and hides the cells that have no item.
     */
    public class AnswerSheetListAdapter extends MasterListAdapter<RdpacRenewExamAnswerSheetListRow>{

        public AnswerSheetListAdapter(LayoutInflater inflater, List<RdpacRenewExamAnswerSheetListRow> dataSource) {
            super(inflater, dataSource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RdpacRenewExamAnswerSheetListRow itemModel = getItemModel(position);
            // Row views are recycled, so each cell below sets its visibility, background and
            // listener again; otherwise a reused view would keep the previous row's state.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.customui_rdpac_renew_exam_answersheet_list_item,null);
            }
            TextView lbl_item1 = (TextView) convertView.findViewById(R.id.lbl_item1);
            TextView lbl_item2 = (TextView) convertView.findViewById(R.id.lbl_item2);
            TextView lbl_item3 = (TextView) convertView.findViewById(R.id.lbl_item3);
            TextView lbl_item4 = (TextView) convertView.findViewById(R.id.lbl_item4);
            TextView lbl_item5 = (TextView) convertView.findViewById(R.id.lbl_item5);

            // Finished items get the right style unless error mode is on and the answer is wrong.
            // Unfinished items get the error style in error mode and a flat colour otherwise.
            if(itemModel.item1 != null){
                lbl_item1.setVisibility(View.VISIBLE);
                lbl_item1.setText(String.valueOf(itemModel.item1.getSequenceNum()));
                if(itemModel.item1.isFinish()){
                    if(isShowError && !itemModel.item1.isRight()){
                        lbl_item1.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_error_style);
                    }else {
                        lbl_item1.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_right_style);
                    }
                }else if(isShowError){
                    lbl_item1.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_error_style);
                }else{
                    lbl_item1.setBackgroundColor(0xFFEEEEEE);
                }
                // The listener is replaced on each bind, so a recycled cell reports the question
                // id of its current item.
                lbl_item1.setOnClickListener(new TheOnClickListener(itemModel.item1.getQuestionId()));
            }else{
                lbl_item1.setVisibility(View.GONE);
            }

            // The second to fifth cells follow the same rules; when only one item is left on the
            // last row, cells two to five are hidden.
            if(itemModel.item2 != null){
                lbl_item2.setVisibility(View.VISIBLE);
                lbl_item2.setText(String.valueOf(itemModel.item2.getSequenceNum()));
                if(itemModel.item2.isFinish()){
                    if(isShowError && !itemModel.item2.isRight()){
                        lbl_item2.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_error_style);
                    }else{
                        lbl_item2.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_right_style);
                    }
                }else if(isShowError){
                    lbl_item2.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_error_style);
                }else{
                    lbl_item2.setBackgroundColor(0xFFEEEEEE);
                }
                lbl_item2.setOnClickListener(new TheOnClickListener(itemModel.item2.getQuestionId()));
            }else{
                lbl_item2.setVisibility(View.GONE);
            }

            if(itemModel.item3 != null){
                lbl_item3.setVisibility(View.VISIBLE);
                lbl_item3.setText(String.valueOf(itemModel.item3.getSequenceNum()));
                if(itemModel.item3.isFinish()){
                    if(isShowError && !itemModel.item3.isRight()){
                        lbl_item3.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_error_style);
                    }else{
                        lbl_item3.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_right_style);
                    }
                }else if(isShowError){
                    lbl_item3.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_error_style);
                }else{
                    lbl_item3.setBackgroundColor(0xFFEEEEEE);
                }
                lbl_item3.setOnClickListener(new TheOnClickListener(itemModel.item3.getQuestionId()));
            }else{
                lbl_item3.setVisibility(View.GONE);
            }

            if(itemModel.item4 != null){
                lbl_item4.setVisibility(View.VISIBLE);
                lbl_item4.setText(String.valueOf(itemModel.item4.getSequenceNum()));
                if(itemModel.item4.isFinish()){
                    if(isShowError && !itemModel.item4.isRight()){
                        lbl_item4.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_error_style);
                    }else{
                        lbl_item4.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_right_style);
                    }
                }else if(isShowError){
                    lbl_item4.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_error_style);
                }else{
                    lbl_item4.setBackgroundColor(0xFFEEEEEE);
                }
                lbl_item4.setOnClickListener(new TheOnClickListener(itemModel.item4.getQuestionId()));
            }else{
                lbl_item4.setVisibility(View.GONE);
            }

            // The fifth cell is null on the last row whenever the page's item count is not a
            // multiple of five.
            if(itemModel.item5 != null){
                lbl_item5.setVisibility(View.VISIBLE);
                lbl_item5.setText(String.valueOf(itemModel.item5.getSequenceNum()));
                if(itemModel.item5.isFinish()){
                    if(isShowError && !itemModel.item5.isRight()){
                        lbl_item5.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_error_style);
                    }else {
                        lbl_item5.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_right_style);
                    }
                }else if(isShowError){
                    lbl_item5.setBackgroundResource(R.drawable.rdpac_renew_exam_answersheet_item_error_style);
                }else{
                    lbl_item5.setBackgroundColor(0xFFEEEEEE);
                }
                lbl_item5.setOnClickListener(new TheOnClickListener(itemModel.item5.getQuestionId()));
            }else{
                lbl_item5.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public long getItemId(RdpacRenewExamAnswerSheetListRow item) {
            // Rows have no stable id, and every row returns 0.
            return 0;
        }

        /**
         * Holds the question id captured at bind time. A tap passes it to the parent activity,
         * which stores it and finishes with a result.
         */
        private class TheOnClickListener implements View.OnClickListener{
            private long questid;
            public TheOnClickListener(long questid){
                this.questid = questid;
            }

            @Override
            public void onClick(View view) {
                parentActivty.selectQuestIdAndFinishActivity(questid);
            }
        }
    }

    /**
     * One grid row of up to five items in list order; the trailing fields stay null when the page
     * runs out of items.
     */
    public class RdpacRenewExamAnswerSheetListRow{
        public RdpacRenewExamAnswerSheetItem item1;
        public RdpacRenewExamAnswerSheetItem item2;
        public RdpacRenewExamAnswerSheetItem item3;
        public RdpacRenewExamAnswerSheetItem item4;
        public RdpacRenewExamAnswerSheetItem item5;
    }
}
