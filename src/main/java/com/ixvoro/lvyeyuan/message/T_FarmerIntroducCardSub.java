package com.ixvoro.lvyeyuan.message;

public class T_FarmerIntroducCardSub {
	public Integer BuyCountAll;
	public String Mobile;
	public Integer Mu;
	public String ProductUnit;
	public String RealName;
	public String Village;
}
