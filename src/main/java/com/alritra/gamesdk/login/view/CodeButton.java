/*
 * A text button that requests a verification code and then counts down before it can be used
 * again. A click first asks the Conditioner whether to proceed. In NOMAL or DELAYED state it then
 * calls the CodeListener with the SMS or voice type and posts a start message to a handler on the
 * main looper. The handler sets delayLeft from delay, moves to DELAYING and posts one tick per
 * second until the count reaches zero, then returns to NOMAL. setConditioner must be called before
 * any click, and setListener before a click in NOMAL or DELAYED, or onClick throws.
 */
package com.alritra.gamesdk.login.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.util.ResourceUtil;

import java.util.HashMap;

/**
 * 获取验证码按钮
 */
public class CodeButton extends TextView implements View.OnClickListener {
	
	private static final int MSG_START_DELAY = 0x1;
	private static final int MSG_DO_DELAY = 0x2;
	private static final int MSG_STOP_DELAY = 0x3;
	private static final int MSG_DISABLED = 0x4;
	
	private static final int SECOND = 0x3E8;
	private static final int DELAY_DEFAULT = 0xEA60;
	/**
	 * Countdown length in milliseconds; a value of zero or less falls back to DELAY_DEFAULT at the
	 * start of each countdown.
	 */
	private int delay = DELAY_DEFAULT;
	private State state;
	private CodeHandler mHandler = new CodeHandler(Looper.getMainLooper());
	private CodeListener listener;
	/**
	 * Label for each state, filled from string resources in init; the DELAYING text is used as a
	 * format string that receives the seconds left.
	 */
	private HashMap<State, String> texts = new HashMap<State, String>();
	private Conditioner conditioner;
	private int delayLeft;
	
	public enum State {
		NOMAL,
		DELAYING,
		DELAYED,
		DISABLED
	}
	
	public interface Conditioner {
		public boolean condition();
	}
	
	public interface CodeListener {
		public static final int TYPE_SMS = 0x0;
		public static final int TYPE_VOICE = 0x1;
		
		public void onGetCode(int type);
	}
	
	public CodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public CodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CodeButton(Context context) {
		this(context, null);
	}
	
	private void init(Context context) {
		
		if(this.isInEditMode())
			return;
		
		this.setOnClickListener(this);
		
		initTexts(context);
		
		setState(State.NOMAL);
	}
	
	private void initTexts(Context context) {
		texts.put(State.NOMAL, ResourceUtil.getString(context, "sdk_get_sms_code"));
		texts.put(State.DELAYING, ResourceUtil.getString(context, "sdk_code_delaying"));
		texts.put(State.DELAYED, ResourceUtil.getString(context, "sdk_code_delayed"));
		texts.put(State.DISABLED, ResourceUtil.getString(context, "sdk_code_disabled"));
		
	}
	
	/**
	 * Setting NOMAL from outside cancels any pending countdown messages and enables the button
	 * again.
	 */
	public void setState(State state) {
		this.state = state;
		
		switch (state) {
		case NOMAL:
			
			mHandler.removeMessages(MSG_START_DELAY);
			mHandler.removeMessages(MSG_DO_DELAY);
			mHandler.removeMessages(MSG_STOP_DELAY);
			mHandler.removeMessages(MSG_DISABLED);
			
			this.setEnabled(true);
			this.setText(texts.get(state));
			break;
		case DELAYING:
			
			this.setEnabled(false);
			this.setText(String.format(texts.get(state), delayLeft));
			break;
		case DELAYED:
			
			this.setText(texts.get(state));
			this.setEnabled(true);
			break;
		case DISABLED:
			
			this.setText(texts.get(state));
			this.setEnabled(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if (conditioner == null) {
			throw new NullPointerException("set the Conditioner please");
		}
		boolean condition = conditioner.condition();
		// 在click事件中先判定条件是否满足，再决定是否进入后面的逻辑
		if(!condition)
			return;
		
		switch (state) {
		case NOMAL:
			
			if(listener != null) {
				listener.onGetCode(CodeListener.TYPE_SMS);
			} else {
				throw new NullPointerException("set CodeButton listener please");
			}
			// The listener runs before the countdown is posted, so if it throws, no countdown
			// starts.
			mHandler.sendEmptyMessage(MSG_START_DELAY);
			break;
		case DELAYING:
			
			break;
		case DELAYED:
			
			if(listener != null) {
				listener.onGetCode(CodeListener.TYPE_VOICE);
			} else {
				throw new NullPointerException("set CodeButton listener please");
			}
			mHandler.sendEmptyMessage(MSG_START_DELAY);
			break;
		case DISABLED:
			
			break;
		default:
			break;
		}
	}
	
	public int getDelay() {
		return delay;
	}
	
	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	public State getState() {
		return state;
	}
	
	public void setListener(CodeListener listener) {
		this.listener = listener;
	}
	
	class CodeHandler extends Handler {
		
		public CodeHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_START_DELAY:
				removeMessages(MSG_START_DELAY);
				removeMessages(MSG_DO_DELAY);
				// Integer division gives whole seconds: a delay of 5000 gives 5, 1500 gives 1, and
				// 500 gives 0, which the first tick turns into -1 and so stops.
				delayLeft = delay > 0 ? (delay / SECOND) : (DELAY_DEFAULT / SECOND);
				setState(State.DELAYING);
				
				sendEmptyMessageDelayed(MSG_DO_DELAY, SECOND);
				break;
			case MSG_DO_DELAY:
				// Each tick takes one second. At 0 the button returns to NOMAL, so the display
				// runs from delayLeft down to 1.
				--delayLeft;
				if(delayLeft <= 0) {
					sendEmptyMessage(MSG_STOP_DELAY);
				} else {
					sendEmptyMessageDelayed(MSG_DO_DELAY, SECOND);
					setState(State.DELAYING);
				}
				break;
			// Cancels pending countdown messages so that a later tick or stop cannot overwrite the
			// DISABLED state.
			case MSG_DISABLED:
				
				removeMessages(MSG_START_DELAY);
				removeMessages(MSG_DO_DELAY);
				removeMessages(MSG_STOP_DELAY);
				setState(State.DISABLED);
				break;
			case MSG_STOP_DELAY:
				
				removeMessages(MSG_START_DELAY);
				removeMessages(MSG_DO_DELAY);
				setState(State.NOMAL);
				break;
			default:
				break;
			}
		}
	}
	
	public void setConditioner(Conditioner conditioner) {
		this.conditioner = conditioner;
	}
	
}
