/*
 * Horizontal row of prepaid card face values for a price. setLimit parses the price and rebuilds
 * one equally weighted button for each value in LEVELS that is not below it, selecting the first.
 * A click selects that button, and getCurrentLevel returns the selected value.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.util.ResourceUtil;

/**
 * The face values of a prepaid card that cover the price (setLimit); the player picks one, the
 * smallest is picked at first.
 */
public class CardLevel extends LinearLayout implements View.OnClickListener {
	private static final int[] LEVELS = {10, 20, 30, 50, 100, 200, 300, 500, 1000};
	private int currentLevel;

	public CardLevel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setLimit(String price) {
		double limit;
		try {
			// A null or non-numeric price is caught and becomes 0, which shows every level.
			limit = Double.parseDouble(price);
		} catch (Exception e) {
			limit = 0;
		}
		removeAllViews();
		currentLevel = 0;
		int height = ResourceUtil.getDimens(getContext(), "sdk_card_level_item_height");
		int space = ResourceUtil.getDimens(getContext(), "sdk_card_level_item_space");
		int background = getResources().getIdentifier("sdk_button_bg", "drawable", getContext().getPackageName());
		for (int level : LEVELS) {
			// A level equal to the price is kept. For price 30 the buttons are 30, 50 and up to
			// 1000, with 30 selected. Above 1000 no button is added and currentLevel stays 0.
			if (level < limit) {
				continue;
			}
			TextView item = new TextView(getContext());
			item.setText(String.valueOf(level));
			item.setGravity(Gravity.CENTER);
			item.setTextColor(Color.WHITE);
			item.setBackgroundResource(background);
			item.setTag(level);
			item.setOnClickListener(this);
			// Width 0 with weight 1 splits the row evenly; a non-positive height dimension falls
			// back to wrap content.
			LayoutParams lp = new LayoutParams(0, height > 0 ? height : LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(space / 2, 0, space / 2, 0);
			addView(item, lp);
			if (currentLevel == 0) {
				select(item);
			}
		}
	}

	private void select(View item) {
		// Marks only this button as selected, clearing the others.
		currentLevel = (Integer) item.getTag();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(getChildAt(i) == item);
		}
	}

	@Override
	public void onClick(View v) {
		select(v);
	}

	/** The face value picked; 0 when none covers the price. */
	public int getCurrentLevel() {
		return currentLevel;
	}
}
