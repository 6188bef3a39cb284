package com.alritra.gamesdk.dialog.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.util.ResourceUtil;

/**
 * Base of the SDK's dialogs: the content view of the subclass, its views looked up by resource
 * name, a fixed size and a close button.
 */
public abstract class AlriTraDialog extends Dialog implements View.OnClickListener {
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	public AlriTraDialog(Context context) {
		super(context);
	}

	public AlriTraDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public AlriTraDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected abstract View getContentView();

	/** Finds the views and fills them; runs once the content view is set. */
	protected abstract void bindView();

	/** Whether the dialog may lie under a display cutout on the short edges. */
	protected boolean enableShortEdge() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentView());
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (enableShortEdge() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				window.setAttributes(lp);
			}
		}
		bindView();
		applySize();
	}

	/** Size of the dialog's window in pixels or a LayoutParams constant; 0 wraps the content. */
	protected void setSize(int width, int height) {
		this.width = width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
		this.height = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
		applySize();
	}

	private void applySize() {
		Window window = getWindow();
		if (window != null) {
			window.setLayout(width, height);
		}
	}

	protected int getLayoutId(String name) {
		return ResourceUtil.getLayoutId(getContext(), name);
	}

	protected int getId(String name) {
		return ResourceUtil.getId(getContext(), name);
	}

	protected View findViewById(String name) {
		int id = getId(name);
		return id == 0 ? null : findViewById(id);
	}

	protected void setClickListener(View view) {
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	/** The view named idName closes the dialog and tells the listener. */
	protected void bindCloseBtn(final Dialog dialog, String idName, final SDKDialog.Base listener) {
		View close = findViewById(idName);
		if (close == null) {
			return;
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClose();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
}
