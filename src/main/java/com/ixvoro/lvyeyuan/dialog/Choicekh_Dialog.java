/*
 * Customer picker built on CK_Dialog. Rows show Name, typing filters them, and the picked customer
 * is written as JSON before the dialog closes.
 */
package com.ixvoro.lvyeyuan.dialog;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.DicInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择客户：选中的客户（Name、Value）以 JSON 存入 share "Tj_kh"，调用方在关闭时读取
 */
public class Choicekh_Dialog extends CK_Dialog<DicInfo> {

	public Choicekh_Dialog(final Context context, final List<DicInfo> list) {
		super(context);
		setList(list);
		setCKCallBack(new CKCallBack() {
			@Override
			public String getText(Object item) {
				return ((DicInfo) item).Name;
			}

			@Override
			public List TextWatcher(String input) {
				List<DicInfo> found = new ArrayList<DicInfo>();
				// Always filters the full constructor list, so removing characters widens the
				// result again. Empty input matches every customer, matching is case-sensitive,
				// and a null Name throws here.
				for (DicInfo kh : list) {
					if (kh.Name.contains(input)) {
						found.add(kh);
					}
				}
				return found;
			}

			@Override
			public void onItemClick(Object item) {
				CommonMethod_Share.setToShare(context, "Tj_kh", new Gson().toJson(item));
			}
		});
	}
}
