/*
 * Scores a finished RDPAC renewal exam attempt, stores the result and rolls it into the exam's
 * archive record; it also checks answers and formats option letters. All data access goes through
 * the DALRdpacRenew instance set in the constructor. graders depends on each question record's
 * isRight flag already being set, and checkRight provides that kind of judgement for single-choice
 * and multiple-choice questions.
 */
package com.fenmenix.phoneclassroom.bll;

import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamArchives;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestion;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionOption;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;

import java.util.Date;
import java.util.List;

public class RdpacRenewExamBLL {

	private DALRdpacRenew dalRdpacRenew;
	
	public RdpacRenewExamBLL(){
		dalRdpacRenew = DALRdpacRenew.getDefaultOrEmpty();
	}
	
	/**
	 * 评分
	 */
	public void graders(RdpacRenewExamRecord examRecord){
		float score = 0f;
		if(examRecord != null){
			// Each question adds its score when answered right; a wrong or missing answer
			// subtracts the deduct score only when the score type is 0. Example: three questions
			// worth 10, all score type 0 with deduct 5, two answered right gives 10+10-5 = 15.
			List<RdpacRenewExamQuestion> questions = dalRdpacRenew.getRdpacRenewExamQuestionListByExamId(examRecord.getExamid());
			if(questions != null && questions.size() > 0){
				for(RdpacRenewExamQuestion question : questions){
					RdpacRenewExamQuestionRecord questionRecord = dalRdpacRenew.getRdpacRenewExamQuestionRecord(examRecord.getId(), question.getQuestionId());
					if(questionRecord != null && questionRecord.isRight()){
						score = score + question.getScore();
					}else{//扣分
						if(question.getScoreType() == 0){
							score = score - question.getDeductScore();
						}
					}
				}
			}
		}
		examRecord.setScore(score);
		
		// Passing requires a score greater than or equal to the exam's pass score, so 15 against a
		// pass score of 15 passes.
		if(score >= dalRdpacRenew.getRdpacRenewExamById(examRecord.getExamid()).getPassscore()){
			examRecord.setPassed(1);
		}else{
			examRecord.setPassed(0);
		}
		examRecord.setEndTime(new Date());
		dalRdpacRenew.updateRdpacRenewExamRecord(examRecord);
		
		//更新档案
		RdpacRenewExamArchives examArchives = dalRdpacRenew.findOrCreateExamArchive(examRecord.getExamid());
		// The archive accumulates time used and attempt count, and it records the start time of
		// this attempt as the last exam time.
		examArchives.setTotalExamSeconds(examArchives.getTotalExamSeconds() + examRecord.getUseSeconds());
		examArchives.setExamcount(examArchives.getExamcount() + 1);
		examArchives.setLastExamTime(examRecord.getStartTime());
		// The maximum score only ever rises.
		if(examArchives.getMaxscore() < score){
			examArchives.setMaxscore(score);
		}
		// The passed flag is sticky: once an attempt passes it stays set, and a later failure does
		// not clear it.
		if(!examArchives.isPassed() && examRecord.isPassed()){
			examArchives.setPassed(1);
		}
		dalRdpacRenew.saveRdpacRenewExamArchives(examArchives);
	}
	
	/**
	 * A null record counts as wrong. Type 1 compares the one right option with the selected
	 * option. Type 2 requires equal list sizes and every right option to be among the selections,
	 * so right {3,5} matches selected {5,3} but not {3} or {3,5,7}. Any other type returns false.
	 */
	public boolean checkRight(RdpacRenewExamQuestion rdpacRenewExamQuestion, RdpacRenewExamQuestionRecord questionRecord){
		boolean result = false;
		if( questionRecord != null ){
			if(rdpacRenewExamQuestion.getType() == 1){//单选题
				RdpacRenewExamQuestionOption rightExamQuestionOption = dalRdpacRenew.getRdpacRenewExamQuestionRightOptionByQuestionId(rdpacRenewExamQuestion.getQuestionId());
				if(rightExamQuestionOption.getOptionId() == questionRecord.getSelectedOptionId()){
					result = true;
				}
			}else if(rdpacRenewExamQuestion.getType() == 2){//多选题
				List<RdpacRenewExamQuestionOption> rightExamQuestionOptions = dalRdpacRenew.getRdpacRenewExamQuestionRightOptionListByQuestionId(rdpacRenewExamQuestion.getQuestionId());
				List<Long> selectOptionIdList = questionRecord.getSelectedOptionIdList();
				if(rightExamQuestionOptions != null && selectOptionIdList !=null &&
						rightExamQuestionOptions.size() == selectOptionIdList.size()){
					result = true;
					for(RdpacRenewExamQuestionOption option : rightExamQuestionOptions){
						if(!selectOptionIdList.contains(option.getOptionId())){
							result = false;
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取选项英文
	 */
	public String getNumbers(List<RdpacRenewExamQuestionOption> options){
		StringBuffer sb = new StringBuffer();
		if(options != null && options.size() > 0){
			for(RdpacRenewExamQuestionOption option : options){
				sb.append(getNumber(option.getSortNum()));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Maps sort numbers 1 to 10 onto letters A to J; any other value, such as 0 or 11, becomes
	 * "X".
	 */
	public String getNumber(int num){
		String str = null;
		switch( num ){
			case 1:
				str = "A";break;
			case 2:
				str = "B";break;
			case 3:
				str = "C";break;
			case 4:
				str = "D";break;
			case 5:
				str = "E";break;
			case 6:
				str = "F";break;
			case 7:
				str = "G";break;
			case 8:
				str = "H";break;
			case 9:
				str = "I";break;
			case 10:
				str = "J";break;
		}
		if( str == null ){
			str = "X";
		}
		return str;
	}
}
