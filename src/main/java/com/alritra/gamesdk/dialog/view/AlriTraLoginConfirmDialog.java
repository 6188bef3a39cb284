/*
 * Asks the user to choose between two login options, with a message and button texts that the
 * caller can set, and reports the choice to an SDKDialog.Two listener. bindView sizes the window
 * to a fixed width and a height that fits its content, wires the buttons and fills in the texts.
 * If no listener is set, either button simply closes the dialog.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.util.ResourceUtil;

public class AlriTraLoginConfirmDialog extends AlriTraDialog {

    private int width = 0;
    private int height = 0;
    private TextView submit = null;
    private TextView cancel = null;
    private TextView content = null;
    private SDKDialog.Two listener = null;

    private String contentText;
    private String leftBtnText;
    private String rightBtnText;

    public AlriTraLoginConfirmDialog(Context context, int themeResId,String contentText, String leftBtnText, String rightBtnText) {
        super(context, themeResId);
        this.contentText = contentText;
        this.leftBtnText = leftBtnText;
        this.rightBtnText = rightBtnText;
    }

    @Override
    protected View getContentView() {
        return (View) getLayoutInflater().inflate(getLayoutId("sdk_dialog_login_confirm"), null);
    }

    @Override
    protected void bindView() {
        width = ResourceUtil.getDimens(getContext(), "sdk_pay_dialog_width_success");
        // WRAP_CONTENT lets the height follow the length of the message while the width stays
        // fixed.
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setSize(width, height);
        bindCloseBtn(AlriTraLoginConfirmDialog.this, "sdk_image_close", listener);
        content = (TextView) findViewById("content");
        submit = (TextView) findViewById("submit");
        cancel = (TextView) findViewById("cancel");
        setClickListener(submit);
        setClickListener(cancel);
        refreshView();
    }

    private void refreshView() {
        if (content != null) {
            // An empty message is shown blank. Empty button texts fall back to the string
            // resources sdk_login_new for the right button and sdk_login_old for the left button.
            content.setText(TextUtils.isEmpty(contentText) ? "" : contentText);
        }
        if (submit != null) {
            submit.setText(TextUtils.isEmpty(rightBtnText) ? ResourceUtil.getString(getContext(), "sdk_login_new") : rightBtnText);
        }
        if (cancel != null) {
            cancel.setText(TextUtils.isEmpty(leftBtnText) ? ResourceUtil.getString(getContext(), "sdk_login_old") : leftBtnText);
        }
    }

    public void setListener(SDKDialog.Two listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right button (submit) reports code 1 and the left button (cancel) reports code 0.
        // When a listener is set, the dialog is not dismissed here.
        if (v.getId() == getId("submit")) {
            if (listener != null) {
                listener.onButtonClick(this, 1);
            } else {
                dismiss();
            }
        } else if (v.getId() == getId("cancel")) {
            if (listener != null) {
                listener.onButtonClick(this, 0);
            } else {
                dismiss();
            }
        }
    }
}
