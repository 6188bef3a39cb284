package net.garrimex.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.garrimex.data.localize.config.FontAssetHelper;

/**
 * Applies the help desk's look to views.
 */
public class Styles {
    /** Sets the downloaded custom font, when one is loaded, on every text view in the tree. */
    public static void applyCustomTypefaceOnViewTree(View view) {
        Typeface typeface = FontAssetHelper.INSTANCE.getTypeface();
        if (typeface == null || view == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyCustomTypefaceOnViewTree(group.getChildAt(i));
            }
        }
    }
}
