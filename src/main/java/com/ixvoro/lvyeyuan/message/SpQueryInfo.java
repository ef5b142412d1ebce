package com.ixvoro.lvyeyuan.message;

public class SpQueryInfo {
	public String Number;
	public String State;
}
