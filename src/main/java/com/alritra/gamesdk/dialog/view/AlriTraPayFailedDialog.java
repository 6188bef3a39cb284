/*
 * Reports a failed payment by showing a title, a failure message and the product name and price,
 * with an optional button. onCreateSubView inflates the layout into the base pay dialog's
 * container, and then onSubViewCreated sizes the window, finds the views and fills them. The
 * button's label and its click action both depend on how many payment types the product offers.
 * One type or none gives a plain submit that closes the dialog, and more than one passes the click
 * to the SDKDialog.Fail listener.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

public class AlriTraPayFailedDialog extends AlriTraPayDialog {

    private TextView failedTip = null;
    private TextView submit = null;
    private TextView title = null;
    private int width = 0;
    private int height = 0;
    private PayEventData.PayData payData = null;
    private SDKDialog.Fail listener = null;
    private String titleText;
    private String contentText;
    private String btnText = null;
    private boolean showBtn;

    private AlriTraPayFailedDialog(Context context) {
        super(context);
    }

    public AlriTraPayFailedDialog(Context context, PayEventData.PayData payData, String titleText, String contentText, boolean showBtn, int themeResId) {
        super(context, themeResId);
        this.payData = payData;
        this.titleText = titleText;
        this.contentText = contentText;
        this.showBtn = showBtn;
    }

    private AlriTraPayFailedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected View onCreateSubView(LayoutInflater inflater, RelativeLayout container) {
        return (View) inflater.inflate(getLayoutId("sdk_pay_failed_dialog"), container);
    }

    @Override
    protected void onSubViewCreated(View view) {
        SDKLog.i("AlriTraPayFailedDialog");
        width = ResourceUtil.getDimens(getContext(), "sdk_pay_dialog_width_normal");
        height = ResourceUtil.getDimens(getContext(), "sdk_pay_dialog_height_normal");
        setSize(width, height);
        bindCloseBtn(AlriTraPayFailedDialog.this, "sdk_image_close", listener);
        failedTip = (TextView) findViewById("failed_tip");
        title = (TextView) findViewById("title");
        submit = (TextView) findViewById("submit");
        // Without showBtn the button is hidden and gets no click listener, so onClick never
        // receives a click from it.
        if (showBtn) {
            setClickListener(submit);
            submit.setVisibility(View.VISIBLE);
        } else {
            submit.setVisibility(View.GONE);
        }
        refreshView();
    }

    private void refreshView() {
        if (failedTip != null) {
            // Empty content is shown blank, and an empty title falls back to sdk_pay_failed_title.
            failedTip.setText(TextUtils.isEmpty(contentText) ? "" : contentText);
        }
        if (title != null) {
            title.setText(TextUtils.isEmpty(titleText) ? ResourceUtil.getString(getContext(), "sdk_pay_failed_title") : titleText);
        }
        // The product fields and the button label are set only when product info exists; otherwise
        // the layout defaults stay.
        if (payData != null && payData.productInfo != null) {
            setGoodsName(payData.productInfo.prodName);
            setGoodsPrice(payData.productInfo.prodPrice);
            if (submit != null) {
                // For example, a types list of size 1, or an empty or null list, gives the
                // sdk_submit label. A size of 2 gives btnText, or sdk_pay_dialog_another_way if
                // btnText is empty.
                if (payData.productInfo.types != null && payData.productInfo.types.size() > 0) {
                    if (payData.productInfo.types.size() == 1) {
                        submit.setText(ResourceUtil.getString(getContext(), "sdk_submit"));
                    } else {
                        submit.setText(TextUtils.isEmpty(btnText) ? ResourceUtil.getString(getContext(), "sdk_pay_dialog_another_way") : btnText);
                    }
                } else {
                    submit.setText(ResourceUtil.getString(getContext(), "sdk_submit"));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Matches the label choice: one type or none dismisses the dialog, and more than one calls
        // the listener. With no listener set, the click does nothing.
        if (v.getId() == getId("submit") && payData != null && payData.productInfo != null) {
            if (payData.productInfo.types != null && payData.productInfo.types.size() > 0) {
                if (payData.productInfo.types.size() == 1) {
                    dismiss();
                } else if (listener != null) {
                    listener.onButtonClick(this);
                }
            } else {
                dismiss();
            }
        }
    }

    public SDKDialog.Fail getListener() {
        return listener;
    }

    public void setListener(SDKDialog.Fail listener) {
        this.listener = listener;
    }

}
