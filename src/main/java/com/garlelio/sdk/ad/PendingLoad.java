/*
 * Token for one outstanding load, where only the first successful complete() call may deliver the
 * result. The timeout future is cancelled by that winner, by cancel(), or by setTimeout itself if
 * completion came first.
 */
package com.garlelio.sdk.ad;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一次未完成加载请求的令牌：持有 placement、listener、广告源 id 集合与超时句柄。
 *
 * <p>{@link #complete()} 以 CAS 决定唯一的完成方，胜方同时撤销超时句柄。
 */
final class PendingLoad {

    final String placement;
    final AdTypeController.LoadListener listener;
    final Set<String> adUnitIds;
    private final AtomicBoolean done = new AtomicBoolean(false);
    private volatile ScheduledFuture<?> timeout;

    PendingLoad(String placement, AdTypeController.LoadListener listener,
                Set<String> adUnitIds) {
        this.placement = placement;
        this.listener = listener;
        // Copied so later changes to the caller's set do not affect this token.
        this.adUnitIds = new HashSet<>(adUnitIds);
    }

    void setTimeout(ScheduledFuture<?> future) {
        // The future is stored before done is read, so a racing complete() either sees the future
        // or this check sees done.
        this.timeout = future;
        // 若在挂上句柄前已完成，则此处补上取消。
        if (done.get()) future.cancel(false);
    }

    /** 争取完成权——CAS 成功返回 true 并撤销超时句柄，否则返回 false。 */
    boolean complete() {
        if (!done.compareAndSet(false, true)) return false;
        cancelTimeout();
        return true;
    }

    /** 作废令牌：标记为已完成并撤销超时句柄。 */
    void cancel() {
        // Set without checking the old value, so any later complete() returns false.
        done.set(true);
        cancelTimeout();
    }

    private void cancelTimeout() {
        ScheduledFuture<?> timeout = this.timeout;
        if (timeout != null) {
            // cancel(false) does not interrupt a timeout task that is already running.
            timeout.cancel(false);
            this.timeout = null;
        }
    }
}
