package com.garlelio.sdk.ad;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按 adUnitId 管理广告单元槽位：存取、按状态与上下文条件移除、过期回收与 LOADED 单元查询。
 *
 * <p>槽位移除时一并取消其 load-timeout 预定。
 */
final class AdUnitStore {

    /**
     * Not synchronized; every read and write of this map is expected to come from one thread,
     * since the eviction loop below removes entries mid-iteration.
     */
    private final Map<String, UnitSlot> slots = new HashMap<>();

    // ==================== 槽位访问 ====================

    /** 读取 {@code adUnitId} 的槽位；id 为 {@code null} 或无槽位返回 {@code null}。 */
    UnitSlot get(String adUnitId) {
        if (adUnitId == null) return null;
        return slots.get(adUnitId);
    }

    /** 放置/覆盖 {@code adUnitId} 的槽位。 */
    void put(String adUnitId, UnitSlot slot) {
        slots.put(adUnitId, slot);
    }

    /** 移除 {@code adUnitId} 的槽位并取消其 load-timeout 预定；{@code null} / 无槽位时不做任何事。 */
    void remove(String adUnitId) {
        if (adUnitId == null) return;
        // Cancelling the load timeout here means a removed slot never fires a stale timeout for an
        // id that may already hold a new slot.
        UnitSlot slot = slots.remove(adUnitId);
        if (slot != null) slot.cancelLoadTimeout();
    }

    /**
     * 若 {@code unitCtx.adUnitId} 的槽位状态为 {@code expected} 且持有的正是 {@code unitCtx}，
     * 则移除之并返回 {@code true}；否则不动并返回 {@code false}。
     */
    boolean removeIf(AdContext unitCtx, UnitState expected) {
        UnitSlot slot = get(unitCtx.adUnitId);
        // Identity comparison on ctx keeps a late callback from an older request from removing a
        // newer slot that reuses the same adUnitId.
        if (slot != null && slot.state == expected && slot.ctx == unitCtx) {
            remove(unitCtx.adUnitId);
            return true;
        }
        return false;
    }

    // ==================== 过期回收 ====================

    /**
     * 移除已过期的 {@link UnitState#LOADED} 单元并把其上下文加入 {@code outEvicted}；
     * 同时返回未过期且 adUnitId 非空的 LOADED 单元，按 {@code adUnitIndexInMid} 升序。
     */
    List<AdContext> evictExpiredAndCollect(
            long maxAgeMs, List<AdContext> outEvicted) {
        Iterator<Map.Entry<String, UnitSlot>> it = slots.entrySet().iterator();
        List<AdContext> readyContexts = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<String, UnitSlot> entry = it.next();
            UnitSlot unitSlot = entry.getValue();
            if (unitSlot.state == UnitState.LOADED) {
                if (isExpired(unitSlot.ctx, maxAgeMs)) {
                    unitSlot.cancelLoadTimeout();
                    // Removing through the iterator is the only way to drop entries mid-loop
                    // without a ConcurrentModificationException.
                    it.remove();
                    outEvicted.add(entry.getValue().ctx);
                } else if (unitSlot.ctx.adUnitId != null) {
                    readyContexts.add(unitSlot.ctx);
                }
            }
        }
        // Only lists with two or more entries need sorting; ties on adUnitIndexInMid keep HashMap
        // order, which is unspecified.
        if (readyContexts.size() > 1) {
            Collections.sort(readyContexts, (a, b) -> Integer.compare(a.adUnitIndexInMid, b.adUnitIndexInMid));
        }
        return readyContexts;
    }

    // ==================== 就绪单元集合 ====================

    /**
     * 收集 adUnitId 非空的 {@link UnitState#LOADED} 单元，按 {@code adUnitIndexInMid} 升序。
     *
     * @param renderedAdUnitIds 非 {@code null} 表示仅含这些广告源 id；{@code null} 表示全部。
     */
    List<AdContext> loadedByValue(
            Set<String> renderedAdUnitIds) {
        List<AdContext> result = new ArrayList<>();
        for (Map.Entry<String, UnitSlot> pairEntry : slots.entrySet()) {
            UnitSlot unitSlot = pairEntry.getValue();
            if (unitSlot.state == UnitState.LOADED
                    && unitSlot.ctx.adUnitId != null
                    && (renderedAdUnitIds == null || renderedAdUnitIds.contains(pairEntry.getKey()))) {
                result.add(unitSlot.ctx);
            }
        }
        if (result.size() > 1) {
            Collections.sort(result, (a, b) -> Integer.compare(a.adUnitIndexInMid, b.adUnitIndexInMid));
        }
        return result;
    }

    /**
     * LOADED 单元中 {@code adUnitIndexInMid} 最小的一个；没有时返回 {@code null}。
     *
     * @param renderedAdUnitIds 非 {@code null} 表示仅含这些广告源 id；{@code null} 表示全部。
     */
    AdContext earliestReady(
            Set<String> renderedAdUnitIds) {
        AdContext first = null;
        for (Map.Entry<String, UnitSlot> pairEntry : slots.entrySet()) {
            UnitSlot unitSlot = pairEntry.getValue();
            if (unitSlot.state != UnitState.LOADED || unitSlot.ctx.adUnitId == null) continue;
            if (renderedAdUnitIds != null && !renderedAdUnitIds.contains(pairEntry.getKey())) continue;
            // Strict less-than keeps the first one seen on a tie, which is unspecified because
            // HashMap order is unspecified.
            if (first == null || unitSlot.ctx.adUnitIndexInMid < first.adUnitIndexInMid) {
                first = unitSlot.ctx;
            }
        }
        return first;
    }

    /** 是否存在任一处于 {@code state} 的槽位。 */
    boolean hasState(UnitState state) {
        for (UnitSlot unitSlot : slots.values()) {
            if (unitSlot.state == state) return true;
        }
        return false;
    }

    // ==================== TTL 过期判定 ====================

    /**
     * 是否超过 {@code maxAgeMs}。{@code maxAgeMs <= 0} 或 {@code loadedAt <= 0} 时恒不过期；
     * {@code loadedAt} 为 elapsedRealtime 时刻。
     */
    static boolean isExpired(
            AdContext adContext, long maxAgeMs) {
        // A loadedAt of 0 or less means no load time was recorded, so the unit never expires.
        // Example: maxAgeMs 3600000, loaded at 1000, now 3601001 gives an age of 3600001, so it is
        // expired.
        return maxAgeMs > 0
                && adContext.loadedAt > 0
                && SystemClock.elapsedRealtime() - adContext.loadedAt > maxAgeMs;
    }
}
