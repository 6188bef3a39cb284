package net.garrimex.core.net.http.retry;

import android.os.Handler;
import android.os.Message;

import java.util.Random;

/**
 * Schedules retries on this handler's thread; when retrying stops it reports the final code
 * through onRetryComplete.
 */
public class RetryHandler extends Handler {
    private final int b;

    private final b a;

    private int c;

    public RetryHandler(b a, int i) {
        this.a = a;
        // At least 3 retries regardless of the requested count.
        this.b = Math.max(3, i);
    }

    public void reset() {
        // Cancels any pending retry and restarts the attempt count.
        removeCallbacksAndMessages(null);
        this.c = 0;
    }

    /**
     * -2 never retries; -1 and 4xx codes always retry; other codes retry only if the callback
     * agrees.
     */
    private boolean a(int i) {
        if (i == -2) {
            return false;
        }
        if (i != -1 && (i < 400 || i >= 500)) {
            b callback = this.a;
            if (callback != null && callback.isRetryNeeded(i)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        b callback = this.a;
        if (callback != null) {
            callback.onRetry();
        }
    }

    public void retryOrComplete(int i, String message) {
        if (a(i)) {
            int attempt = this.c;
            // Attempts 0 through b retry, so up to b + 1 retries occur. Delay for attempt 3 is
            // 8000 ms plus 0–1000 ms jitter; attempt 5 and later hit the 32000 ms cap.
            if (attempt <= this.b) {
                this.c = attempt + 1;
                // Exponential backoff with up to one second of jitter, capped at 32 seconds
                sendEmptyMessageDelayed(0, (long) Math.min((Math.pow(2.0d, attempt) * 1000.0d) + new Random().nextInt(1001), 32000.0d));
                return;
            }
        }
        // Out of attempts or not retryable: state is reset before the final result is reported.
        reset();
        b callback = this.a;
        if (callback != null) {
            callback.onRetryComplete(i, message);
        }
    }
}
