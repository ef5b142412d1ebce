/*
 * A message title, content and MsgUrl, each held as a string.
 */
package com.ixvoro.lvyeyuan.message;

public class PushMessage {
	public String MsgContent;
	public String MsgTitle;
	public String MsgUrl;
}
