/*
 * Shows each message whose type code equals 3 as one fixed text line, taken from a string resource
 * and drawn in the theme text colour at 70% opacity. isForViewType claims those items for this
 * adapter, and convert restyles the row's root view.
 */
package net.garrimex.ui.adapter.cs.other;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.garrimex.common.ThemeColors;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class AssignStatusAdapter extends BaseMsgAdapter {

    public AssignStatusAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_assign");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 3;
    }

    @Override
    public void convert(final ViewHolder holder, Message message, int position) {
        // The cast requires the item layout's root view to be a TextView; convert then reuses that
        // root directly as the message line.
        TextView msgTextView = (TextView) holder.getConvertView();
        try {
            Styles.reRenderTextView(msgTextView, ResResolver.getString("garrimex_switched_to_agent"), Styles.getColorWithAlpha(ThemeColors.colorScheme.textColor, 0.7f), true, 14);
        } catch (Exception e) {
            msgTextView.setVisibility(View.GONE);
        }
    }
}
