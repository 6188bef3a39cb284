/*
 * Pay dialog that lists one button per pay type of the product and reports the type picked.
 * onSubViewCreated wires the close button and calls refreshLayout, which fills the frame's name
 * and price and rebuilds the buttons. onClick writes the clicked button's PayType into payData and
 * passes payData to the listener.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ResourceUtil;

/**
 * The choice of pay type: one button a type of the product; a click hands the type to the
 * listener in payData.payType. The dialog stays until the pay ends.
 */
public class AlriTraPayTypeDialog extends AlriTraPayDialog {
	private final PayEventData.PayData payData;
	/**
	 * onSubViewCreated passes the value current at that moment to bindCloseBtn, while onClick
	 * reads it at click time.
	 */
	private SDKDialog.More listener;
	private LinearLayout types;

	public AlriTraPayTypeDialog(Context context, PayEventData.PayData payData, int themeResId) {
		super(context, themeResId);
		this.payData = payData;
	}

	public void setListener(SDKDialog.More listener) {
		this.listener = listener;
	}

	@Override
	protected View onCreateSubView(LayoutInflater inflater, RelativeLayout container) {
		// Inflating with container as root attaches the layout and returns the container itself,
		// so onSubViewCreated receives pay_container rather than the inflated layout.
		return inflater.inflate(getLayoutId("sdk_pay_type_dialog"), container);
	}

	@Override
	protected void onSubViewCreated(View view) {
		bindCloseBtn(this, "sdk_image_close", listener);
		types = (LinearLayout) findViewById("pay_types");
		refreshLayout();
	}

	/** Lays the dialog out again, e.g. when the game comes back from a pay app. */
	public void refreshLayout() {
		// types stays null until onSubViewCreated has run, so an earlier call does nothing.
		if (types == null) {
			return;
		}
		setSize(ResourceUtil.getDimens(getContext(), "sdk_pay_dialog_width_normal"), 0);
		if (payData.productInfo != null) {
			setGoodsName(payData.productInfo.prodName);
			setGoodsPrice(payData.productInfo.prodPrice);
		}
		// Old buttons are removed before the null check, so a product without types leaves an
		// empty list.
		types.removeAllViews();
		if (payData.productInfo == null || payData.productInfo.types == null) {
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		for (PayType type : payData.productInfo.types) {
			// With attachToRoot false the item takes its layout params from types but is only
			// added by the addView below.
			TextView item = (TextView) inflater.inflate(getLayoutId("sdk_pay_type_item"), types, false);
			String label = ThirdSDKManager.getIns().getSDKLabel(type.paytype);
			// Falls back to the raw paytype when the third-party manager has no label for it.
			item.setText(TextUtils.isEmpty(label) ? type.paytype : label);
			// The tag is how onClick tells a pay type button from the frame's other clickable
			// views.
			item.setTag(type);
			setClickListener(item);
			types.addView(item);
		}
	}

	@Override
	public void onClick(View v) {
		// super handles the frame's own views first; a view without a PayType tag stops there.
		super.onClick(v);
		if (v.getTag() instanceof PayType && listener != null) {
			payData.payType = (PayType) v.getTag();
			listener.onButtonClick(this, payData);
		}
	}
}
