/*
 * Bottom input bar for replying on a task: it passes typed text and picked attachments to an
 * OnUserInputListener set by the owner. Text leaves through onClick, which hands over the trimmed
 * text and empties the field. An attachment first asks for permission through requestPermission,
 * and a granted result opens the shared AttachmentPicker with the host fragment and this view as
 * its listener. The picked path is sorted into a message type by getMsgTypeByPath and delivered
 * through onMessageTypeConfirmed. setHostFragment should be called before an attachment is
 * requested, since the picker is given whatever hostFragment holds at that moment.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.File;

import net.garrimex.common.ThemeColors;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.permission.IPermissionCallback;
import net.garrimex.core.util.permission.Permission;
import net.garrimex.core.util.permission.RequestAlertHelper;
import net.garrimex.data.attachment.AttachmentPicker;
import net.garrimex.data.attachment.IAttachmentPickerListener;
import net.garrimex.ui.cs.bottom.BottomManualInputView;
import net.garrimex.utils.RegexUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class ReplyInputView extends BottomManualInputView implements IAttachmentPickerListener {
    private Fragment hostFragment;
    private OnUserInputListener listener;

    public ReplyInputView(Context context) {
        super(context);
        // vToolsLayout is null-checked because it can be null here; alpha 1.0 keeps the theme
        // color fully opaque.
        if (vToolsLayout != null) {
            vToolsLayout.setBackgroundColor(Styles.getColorWithAlpha(ThemeColors.ColorScheme.inputToolsColor, 1.0D));
        }
        setPadding(0, 0, 0, Styles.dpToPx(context, 10f));
        // Removes any focus-change listener already set on the input, so focus changes trigger
        // nothing from here.
        etInput.setOnFocusChangeListener(null);
    }

    @Permission(requestCode = 1002)
    private void onPermissionResult(Permission.Result result, IPermissionCallback callback, int msgType) {
        // GRANTED and NONE both open the picker; every other result passes the result and callback
        // to the denied alert.
        switch (result) {
            case GRANTED:
            case NONE:
                AttachmentPicker.INSTANCE
                        .setPickerHost(hostFragment)
                        .setAttachmentPickerListener(this)
                        .launchPicker(msgType);
                break;
            case DENIED:
            case RATIONAL:
            case GO_SETTING: {
                RequestAlertHelper.showPermissionDeniedAlert(getContext(), result, callback);
            }
            break;
        }
    }

    @Override
    public Fragment getHostFragment() {
        return hostFragment;
    }

    @Override
    protected int getMsgTypeByPath(String path) {
        // Checks run image, then video, then file, and the first enabled match wins; matching
        // ignores case and allows a trailing query such as "a.jpg?w=100". Example: "scan.BMP"
        // gives 204 while "scan.PNG" gives 201.
        if (ThemeColors.UploadSettings.imageEnabled) {//spec picture enabled
            if (RegexUtil.isMatch(path, "(?i).+\\.(png|jpg|jpeg|gif|heic|bmp)(?:\\?[^\\s\"']*)?")) {
                if (RegexUtil.isMatch(path, "(?i).+\\.(png|jpg|jpeg|gif)(?:\\?[^\\s\"']*)?")) {
                    return 201;
                } else {
                    // other image formats are sent as files
                    return 204;
                }
            }
        }
        // "clip.mov?t=3" matches the wide list but not the narrow one, so it gives 204, while
        // "clip.webm" gives 202. With images disabled, an image path reaches here and can only end
        // at the file check.
        if (ThemeColors.UploadSettings.videoEnabled) {//spec video enabled
            if (RegexUtil.isMatch(path, "(?i).+\\.(mp4|avi|3gp|mov|mpeg|mpg|m4v|webm|mkv" +
                    "|rmvb|mov|wmv|flv)(?:\\?[^\\s\"']*)?")) {
                if (RegexUtil.isMatch(path, "(?i).+\\.(mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?")) {
                    return 202;
                } else {
                    // other video formats are sent as files
                    return 204;
                }
            }
        }
        if (ThemeColors.UploadSettings.fileEnabled) {//spec file enabled
            if (isSupportedFileType(path)) {
                return 204;
            }
        }
        // -1 means no enabled category accepts the path.
        return -1;
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own buttons first; only the send button is handled here.
        super.onClick(view);
        int id = view.getId();
        if (id == ResResolver.getViewId("garrimex_btn_send")) {
            // The trimmed text is passed even when empty, and the field is cleared whether or not
            // a listener is set.
            String content = etInput.getText().toString().trim();
            if (listener != null) {
                listener.onUserSend(content);
            }
            etInput.setText("");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onMessageTypeConfirmed(int msgType, File path) {
        // A null path or a missing listener drops the attachment without notice.
        if (path != null && listener != null) {
            listener.onUserConfirmAttachment(msgType, path);
        }
    }

    @Override
    protected void requestPermission(int msgType) {
        // Uses code 1002 so the result is matched to the method annotated with
        // @Permission(requestCode = 1002).
        requestPermission(1002, msgType);
    }

    public void setHostFragment(Fragment hostFragment) {
        // Read when onPermissionResult launches the picker, and returned by getHostFragment.
        this.hostFragment = hostFragment;
    }

    public void setOnUserInputListener(OnUserInputListener listener) {
        this.listener = listener;
    }

    public interface OnUserInputListener {
        void onUserConfirmAttachment(int msgType, File path);

        void onUserSend(String content);
    }
}
