package com.fenmenix.phoneclassroom.activitys.rdpac;

/**
 * Implemented by the answer-sheet screen to hand back the chosen question id and close.
 */
public interface IRdpacRenewExamAnswerSheetActivity {
	void selectQuestIdAndFinishActivity(long questId);
}
