package com.ixvoro.lvyeyuan.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用报销选择状态（Xjsp / Fybx 共用）
 */
public class ComConstants {

	/** 选中的报销记录 ID */
	public static List<String> BXDID = new ArrayList<String>();
	/** 选中的出差日志 */
	public static List<Object> CCRZXZZT = new ArrayList<Object>();
	/** 选中的日常费用 */
	public static List<Object> RCFYXZZT = new ArrayList<Object>();
	/** 选中的业务费用 */
	public static List<Object> YWFYXZZT = new ArrayList<Object>();
}
