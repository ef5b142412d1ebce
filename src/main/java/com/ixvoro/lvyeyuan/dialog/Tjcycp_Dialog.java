/*
 * A dialog for adding one product, picked by name from a spinner and given a typed quantity, to a
 * list stored as JSON under "GjcpEntity" in shared storage. OK saves and closes; the continue
 * button saves and clears the quantity so another product can be added; cancel closes without
 * saving. savePro loads the stored list, rejects a product whose FNumber is already in it or an
 * empty quantity with a toast, and otherwise appends the entry and writes the whole list back. The
 * spinner position indexes cycplist directly, because the spinner names are built in cycplist
 * order.
 */
package com.ixvoro.lvyeyuan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.message.CycpInfo;
import com.ixvoro.lvyeyuan.message.GjcpEntity;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Tjcycp_Dialog extends Dialog implements AbsListView.OnScrollListener {

	private Activity context;
	private Button btn_cpxz_ok, btn_cpxz_cancle,btn_cpxz_con;
	private EditText et_cpcount;
	private Spinner sp_cpmc;
	private TextView tv_rmcp;

	private Gson gson;
	private GjcpEntity gjcpEntity;
	
	private String strcycp;
	List<CycpInfo> cycplist;

	/**
	 * cycplist supplies both the spinner names and the entities that are saved; strcycp is shown
	 * as-is in tv_rmcp.
	 */
	public Tjcycp_Dialog(Activity context, List<CycpInfo> cycplist,
			String strcycp) {
		super(context);
		this.context = context;
		this.cycplist=cycplist;
		this.strcycp=strcycp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.loc_background);
		setContentView(R.layout.tjcycp_dialog);
		setCanceledOnTouchOutside(false);
		gson = new Gson();
		// Views must be found before listeners are attached to them and before data is loaded into
		// them.
		initLayout();
		initListener();
		initData();
	}

	private void initLayout() {

		// 按钮
		btn_cpxz_ok = (Button) findViewById(R.id.btn_cpxz_ok);
		btn_cpxz_cancle = (Button) findViewById(R.id.btn_cpxz_cancle);
		btn_cpxz_con = (Button) findViewById(R.id.btn_cpxz_con);

		// 文本框
		et_cpcount = (EditText) findViewById(R.id.et_cpcount);

		// spinner
		sp_cpmc = (Spinner) findViewById(R.id.sp_cpmc);

		// textview
		tv_rmcp = (TextView) findViewById(R.id.tv_rmcp);
	}

	private void initListener() {

		btn_cpxz_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Tjcycp_Dialog.this.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btn_cpxz_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes only after a successful save; a rejected save keeps it open
				// with its toast.
				if(savePro()){
					Tjcycp_Dialog.this.dismiss();
				}
			}

		});

		btn_cpxz_con.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(savePro()){
					// Only the quantity is cleared; the spinner keeps its selection for the next
					// entry.
					et_cpcount.setText("");
				}
			}

		});
		
	}

	private void initData() {
		try {
			tv_rmcp.setText(strcycp);
			adapterWt = new SpinnerAdapter(context);
			sp_cpmc.setAdapter(adapterWt);
			try {
				// Names are added in cycplist order, so spinner position N refers to cycplist item
				// N in savePro.
				for (CycpInfo item : cycplist) {
					wtlist.add(item.FName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapterWt.resetData(wtlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean savePro() {
		try {
			List<GjcpEntity> gjcplist = new ArrayList<GjcpEntity>();

			Gson gson = new Gson();
			// 读取购买过的产品数据
			String strcp = CommonMethod_Share.getFrShare(context, "GjcpEntity");
			// An empty string means nothing has been saved yet, so the check starts from an empty
			// list.
			if (!strcp.equals("")) {
				gjcplist = gson.fromJson(strcp,
						new TypeToken<List<GjcpEntity>>() {
						}.getType());
			}
			// 判断所要添加的产品是否添加过

			boolean is = false;
			// 循环
			for (GjcpEntity g : gjcplist) {
				// Compares every stored entry with the selected product; if stored FNumbers are A
				// and B and the selection is B, the product is rejected.
				String strFnumber = g.result.FNumber;
				if (strFnumber
						.equals(cycplist.get(sp_cpmc.getSelectedItemPosition()).FNumber)) {
					is = true;
				}
			}
			if (is) {
				ShowDialog.showToast(context, "该产品已添加过");
				return false;
			} else {
				if (!et_cpcount.getText().toString().equals("")) {
					gjcpEntity = new GjcpEntity();
					// The quantity is stored as the raw text, so any non-empty input is accepted.
					gjcpEntity.count = et_cpcount.getText().toString();
					gjcpEntity.result = cycplist.get(sp_cpmc.getSelectedItemPosition());
					gjcplist.add(gjcpEntity);
					// The full list, with the old entries and the new one, replaces the stored
					// JSON.
					CommonMethod_Share.setToShare(context, "GjcpEntity",
							gson.toJson(gjcplist));
					return true;
				} else {
					ShowDialog.showToast(context, "产品数量不能为空");
					return false;
				}
			}

		} catch (Exception e) {
			// Any exception, such as an empty spinner whose selected position is -1, returns false
			// with no toast, and the stored list is left as it was.
			e.printStackTrace();
			return false;
		}

	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Both are filled in initData; wtlist holds the product names shown by the spinner.
	 */
	SpinnerAdapter adapterWt;
	List<String> wtlist = new ArrayList<String>();

	
}
