package com.ixvoro.lvyeyuan.message;

/**
 * 返回报文：success 为 "true"/"false"，message 为数据 JSON 或错误信息
 */
public class MessageResponse {

	public String success;
	/**
	 * Both fields are null until filled, and success must be compared as text.
	 */
	public String message;
}
