/*
 * Binds the options of an RPA step to themed CheckBox rows, in either single-choice mode or
 * multi-choice mode with a cap. convert styles each row, seeds its checked state from the option's
 * selected flag and attaches a click handler. That handler keeps the option models,
 * selectedOptionIds and the remembered currentOption/currentCheckBox pair in step. update clears
 * this shared selection state whenever the item list is replaced.
 */
package net.garrimex.ui.adapter.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ThemeColors;
import net.garrimex.core.ui.adapter.CommonAdapter;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.step.RPAStep;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.ToastUtil;

public class SelectViewAdapter extends CommonAdapter<RPAStep.Option> {

    private Context context;
    // 已选中的选项 id 列表
    private List<String> selectedOptionIds;

    /**
     * In single-choice mode, the option that currently holds the selection, so it can be
     * deselected when another row is clicked.
     */
    private RPAStep.Option currentOption;

    /**
     * View paired with currentOption, so its check mark can be cleared together with the model.
     */
    private CheckBox currentCheckBox;
    private OnInputOptionSelectedListener onInputOptionSelectedListener;
    private boolean isMultiple;
    // 多选场景下可以选择的最大选项个数
    private int maxOptionCount = 3;

    /**
     * Called only in single-choice mode, after every click, with whether the clicked option is an
     * input option.
     */
    public interface OnInputOptionSelectedListener {
        void onInputOptionSelected(boolean isInput);
    }

    public SelectViewAdapter(Context context) {
        super(context);
        this.context = context;
        selectedOptionIds = new ArrayList<>();
    }

    /**
     * Builds a rectangle with 3dp rounded corners, the given fill and a 1dp border, wrapped in a
     * one-layer LayerDrawable; the context is used only for dp-to-pixel conversion.
     */
    public Drawable getBackgroundDrawable(Context context, int normalColor, int border) {
        GradientDrawable mask = new GradientDrawable();
        mask.setColor(normalColor);
        mask.setShape(GradientDrawable.RECTANGLE);
        mask.setCornerRadius(Styles.dpToPx(context, 3f));
        mask.setStroke(Styles.dpToPx(context, 1f), border);

        Drawable layer = new LayerDrawable(new Drawable[]{mask});

        return layer;
    }

    /**
     * Unchecked rows get a transparent fill with a border in the text colour at 10% alpha. Checked
     * rows get the highlight colour at 3% fill and 30% border.
     */
    public Drawable getCheckboxBackground(Context context) {
        StateListDrawable backgroundSelector = new StateListDrawable();
        backgroundSelector.addState(new int[] {-android.R.attr.state_checked},
                this.getBackgroundDrawable(context, 0x00000000, Styles.getColorWithAlpha(ThemeColors.colorScheme.textColor, 0.1f)));
        backgroundSelector.addState(new int[] {android.R.attr.state_checked},
                this.getBackgroundDrawable(context, Styles.getColorWithAlpha(ThemeColors.colorScheme.highlightColor, 0.03f), Styles.getColorWithAlpha(ThemeColors.colorScheme.highlightColor, 0.3f)));
        return backgroundSelector;
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    @Override
    protected int itemLayoutId() {
        return ResResolver.getLayoutId("garrimex_layout_feedback_option");
    }

    /**
     * The cap is checked only when a row is clicked, so lowering it does not trim ids that are
     * already selected.
     */
    public void setMaxOptionCount(int maxCount) {
        this.maxOptionCount = maxCount;
    }

    /**
     * The click handlers read isMultiple when they run, so a mode change applies from the next
     * click; the rebind restyles the rows.
     */
    public void setMultiple(boolean multiple) {
        isMultiple = multiple;
        notifyDataSetChanged();
    }

    public void setOnInputOptionSelectedListener(OnInputOptionSelectedListener onInputOptionSelectedListener) {
        this.onInputOptionSelectedListener = onInputOptionSelectedListener;
    }

    @Override
    public void update(List<RPAStep.Option> items, Boolean clearItems) {
        super.update(items, clearItems);

        // Starts selection tracking afresh, so ids and the remembered row from the previous list
        // cannot affect the new list.
        selectedOptionIds = new ArrayList<>();
        currentCheckBox = null;
        currentOption = null;
    }

    @Override
    public void convert(ViewHolder holder, final RPAStep.Option optionItem, int position) {
        final CheckBox checkBox = (CheckBox) holder.getConvertView();

        final String id = optionItem.getId();
        Styles.reRenderTextView(checkBox, optionItem.getContent());
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };
        int[] colors = new int[]{Styles.getColor(ThemeColors.colorScheme.textColor),
                Styles.getColor(ThemeColors.colorScheme.highlightColor)};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        checkBox.setTextColor(colorStateList);
        checkBox.setBackground(getCheckboxBackground(context));
        // In single-choice mode, the last checked row bound here becomes currentOption, which lets
        // a later click on another row clear it.
        checkBox.setChecked(optionItem.isSelected());
        if (checkBox.isChecked()) {
            currentOption = optionItem;
            currentCheckBox = checkBox;
        }

        // A CheckBox toggles its own checked state before onClick runs, so isChecked() here
        // already reflects the click.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMultiple) {
                    if (checkBox.isChecked()) {
                        // With a cap of 3 and three ids stored, a fourth click undoes its own
                        // toggle and shows a toast containing the number 3.
                        if (selectedOptionIds.size() >= maxOptionCount) {
                            checkBox.setChecked(false);
                            String msg = String.format(ResResolver.getString("garrimex_select_max_options_android"), maxOptionCount);
                            ToastUtil.INSTANCE.makeRawToast(context, msg);
                        } else {
                            selectedOptionIds.add(id);
                            optionItem.setSelected(true);
                        }
                    } else {
                        // Removes the id as a String object; an id that is not in the list leaves
                        // the list unchanged.
                        selectedOptionIds.remove(id);
                        optionItem.setSelected(false);
                    }
                } else {
                    // Clicking a different row moves the selection: the new model takes the
                    // checkbox state, the old model and its view are cleared, and the new pair is
                    // remembered.
                    if (optionItem != currentOption) {
                        optionItem.setSelected(checkBox.isChecked());
                        if (currentOption != null) {
                            currentOption.setSelected(false);
                        }
                        if (currentCheckBox != null) {
                            currentCheckBox.setChecked(false);
                        }
                        currentOption = optionItem;
                        currentCheckBox = checkBox;
                    } else {
                        // Clicking the selected row again has just unchecked it; re-checking keeps
                        // single-choice mode from ending with nothing selected.
                        checkBox.setChecked(true);
                    }
                    // Fires on every single-choice click, including a repeat click on the current
                    // option.
                    if (onInputOptionSelectedListener != null) {
                        onInputOptionSelectedListener.onInputOptionSelected(optionItem.isInputOption());
                    }
                }
            }
        });

        // Full width with weight 1 and a 5dp bottom gap; in landscape a 5dp right margin is added
        // as well.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.bottomMargin = Styles.dpToPx(context, 5);
        if (Styles.isLandscape())
            lp.rightMargin = Styles.dpToPx(context, 5);
        checkBox.setLayoutParams(lp);
    }
}
