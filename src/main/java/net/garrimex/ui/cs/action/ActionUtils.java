/*
 * Static helpers for message long-press actions. They decide whether the reply and translate
 * actions apply, copy text to the clipboard, and select all text in a message's rich text view.
 * That view is found by a recursive search of the view tree for a TextView whose id is
 * Integer.MAX_VALUE.
 */
package net.garrimex.ui.cs.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.garrimex.common.AppConfig;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;

public class ActionUtils {

    public static boolean addReplyAction(Message message) {
        return message != null && message.isQuotable();
    }

    /**
     * The view argument is not read, so the overload below can pass null.
     */
    public static boolean addTranslateAction(View view, Message message) {
        // 1. mTranslatable 动态属性
        // 2. 非空坐席消息
        // 3. 坐席消息未显示翻译
        return AppConfig.isTranslatable && message instanceof AgentMessage
                && !((AgentMessage) message).isTranslated()
                && isTextMessage(message);
    }

    public static boolean addTranslateAction(Message message) {
        return addTranslateAction(null, message);
    }

    public static boolean isTextMessage(Message message) {
        if (message instanceof RichMessage) {
            List<RichMessage.Slice> messageSlices = ((RichMessage) message).getMessageSlices();
            // A message counts as text only when it has exactly one slice of type 1; a null list,
            // an empty list, several slices or a non-RichMessage all give false.
            return messageSlices != null && messageSlices.size() == 1 && messageSlices.get(0).getType() == 1;
        }
        return false;
    }

    public static void copy(final Context context, final String content) {
        // The clip carries the label "GarriMex" and replaces the current primary clip.
        final ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clipData = ClipData.newPlainText("GarriMex", content);
        cmb.setPrimaryClip(clipData);
    }

    public static void selectAll(View longClickedView) {
        final TextView richTextView = findRichTextView(longClickedView);
        if (richTextView != null) {
            // The cast requires the view's text to be Spannable. After the long click, an
            // ACTION_UP event with a 1 ms gap is sent at the view's (width, height) coordinates.
            Selection.selectAll((Spannable) richTextView.getText());
            richTextView.performLongClick();
            long time = SystemClock.uptimeMillis();
            final MotionEvent ev = MotionEvent.obtain(time, time + 1, MotionEvent.ACTION_UP, richTextView.getWidth(), richTextView.getHeight(), 0);
            ev.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            richTextView.dispatchTouchEvent(ev);
        }
    }

    public static TextView findRichTextView(View longClickedView) {
        TextView richTextView = null;
        if (longClickedView != null) {
            // A non-null argument must be a ViewGroup, or the cast throws.
            final ViewGroup viewGroup = (ViewGroup) longClickedView;
            final int childCount = viewGroup.getChildCount();
            // The result comes from the last child examined: each nested ViewGroup's search result
            // replaces any earlier match, even when that result is null.
            for (int i = 0; i < childCount; i++) {
                final View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ViewGroup) {
                    richTextView = findRichTextView(childAt);
                } else if (childAt instanceof TextView && childAt.getId() == Integer.MAX_VALUE) {
                    // the rich text view is marked with the id Integer.MAX_VALUE
                    richTextView = (TextView) childAt;
                }
            }
        }
        return richTextView;
    }
}
