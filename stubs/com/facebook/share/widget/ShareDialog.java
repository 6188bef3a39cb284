// Stand-in for Facebook's share dialog (Facebook sharing is not served here). What a dialog is
// asked to show is kept in `shown` and printed as one line; then StandInFacebookScreen, opened for
// result, posts it, and the CallbackManager hands the post to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInFacebookScreen;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareDialog {
    /** Each share asked for, as "ShareDialog: <content>" or "MessageDialog: <content>". */
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Every kind of share content can be shown (through the web dialog where no app is). */
    public static boolean canShow(Class<?> contentType) {
        return ShareContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else if (resultCode != Activity.RESULT_OK || data == null) {
                        callback.onError(new FacebookException("share failed, result " + resultCode));
                    } else {
                        callback.onSuccess(new Sharer.Result(data.getStringExtra(StandInFacebookScreen.POST_ID)));
                    }
                });
    }

    public void show(ShareContent<?, ?> content) {
        show(activity, "ShareDialog", content, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }

    static void show(Activity activity, String dialog, ShareContent<?, ?> content, int requestCode) {
        String line = dialog + ": " + content;
        shown.add(line);
        System.out.println("[facebook stand-in] shows " + line);
        activity.startActivityForResult(StandInFacebookScreen.share(activity), requestCode);
    }
}
