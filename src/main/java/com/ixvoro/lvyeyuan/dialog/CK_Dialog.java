/*
 * Searchable pick-list dialog. shown holds the rows that the inner ItemAdapter displays. The text
 * watcher replaces it with whatever the callback returns for the trimmed input, and tapping a row
 * passes the shown item to the callback and then dismisses. The callback must be set before the
 * dialog is shown, because row text, filtering and clicks all call it without a null check. No
 * member uses the type parameter; items travel as Object.
 */
package com.ixvoro.lvyeyuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可搜索的选择列表：输入框过滤（CKCallBack.TextWatcher），点一行即选中（onItemClick）并关闭
 */
public class CK_Dialog<T> extends Dialog {

	public interface CKCallBack {
		/** 行上显示的文字 */
		String getText(Object item);

		/** 输入框内容变化后要显示的列表 */
		List TextWatcher(String input);

		void onItemClick(Object item);
	}

	private List shown = new ArrayList();
	private CKCallBack callBack;
	private ItemAdapter adapter = new ItemAdapter();

	public CK_Dialog(Context context) {
		super(context);
	}

	public void setList(List list) {
		// A null list becomes empty, so getCount never reads null. Calling this before onCreate
		// works because the adapter exists from construction.
		shown = list == null ? new ArrayList() : list;
		adapter.notifyDataSetChanged();
	}

	public void setCKCallBack(CKCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ck_dialog);
		EditText et_search = (EditText) findViewById(R.id.ck_dialog_et_search);
		ListView list = (ListView) findViewById(R.id.ck_dialog_list);
		list.setAdapter(adapter);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Input is trimmed, so "  a " filters the same as "a".
				setList(callBack.TextWatcher(s.toString().trim()));
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the filtered list currently shown, so the item handed over
				// matches the tapped row.
				callBack.onItemClick(shown.get(position));
				dismiss();
			}
		});
	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is cast straight to TextView, so spine_item_tv must have a TextView
			// root.
			TextView tv = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.spine_item_tv, parent, false));
			tv.setText(callBack.getText(shown.get(position)));
			return tv;
		}
	}
}
