package com.alritra.gamesdk.dialog;

import android.app.Dialog;

import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Listeners of the SDK's dialogs. onClose is called when the player closes a dialog with its
 * close button.
 */
public interface SDKDialog {

	interface Base {
		void onClose();
	}

	/** One button. */
	interface One extends Base {
		void onButtonClick(Dialog dialog);
	}

	/** Two buttons: 1 submit, 0 cancel. */
	interface Two extends Base {
		void onButtonClick(Dialog dialog, int which);
	}

	/** Pay failed: the button asks for another way to pay. */
	interface Fail extends Base {
		void onButtonClick(Dialog dialog);
	}

	/** Card pay: 1 submit, -1 another way to pay. */
	interface Card extends Base {
		void onButtonClick(Dialog dialog, int which);
	}

	/** Pay types: the chosen type is in data.payType. */
	interface More extends Base {
		void onButtonClick(Dialog dialog, PayEventData.PayData data);
	}
}
