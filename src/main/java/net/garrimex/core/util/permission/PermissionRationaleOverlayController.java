/*
 * Keeps a full-screen rationale overlay on the activity's decor view in step with orientation and
 * rotation, and posts the permission request once after the first draw. mount registers component
 * callbacks, a decor layout listener and a display listener, then calls replaceOverlayTree, which
 * inflates, tags and adds the overlay, applies insets and reports the new root to the sink. A
 * change of orientation rebuilds the tree from a posted runnable, while a landscape-to-landscape
 * rotation only reruns inset passes. Delayed work checks generation counters, so runnables from an
 * older sync, rebuild or a disposed controller do nothing; dispose undoes what mount registered.
 */
package net.garrimex.core.util.permission;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

/**
 * Owns the overlay view subtree: removes/reinflates on configuration changes, applies insets,
 * listens to display/layout for orientation sync, and posts {@link #requestPermissionsAction}
 * once on the first pre-draw after mount.
 */
final class PermissionRationaleOverlayController implements ComponentCallbacks {
    /**
     * Delay before the repeat pass in scheduleInsetResync and before the second pass in
     * syncLandscapeInsetsAfterRotationChange.
     */
    private static final long INSET_RESYNC_DELAY_MS = 48L;
    /**
     * Delay for the last landscape pass; at this point the new rotation is also recorded as
     * handled.
     */
    private static final long INSET_RESYNC_DELAY_LONG_MS = 96L;
    /**
     * Passed to registerDisplayListener so display callbacks arrive on the main thread, where the
     * overlay fields are read and changed.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final ViewGroup decor;
    private final Runnable requestPermissionsAction;
    private final PermissionRationaleOverlay.OverlayRootSink rootSink;

    /**
     * Current overlay root, replaced on each rebuild; null until the first inflation.
     */
    private View overlay;
    /**
     * Incremented by each scheduleInsetResync call and by dispose; a posted resync applies insets
     * only while its captured value still matches, so only the newest batch has any effect.
     */
    private int insetResyncGeneration;
    /**
     * Same guard for landscape rotation syncs; replaceOverlayTree also bumps it, so syncs aimed at
     * a discarded tree stop.
     */
    private int landscapeRotSyncGeneration;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Set once the pre-draw listener has posted the request; later rebuilds then add no listener,
     * so one controller posts the request at most once.
     */
    private boolean permissionRequestScheduled;
    /**
     * Values seen at the last rebuild or handled change; a rotation of -1 means none is recorded
     * yet, and onConfigurationChanged then skips its landscape rotation check.
     */
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    private int lastDisplayRotation = -1;

