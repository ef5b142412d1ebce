/*
 * Reuses the consultation binding unchanged; only the class differs.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

/**
 * 咨询记录列表（我的咨询、待我回复），与技术咨询列表显示相同
 */
public class Zbzs_Zxjl_Adapter extends Zbzs_Jszx_Adapter {

	public Zbzs_Zxjl_Adapter(Context context) {
		super(context);
	}
}
