/*
 * A question with asker details, crop, state and public flag, and two answer slots whose fields
 * ending in 2 mirror the first. AskImages is a single String while ImgList is a list.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.ArrayList;
import java.util.List;

public class QSInfo {
	public String Answer;
	public String Answer2;
	public String AnswerRemark;
	public String AnswerRemark2;
	public String AnswerTime;
	public String AnswerTime2;
	public String AnswerUserId;
	public String AnswerUserId2;
	public String AnswerUserName;
	public String AnswerUserName2;
	public String AnswerUserTel;
	public String AnswerUserTel2;
	public String AskImages;
	public String AskTime;
	public String AskUserName;
	public String AskUserTel;
	public String CropID;
	public String CropName;
	public String ID;
	/**
	 * Starts empty rather than null, so images can be appended at once.
	 */
	public List<String> ImgList = new ArrayList<String>();
	public String IsPub;
	public String Question;
	public String State;
}
