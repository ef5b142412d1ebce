/*
 * An InfoID and its MsgContent; OAHomePageInfo keeps two lists of these.
 */
package com.ixvoro.lvyeyuan.message;

public class HomeInfoMessage {
	public String InfoID;
	public String MsgContent;
}
