/*
 * Renders chat messages of type 4 as a card of intent options that shows either a root menu or one
 * sub-menu. convert styles the card, sets the header for the current level, and rebuilds one row
 * per intent from the message's current list, using createIntentItemView for each row. The menu
 * level is held in the SmartIntentCardMessage itself. Clicks change it through showSubMenu or
 * backToRootMenu, then ask the registered OnIntentCardEventListener to redraw the card at its
 * holder position. A choice with no children, or any choice made inside a sub-menu, is reported
 * through onIntentSelected instead.
 */
package net.garrimex.ui.adapter.cs.agent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.common.ThemeColors.ColorScheme;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.SmartIntentCardMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class SmartIntentCardAdapter extends BaseMsgAdapter {

    /**
     * Optional; each use is null-checked, so without it clicks still change the message's menu
     * state, but nothing is redrawn and no selection is reported.
     */
    private OnIntentCardEventListener     mCardEventListener;

    public SmartIntentCardAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    /**
     * isParent receives the card's sub-menu flag from convert, so inside a sub-menu no row shows
     * an arrow and every row reports a selection.
     */
    private View createIntentItemView(IntentEntity intentEntity, boolean isParent, SmartIntentCardMessage message, ViewHolder holder) {
        View view = LayoutInflater.from(mContext).inflate(ResResolver.getLayoutId("garrimex_ada_smart_intent"), null);
        TextView tvTitle = view.findViewById(ResResolver.getViewId("garrimex_tv_title"));
        ImageView ivNext = view.findViewById(ResResolver.getViewId("garrimex_iv_next"));
        if (tvTitle != null) {
            Styles.reRenderTextView(tvTitle, intentEntity.getIntentName(), Color.parseColor(ColorScheme.titleColor), true, 15);
        }
        // True when the intent has children; combined with isParent it decides both whether the
        // arrow shows and what a click does.
        boolean displayNextIcon = !ListUtil.isListEmpty(intentEntity.getIntentList());

        if (ivNext != null) {
            if (isParent || !displayNextIcon) {
                ivNext.setVisibility(View.GONE);
            } else {
                ivNext.setVisibility(View.VISIBLE);
                Styles.reRenderImageView(ivNext, "garrimex_svg_ic_arrow_right", Color.parseColor(ColorScheme.titleColor), false);
            }
        }
        view.setBackground(Styles.getClickableDrawableForList());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that FastClickValidator rejects do nothing, neither switching the menu
                // nor reporting a selection.
                if (FastClickValidator.validate(0.5f)) {
                    if (displayNextIcon && !isParent) {
                        //不是子列表并且有下一级 已经切换到子列表
                        message.showSubMenu(intentEntity);
                        if (mCardEventListener != null) {
                            mCardEventListener.onCardStateChanged(holder.getAdapterPosition(), message);
                        }
                    } else {
                        if (mCardEventListener != null) {
                            mCardEventListener.onIntentSelected(intentEntity);
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public boolean isForViewType(Message msg, int position) {
        // Claims messages whose type code is 4; convert still checks the concrete class before
        // casting.
        return msg.getMsgType() == 4;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_smart_intent_card");
    }

    @Override
    public void setOnAdapterEventWrapper(OnAdapterEventWrapper mEventWrapper) {
        super.setOnAdapterEventWrapper(mEventWrapper);
    }

    public void setOnIntentCardEventListener(OnIntentCardEventListener mCardEventListener) {
        this.mCardEventListener = mCardEventListener;
    }

    @Override
    public void convert(ViewHolder holder, Message msg, int position) {
        if (msg instanceof SmartIntentCardMessage) {
            final SmartIntentCardMessage cardMessage = (SmartIntentCardMessage) msg;
            View convertView = holder.getConvertView();
            if (convertView != null) {
                // The square corner moves from top-right to top-left under right-to-left layout,
                // so it stays on the same side relative to the reading direction.
                int bkgColor = Styles.getColorWithAlpha(ColorScheme.backgroundColor, ColorScheme.backgroundAlpha);
                Drawable drawable;
                if (isCurrentRtl) {
                    drawable = Styles.getDrawableWithCorner(bkgColor,
                            15, 0,
                            15, 15);
                } else {
                    drawable = Styles.getDrawableWithCorner(bkgColor,
                            0, 15,
                            15, 15);
                }
                convertView.setBackground(drawable);
            }

            final RelativeLayout rlTitle = (RelativeLayout) holder.getView(ResResolver.getViewId("garrimex_rl_title"));
            final TextView tvTitle = (TextView) holder.getView(ResResolver.getViewId("garrimex_tv_title"));
            final ImageView ivBack = (ImageView) holder.getView(ResResolver.getViewId("garrimex_iv_back"));
            final View vDivider = (View) holder.getView(ResResolver.getViewId("garrimex_v_divider"));
            final LinearLayout llIntentList = (LinearLayout) holder.getView(ResResolver.getViewId("garrimex_ll_intent_list"));
            // Without the list container nothing further is bound, but the background set above
            // stays.
            if (llIntentList == null) {
                return;
            }
            if (vDivider != null) {
                // The divider uses the theme text colour at 0.1 alpha.
                vDivider.setBackgroundColor(Styles.getColorWithAlpha(ColorScheme.textColor, 0.1f));
            }
            //标题
            boolean isSubList = cardMessage.isShowingSubMenu();
            List<IntentEntity> intentEntityList = cardMessage.getCurrentIntentList();
            // Click handlers read the position from the holder when the click happens, so rows
            // inserted above the card after binding do not make it stale. It can be NO_POSITION.

            if (isSubList) {
                //子智能列表 显示返回键和子智能标题
                if (ivBack != null) {
                    ivBack.setVisibility(View.VISIBLE);
                    Styles.reRenderImageView(ivBack, "garrimex_svg_ic_back", Color.parseColor(ColorScheme.textColor), true);
                }

                if (tvTitle != null && cardMessage.getCurrentSubIntent() != null) {
                    tvTitle.setVisibility(View.VISIBLE);
                    Styles.reRenderTextView(tvTitle,
                            cardMessage.getCurrentSubIntent().getIntentName(),
                            Color.parseColor(ColorScheme.textColor),
                            true, 15);
                }
                if (rlTitle != null) {
                    // A new listener is set on each bind; it resets the message to the root list
                    // and then asks the listener to redraw the card.
                    rlTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //切换到一级智能列表
                            cardMessage.backToRootMenu();
                            if (mCardEventListener != null) {
                                mCardEventListener.onCardStateChanged(holder.getAdapterPosition(), cardMessage);
                            }
                        }
                    });
                }
            } else {
                //顶级智能列表 显示选择选项
                if (ivBack != null) {
                    ivBack.setVisibility(View.GONE);
                }
                if (tvTitle != null) {
                    tvTitle.setVisibility(View.VISIBLE);
                    Styles.reRenderTextView(tvTitle,
                            ResResolver.getString("garrimex_select_option"),
                            Color.parseColor(ColorScheme.textColor),
                            true, 15);
                }
                if (rlTitle != null) {
                    // Cleared because a recycled holder may still carry the back listener from a
                    // card that was showing a sub-menu.
                    rlTitle.setOnClickListener(null);
                }
            }
            //item列表
            llIntentList.removeAllViews();
            if (!ListUtil.isListEmpty(intentEntityList)) {
                for (IntentEntity intentEntity : intentEntityList) {
                    View view = createIntentItemView(intentEntity, isSubList, cardMessage, holder);
                    llIntentList.addView(view);
                }
            }


        }
    }

    /**
     * Callbacks from row and header clicks: onIntentSelected receives the chosen entity, and
     * onCardStateChanged follows a menu-level change on the given message.
     */
    public interface OnIntentCardEventListener {
        void onIntentSelected(IntentEntity intentEntity);

        void onCardStateChanged(int position, SmartIntentCardMessage cardMessage);
    }
}