    private final DisplayManager.DisplayListener displayRotationListener =
            new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                }

                @Override
                public void onDisplayChanged(int displayId) {
                    // Display events arrive for every display; only act while the overlay is
                    // attached and the change concerns the activity's own display.
                    if (!isOverlayAttached()) return;
                    Display d = activityDisplay();
                    if (d == null || d.getDisplayId() != displayId) return;
                    onDisplayRotationMaybeChanged();
                }
            };

    @Nullable
    private DisplayManager displayManager;

    /** Kept as a single instance so the same listener can be removed in {@link #dispose()}. */
    private final View.OnLayoutChangeListener decorLayoutListener = this::decorLayoutRotationSync;

    PermissionRationaleOverlayController(@NonNull Activity activity,
                                         @NonNull ViewGroup decor,
                                         @NonNull Runnable requestPermissionsAction,
                                         PermissionRationaleOverlay.OverlayRootSink rootSink) {
        this.activity = activity;
        this.decor = decor;
        this.requestPermissionsAction = requestPermissionsAction;
        this.rootSink = rootSink;
    }

    @Nullable
    private Display activityDisplay() {
        // On API 30+ the display the activity is shown on; on older versions the window manager's
        // default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.getDisplay();
        }
        return activity.getWindowManager().getDefaultDisplay();
    }

    private void clearPreDrawListener() {
        // Only a listener on the current overlay's observer can be removed; the field is cleared
        // in every case.
        if (overlay != null && preDrawListener != null) {
            ViewTreeObserver vto = overlay.getViewTreeObserver();
            // Calling remove on a ViewTreeObserver that is no longer alive throws
            // IllegalStateException, hence the check.
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener(preDrawListener);
            }
        }
        preDrawListener = null;
    }

    private void decorLayoutRotationSync(View v, int left, int top, int right, int bottom,
                                         int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Each decor layout pass is treated as a chance to notice a rotation; the rotation check
        // returns early when nothing changed.
        if (v != decor || !isOverlayAttached()) return;
        onDisplayRotationMaybeChanged();
    }

    private boolean isOverlayAttached() {
        return overlay != null && overlay.getParent() != null;
    }

    private void onDisplayRotationMaybeChanged() {
        // Example: recorded rotation 1, now 3 and still landscape, so the landscape syncs start;
        // the recorded value is updated only later by a delayed runnable, so layout callbacks in
        // between start newer syncs that replace the pending ones. In portrait the new rotation is
        // just recorded, with no inset work.
        int rot = PermissionRationaleOverlayInsets.displayRotation(activity);
        if (rot == lastDisplayRotation) return;
        if (!PermissionRationaleOverlayInsets.isLandscape(activity)) {
            lastDisplayRotation = rot;
            return;
        }
        syncLandscapeInsetsAfterRotationChange();
    }

    /**
     * Asks the decor to dispatch insets again, then reapplies the overlay padding from a posted
     * runnable, checking attachment again because the overlay may be gone by then.
     */
    private void refreshOverlayInsets(int overlayGapBelowStatusPx) {
        if (!isOverlayAttached()) return;
        ViewCompat.requestApplyInsets(decor);
        decor.post(() -> {
            if (!isOverlayAttached()) return;
            PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, overlayGapBelowStatusPx);
        });
    }

    /**
     * Bumping landscapeRotSyncGeneration first cancels pending landscape syncs, and clearing the
     * tag on the old root means detach on that old view no longer reaches this controller.
     */
    private void replaceOverlayTree() {
        landscapeRotSyncGeneration++;
        clearPreDrawListener();
        if (overlay != null) {
            overlay.setTag(PermissionRationaleOverlay.overlayControllerTagKey(), null);
            if (overlay.getParent() != null) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
        }

        // With no layout the method returns while overlay still refers to the removed view, so
        // isOverlayAttached is false and later callbacks do nothing.
        int layoutId = PermissionRationaleOverlayUi.resolveOverlayLayoutId(activity);
        if (layoutId == 0) return;

        // Inflating against decor without attaching gives the root layout params from the decor's
        // type; addView below replaces them with match-parent.
        overlay = activity.getLayoutInflater().inflate(layoutId, decor, false);
        // The tag lets PermissionRationaleOverlay.detach find this controller and dispose it,
        // starting only from the root view.
        overlay.setTag(PermissionRationaleOverlay.overlayControllerTagKey(), this);
        PermissionRationaleOverlayUi.applyContentAndChrome(activity, overlay);
        decor.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Brought to the front so it draws above content already in the decor.
        decor.bringChildToFront(overlay);

        // Padding is applied now, again after an insets request in landscape, and again by posted
        // and delayed resyncs, so it is corrected if the insets read at this moment change over
        // the next frames.
        final int gapBelowStatusPx = PermissionRationaleOverlayInsets.overlayGapBelowStatusPx(activity);
        PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, gapBelowStatusPx);
        if (PermissionRationaleOverlayInsets.isLandscape(activity)) {
            refreshOverlayInsets(gapBelowStatusPx);
        } else {
            ViewCompat.requestApplyInsets(overlay);
        }
        scheduleInsetResync(gapBelowStatusPx);

        // The sink hears of every rebuild, so the caller can hold the current root rather than
        // only the one returned by attach.
        rootSink.onNewOverlayRoot(overlay);

        // Baseline for onConfigurationChanged and onDisplayRotationMaybeChanged.
        lastOrientation = activity.getResources().getConfiguration().orientation;
        lastDisplayRotation = PermissionRationaleOverlayInsets.displayRotation(activity);

        // The listener runs once: it removes itself, reapplies insets now that the overlay is
        // measured, marks the request as scheduled and posts the request action so it runs after
        // this frame; returning true lets the frame draw.
        if (!permissionRequestScheduled) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver vto = overlay.getViewTreeObserver();
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    }
                    preDrawListener = null;
                    PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, gapBelowStatusPx);
                    if (PermissionRationaleOverlayInsets.isLandscape(activity)) {
                        refreshOverlayInsets(gapBelowStatusPx);
                    }
                    permissionRequestScheduled = true;
                    overlay.post(requestPermissionsAction);
                    return true;
                }
            };
            overlay.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Posts one guarded runnable twice, at once and after INSET_RESYNC_DELAY_MS. Example:
     * generation 3 is pending when a rebuild schedules generation 4, so both generation-3 runs
     * skip.
     */
    private void scheduleInsetResync(int overlayGapBelowStatusPx) {
        final int gen = ++insetResyncGeneration;
        Runnable r = () -> {
            if (isOverlayAttached() && gen == insetResyncGeneration) {
                PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, overlayGapBelowStatusPx);
            }
        };
        overlay.post(r);
        decor.postDelayed(r, INSET_RESYNC_DELAY_MS);
    }

    /**
     * Runs refreshOverlayInsets at once and after both delays, only while still landscape; the
     * runnable on the long delay records the rotation as handled unless a newer sync or rebuild
     * has started. A general inset resync is scheduled as well.
     */
    private void syncLandscapeInsetsAfterRotationChange() {
        if (!isOverlayAttached()) return;
        final int gen = ++landscapeRotSyncGeneration;
        final int geo = PermissionRationaleOverlayInsets.overlayGapBelowStatusPx(activity);
        Runnable r = () -> {
            if (!isOverlayAttached() || gen != landscapeRotSyncGeneration) return;
            if (!PermissionRationaleOverlayInsets.isLandscape(activity)) return;
            refreshOverlayInsets(geo);
        };
        decor.post(r);
        decor.postDelayed(r, INSET_RESYNC_DELAY_MS);
        decor.postDelayed(r, INSET_RESYNC_DELAY_LONG_MS);
        decor.postDelayed(() -> {
            if (isOverlayAttached() && gen == landscapeRotSyncGeneration) {
                lastDisplayRotation = PermissionRationaleOverlayInsets.displayRotation(activity);
            }
        }, INSET_RESYNC_DELAY_LONG_MS);
        scheduleInsetResync(geo);
    }

    /**
     * Bumps both generations so every pending runnable becomes a no-op, unregisters what mount
     * registered and drops a pending pre-draw listener, in which case the request is never posted;
     * the overlay view is removed by the caller.
     */
    void dispose() {
        insetResyncGeneration++;
        landscapeRotSyncGeneration++;
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayRotationListener);
            displayManager = null;
        }
        decor.removeOnLayoutChangeListener(decorLayoutListener);
        activity.unregisterComponentCallbacks(this);
        clearPreDrawListener();
    }

    @Nullable
    View getOverlayView() {
        return overlay;
    }

    /**
     * Registers component callbacks, the decor layout listener and, if the display service is
     * there, the display listener, then builds the first tree; getOverlayView is null before this
     * runs.
     */
    void mount() {
        activity.registerComponentCallbacks(this);
        decor.addOnLayoutChangeListener(decorLayoutListener);
        displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            displayManager.registerDisplayListener(displayRotationListener, MAIN_HANDLER);
        }
        replaceOverlayTree();
    }

    /**
     * Example: recorded portrait, new landscape, so both values are recorded and a rebuild is
     * posted to run after the change reaches the views. Landscape to landscape with rotation 1
     * becoming 3, once a rotation is recorded, only starts landscape syncs and leaves the recorded
     * values to them. An undefined orientation is ignored.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (!isOverlayAttached()) return;
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_UNDEFINED) return;

        int displayRot = PermissionRationaleOverlayInsets.displayRotation(activity);
        boolean orientationChanged = orientation != lastOrientation;
        boolean landscapeDisplayRotChanged = orientation == Configuration.ORIENTATION_LANDSCAPE
                && lastOrientation == Configuration.ORIENTATION_LANDSCAPE
                && lastDisplayRotation != -1
                && displayRot != lastDisplayRotation;
        if (orientationChanged || landscapeDisplayRotChanged) {
            if (landscapeDisplayRotChanged) {
                syncLandscapeInsetsAfterRotationChange();
                return;
            }
            lastOrientation = orientation;
            lastDisplayRotation = displayRot;
            decor.post(() -> {
                if (isOverlayAttached()) replaceOverlayTree();
            });
        }
    }

    /**
     * No memory trimming; ComponentCallbacks requires the method.
     */
    @Override
    public void onLowMemory() {
    }
}
