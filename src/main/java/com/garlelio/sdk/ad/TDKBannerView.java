/*
 * A FrameLayout that holds one mediation banner view placed by BannerController, sizes itself from
 * stored dp dimensions, and reports size, visibility, colour and auto-refresh changes back to that
 * controller. Each call to the controller includes this view's generation number, so the
 * controller can tell which view is calling. The controller is reached only through a
 * WeakReference. Attach, detach, window visibility, focus, visibility, size and scroll changes all
 * trigger a visibility notification. invalidateBanner ends the link by clearing the child views,
 * the pending draw task and the controller reference, and after that isActuallyVisible returns
 * false.
 */
package com.garlelio.sdk.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 轻量横幅容器。
 *
 * <p>该类不继承 Google {@code AdView}，广告由 {@link BannerController} 加载并放入本容器。</p>
 */
public final class TDKBannerView extends FrameLayout {

    /**
     * Weak, so this view does not keep the controller alive. Once cleared, every forwarding call
     * here does nothing.
     */
    private final WeakReference<BannerController> controllerRef;
    private final int generation;

    /**
     * These fields are volatile so other threads read the latest values. The defaults are empty
     * strings and zero sizes until setMetadata or the mediation setters run.
     */
    private volatile String mid = "";
    private volatile String adUnitId = "";
    private volatile int adWidthDp;
    private volatile int adHeightDp;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean active = true;
    /**
     * Holds only one pending task: a second runAfterNextDraw call before the next draw replaces
     * the first.
     */
    private Runnable afterNextDraw;

    TDKBannerView(@NonNull Context context, @NonNull BannerController controller,
                  int generation) {
        super(context);
        this.controllerRef = new WeakReference<>(controller);
        this.generation = generation;
        setClipChildren(true);
        setClipToPadding(true);
        // Calls the superclass directly, so the initial transparent background is not reported to
        // the controller.
        super.setBackgroundColor(backgroundColor);
    }

    public void startAutoRefresh() {
        BannerController controller = controllerRef.get();
        if (controller != null) controller.setAutoRefresh(this, generation, true);
    }

    public void stopAutoRefresh() {
        BannerController controller = controllerRef.get();
        if (controller != null) controller.setAutoRefresh(this, generation, false);
    }

    @NonNull public String getMid() { return mid; }
    @NonNull public String getAdUnitId() { return adUnitId; }
    public int getAdWidthDp() { return adWidthDp; }
    public int getAdHeightDp() { return adHeightDp; }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        super.setBackgroundColor(color);
        BannerController controller = controllerRef != null ? controllerRef.get() : null;
        if (controller != null) controller.setBackgroundColor(this, generation, color);
    }

    int getBannerBackgroundColor() { return backgroundColor; }

    /**
     * Negative sizes are clamped to zero. requestLayout is needed because onMeasure reads these
     * fields.
     */
    void setMetadata(String mid, String adUnitId, int widthDp, int heightDp) {
        this.mid = mid;
        this.adUnitId = adUnitId;
        this.adWidthDp = Math.max(0, widthDp);
        this.adHeightDp = Math.max(0, heightDp);
        requestLayout();
    }

    /**
     * Removes earlier views first, so the container holds at most one ad view, centred at its
     * exact pixel size. For example, 320x50 dp at density 2 becomes 640x100 px.
     */
    void setMediationView(@NonNull View adView, int widthDp, int heightDp) {
        removeAllViews();
        LayoutParams params = new LayoutParams(
                dpToPx(widthDp), dpToPx(heightDp), Gravity.CENTER);
        addView(adView, params);
        adWidthDp = Math.max(0, widthDp);
        adHeightDp = Math.max(0, heightDp);
        requestLayout();
    }

    /**
     * Reuses the child's FrameLayout params when it has them. With no child, only the stored size
     * changes.
     */
    void updateMediationSize(int widthDp, int heightDp) {
        View adView = getChildCount() > 0 ? getChildAt(0) : null;
        if (adView != null) {
            LayoutParams params = adView.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) adView.getLayoutParams()
                    : new LayoutParams(dpToPx(widthDp), dpToPx(heightDp), Gravity.CENTER);
            params.width = dpToPx(widthDp);
            params.height = dpToPx(heightDp);
            params.gravity = Gravity.CENTER;
            adView.setLayoutParams(params);
        }
        adWidthDp = Math.max(0, widthDp);
        adHeightDp = Math.max(0, heightDp);
        requestLayout();
    }

    void clearMediationView() {
        removeAllViews();
        requestLayout();
    }

    /**
     * invalidate forces a draw, so the task runs even if nothing else changed.
     */
    void runAfterNextDraw(@NonNull Runnable runnable) {
        afterNextDraw = runnable;
        invalidate();
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        // The task is cleared before posting, so it runs once. post delays it until after the
        // current draw pass.
        Runnable runnable = afterNextDraw;
        afterNextDraw = null;
        if (runnable != null) post(runnable);
    }

    void invalidateBanner() {
        active = false;
        afterNextDraw = null;
        removeAllViews();
        controllerRef.clear();
    }

    /**
     * Visible only when the view is active, attached, in a visible and focused window, shown, not
     * transparent, and every View ancestor is visible and not transparent. It must also have an
     * on-screen area with positive width and height.
     */
    boolean isActuallyVisible() {
        if (!active || !isAttachedToWindow() || getWindowVisibility() != VISIBLE
                || !hasWindowFocus() || !isShown() || getAlpha() <= 0f) {
            return false;
        }
        ViewParent parent = getParent();
        while (parent instanceof View) {
            View parentView = (View) parent;
            if (parentView.getVisibility() != VISIBLE || parentView.getAlpha() <= 0f) return false;
            parent = parentView.getParent();
        }
        Rect rect = new Rect();
        return getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        notifyVisibilityChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        notifyVisibilityChanged();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        notifyVisibilityChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        notifyVisibilityChanged();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        notifyVisibilityChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        BannerController controller = controllerRef.get();
        // Only positive widths are forwarded, converted to dp. For example, 1080 px at density 3
        // gives 360 dp.
        if (controller != null && w > 0) {
            controller.onViewWidthChanged(this, generation, pxToDp(w));
        }
        notifyVisibilityChanged();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyVisibilityChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's spec is ignored for children, which are measured at exactly the stored ad
        // size. The floor of 1 dp means an unset size of 0 still measures as 1 dp. Padding is
        // added, and resolveSize then fits the result to the parent's limits.
        int width = dpToPx(Math.max(1, adWidthDp));
        int height = dpToPx(Math.max(1, adHeightDp));
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).measure(exactWidth, exactHeight);
        }
        int measuredWidth = Math.max(getSuggestedMinimumWidth(), width + getPaddingLeft() + getPaddingRight());
        int measuredHeight = Math.max(getSuggestedMinimumHeight(), height + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(
                resolveSize(measuredWidth, widthMeasureSpec),
                resolveSize(measuredHeight, heightMeasureSpec));
    }

    private void notifyVisibilityChanged() {
        BannerController controller = controllerRef != null ? controllerRef.get() : null;
        if (controller != null) controller.onViewVisibilityChanged(this, generation);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel and never returns less than 1 px.
        return Math.max(1, Math.round(dp * getResources().getDisplayMetrics().density));
    }

    private int pxToDp(int px) {
        // Density is floored at 0.1 to avoid dividing by zero, and the result is at least 1 dp.
        return Math.max(1, Math.round(px / Math.max(0.1f, getResources().getDisplayMetrics().density)));
    }
}
