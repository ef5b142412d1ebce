package com.ixvoro.lvyeyuan.message;

public class Yjxx_Result {
	public String IsRead;
}
