/*
 * Base frame for pay dialogs. getContentView inflates the shared pay layout. bindView finds the
 * goods name and price views, then passes the inflater and pay_container to the subclass's
 * onCreateSubView, and hands whatever that returns unchanged to onSubViewCreated.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The pay frame (layout sdk_pay_dialog): goods name and price above a container that holds the
 * subclass's own view, and the close button.
 */
public abstract class AlriTraPayDialog extends AlriTraDialog {
	private TextView goodsName;
	private TextView goodsPrice;

	public AlriTraPayDialog(Context context) {
		super(context);
	}

	public AlriTraPayDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public AlriTraPayDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected abstract View onCreateSubView(LayoutInflater inflater, RelativeLayout container);

	protected abstract void onSubViewCreated(View view);

	@Override
	protected View getContentView() {
		return getLayoutInflater().inflate(getLayoutId("sdk_pay_dialog"), null);
	}

	@Override
	protected void bindView() {
		goodsName = (TextView) findViewById("goods_name");
		goodsPrice = (TextView) findViewById("goods_price");
		RelativeLayout container = (RelativeLayout) findViewById("pay_container");
		// onCreateSubView runs before onSubViewCreated. Both run only after the name and price
		// views are found, so a subclass may call setGoodsName or setGoodsPrice from either.
		onSubViewCreated(onCreateSubView(getLayoutInflater(), container));
	}

	/**
	 * Does nothing until bindView has run; a null name shows as empty text.
	 */
	protected void setGoodsName(String name) {
		if (goodsName != null) {
			goodsName.setText(name == null ? "" : name);
		}
	}

	protected void setGoodsPrice(String price) {
		if (goodsPrice != null) {
			goodsPrice.setText(price == null ? "" : price);
		}
	}
}
