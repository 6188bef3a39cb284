package net.garrimex.core.net.http.retry;

import android.os.Handler;
import android.os.Message;

import java.util.Random;

/**
 * Schedules retries on this handler's thread; when retrying stops it reports the final code
 * through onRetryComplete.
 */
public class RetryHandler extends Handler {
    private final int maxRetries;

    private final RetryCallback callback;

    private int attempts;

    public RetryHandler(RetryCallback callback, int maxRetries) {
        this.callback = callback;
        // At least 3 retries regardless of the requested count.
        this.maxRetries = Math.max(3, maxRetries);
    }

    public void reset() {
        // Cancels any pending retry and restarts the attempt count.
        removeCallbacksAndMessages(null);
        this.attempts = 0;
    }

    /**
     * -2 never retries; -1 and 4xx codes always retry; other codes retry only if the callback
     * agrees.
     */
    private boolean shouldRetry(int code) {
        if (code == -2) {
            return false;
        }
        if (code != -1 && (code < 400 || code >= 500)) {
            if (callback != null && callback.isRetryNeeded(code)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        if (callback != null) {
            callback.onRetry();
        }
    }

    public void retryOrComplete(int code, String message) {
        if (shouldRetry(code)) {
            int attempt = this.attempts;
            // Attempts 0 through maxRetries retry, so up to maxRetries + 1 retries occur. Delay for
            // attempt 3 is 8000 ms plus 0–1000 ms jitter; attempt 5 and later hit the 32000 ms cap.
            if (attempt <= this.maxRetries) {
                this.attempts = attempt + 1;
                // Exponential backoff with up to one second of jitter, capped at 32 seconds
                sendEmptyMessageDelayed(0, (long) Math.min((Math.pow(2.0d, attempt) * 1000.0d) + new Random().nextInt(1001), 32000.0d));
                return;
            }
        }
        // Out of attempts or not retryable: state is reset before the final result is reported.
        reset();
        if (callback != null) {
            callback.onRetryComplete(code, message);
        }
    }
}
