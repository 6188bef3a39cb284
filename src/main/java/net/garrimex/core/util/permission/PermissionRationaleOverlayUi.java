/*
 * Fills the overlay's text views, sets its elevation and insets listener, and sizes the landscape
 * bar. In landscape the title and body merge into one styled line; otherwise they go into separate
 * title and description views. Strings are looked up by name in a locale context, then the shared
 * context, then ResResolver; the layout id comes from the activity package with ResResolver as
 * fallback. The insets listener sends every inset dispatch to
 * PermissionRationaleOverlayInsets.applyOverlayInsets.
 */
package net.garrimex.core.util.permission;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import net.garrimex.common.AppConfig;
import net.garrimex.config.GarriMexContext;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Binds permission rationale copy and window chrome (elevation + insets listener) to the overlay
 * view, and lays out the landscape bar. Landscape line width uses a percentage-of-strip value,
 * a dp floor, then the container width as cap.
 */
final class PermissionRationaleOverlayUi {
    /**
     * Share of the usable landscape strip (width minus horizontal insets) given to the text line.
     */
    private static final float LAND_BAR_MAX_USABLE_FRACTION = 0.60f;

    /**
     * Alpha channel, on the 0 to 255 scale, of the description span, dimmer than the fully white
     * title.
     */
    private static final int LAND_LINE_DESC_ALPHA = 179;

    private PermissionRationaleOverlayUi() {
    }

    static void applyContentAndChrome(@NonNull Activity activity, @NonNull View overlay) {
        boolean land = PermissionRationaleOverlayInsets.isLandscape(activity);
        // Each view may be absent from the layout; if the landscape line is missing, landscape
        // uses the separate title and description views.
        TextView tvTitle = overlay.findViewById(ResResolver.getViewId("garrimex_tv_permission_overlay_title"));
        TextView tvDesc = overlay.findViewById(ResResolver.getViewId("garrimex_tv_permission_overlay_desc"));
        TextView landLine =
                overlay.findViewById(ResResolver.getViewId("garrimex_tv_permission_overlay_land_line"));

        String titleStr = resolveOverlayString(activity, "garrimex_permission_usage_title");
        String bodyStr = resolveOverlayString(activity, "garrimex_permission_usage_desc");

        // Builds title, two spaces, body: the title span is bold white over [0, titleEnd), the
        // body is translucent white. Example: a 5-character title puts the body span at 7.
        if (land && landLine != null) {
            SpannableStringBuilder combined = new SpannableStringBuilder();
            int titleEnd = titleStr.length();
            combined.append(titleStr);
            combined.setSpan(
                    new StyleSpan(Typeface.BOLD), 0, titleEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            combined.setSpan(
                    new ForegroundColorSpan(Color.WHITE), 0, titleEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            combined.append("  ");
            int descStart = combined.length();
            combined.append(bodyStr);
            combined.setSpan(
                    new ForegroundColorSpan(Color.argb(LAND_LINE_DESC_ALPHA, 255, 255, 255)),
                    descStart,
                    combined.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            landLine.setText(combined);
        } else {
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(titleStr);
            }
            if (tvDesc != null) {
                tvDesc.setText(bodyStr);
            }
        }
        // Runs after the text is set and covers the whole overlay tree.
        Styles.applyCustomTypefaceOnViewTree(overlay);

        // 24dp elevation, e.g. 72 px at density 3.
        ViewCompat.setElevation(
                overlay, 24f * activity.getResources().getDisplayMetrics().density);
        final int gap = PermissionRationaleOverlayInsets.overlayGapBelowStatusPx(activity);
        // Returning the insets unconsumed lets them still reach the overlay's children.
        ViewCompat.setOnApplyWindowInsetsListener(overlay, (v, insets) -> {
            PermissionRationaleOverlayInsets.applyOverlayInsets(activity, v, gap);
            return insets;
        });
    }

    /**
     * Caps the landscape text line at ~60% of the usable strip (at least 120dp, at most the
     * container width) and pins the bar to the top center.
     */
    static void applyLandscapeBarLayout(@NonNull Activity activity, @NonNull View overlay,
                                            int safeLeft, int safeRight) {
        // Example before layout: strip is 0, screen 2400 by 1080, safe left 100 and right 0, so
        // usable 2300 and 60% gives 1380; the 120dp floor at density 2.75 is 330, so the max width
        // is 1380. After layout a 2000 px strip gives 1200, capped at 2000.
        View bar = overlay.findViewById(ResResolver.getViewId("garrimex_permission_overlay_bar"));
        TextView landLine =
                overlay.findViewById(ResResolver.getViewId("garrimex_tv_permission_overlay_land_line"));
        if (bar == null) return;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = dm.density;
        int strip = overlay.getWidth() - overlay.getPaddingLeft() - overlay.getPaddingRight();
        int usable = strip;
        if (strip <= 0) {
            // Not laid out yet: estimate from the screen's long side minus horizontal insets.
            int rw = Math.max(dm.widthPixels, dm.heightPixels);
            usable = Math.max(0, rw - safeLeft - safeRight);
        }

        int wLand = Math.round(usable * LAND_BAR_MAX_USABLE_FRACTION);
        int minWidthPx = Math.round(120f * density);
        int bandPortrait  = Math.max(wLand, minWidthPx);
        if (strip > 0) {
            bandPortrait = Math.min(bandPortrait, strip);
        }
        if (landLine != null) {
            landLine.setMaxWidth(bandPortrait);
        }
        // The bar is pinned top-center at wrap-content size, with new params built when none are
        // set.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP;
        bar.setLayoutParams(lp);
    }

    /**
     * Resolves the overlay layout by name in the activity's package, falling back to {@link ResResolver}.
     *
     * @return layout id, or {@code 0} if missing.
     */
    static int resolveOverlayLayoutId(@Nullable Activity activity) {
        // A layout found in the activity's package takes precedence over the ResResolver one; 0
        // for a null activity.
        if (activity == null) return 0;
        int id = activity.getResources().getIdentifier(
                "garrimex_overlay_permission_rationale", "layout", activity.getPackageName());
        if (id != 0) return id;
        return ResResolver.getLayoutId("garrimex_overlay_permission_rationale");
    }

    /**
     * Tries a context with the configured locale, then the shared context, taking the string by
     * name from whichever resolves it.
     */
    @NonNull
    private static String resolveOverlayString(@Nullable Activity activity, @NonNull String name) {
        Context base = null;
        if (activity != null) {
            base = GarriMexContext.createContextWithLocale(activity, AppConfig.locale);
        }
        if (base == null) {
            base = GarriMexContext.getInstance().getContext();
        }
        if (base != null) {
            int rid = base.getResources().getIdentifier(name, "string", base.getPackageName());
            if (rid != 0) {
                return base.getResources().getString(rid);
            }
        }
        // Used when no context is available or none defines the name.
        return ResResolver.getString(name);
    }
}
