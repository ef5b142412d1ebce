package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class SkInfo_Stat {
	public List<Object> AccountList;
}
