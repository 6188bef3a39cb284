/*
 * Shows a titled message with a single button, a scrollable body and, in some setups, a help icon.
 * bindView reads the preferred size from dimension resources, shrinks it to fit the screen, finds
 * the views, decides whether the help icon shows and what it does, and then fills in the texts. A
 * click on the button goes to the SDKDialog.One listener, or dismisses the dialog if no listener
 * is set.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.GarriMexApi;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.model.HelpShowParam;
import com.alritra.gamesdk.util.ResourceUtil;

/**
 * Single-button message dialog with an optional GarriMex icon.
 */
public class AlriTraOneBtnDialog extends AlriTraDialog {

    private SDKDialog.One listener = null;
    private TextView title = null;
    private TextView content = null;
    private TextView submit = null;

    private String titleText;
    private String contentText;
    private String btnText;
    private ImageView ivHelp = null;
    int width = 0;
    int height = 0;

    public AlriTraOneBtnDialog(Context context, String titleText, String contentText, String btnText, int themeResId) {
        super(context, themeResId);
        //初始化要显示的文字
        this.titleText = titleText;
        this.contentText = contentText;
        this.btnText = btnText;
    }

    @Override
    protected View getContentView() {
        return (View) getLayoutInflater().inflate(getLayoutId("sdk_dialog_one_btn"), null);
    }

    @Override
    protected void bindView() {
        width = ResourceUtil.getDimens(getContext(), "sdk_pay_one_btn_dialog_width");
        height = ResourceUtil.getDimens(getContext(), "sdk_pay_one_btn_dialog_height");
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // These stay 0 when the window manager is unavailable, and then the clamping below is
        // skipped.
        int screenWidth = 0;
        int screenHeight = 0;

        if (wm != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
            screenHeight = outMetrics.heightPixels;
        }

        if (screenWidth != 0 && screenHeight != 0) {
            // Each side is capped at 85% of the screen. For example, a 1000 px width on a 1080 px
            // wide screen becomes (int) 918.0 = 918, while a height already below 85% is kept as
            // it is.
            if (width > screenWidth * 0.85f) {
                width = (int) (screenWidth * 0.85f);
            }
            if (height > screenHeight * 0.85f) {
                height = (int) (screenHeight * 0.85f);
            }
        }
        setSize(width, height);
        bindCloseBtn(AlriTraOneBtnDialog.this, "sdk_image_close", listener);
        title = (TextView) findViewById("title");
        content = (TextView) findViewById("content");
        // Lets long content scroll inside the fixed-size text view instead of being cut off.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        submit = (TextView) findViewById("submit");
        setClickListener(submit);


        ivHelp = (ImageView) findViewById("sdk_image_ai_help");
        // Hidden by default; only the two branches below make it visible.
        ivHelp.setVisibility(View.GONE);
        // Both values come from ThirdSDKManager configuration. They are final so the click
        // listener below can capture entranceId.
        final String entranceId = ThirdSDKManager.getString("garrimex_pay_entrance_id");
        final String isDisable = ThirdSDKManager.getString("garrimex_disable_pay_entrance");
        // A click handler registered with GarriMexApi takes priority and is used without checking
        // the disable flag or the entrance id.
        if (GarriMexApi.getInstance().getOnClickGarrimexIconInSDK() != null) {
            ivHelp.setVisibility(View.VISIBLE);
            ivHelp.setOnClickListener(GarriMexApi.getInstance().getOnClickGarrimexIconInSDK());
        } else if (!"true".equalsIgnoreCase(isDisable) && !TextUtils.isEmpty(entranceId)
                && GarriMexApi.getInstance().isSupportAiHelper()) {
            //entranceId 不为空 才会起效果
            ivHelp.setVisibility(View.VISIBLE);
            // Only reached when the entrance is not disabled with "true" (any case), an entrance
            // id is set and GarriMex is supported.
            ivHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens GarriMex help for the configured entrance id.
                    GarriMexApi.getInstance().show(
                            HelpShowParam.newBuilder()
                                    .withEntranceId(entranceId)
                                    .build());
                }
            });
        }

        refreshView();
    }

    private void refreshView() {
        if (title != null) {
            // An empty title or button text falls back to a resource string, while empty content
            // is shown blank.
            title.setText(TextUtils.isEmpty(titleText) ? ResourceUtil.getString(getContext(), "sdk_title") : titleText);
        }
        if (content != null) {
            content.setText(TextUtils.isEmpty(contentText) ? "" : contentText);
        }
        if (submit != null) {
            submit.setText(TextUtils.isEmpty(btnText) ? ResourceUtil.getString(getContext(), "sdk_new_submit") : btnText);
        }
    }

    public void setListener(SDKDialog.One listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only submit is handled here; the close button is bound separately by bindCloseBtn.
        if (v.getId() == getId("submit")) {
            if (listener != null) {
                listener.onButtonClick(this);
            } else {
                dismiss();
            }
        }
    }

}
