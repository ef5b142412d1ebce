package com.ixvoro.lvyeyuan.message;

public class WCheckInfo {
	public String Number;
}
