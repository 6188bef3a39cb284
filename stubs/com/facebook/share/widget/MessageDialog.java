// Stand-in for Facebook's Messenger share dialog (Facebook sharing is not served here): recorded
// and shown as ShareDialog does, under Messenger's request code.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareContent;

public final class MessageDialog {
    private MessageDialog() {
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareDialog.canShow(contentType);
    }

    public static void show(Activity activity, ShareContent<?, ?> content) {
        ShareDialog.show(activity, "MessageDialog", content, CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode());
    }
}
