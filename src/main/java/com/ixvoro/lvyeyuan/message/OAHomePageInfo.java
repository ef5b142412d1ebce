/*
 * Home page figures, namely farmer, mu, retailer, SMS and scan counts with some _Today variants,
 * all as strings, plus audit and order message lists, sent SMS list and a top image Url.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class OAHomePageInfo {
	public String FarmerCount;
	public List<HomeInfoMessage> lstAuditMessage;
	public List<HomeInfoMessage> lstOrderMessage;
	public String MuCount;
	public String RetailerCount;
	public List<HomeInfoSendSms> SendSmsList;
	public String SmsSendCount;
	public String SmsSendCount_Today;
	public String StoreScanCount;
	public String StoreScanCount_Today;
	public String TopImgUrl;
	public String WangDianScanCount;
}
