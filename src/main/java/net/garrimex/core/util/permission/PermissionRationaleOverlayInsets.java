/*
 * Turns window insets into overlay padding: in landscape only the left and right safe insets are
 * used and the Ui class lays out the top bar, while portrait pads the top by the status bar inset
 * plus an 8dp gap. Safe insets combine system bars, display cutout and IME, read from current
 * window metrics on API 30+ or else from the decor's root insets, with cutout sides widened in
 * landscape. The orientation and rotation helpers here are also used by the controller and the Ui
 * class.
 */
package net.garrimex.core.util.permission;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

final class PermissionRationaleOverlayInsets {
    /**
     * Combined inset types; getInsets with this mask yields one value per side covering all three.
     */
    private static final int OVERLAY_INSET_TYPES =
            WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout()
                    | WindowInsetsCompat.Type.ime();

    private PermissionRationaleOverlayInsets() {
    }

    static void applyOverlayInsets(@NonNull Activity activity,
                                   @NonNull View overlay,
                                   int overlayGapBelowStatusPx) {
        Insets safe = loadOverlaySafeInsets(activity);
        // Landscape padding keeps top and bottom at zero.
        if (isLandscape(activity)) {
            overlay.setPadding(safe.left, 0, safe.right, 0);
            PermissionRationaleOverlayUi.applyLandscapeBarLayout(activity, overlay, safe.left, safe.right);
            overlay.requestLayout();
        } else {
            int statusInset = safe.top;
            // A zero top inset falls back to the framework status bar dimension; e.g. 48 px from
            // that dimension plus a 16 px gap gives 64 px top padding.
            if (statusInset == 0) {
                statusInset = statusBarHeightFallback(activity);
            }
            overlay.setPadding(safe.left, statusInset + overlayGapBelowStatusPx, safe.right, 0);
        }
    }

    static int displayRotation(@NonNull Activity activity) {
        // A null display on API 30+ falls through to the default display's rotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display d = activity.getDisplay();
            if (d != null) return d.getRotation();
        }
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    static boolean isLandscape(@NonNull Activity activity) {
        return activity.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Prefers the current window metrics insets on API 30+, falling back to the decor's root
     * window insets; landscape cutout insets are merged into left/right.
     */
    @NonNull
    static Insets loadOverlaySafeInsets(@NonNull Activity activity) {
        Window win = activity.getWindow();
        View decor = win != null ? activity.getWindow().getDecorView() : null;
        Insets safe = Insets.of(0, 0, 0, 0);
        WindowInsets first = null;
        // On API 30+ the metrics insets are tried first and returned directly; any exception falls
        // back to the decor's root insets, and with neither available every side stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && decor != null) {
            try {
                WindowInsets nativeInsets = activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets();
                if (nativeInsets != null) {
                    safe = WindowInsetsCompat.toWindowInsetsCompat(nativeInsets, decor)
                            .getInsets(OVERLAY_INSET_TYPES);
                    return mergeLandscapeCutoutHorizontalInsets(activity, safe, nativeInsets);
                }
            } catch (Exception ignored) {
            }
        }
        if (decor != null) {
            WindowInsetsCompat wic = ViewCompat.getRootWindowInsets(decor);
            if (wic != null) {
                safe = wic.getInsets(OVERLAY_INSET_TYPES);
            }
            first = decor.getRootWindowInsets();
        }
        return mergeLandscapeCutoutHorizontalInsets(activity, safe, first);
    }

    private static Insets mergeLandscapeCutoutHorizontalInsets(@NonNull Activity activity,
                                                               Insets base,
                                                               WindowInsets windowInsets) {
        // Applies only in landscape on API 28+ with insets present. Each side becomes the larger
        // of the bar inset and the cutout safe inset, e.g. left 0 and cutout 80 gives 80; top and
        // bottom are kept.
        if (!isLandscape(activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || windowInsets == null) {
            return base;
        }
        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout == null) {
            return base;
        }
        int l = Math.max(base.left, cutout.getSafeInsetLeft());
        int r = Math.max(base.right, cutout.getSafeInsetRight());
        return Insets.of(l, base.top, r, base.bottom);
    }

    /**
     * 8dp in pixels, rounded: at density 2.75 this is 22.
     */
    static int overlayGapBelowStatusPx(@NonNull Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.round(8f * density);
    }

    /**
     * Looks up the framework dimension by name; returns 0 when it is missing, leaving only the gap
     * as top padding.
     */
    static int statusBarHeightFallback(@NonNull Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return activity.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }
}
