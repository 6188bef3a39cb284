/*
 * Public singleton front for banners that forwards create, load and destroy to the banner
 * controller fetched from the SDK singleton on each call. If that controller is null, create
 * reports the failure through the callback and returns null, while load and destroy return
 * silently. create also requires the main thread and replaces a null configuration with the
 * default one.
 */
package com.garlelio.sdk.ad;

import com.garlelio.sdk.GarleLioSdk;
import com.garlelio.sdk.ad.callback.AdError;
import com.garlelio.sdk.ad.callback.BannerAdCallback;
import com.garlelio.sdk.infra.ThreadUtil;

/** Banner 广告入口。 */
public final class BannerAd {

    /**
     * volatile so a thread reading outside the lock in getInstance never sees a partly built
     * instance.
     */
    private static volatile BannerAd sInstance;

    private BannerAd() {
    }

    public static BannerAd getInstance() {
        if (sInstance == null) {
            synchronized (BannerAd.class) {
                // The second check inside the lock keeps two racing threads from both building an
                // instance.
                if (sInstance == null) {
                    sInstance = new BannerAd();
                }
            }
        }
        return sInstance;
    }

    /**
     * 创建一个 Banner View 容器。
     *
     * <p>必须在主线程调用，否则抛出 {@link IllegalStateException}。</p>
     *
     * @param configuration Banner 行为配置；为 {@code null} 时使用默认配置。
     * @param callback      创建失败等事件回调（主线程触发）。
     * @return Banner 容器；SDK 未初始化时返回 {@code null}，原因通过
     *         {@link BannerAdCallback#onAdCreateFailed(AdError)} 回传。
     */
    public TDKBannerView create(
            BannerConfiguration configuration, BannerAdCallback callback) {
        if (!ThreadUtil.isMainThread()) {
            throw new IllegalStateException("BannerAd.create must be called on the main thread");
        }
        // Fetched on every call rather than cached, so calls made before SDK init get null and
        // later calls reach the controller.
        BannerController controller = GarleLioSdk.getInstance().getBannerController();
        if (controller == null) {
            dispatchCreateFailure(callback, -1, "SDK not initialized");
            return null;
        }
        // A null configuration becomes ANCHORED with a height cap of 0.
        BannerConfiguration safeConfiguration = configuration != null
                ? configuration : new BannerConfiguration();
        return controller.create(safeConfiguration, callback);
    }

    /** 加载 Banner 广告；SDK 未初始化时不做任何事。 */
    public void load() {
        // The public load passes an empty string as the extra data.
        loadInternal("");
    }

    /** {@link #load()} 的内部入口，带透传值。 */
    public void loadInternal(String extraData) {
        BannerController controller = GarleLioSdk.getInstance().getBannerController();
        if (controller == null) return;
        controller.load(extraData);
    }

    /** 销毁 Banner 广告；SDK 未初始化时不做任何事。 */
    public void destroy() {
        BannerController controller = GarleLioSdk.getInstance().getBannerController();
        if (controller == null) return;
        controller.destroy();
    }

    // ===================== 内部辅助 =====================

    private static void dispatchCreateFailure(
            BannerAdCallback callback, int errorCode, String errorMessage) {
        // Posted rather than called inline, so the failure callback runs after create has already
        // returned null; the error has an empty placement and code -1.
        ThreadUtil.postOnMainThread(
                () -> callback.onAdCreateFailed(new AdError("", errorCode, errorMessage)));
    }
}
