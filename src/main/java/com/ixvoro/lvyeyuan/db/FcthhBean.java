/*
 * LitePal record for one scanned logistics code, stored through LitePalSupport with its fields as
 * columns. Code, UserName and Time come from scanning, and the three check-result fields are
 * filled for display.
 */
package com.ixvoro.lvyeyuan.db;

import org.litepal.crud.LitePalSupport;

/**
 * 返厂退换货：扫描后暂存在本机的物流码（LitePal 表），按用户 ID 区分，提交成功后删除
 */
public class FcthhBean extends LitePalSupport {

	private String Code;// 物流码
	private String UserName;// 扫码的用户 ID
	private String Time;// 扫码时间 yyyy-MM-dd HH:mm:ss
	// 以下三项是服务器检测的结果，只在界面上用
	private String WLMType;
	private String Info;
	private String IsCanSubmit;

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getWLMType() {
		return WLMType;
	}

	public void setWLMType(String wLMType) {
		WLMType = wLMType;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}

	public String getIsCanSubmit() {
		return IsCanSubmit;
	}

	public void setIsCanSubmit(String isCanSubmit) {
		IsCanSubmit = isCanSubmit;
	}
}
