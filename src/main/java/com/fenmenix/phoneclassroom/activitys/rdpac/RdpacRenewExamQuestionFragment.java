/*
 * Shows one exam question as a title header above a list of its options, lets the user pick
 * answers, and saves every change as a question record. The constructor keeps the exam record,
 * index and question and also stores their ids in the arguments. When the system re-creates the
 * page through the empty constructor, onCreateView reloads them through dalRdpacRenew before init
 * runs. init fills the title, loads the saved record and the options, and seeds the adapter's
 * selection. The row click listener changes that selection and the row icons, then writes the
 * record with its right or wrong flag from exambll.
 */
package com.fenmenix.phoneclassroom.activitys.rdpac;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.RdpacRenewExamBLL;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestion;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionOption;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RdpacRenewExamQuestionFragment  extends Fragment{

    public static final String TAG = RdpacRenewExamQuestionFragment.class.getName();
    private Context context;

    /**
     * Used by onCreateView, init and the click listener alike, so every read and save in this page
     * goes through the same data access object.
     */
    private DALRdpacRenew dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
    private RdpacRenewExamBLL exambll = new RdpacRenewExamBLL();

    /**
     * examRecord, question and questionRedord are shared between init and the adapter's inner
     * classes. The click listener creates questionRedord on the first answer and replaces it here.
     */
    private RdpacRenewExamRecord examRecord;
    private RdpacRenewExamQuestionRecord questionRedord;
    private RdpacRenewExamQuestion question;
    private int index;

    /**
     * Set from outside this class. When it is true and the page becomes visible, init runs again
     * and sets it back to false.
     */
    public boolean isNeedRefresh = false;
    public boolean isShowing = false;

    private TextView lbl_questiontitle;

    private ListView list_option;
    private OptionListAdapter listAdapter;

    private LayoutInflater inflater;

    /**
     * Used when the system re-creates the page; onCreateView then reads the record and question
     * back from the arguments.
     */
    public RdpacRenewExamQuestionFragment(){
    }

    /**
     * Null record or question is stored as id -1. For example, a null question gives questionId
     * -1, and onCreateView later looks up question -1.
     */
    public RdpacRenewExamQuestionFragment(Context context, RdpacRenewExamRecord examRecord, int index, RdpacRenewExamQuestion question){
        this.context = context;
        this.examRecord = examRecord;
        this.index = index;
        this.question = question;
        Bundle args = new Bundle();
        args.putLong("examRecordId", examRecord == null ? -1 : examRecord.getId());
        args.putLong("questionId", question == null ? -1 : question.getQuestionId());
        args.putInt("index", index);
        setArguments(args);
    }

    private void findViews(View contentView) {

        // Inflated with no parent, so the title becomes a list header that scrolls together with
        // the options.
        View headerView = View.inflate(getActivity(), R.layout.view_renew_esam_header, null);

        lbl_questiontitle = (TextView) headerView.findViewById(R.id.lbl_questiontitle);

        list_option = (ListView) contentView.findViewById(R.id.list_option);

        // The header is added here, before init calls setAdapter; older ListView versions require
        // this order.
        list_option.addHeaderView(headerView);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Only true after the empty constructor ran, so a page built with the full constructor
        // keeps its passed objects. context then falls back to the hosting activity.
        if (this.examRecord == null && getArguments() != null) {
            this.context = getActivity();
            this.examRecord = dalRdpacRenew.getRdpacRenewExamRecord(getArguments().getLong("examRecordId", -1));
            this.index = getArguments().getInt("index", 0);
            this.question = dalRdpacRenew.getRdpacRenewExamQuestionByQuestionId(getArguments().getLong("questionId", -1));
        }
        View contentView = inflater.inflate(R.layout.fragment_rdpacrenew_exam_question, container, false);

        findViews(contentView);
        // init writes to lbl_questiontitle and list_option, so findViews must run first.
        init();
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isShowing = true;
            if (this.isNeedRefresh) {
                init();
            }
        } else {
            isShowing = false;
        }
    }

    public void init(){


        // With a null question nothing is filled and isNeedRefresh keeps its value.
        if (this.question != null) {

            // type 1 = single choice, type 2 = multiple choice
            String questiontypeName = null;
            // Any other type leaves the name null, which String.format prints as text. A type 3
            // question titled "Q" therefore shows "(null)Q".
            if (this.question.getType() == 1) {
                questiontypeName = context.getString(R.string.rdpac_exam_question_type_radio);
            } else if (this.question.getType() == 2) {
                questiontypeName = context.getString(R.string.rdpac_exam_question_type_multiple);
            }
            lbl_questiontitle.setText(String.format("(%s)%s", questiontypeName, this.question.getTitle()));

            // Needs examRecord to be non-null whenever question is. This returns the saved answer
            // for this exam attempt, or null if there is none yet.
            this.questionRedord = this.dalRdpacRenew.getRdpacRenewExamQuestionRecord(examRecord.getId(), this.question.getQuestionId());

            List<RdpacRenewExamQuestionOption> options = this.dalRdpacRenew.getRdpacRenewExamQuestionOptionListByQuestionId(this.question.getQuestionId());


            // On a refresh the existing adapter is reused. Its selection is cleared before the new
            // options and the saved ids are loaded, so ids from the earlier state do not stay.
            if (this.listAdapter == null) {
                this.listAdapter = new OptionListAdapter(this.inflater, options);
            } else {
                this.listAdapter.clearSelected();
                this.listAdapter.resetDataSource(options);
            }
            if (this.questionRedord != null) {
                // Seeds the in-memory selection from the saved record, so the click logic treats
                // earlier answers as already chosen.
                this.listAdapter.selectedOptionidList.addAll(this.questionRedord.getSelectedOptionIdList());
            }

            list_option.setAdapter(this.listAdapter);

            this.isNeedRefresh = false;

        }


    }

    /**
     * selectedOptionidList is the live selection that clicks change. viewList keeps every distinct
     * row view this adapter has built, so a single-choice click can reset all of their icons.
     */
    public class OptionListAdapter extends MasterListAdapter<RdpacRenewExamQuestionOption>{
        private List<Long> selectedOptionidList = new ArrayList<>();
        private List<View> viewList = new ArrayList<>();

        public OptionListAdapter(LayoutInflater inflater, List<RdpacRenewExamQuestionOption> models) {
            super(inflater, models);
        }

        @Override
        public long getItemId(RdpacRenewExamQuestionOption paramT) {
            return paramT.getOptionId();
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup){
            RdpacRenewExamQuestionOption option = getItemModel(paramInt);
            // New rows get a Holder in their tag. Recycled rows reuse it, and the click listener
            // reads it back from there.
            if(paramView == null){
                paramView = inflater.inflate(R.layout.customui_rdpac_renew_exam_option_list_item, null);
                Holder holder = new Holder();
                holder.ico = (ImageView)paramView.findViewById(R.id.img_ico);
                holder.num = (TextView)paramView.findViewById(R.id.lbl_num);
                holder.title = (TextView)paramView.findViewById(R.id.lbl_title);
                paramView.setTag(holder);
            }

            OptionListAdapter.Holder holder = (OptionListAdapter.Holder)paramView.getTag();

            holder.num.setText(exambll.getNumber(option.getSortNum()));
            holder.title.setText(option.getTitle());

            // The icon follows the option ids stored in the question record. With no record, every
            // row shows as unselected.
            if (questionRedord != null && isSelected(option, questionRedord.getSelectedOptionIdList())){
                holder.ico.setImageResource(R.drawable.rdpac_exam_selectedanswer_bg);
            } else{
                holder.ico.setImageResource(R.drawable.rdpac_exam_answer_bg);
            }



            // One listener per row view, pointed at the current option each time the row is bound,
            // because a recycled row may show a different option.
            if (holder.clickListener == null){
                holder.clickListener = new ExamQuestOptionOnClickListener();
            }

            holder.clickListener.option = option;
            paramView.setOnClickListener(holder.clickListener);

            if(!viewList.contains(paramView)){
                viewList.add(paramView);
            }


            return paramView;
        }

        public void clearSelected(){
            this.selectedOptionidList.clear();
        }

        /**
         * Linear scan that returns the matching stored id, or null when none matches. It returns
         * the boxed Long so the caller can remove that exact object.
         */
        public Long getSelected(RdpacRenewExamQuestionOption option, List<Long> options){
            Long res = null;
            for (Long optionid : options){
                if (optionid == option.getOptionId()){
                    res = optionid;
                }
            }

            return res;
        }

        public boolean isSelected(RdpacRenewExamQuestionOption option, List<Long> options){
            return getSelected(option, options) != null;
        }


        public class Holder{
            public ImageView ico;
            public TextView num;
            public TextView title;
            public ExamQuestOptionOnClickListener clickListener;
        }

        public class ExamQuestOptionOnClickListener implements View.OnClickListener{
            public RdpacRenewExamQuestionOption option;

            @Override
            public void onClick(View paramView) {

                Holder holder = (Holder) paramView.getTag();

                if (question == null){
                    return;
                }

                //单选
                if (question.getType() == 1){
                    Long selecedRes = getSelected(option, selectedOptionidList);
                    if (selecedRes == null)
                    {
                        clearSelectedState();

                        selectedOptionidList.add(option.getOptionId());
                        holder.ico.setImageResource(R.drawable.rdpac_exam_selectedanswer_bg);

                        updateQuestionRecord();

                    }

                }


                //多选
                if (question.getType() == 2){
                    // Multiple choice: each click toggles the option in or out, and the record is
                    // saved even if the list ends up empty.
                    Long selecedRes = getSelected(option, selectedOptionidList);

                    if (selecedRes == null){
                        selectedOptionidList.add(option.getOptionId());

                        holder.ico.setImageResource(R.drawable.rdpac_exam_selectedanswer_bg);
                    } else{
                        // selecedRes is a Long, so this calls remove(Object) and removes the
                        // value. For [10, 11], removing Long 11 leaves [10], while remove(int)
                        // would treat 11 as an index.
                        selectedOptionidList.remove(selecedRes);

                        holder.ico.setImageResource(R.drawable.rdpac_exam_answer_bg);

                    }

                    updateQuestionRecord();
                }

            }

            /**
             * On the first answer this creates a record with an empty string, both times set to
             * now, and false. It then refreshes the modified time, option ids and correctness and
             * saves the record. Because the record is stored in questionRedord, later clicks and
             * getView use the same one.
             */
            public void updateQuestionRecord(){
                Date nowtime = new Date();
                if (questionRedord == null){
                    questionRedord = new RdpacRenewExamQuestionRecord(examRecord.getId(),
                            question.getExamId(),
                            question.getQuestionId(),
                            "",
                            nowtime,
                            nowtime,
                            false);
                }

                questionRedord.setModifiedTime(nowtime);
                questionRedord.setSelectedOptionIds(selectedOptionidList);
                questionRedord.setRight(exambll.checkRight(question, questionRedord));

                dalRdpacRenew.saveRdpacRenewExamQuestionRecord(questionRedord);
            }

            /**
             * Also resets rows that have scrolled off screen, because viewList holds every row
             * view built so far.
             */
            public void clearSelectedState(){
                selectedOptionidList.clear();
                for (View v : viewList){
                    Holder h = (Holder) v.getTag();
                    h.ico.setImageResource(R.drawable.rdpac_exam_answer_bg);
                }
            }

        }
    }
}
