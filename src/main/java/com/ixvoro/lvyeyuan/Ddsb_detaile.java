/*
 * Read-only view of one order passed in under the "dyckd" extra. It fills the header labels from
 * the order and inflates one row per product line, showing the product name, count and gift count.
 * Nothing is fetched, edited or saved here.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.message.OrderInfo;
import com.ixvoro.lvyeyuan.message.OrderProductInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.google.gson.Gson;

//订单上报详情
public class Ddsb_detaile extends ActivityBase implements View.OnClickListener {
	Button btn_add;
	private LinearLayout contianer;
	private Gson gson = new Gson();
	private TextView tv_ghdw,tv_kdsj,tv_sbr,tv_bz,tv_hj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题栏
		setContentView(R.layout.ddsb_detaile);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title); // 定义标题
		// 设置标题显示内容
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_show);

		tvTitle.setText("订单详情");
		// 给标题的返回键添加事件 设置背景键为默认圆片
		CommonMethod_1.initTitle(this);
		initVariable();
		initView();
		initListener();
		initData();

	}
	// 查找控件
	private void initView() {
		tv_ghdw=(TextView)findViewById(R.id.ddsb_detaile_tv_ghdw);
		tv_bz=(TextView)findViewById(R.id.ddsb_detaile_tv_bz);
		tv_kdsj=(TextView)findViewById(R.id.ddsb_detaile_tv_kdsj);
		tv_sbr=(TextView)findViewById(R.id.ddsb_detaile_tv_sbr);

		contianer = (LinearLayout) findViewById(R.id.ddsb_detaile_container);

	}
	private void initListener() {

	}

	/**
	 * The extra must be present: a null order makes the first field access below throw.
	 */
	private void initData() {
		printckinfo = (OrderInfo) getIntent().getSerializableExtra("dyckd");
		tv_ghdw.setText("购货单位："+printckinfo.CustomerName);
		tv_bz.setText("备注："+printckinfo.Remark);
		tv_kdsj.setText("开单时间："+printckinfo.AddDate);
		// The submit flag is appended to the reporter label after a run of tabs.
		tv_sbr.setText("上报人："+printckinfo.UserName+"\t\t\t\t\t"+printckinfo.IsSubmit);

		// Rows follow ProductList order; an empty list leaves the container with no rows.
		for (int i=0;i<printckinfo.ProductList.size();i++) {
			OrderProductInfo orderProductInfo = printckinfo.ProductList.get(i);

			LayoutInflater minfalter = getLayoutInflater();
			View ContainerView = minfalter.inflate(R.layout.ddsb_detaile_item,
					null);
			TextView tv_cp = (TextView) ContainerView
					.findViewById(R.id.ddsb_detaile_itme_tv_cp);
			TextView tv_sl = (TextView) ContainerView
					.findViewById(R.id.ddsb_detaile_itme_tv_sl);
			TextView tv_dj = (TextView) ContainerView
					.findViewById(R.id.ddsb_detaile_itme_tv_dj);

			tv_cp.setText(orderProductInfo.ProductName);
			tv_sl.setText(orderProductInfo.Count);
			tv_dj.setText(orderProductInfo.SendCount);
			contianer.addView(ContainerView);
		}
	}

	private OrderInfo printckinfo;

	private void initVariable() {

	}

	@Override
	public void onClick(View v) {
		// The switch has no cases, so clicks routed here do nothing.
		switch (v.getId()) {
		default: {
		}
		}

	}

}
