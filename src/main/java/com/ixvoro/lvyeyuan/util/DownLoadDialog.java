/*
 * Subclass of the base package's DownLoadDialog that passes the context and text straight through
 * and adds nothing.
 */
package com.ixvoro.lvyeyuan.util;

import android.content.Context;

/**
 * 下载进度框（Login 的安装包下载用）：与基础包的 DownLoadDialog 相同
 */
public class DownLoadDialog extends com.ixvoro.lvyeyuan.DownLoadDialog {

	public DownLoadDialog(Context context, String text) {
		super(context, text);
	}
}
