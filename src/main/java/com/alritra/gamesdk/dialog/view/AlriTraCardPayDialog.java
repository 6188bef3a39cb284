/*
 * Shows a prepaid-card payment form for one product, collecting a card number, a password and a
 * card level, and reports the user's choice to an SDKDialog.Card listener. The base pay dialog
 * inflates the layout through onCreateSubView and then calls onSubViewCreated, which sizes the
 * window, finds the views and fills in the product. Text watchers keep the shared CardInfo in step
 * with what the user types, so getCardInfo only has to add the amount. Clicks on submit or on
 * another way become button codes for the listener.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.CardInfo;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

public class AlriTraCardPayDialog extends AlriTraPayDialog {

    private PayEventData.PayData payData = null;
    private ProductInfo productInfo = null;
    /**
     * Created new by the public constructor. The text watchers write account and password, and
     * only getCardInfo writes amount.
     */
    private CardInfo cardInfo = null;
    /**
     * Set once in init from the display metrics at construction time, so a later rotation does not
     * change it.
     */
    private boolean isLandscape;
    private SDKDialog.Card listener = null;

    private CardLevel cardLevel = null;
    private EditText number = null;
    private EditText password = null;
    private TextView anotherWay = null;
    private TextView submit = null;
    private int width = 0;
    private int height = 0;

    private AlriTraCardPayDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * payData must not be null, because its productInfo is read straight away. productInfo itself
     * may be null, which refreshView allows for.
     */
    public AlriTraCardPayDialog(Context context, PayEventData.PayData payData, int themeResId) {
        super(context, themeResId);
        this.payData = payData;
        this.productInfo = payData.productInfo;
        this.cardInfo = new CardInfo();
        init(context);
    }

    private AlriTraCardPayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        // A square screen falls into the else branch and counts as landscape.
        if (dm.widthPixels < dm.heightPixels) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }
    }

    @Override
    protected View onCreateSubView(LayoutInflater inflater, RelativeLayout container) {
        return (View) inflater.inflate(getLayoutId("sdk_card_pay_dialog"), container);
    }

    @Override
    protected void onSubViewCreated(View view) {
        SDKLog.i("AlriTraPayTypeDialog");
        // Portrait and landscape use different width dimensions, but both use the same card-form
        // height.
        if (!isLandscape) {
            width = ResourceUtil.getDimens(getContext(), "sdk_pay_dialog_p_width_normal");
        } else {
            width = ResourceUtil.getDimens(getContext(), "sdk_pay_dialog_width_normal");
        }
        height = ResourceUtil.getDimens(getContext(), "sdk_pay_dialog_height_card");
        setSize(width, height);
        bindCloseBtn(AlriTraCardPayDialog.this, "sdk_image_close", listener);
        findView();
        refreshView();
    }

    private void findView() {
        cardLevel = (CardLevel) findViewById("card_level");
        number = (EditText) findViewById("card_number");
        password = (EditText) findViewById("card_password");
        number.clearFocus();
        password.clearFocus();
        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed on every edit, so input made only of spaces becomes empty and fails
                // validateInput.
                cardInfo.account = s.toString().trim();
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cardInfo.password = s.toString().trim();
            }
        });
        anotherWay = (TextView) findViewById("another_way");
        submit = (TextView) findViewById("submit");
        setClickListener(anotherWay);
        setClickListener(submit);
    }

    private void refreshView() {
        if (productInfo != null) {
            setGoodsName(productInfo.prodName);
            setGoodsPrice(productInfo.prodPrice);
            // The price string is passed to the card level view as its limit.
            setLevel(productInfo.prodPrice);
            if (productInfo.types != null) {
                // With exactly one payment type there is nothing to switch to, so the another way
                // link is hidden. With a null or empty list, the layout's own visibility is kept.
                if (productInfo.types.size() == 1) {
                    anotherWay.setVisibility(View.GONE);
                } else if (productInfo.types.size() > 1) {
                    anotherWay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setLevel(String abalance) {
        if (cardLevel != null) {
            cardLevel.setLimit(abalance);
        }
    }

    private boolean validateInput() {
        // Checks the values the watchers captured, not the EditText views. Both must be non-empty
        // after trimming.
        if (TextUtils.isEmpty(cardInfo.account) || TextUtils.isEmpty(cardInfo.password)) {
            SDKToast.Toast(ResourceUtil.getString(getContext(), "sdk_card_input_error"));
            return false;
        }
        return true;
    }

    /**
     * The amount is read from the card level view at call time, so it reflects the level chosen at
     * that moment. If there is no card level view, amount keeps its earlier value.
     */
    public CardInfo getCardInfo() {
        if (cardLevel != null) {
            cardInfo.amount = String.valueOf(cardLevel.getCurrentLevel());
        }
        return cardInfo;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Another way sends code -1 with no validation. Submit sends 1 only after validateInput
        // passes; otherwise a toast is shown and the listener is not called.
        if (v.getId() == getId("another_way")) {
            if (listener != null) {
                listener.onButtonClick(this, -1);
            }
        } else if (v.getId() == getId("submit")) {
            if (validateInput() && listener != null) {
                listener.onButtonClick(this, 1);
            }
        }
    }

    public void setListener(SDKDialog.Card listener) {
        this.listener = listener;
    }

    public SDKDialog.Card getListener() {
        return listener;
    }


}
