package com.fenmenix.phoneclassroom.activitys.rdpac;

import com.fenmenix.phoneclassroom.model.rdpacrenew.expand.RdpacRenewExamAnswerSheetItem;

import java.util.List;

/**
 * Implemented by the answer-sheet screen to hand back the chosen question id and close.
 */
public interface IRdpacRenewExamAnswerSheetActivity {
	void selectQuestIdAndFinishActivity(long questId);

	/**
	 * The item list the activity passes to its answer sheet fragments; a re-created fragment
	 * takes it from here.
	 */
	List<RdpacRenewExamAnswerSheetItem> getItemList();
}
