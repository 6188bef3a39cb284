package net.garrimex.core.util.permission;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.garrimex.utils.ResResolver;

/**
 * Full-screen rationale overlay lifecycle.
 * Inflates {@code garrimex_overlay_permission_rationale}, binds to decor, attaches a controller for
 * rotation / measure / insets sync.
 */
final class PermissionRationaleOverlay {
    /**
     * Receives every root the controller inflates, including the ones rebuilt after an orientation
     * change, so holders can drop a stale reference.
     */
    interface OverlayRootSink {
        /** Called with each newly inflated overlay root. */
        void onNewOverlayRoot(View overlayRoot);
    }

    private PermissionRationaleOverlay() {
    }

    /**
     * Mounts overlay on decor; returns root view or {@code null} if inflation cannot run yet.
     */
    @Nullable
    static View attach(@NonNull Activity activity,
                       @NonNull Runnable requestPermissionsRunnable,
                       OverlayRootSink sink) {
        if (activity == null || activity.isFinishing()) return null;
        if (activity.isDestroyed()) return null;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor == null) return null;

        // Checked before any listener is registered, so a missing layout leaves nothing attached
        // that would need disposing.
        if (PermissionRationaleOverlayUi.resolveOverlayLayoutId(activity) == 0) return null;

        PermissionRationaleOverlayController ornament =
                new PermissionRationaleOverlayController(activity, decor, requestPermissionsRunnable, sink);
        ornament.mount();
        // May still be null if the layout id resolves to 0 inside the controller.
        return ornament.getOverlayView();
    }

    /**
     * Disposes the controller found in the view tag before removing the view; removing alone would
     * leave display, layout and configuration listeners registered.
     */
    static void detach(@Nullable View overlayRoot) {
        if (overlayRoot == null) return;
        Object tag = overlayRoot.getTag(overlayControllerTagKey());
        if (tag instanceof PermissionRationaleOverlayController) {
            ((PermissionRationaleOverlayController) tag).dispose();
        }
        ViewGroup parent = (ViewGroup) overlayRoot.getParent();
        if (parent != null) {
            parent.removeView(overlayRoot);
        }
    }

    /**
     * Resolved on each call; the controller and detach must use the same key or detach cannot find
     * the controller.
     */
    static int overlayControllerTagKey() {
        return ResResolver.getViewId("garrimex_tag_permission_overlay_controller");
    }
}
