/*
 * Gives Zbzs_ListAdapter each type's name as the row title, passed through its str helper.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.message.ProductType;

/**
 * 产品类别列表：类别名称
 */
public class ProductType_Adapter extends Zbzs_ListAdapter<ProductType> {

	public ProductType_Adapter(Context context) {
		super(context);
	}

	@Override
	protected String getTitle(ProductType item) {
		return str(item.Name);
	}
}
