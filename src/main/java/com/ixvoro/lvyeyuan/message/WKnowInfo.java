package com.ixvoro.lvyeyuan.message;

public class WKnowInfo {
	public String Number;
	public String State;
}
