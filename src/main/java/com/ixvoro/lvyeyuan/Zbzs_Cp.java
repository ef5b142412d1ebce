/*
 * Shows the products of one category, which arrive as a JSON list in the "productinfo" extra, and
 * opens a detail screen for a tapped product. The shared Gson decodes the list into the adapter,
 * and each row is titled with the product's Name. A click re-encodes the chosen Product as JSON in
 * the "product" extra for Zbzs_Product_detail.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Zbzs_ListAdapter;
import com.ixvoro.lvyeyuan.message.Product;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 一个产品类别下的产品（extra "productinfo" 为产品列表 JSON），点击打开产品详细信息
 */
public class Zbzs_Cp extends ActivityBase {

	private Gson gson = new Gson();
	private Zbzs_ListAdapter<Product> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_cp);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("产品列表");
		CommonMethod_1.initTitle(this);

		adapter = new Zbzs_ListAdapter<Product>(this) {
			@Override
			protected String getTitle(Product item) {
				return item.Name;
			}
		};
		// The anonymous TypeToken subclass keeps the generic type, so Gson builds Product objects
		// instead of generic maps.
		List<Product> products = gson.fromJson(getIntent().getStringExtra("productinfo"),
				new TypeToken<List<Product>>() {}.getType());
		adapter.resetData(products);
		ListView listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Zbzs_Cp.this, Zbzs_Product_detail.class);
				// The list has no headers, so the click position is the index into datalist.
				intent.putExtra("product", gson.toJson(adapter.datalist.get(position)));
				startActivity(intent);
			}
		});
	}
}
