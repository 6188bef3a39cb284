/*
 * Reports exposures for the experiments attached to a strategy. reportForStrategy first checks
 * that at least one array entry is reportable. It then asks the GA manager for a device id and,
 * only inside that callback, builds a payload factory from the current device info and context
 * project id and calls report. report walks the array, skips entries that fail the same id/variant
 * test, builds properties through the given factory, and counts the entries the tracker accepts.
 * The singleton's tracker forwards to GarlelioGAManager, while the package-private constructor
 * lets another tracker be supplied.
 */
package com.garlelio.sdk.abtest;

import com.garlelio.sdk.context.GarleLioContextManager;
import com.garlelio.sdk.device.DeviceInfo;
import com.garlelio.sdk.device.DeviceInfoCollector;
import com.garlelio.sdk.ga.GarlelioGAManager;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.strategy.model.StrategyPackage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Reports AB experiment exposures carried by a strategy to GA.
 */
public final class AbExposureReporter {

    private static final String TAG = "AbExposureReporter";
    /**
     * The lambda calls GarlelioGAManager.getInstance() on every track call rather than capturing a
     * manager when this class is initialised.
     */
    private static final AbExposureReporter INSTANCE = new AbExposureReporter(
            (eventName, properties) -> GarlelioGAManager.getInstance()
                    .trackAbExposure(eventName, properties));

    interface ExposureTracker {
        boolean track(String eventName, Map<String, String> properties);
    }

    private final ExposureTracker tracker;

    AbExposureReporter(ExposureTracker tracker) {
        this.tracker = tracker;
    }

    public static AbExposureReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Reports strategy-carried experiments after GA has resolved its device_id.
     */
    public void reportForStrategy(StrategyPackage sp, JsonElement experiments, String eventName) {
        // This cheap pre-check avoids requesting a device id when no entry could be sent.
        if (!hasReportableExperiment(experiments)) {
            return;
        }
        GarlelioGAManager.getInstance().ensureDeviceId(deviceId -> {
            // A null or blank id drops the whole batch; nothing here retries it.
            if (deviceId == null || deviceId.trim().isEmpty()) {
                Logger.w(TAG, "AB exposure skipped: GA device_id unavailable");
                return;
            }
            // Device info and project id are read when the callback runs, not when
            // reportForStrategy was called; the count returned by report is discarded.
            DeviceInfo deviceInfo = DeviceInfoCollector.getInstance().getCurrentDeviceInfo();
            report(sp, experiments, eventName,
                    new AbExposurePayloadFactory(deviceInfo, GarleLioContextManager.getInstance().getProjectId()));
        });
    }

    public int report(StrategyPackage sp, JsonElement experiments, String eventName,
                      PropertiesFactory propertiesFactory) {
        // Null or non-array input returns 0 without calling the factory.
        if (experiments == null || !experiments.isJsonArray()) {
            return 0;
        }
        int successCount = 0;
        for (JsonElement element : experiments.getAsJsonArray()) {
            if (element == null || !element.isJsonObject()
                    || !AbExposurePayloadFactory.isReportableExperiment(element.getAsJsonObject())) {
                continue;
            }
            Map<String, String> properties;
            // Throwable is caught so that one failing entry, even one that throws an Error, is
            // logged and skipped while the remaining entries are still processed.
            try {
                properties = propertiesFactory.build(sp, element.getAsJsonObject());
            } catch (Throwable throwable) {
                Logger.e(TAG, "Failed to build AB exposure properties", throwable);
                continue;
            }
            // A null map from the factory or a false from the tracker leaves the count unchanged:
            // three valid entries with one refused by the tracker return 2.
            if (properties != null && tracker.track(eventName, properties)) {
                successCount++;
            }
        }
        return successCount;
    }

    private static boolean hasReportableExperiment(JsonElement experiments) {
        if (experiments == null || !experiments.isJsonArray()) {
            return false;
        }
        for (JsonElement element : experiments.getAsJsonArray()) {
            if (element != null && element.isJsonObject()
                    && AbExposurePayloadFactory.isReportableExperiment(element.getAsJsonObject())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the properties for one experiment; returning null makes report skip that entry.
     */
    public interface PropertiesFactory {
        Map<String, String> build(StrategyPackage sp, JsonObject experiment);
    }
}
