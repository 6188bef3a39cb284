/*
 * Holds the SDK's single consent state and decides whether ads may be requested, under one of
 * three owners: a GarleLio consent provider, MAX, or the host app. init must run first because it
 * loads the persisted status and resolved flag and assigns the storage that every completion path
 * writes to. Provider results flow into one of three completion methods, which update the
 * in-memory status and meta, persist the status, push it to the GA manager and choose which
 * analytics event to send. ensureCanRequestAds runs a main-thread gate that, under GARLELIO
 * ownership, merges concurrent callers into one refresh or form flow and uses an epoch counter to
 * discard results that a later refresh request made stale.
 */
package com.garlelio.sdk.consent;

import android.app.Activity;
import android.content.Context;

import com.garlelio.sdk.ga.GarlelioGAManager;
import com.garlelio.sdk.infra.LocalStorage;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class ConsentManager {

	private static final String TAG = "ConsentManager";
	/**
	 * Persisted flag so consent_resolved is reported once across launches; later completions send
	 * consent_changed instead.
	 */
	private static final String KEY_CONSENT_RESOLVED_REPORTED = "garlelio_consent_resolved_reported";
	/**
	 * Persisted status string, restored through ConsentStatus.fromString in init; the meta string
	 * is never written to storage.
	 */
	private static final String KEY_CONSENT_STATUS = "garlelio_consent_status";

	/**
	 * Eager singleton, so every caller shares this one state.
	 */
	private static final ConsentManager INSTANCE = new ConsentManager();

	/**
	 * Null until init; updateConsentState, onConsentCompleted and onPrivacyOptionsCompleted write
	 * through it, so they need init to have run.
	 */
	private LocalStorage storage;

	// --- State fields ---
	private volatile ConsentStatus currentStatus = ConsentStatus.UNKNOWN;
	private volatile String consentStringMeta;
	/**
	 * In-memory mirror of the persisted resolved flag, loaded in init and set in
	 * onConsentCompleted.
	 */
	private boolean resolvedReported = false;

	// --- Ownership & External state ---
	private volatile Ownership ownership = Ownership.MAX;
	/**
	 * Host-supplied ad permission; only updateExternalConsentState changes it, and
	 * setOwnership(EXTERNAL) derives the status from its last value, false at start.
	 */
	private volatile boolean externalCanRequestAds = false;
	/**
	 * Kept only in memory, unlike resolvedReported, so it starts false again in each new process.
	 */
	private boolean externalResolvedReported = false;

	// --- Consent gate state ---
	private final List<ConsentGateCallback> consentGateCallbacks = new ArrayList<>();
	/**
	 * Set only while ownership is GARLELIO; the next gate refreshes consent info before answering.
	 */
	private volatile boolean consentRefreshRequired = false;
	/**
	 * True from the start of a gate until finishConsentGate; while set, new gate requests only
	 * join the waiting list.
	 */
	private volatile boolean consentGateInFlight = false;
	/**
	 * OR of allowForm over every caller joined to the current gate, so a refresh that finds
	 * REQUIRED may show the form if any caller allowed it.
	 */
	private boolean consentGateAllowForm = false;
	/**
	 * Activity for the form: the first caller's, replaced by each later caller that allows a form.
	 * Example: A (no form), then B (form), then C (no form) leaves B.
	 */
	private Activity consentGateActivity;
	/**
	 * Bumped by markConsentRefreshRequired; a gate captures it at start and treats its result as
	 * stale if it has changed by completion.
	 */
	private long consentEpoch = 0L;

	// --- Provider state ---
	private ConsentProvider provider;

	/**
	 * Who decides the final status and canLoadAds: GARLELIO asks the provider, MAX always allows
	 * loads, EXTERNAL uses the host's flag.
	 */
	public enum Ownership {
		GARLELIO,
		MAX,
		EXTERNAL
	}

	private ConsentManager() {
	}

	public static ConsentManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Restores status and resolved flag from storage and reports the restored status to the GA
	 * manager before any provider answers.
	 */
	public void init(Context context) {
		storage = LocalStorage.getInstance();
		resolvedReported = storage.getBoolean(KEY_CONSENT_RESOLVED_REPORTED, false);
		// Missing or unrecognized stored values come back as UNKNOWN through fromString.
		currentStatus = ConsentStatus.fromString(storage.getString(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN.value));
		GarlelioGAManager.getInstance().setConsentStatus(currentStatus.value);
	}

	// ================================================================
	// Ownership
	// ================================================================

	// Init flow orchestration: switch final status owner.
	public synchronized void setOwnership(Ownership ownership) {
		// The lock is shared only with updateExternalConsentState, so ownership and the external
		// status change together.
		this.ownership = ownership;
		// Only GARLELIO ownership uses the refresh gate, so a pending refresh is dropped when
		// ownership moves elsewhere.
		if (ownership != Ownership.GARLELIO) {
			consentRefreshRequired = false;
		}
		if (ownership == Ownership.EXTERNAL) {
			// Switching to EXTERNAL recomputes the status at once from the last host flag, so it
			// reads PENDING until the host reports true.
			currentStatus = externalCanRequestAds ? ConsentStatus.OBTAINED : ConsentStatus.PENDING;
			GarlelioGAManager.getInstance().setConsentStatus(currentStatus.value);
			GarlelioGAManager.getInstance().setConsentSource("external");
		} else {
			GarlelioGAManager.getInstance().setConsentSource(ownership == Ownership.MAX ? "max" : "garlelio");
		}
	}

	public void setProvider(ConsentProvider provider) {
		this.provider = provider;
	}

	/**
	 * true selects MAX and false GARLELIO; this never selects EXTERNAL.
	 */
	public void setMaxManaged(boolean maxManaged) {
		setOwnership(maxManaged ? Ownership.MAX : Ownership.GARLELIO);
	}

	/**
	 * Returns false and changes nothing unless ownership is GARLELIO. Each accepted call increments
	 * the epoch, which causes any gate already in flight to be treated as stale.
	 */
	public boolean markConsentRefreshRequired(long foregroundSession) {
		if (ownership != Ownership.GARLELIO) {
			return false;
		}
		consentRefreshRequired = true;
		consentEpoch++;
		// foregroundSession is only logged; the epoch alone decides staleness.
		Logger.i(TAG, "Consent refresh required: foregroundSession=" + foregroundSession + ", epoch=" + consentEpoch);
		return true;
	}

	public boolean isConsentRefreshRequired() {
		return ownership == Ownership.GARLELIO && consentRefreshRequired;
	}

	// ================================================================
	// Consent read / request
	// ================================================================

	public void resolveBeforeInitTracking(Context context, boolean hasExplicitUmpResult) {
		// Only MAX ownership resolves here; other owners return without touching state.
		if (ownership != Ownership.MAX) {
			return;
		}
		// With an explicit UMP result, an empty stored meta reads as NOT_REQUIRED; without one it
		// stays UNKNOWN.
		ConsentStatus fallback = hasExplicitUmpResult ? ConsentStatus.NOT_REQUIRED : ConsentStatus.UNKNOWN;
		resolveMaxConsentFromLocalStorage(context, fallback);
	}

	public ConsentStatus getCurrentStatus() {
		return currentStatus;
	}

	public String getConsentStringMeta() {
		return consentStringMeta;
	}

	// Init / foreground consent informing path.
	public void requestConsent(Activity activity, Provider provider, boolean notifyFirstReady,
		final ConsentCallback callback) {
		// Only GARLELIO calls the provider; every other Provider value reads cached state below.
		if (provider == Provider.GARLELIO) {
			// Creates the default provider lazily unless setProvider injected one; the same
			// pattern precedes each provider call here.
			if (this.provider == null) {
				this.provider = new GarleLioConsentProvider();
			}

			// notifyFirstReady only refreshes consent info and goes through updateConsentState, so
			// no form is shown and no analytics event is sent; errors resolve as UNKNOWN with null
			// meta.
			if (notifyFirstReady) {
				Logger.i(TAG, "GarleLio UMP delayed: update info only, skip form");
				this.provider.updateConsentInfo(activity, new ConsentProvider.ConsentCallback() {
					@Override
					public void onConsentResolved(ConsentStatus status, String consentStringMeta) {
						updateConsentState(status, consentStringMeta, callback);
					}

					@Override
					public void onConsentError(int errorCode, String message) {
						Logger.e(TAG, "Consent info update error: " + errorCode + " - " + message);
						updateConsentState(ConsentStatus.UNKNOWN, null, callback);
					}
				});
				return;
			}

			Logger.i(TAG, "Starting GarleLio UMP consent flow");
			// The full flow goes through onConsentCompleted, so it can emit consent_resolved or
			// consent_changed; errors complete as UNKNOWN.
			this.provider.requestConsent(activity, new ConsentProvider.ConsentCallback() {
				@Override
				public void onConsentResolved(ConsentStatus status, String consentStringMeta) {
					onConsentCompleted(status, consentStringMeta, callback);
				}

				@Override
				public void onConsentError(int errorCode, String message) {
					Logger.e(TAG, "Consent flow error: " + errorCode + " - " + message);
					onConsentCompleted(ConsentStatus.UNKNOWN, null, callback);
				}
			});
			return;
		}

		// MAX mode: MAX SDK handles consent internally, just read status
		Logger.i(TAG, "MAX provider: consent handled by MAX SDK, reading status");
		// Non-GARLELIO providers get the cached status synchronously, without a provider call.
		if (callback != null) {
			callback.onConsentResolved(currentStatus, consentStringMeta);
		}
	}

	// First-time auth form path.
	public void showConsentForm(Activity activity, final ConsentCallback callback) {
		if (provider == null) {
			provider = new GarleLioConsentProvider();
		}

		Logger.i(TAG, "Show GarleLio UMP consent form (first-time)");
		// Shows the form directly only when no refresh is pending and no gate is running;
		// otherwise it joins the gate with allowForm true and shares that gate's single flow.
		if (!consentRefreshRequired && !consentGateInFlight) {
			provider.showConsentForm(activity, wrap(callback));
			return;
		}
		// The gate result is mapped back: granted returns the status and meta as they stand after
		// the gate, refused returns UNKNOWN and null.
		ensureCanRequestAds(activity, "gather_consent", true,
			(granted, message) -> callback.onConsentResolved(granted ? currentStatus : ConsentStatus.UNKNOWN,
				granted ? consentStringMeta : null));
	}

	// Persistent privacy-options form path, independent from first-open consent gate.
	public void showPrivacyOptionsForm(Activity activity, final ConsentCallback callback) {
		if (provider == null) {
			provider = new GarleLioConsentProvider();
		}

		Logger.i(TAG, "Show GarleLio UMP privacy options form (persistent)");
		// Privacy options bypass the gate and the refresh flag, and their result always reports
		// consent_changed.
		provider.showPrivacyOptionsForm(activity, wrapPrivacyOptions(callback));
	}

	/**
	 * Adapts provider callbacks to onConsentCompleted, turning errors into UNKNOWN with null meta.
	 */
	private ConsentProvider.ConsentCallback wrap(final ConsentCallback callback) {
		return new ConsentProvider.ConsentCallback() {
			@Override
			public void onConsentResolved(ConsentStatus status, String consentStringMeta) {
				onConsentCompleted(status, consentStringMeta, callback);
			}

			@Override
			public void onConsentError(int errorCode, String message) {
				Logger.e(TAG, "Consent form error: " + errorCode + " - " + message);
				onConsentCompleted(ConsentStatus.UNKNOWN, null, callback);
			}
		};
	}

	/**
	 * Same as wrap but routes results and errors to onPrivacyOptionsCompleted.
	 */
	private ConsentProvider.ConsentCallback wrapPrivacyOptions(final ConsentCallback callback) {
		return new ConsentProvider.ConsentCallback() {
			@Override
			public void onConsentResolved(ConsentStatus status, String consentStringMeta) {
				onPrivacyOptionsCompleted(status, consentStringMeta, callback);
			}

			@Override
			public void onConsentError(int errorCode, String message) {
				Logger.e(TAG, "Privacy options form error: " + errorCode + " - " + message);
				onPrivacyOptionsCompleted(ConsentStatus.UNKNOWN, null, callback);
			}
		};
	}

	public boolean isConsentFormRequired(Activity activity) {
		if (provider == null) {
			provider = new GarleLioConsentProvider();
		}
		return provider.isConsentFormRequired(activity);
	}

	// ================================================================
	// Ad readiness decisions (canLoadAds / ensureCanRequestAds)
	// ================================================================

	public boolean canLoadAds(Context context) {
		// EXTERNAL answers from the host's flag and MAX always allows loads; only GARLELIO asks the
		// provider.
		if (ownership == Ownership.EXTERNAL) {
			return externalCanRequestAds;
		}
		if (ownership == Ownership.MAX) {
			return true;
		}
		if (provider == null) {
			provider = new GarleLioConsentProvider();
		}
		return provider.canLoadAds(context);
	}

	// Ad readiness execution path: consent gate before ad request.
	public void ensureCanRequestAds(Activity activity, String reason, boolean allowForm, ConsentGateCallback callback) {
		// Every gate decision starts inside ThreadUtil.runOnMainThread; the gate fields are not
		// synchronized, so new entry points should come through this method too.
		ThreadUtil.runOnMainThread(() -> ensureCanRequestAdsOnMain(activity, reason, allowForm, callback));
	}

	private void ensureCanRequestAdsOnMain(Activity activity, String reason, boolean allowForm,
		ConsentGateCallback callback) {
		// Non-GARLELIO owners are answered at once from canLoadAds, with no gate.
		if (ownership != Ownership.GARLELIO) {
			callback.onResult(canLoadAds(activity), "Consent does not allow ad requests");
			return;
		}

		if (provider == null) {
			provider = new GarleLioConsentProvider();
		}

		// A pending refresh outranks the provider's current answer, so even a request that is
		// allowed now waits for fresh consent info.
		if (consentRefreshRequired) {
			enqueueConsentGate(activity, reason, allowForm, callback, true);
			return;
		}

		if (provider.canLoadAds(activity)) {
			callback.onResult(true, "");
			return;
		}

		// The form path needs both the caller's permission and a provider status of REQUIRED; any
		// other status is refused without a flow.
		if (allowForm && provider.getCurrentStatus() == ConsentStatus.REQUIRED) {
			enqueueConsentGate(activity, reason, true, callback, false);
			return;
		}

		callback.onResult(false, "UMP consent is not ready");
	}

	// Coalesce concurrent requests into one CMP/update flow.
	private void enqueueConsentGate(Activity activity, String reason, boolean allowForm, ConsentGateCallback callback,
		boolean refreshFirst) {
		consentGateCallbacks.add(callback);
		consentGateAllowForm |= allowForm;
		if (allowForm || consentGateActivity == null) {
			consentGateActivity = activity;
		}
		// A joining caller's refreshFirst is ignored; it gets whatever the running flow decides.
		if (consentGateInFlight) {
			Logger.i(TAG, "Consent gate joined: reason=" + reason);
			return;
		}

		consentGateInFlight = true;
		// Captured once and carried into a follow-up form, so a refresh request during either step
		// makes the result stale.
		long epoch = consentEpoch;
		Logger.i(TAG, "Consent gate started: reason=" + reason + ", refreshFirst=" + refreshFirst + ", epoch=" + epoch);
		if (refreshFirst) {
			refreshConsentInfo(activity, reason, epoch);
		} else {
			presentConsentForm(activity, reason, epoch);
		}
	}

	private void refreshConsentInfo(Activity activity, String reason, long epoch) {
		// Captured so the whole flow talks to one provider even if setProvider replaces the field
		// meanwhile.
		ConsentProvider currentProvider = provider;
		if (currentProvider == null) {
			finishConsentGate(false, "UMP provider unavailable");
			return;
		}
		currentProvider.updateConsentInfo(activity, new ConsentProvider.ConsentCallback() {
			@Override
			public void onConsentResolved(ConsentStatus status, String consentStringMeta) {
				// Stale: nothing is written, the gate answers with the provider's current
				// canLoadAds, and the refresh flag stays set for the next gate.
				if (!markRefreshCompleted(epoch)) {
					finishConsentGate(currentProvider.canLoadAds(activity), "App foreground changed during consent refresh");
					return;
				}
				// No callback and no event here; only the status, meta and GA status change.
				updateConsentState(status, consentStringMeta, null);
				if (currentProvider.canLoadAds(activity)) {
					finishConsentGate(true, null);
					return;
				}
				if (status == ConsentStatus.REQUIRED && isConsentGateAllowedToShowForm()) {
					// Prefers the stored gate activity, then this refresh's activity, each only if
					// not finishing or destroyed; null makes presentConsentForm refuse.
					presentConsentForm(resolveConsentGateActivity(activity), reason, epoch);
					return;
				}
				finishConsentGate(false, "UMP consent required before ad request");
			}

			@Override
			public void onConsentError(int errorCode, String message) {
				// On error the refresh flag stays set, so the next gate refreshes again, while
				// this gate keeps the provider's current answer.
				boolean canLoadAds = currentProvider.canLoadAds(activity);
				Logger.w(TAG, "Consent refresh failed, keep historical canRequestAds=" + canLoadAds);
				finishConsentGate(canLoadAds, message);
			}
		});
	}

	private void presentConsentForm(Activity activity, String reason, long epoch) {
		ConsentProvider currentProvider = provider;
		if (currentProvider == null || activity == null) {
			finishConsentGate(false, "No valid Activity for CMP");
			return;
		}
		Logger.i(TAG, "Consent gate presenting CMP: reason=" + reason);
		currentProvider.presentConsentFormIfRequired(activity, new ConsentProvider.ConsentCallback() {
			@Override
			public void onConsentResolved(ConsentStatus status, String consentStringMeta) {
				// A stale form result is refused outright and not written, unlike a stale refresh.
				if (!markRefreshCompleted(epoch)) {
					finishConsentGate(false, "App foreground changed during CMP");
					return;
				}
				// Form results go through onConsentCompleted and so may emit an analytics event.
				onConsentCompleted(status, consentStringMeta, null);
				if (currentProvider.canLoadAds(activity)) {
					finishConsentGate(true, null);
					return;
				}
				finishConsentGate(false, "UMP consent does not allow ad requests");
			}

			@Override
			public void onConsentError(int errorCode, String message) {
				// Errors refuse without writing state and leave the refresh flag as it was.
				finishConsentGate(false, message);
			}
		});
	}

	private boolean isConsentGateAllowedToShowForm() {
		return consentGateAllowForm;
	}

	private Activity resolveConsentGateActivity(Activity fallback) {
		if (isActivityUsable(consentGateActivity)) {
			return consentGateActivity;
		}
		return isActivityUsable(fallback) ? fallback : null;
	}

	private static boolean isActivityUsable(Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	/**
	 * Clears the refresh flag only for the current epoch. Example: a gate starts at epoch 3,
	 * markConsentRefreshRequired moves it to 4, the result for 3 returns false and the flag stays
	 * set.
	 */
	private boolean markRefreshCompleted(long epoch) {
		if (epoch != consentEpoch) {
			return false;
		}
		consentRefreshRequired = false;
		return true;
	}

	private void finishConsentGate(boolean granted, String message) {
		// Snapshot and reset before invoking callbacks, so a callback that calls
		// ensureCanRequestAds starts a new gate instead of joining this finished one.
		List<ConsentGateCallback> callbacks = new ArrayList<>(consentGateCallbacks);
		consentGateCallbacks.clear();
		consentGateInFlight = false;
		consentGateAllowForm = false;
		consentGateActivity = null;
		// Granted callers receive an empty error; refused ones get the message, or the default
		// when it is null.
		String safeMessage = message == null ? "Consent gate failed" : message;
		Logger.i(TAG, "Consent gate finished: success=" + granted + ", callbacks=" + callbacks.size()
			+ ", message=" + safeMessage);
		for (ConsentGateCallback callback : callbacks) {
			callback.onResult(granted, granted ? "" : safeMessage);
		}
	}

	// ================================================================
	// External consent
	// ================================================================

	public synchronized boolean updateExternalConsentState(Context context, boolean canRequestAds) {
		// Rejected outside EXTERNAL ownership with no state change.
		if (ownership != Ownership.EXTERNAL) {
			Logger.w(TAG, "Ignore external consent update outside External mode");
			return false;
		}

		// The return value reports a change of the host flag only, not of the status.
		boolean changed = externalCanRequestAds != canRequestAds;
		externalCanRequestAds = canRequestAds;
		ConsentStatus oldStatus = currentStatus;
		currentStatus = canRequestAds ? ConsentStatus.OBTAINED : ConsentStatus.PENDING;
		// Meta is rebuilt from local storage when allowed and cleared when not.
		consentStringMeta = canRequestAds ? GarleLioConsentProvider.buildConsentStringMeta(context) : null;
		GarlelioGAManager.getInstance().setConsentStatus(currentStatus.value);
		GarlelioGAManager.getInstance().setConsentSource("external");
		Logger.i(TAG, "External consent updated: canRequestAds=" + canRequestAds + ", meta=" + consentStringMeta);

		// The first grant in this process sends the external resolved event; later flips that
		// change the status send consent_changed. Example: false to true resolved, true to false
		// changed with null meta, false to true changed again.
		if (canRequestAds && !externalResolvedReported) {
			GarlelioGAManager.getInstance().trackConsentResolved(consentStringMeta, "external");
			externalResolvedReported = true;
		} else if (changed && oldStatus != currentStatus) {
			GarlelioGAManager.getInstance().trackConsentChanged(consentStringMeta, "external");
		}
		return changed;
	}

	public boolean isExternalManaged() {
		return ownership == Ownership.EXTERNAL;
	}

	// Writes consent state from a MAX result.
	public void setStatusFromMax(ConsentStatus status, String consentStringMeta) {
		// Goes through onConsentCompleted, so MAX results follow the same resolved and changed
		// rules.
		onConsentCompleted(status, consentStringMeta, null);
	}

	public void resolveMaxConsentFromLocalStorage(Context context, ConsentStatus fallbackStatus) {
		String localMeta = GarleLioConsentProvider.buildConsentStringMeta(context);
		// An empty meta string selects fallbackStatus; any other counts as OBTAINED.
		ConsentStatus resolvedStatus = localMeta.isEmpty() ? fallbackStatus : ConsentStatus.OBTAINED;
		Logger.i(TAG, "Resolve MAX consent from local storage: status=" + resolvedStatus.value + ", meta=" + localMeta);
		onConsentCompleted(resolvedStatus, localMeta, null);
	}

	public void resolveMaxPrivacyOptionsFromLocalStorage(Context context, ConsentStatus fallbackStatus) {
		String localMeta = GarleLioConsentProvider.buildConsentStringMeta(context);
		ConsentStatus resolvedStatus = localMeta.isEmpty() ? fallbackStatus : ConsentStatus.OBTAINED;
		Logger.i(TAG, "Resolve MAX privacy options from local storage: status=" + resolvedStatus.value
			+ ", meta=" + localMeta);
		// Unlike resolveMaxConsentFromLocalStorage, this always sends consent_changed.
		onPrivacyOptionsCompleted(resolvedStatus, localMeta, null);
	}

	// ================================================================
	// Internal state completion / event reporting
	// ================================================================

	private void updateConsentState(ConsentStatus status, String consentStringMeta, ConsentCallback callback) {
		// Writes state without any event, for info refreshes; a callback, if given, is posted to
		// the main thread.
		this.currentStatus = status;
		this.consentStringMeta = consentStringMeta;
		storage.putString(KEY_CONSENT_STATUS, status.value);
		GarlelioGAManager.getInstance().setConsentStatus(status.value);
		Logger.i(TAG, "Consent state updated (no event): status=" + status.value);

		if (callback != null) {
			runOnMainThread(() -> callback.onConsentResolved(status, consentStringMeta));
		}
	}

	private void onConsentCompleted(ConsentStatus status, String consentStringMeta, ConsentCallback callback) {
		// changed compares against the previous in-memory status. Example: a first-ever OBTAINED
		// sends consent_resolved and persists the flag, a later OBTAINED sends nothing, then
		// NOT_OBTAINED sends consent_changed.
		boolean changed = status != currentStatus;
		currentStatus = status;
		this.consentStringMeta = consentStringMeta;
		storage.putString(KEY_CONSENT_STATUS, status.value);
		GarlelioGAManager.getInstance().setConsentStatus(status.value);
		Logger.i(TAG, "Consent completed: status=" + status.value + ", meta=" + consentStringMeta
			+ ", changed=" + changed);

		if (!resolvedReported) {
			reportConsentEvent("consent_resolved", consentStringMeta);
			resolvedReported = true;
			storage.putBoolean(KEY_CONSENT_RESOLVED_REPORTED, true);
		} else if (changed) {
			reportConsentEvent("consent_changed", consentStringMeta);
		}

		if (callback != null) {
			runOnMainThread(() -> callback.onConsentResolved(status, consentStringMeta));
		}
	}

	private void onPrivacyOptionsCompleted(ConsentStatus status, String consentStringMeta, ConsentCallback callback) {
		ConsentStatus oldStatus = currentStatus;
		currentStatus = status;
		this.consentStringMeta = consentStringMeta;
		storage.putString(KEY_CONSENT_STATUS, status.value);
		GarlelioGAManager.getInstance().setConsentStatus(status.value);
		Logger.i(TAG, "Privacy options completed: status=" + status.value + ", oldStatus=" + oldStatus.value
			+ ", meta=" + consentStringMeta);

		// Sent on every completion, even when the status did not change, and never as
		// consent_resolved.
		reportConsentEvent("consent_changed", consentStringMeta);

		if (callback != null) {
			runOnMainThread(() -> callback.onConsentResolved(status, consentStringMeta));
		}
	}

	private void reportConsentEvent(String eventName, String consentStringMeta) {
		// Only consent_resolved is special-cased; any other name is tracked as a change.
		if ("consent_resolved".equals(eventName)) {
			GarlelioGAManager.getInstance().trackConsentResolved(consentStringMeta);
			return;
		}
		GarlelioGAManager.getInstance().trackConsentChanged(consentStringMeta);
	}

	private static void runOnMainThread(Runnable task) {
		ThreadUtil.runOnMainThread(task);
	}

	// ================================================================
	// Callback interfaces
	// ================================================================

	public interface ConsentCallback {
		void onConsentResolved(ConsentStatus status, String consentStringMeta);
	}

	/**
	 * From finishConsentGate, error is empty whenever canRequestAds is true.
	 */
	public interface ConsentGateCallback {
		void onResult(boolean canRequestAds, String error);
	}

	/**
	 * Selects the requestConsent path: only GARLELIO calls the provider, MAX and EXTERNAL get the
	 * cached status.
	 */
	public enum Provider {
		GARLELIO,
		MAX,
		EXTERNAL
	}
}
