package com.ixvoro.lvyeyuan.message;

public class SkdtjjgInfo {
	public String Amount;
}
