/*
 * Shows the user's expense statistics for a date range. Tapping either date field opens a picker,
 * and the query button sends both dates and the user id to GetStatList. The JSON reply, a list of
 * ExpensesStat, fills the list and is summed into a total line. Tapping a row whose Type is "1"
 * opens Bxdck_web with type 4 and a query string built from the two dates and the user id.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.ExpensesStat;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 费用统计：按时间段统计本人的出差日志、业务费用、其他费用（条数、金额，其中已报销的部分）；
 * 点出差日志一行打开出差费用明细表
 */
public class Fytj extends ActivityBase implements View.OnClickListener {

	private EditText et_ks, et_js;
	private TextView tv_total;
	private AAComAdapter<ExpensesStat> adapter;
	/**
	 * Records which field opened the picker, because the single listener dateLis writes the chosen
	 * date back to only one of the two.
	 */
	private boolean isKs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fytj);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("费用统计");
		CommonMethod_1.initTitle(this);
		et_ks = (EditText) findViewById(R.id.et_ks);
		et_js = (EditText) findViewById(R.id.et_js);
		// The first range comes from AAADateUtil, and query() runs with it at the end of onCreate.
		et_ks.setText(AAADateUtil.getDateMonth(-1));
		et_js.setText(AAADateUtil.getDateForward(0));
		tv_total = (TextView) findViewById(R.id.tv_fytj_total);
		et_ks.setOnClickListener(this);
		et_js.setOnClickListener(this);
		findViewById(R.id.btn_cx).setOnClickListener(this);
		adapter = new AAComAdapter<ExpensesStat>(this, R.layout.fytj_item) {
			@Override
			public void convert(AAViewHolder holder, ExpensesStat item) {
				holder.setText(R.id.tv_fytj_name, item.Name + "：" + item.Count + "条，" + item.Amount + "元");
				holder.setText(R.id.tv_fytj_info, "其中已报销：" + item.UsedCount + "条，" + item.UsedAmount + "元");
			}
		};
		ListView lv = (ListView) findViewById(R.id.lv_fytj);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 出差日志有明细表
				if ("1".equals(adapter.getItem(position).Type)) {
					Intent intent = new Intent(Fytj.this, Bxdck_web.class);
					intent.putExtra("type", "4");
					// Uses the dates currently in the fields rather than those of the last query,
					// so a date edited without querying changes what the detail page shows.
					intent.putExtra("typeurl", "st=" + et_ks.getText().toString() + "&et=" + et_js.getText().toString()
							+ "&userid=" + CommonMethod_Share.getUserId(Fytj.this));
					startActivity(intent);
				}
			}
		});
		query();
	}

	@Override
	public void onClick(View v) {
		if (v == et_ks || v == et_js) {
			isKs = v == et_ks;
			Calendar c = Calendar.getInstance(Locale.CHINA);
			// The picker opens on the date currently in the tapped field.
			c.setTime(AAADateUtil.getShotDateFromStr(((EditText) v).getText().toString()));
			new MyDataPickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateLis, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			query();
		}
	}

	private DatePickerDialog.OnDateSetListener dateLis = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			// The month is zero-based, as the picker delivers it. The date is written back as
			// yyyy-MM-dd, the format the request sends, and picking a date does not start a query.
			c.set(year, month, dayOfMonth);
			(isKs ? et_ks : et_js).setText(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		}
	};

	private void query() {
		long days = AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js));
		// A span of exactly 365 days still passes, and 366 is rejected.
		if (days > 365) {
			ShowDialog.showToast(this, "日期间隔不能超过365天");
			return;
		}
		// A span of 0 (start and end on the same day) is accepted, and anything negative is
		// rejected.
		if (days < 0) {
			ShowDialog.showToast(this, "日期间隔不能小于0");
			return;
		}
		MessageRequest req = new MessageRequest("expenses/expenses.asmx/GetStatList");
		req.add("st", et_ks.getText().toString());
		req.add("et", et_js.getText().toString());
		req.add("UserId", CommonMethod_Share.getUserId(this));
		new MyAsyncTask(this, true, "正在获取数据...") {
			@Override
			protected void onSuccess(String result) {
				List<ExpensesStat> list = GsonUtil.GsonToList(result, ExpensesStat.class);
				adapter.resetData(list);
				// Count and Amount arrive as strings and are parsed for the total: rows of 3 and 2
				// items costing 12.5 and 7.5 give a total of 5 items and 20.00, since the amount
				// is printed with two decimals.
				int count = 0;
				double amount = 0;
				for (ExpensesStat stat : list) {
					count += Integer.parseInt(stat.Count);
					amount += Double.parseDouble(stat.Amount);
				}
				tv_total.setText("合计：" + count + "条，" + String.format("%.2f", amount) + "元");
			}

			// Nothing changes on error, so the previous list and total stay on screen.
			@Override
			protected void onError() {
			}
		}.execute(req);
	}
}
