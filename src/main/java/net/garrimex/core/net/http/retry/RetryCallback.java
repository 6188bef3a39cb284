package net.garrimex.core.net.http.retry;

/**
 * What RetryHandler asks and tells its owner: whether a code that is not always retried should be,
 * when to make the next attempt, and the final code once retrying stops.
 */
public interface RetryCallback {
    boolean isRetryNeeded(int code);

    void onRetry();

    void onRetryComplete(int code, String message);
}
