package com.ixvoro.lvyeyuan.message;

public class BRecordInfo {
	public String Number;
	public String State;
}
