/*
 * A card with farmer, retailer, WangDian, meeting and adder fields, plus a list of
 * T_FarmerIntroducCardSub rows that starts empty.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.ArrayList;
import java.util.List;

public class T_FarmerIntroducCard {
	public String AccountID;
	public String AddTime;
	public String AddUserID;
	public String AddUserType;
	/**
	 * AllFarmerCount and AllMu are int and default to 0, while BuyCount and Mu are Integer and may
	 * be null, so check before unboxing.
	 */
	public int AllFarmerCount;
	public int AllMu;
	public Integer BuyCount;
	public String ID;
	public List<T_FarmerIntroducCardSub> lstFarmer = new ArrayList<T_FarmerIntroducCardSub>();
	public String MeetingId;
	public String MeetingName;
	public String MeetingType;
	public String Mobile;
	public Integer Mu;
	public String ProductUnit;
	public String RealName;
	public String RetailerID;
	public String RetailerName;
	public String Village;
	public String WangDianID;
	public String WangDianName;
}
