package com.ixvoro.lvyeyuan.message;

public class Dqtjjginfo {
	public String Amount;
	public String ID;
}
