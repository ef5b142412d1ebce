package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class T_FarmerSmsMain {
	public List<T_FarmerSmsSub> lstMobile;
	public String SendToUserCount;
}
