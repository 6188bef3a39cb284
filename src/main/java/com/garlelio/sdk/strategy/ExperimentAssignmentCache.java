/*
 * Holds one process-wide snapshot of experiment id and variant, swapped atomically by replace so
 * each reader of current gets a matching pair.
 */
package com.garlelio.sdk.strategy;

import com.google.gson.JsonElement;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-level cache of the current strategy's experiment assignment.
 */
public final class ExperimentAssignmentCache {

    private static final ExperimentAssignmentCache INSTANCE = new ExperimentAssignmentCache();

    /**
     * Starts as EMPTY, so current never returns null before the first replace.
     */
    private final AtomicReference<Snapshot> current = new AtomicReference<>(Snapshot.EMPTY);

    ExperimentAssignmentCache() {}

    public static ExperimentAssignmentCache getInstance() { return INSTANCE; }

    public void replace(JsonElement experiments) {
        current.set(Snapshot.from(experiments));
    }

    public Snapshot current() {
        return current.get();
    }

    public static final class Snapshot {
        private static final Snapshot EMPTY = new Snapshot(null, null);
        public final String experimentId;
        public final String variant;

        private Snapshot(String experimentId, String variant) {
            this.experimentId = experimentId;
            this.variant = variant;
        }

        private static Snapshot from(JsonElement experiments) {
            String experimentId = StrategyAttribution.experimentIds(experiments);
            String variant = StrategyAttribution.firstExperimentValue(experiments, "variant");
            // When neither value is found, the shared EMPTY instance is reused instead of building
            // a new all-null snapshot; a null or JSON-null input also ends here.
            if (experimentId == null && variant == null) return EMPTY;
            return new Snapshot(experimentId, variant);
        }
    }
}
