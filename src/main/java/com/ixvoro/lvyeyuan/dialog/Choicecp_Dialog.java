/*
 * Product picker built on CK_Dialog. Rows show FName, typing filters them, and the picked product
 * is written as JSON before the dialog closes.
 */
package com.ixvoro.lvyeyuan.dialog;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.CycpInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择产品（常用产品）：选中的产品以 JSON 存入 share "Tj_Gjcp"，调用方在关闭时读取
 */
public class Choicecp_Dialog extends CK_Dialog<CycpInfo> {

	public Choicecp_Dialog(final Context context, final List<CycpInfo> list) {
		super(context);
		setList(list);
		setCKCallBack(new CKCallBack() {
			@Override
			public String getText(Object item) {
				return ((CycpInfo) item).FName;
			}

			@Override
			public List TextWatcher(String input) {
				List<CycpInfo> found = new ArrayList<CycpInfo>();
				// Always filters the full constructor list, so deleting characters widens the
				// result again. Empty input matches every product, the match is case-sensitive,
				// and a null FName throws here.
				for (CycpInfo cp : list) {
					if (cp.FName.contains(input)) {
						found.add(cp);
					}
				}
				return found;
			}

			@Override
			public void onItemClick(Object item) {
				CommonMethod_Share.setToShare(context, "Tj_Gjcp", new Gson().toJson(item));
			}
		});
	}
}
