/*
 * Converts double amounts to non-negative BigDecimals rounded HALF_UP to at most six decimal
 * places. NaN, infinite, zero and negative inputs all become zero. revenueToEcpm multiplies by
 * 1000 before rounding and returns plain digits, so a revenue of 1 gives "1000" and not "1E+3".
 */
package com.garlelio.sdk.infra;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class AmountUtil {

    private static final int MAX_SCALE = 6;

    private static final BigDecimal ECPM_MULTIPLIER = BigDecimal.valueOf(1000L);

    private AmountUtil() {
    }

    public static BigDecimal nonNegative(double value) {
        return normalize(nonNegativeDecimal(value));
    }

    public static String revenueToEcpm(double revenueUsd) {
        return normalize(nonNegativeDecimal(revenueUsd).multiply(ECPM_MULTIPLIER)).toPlainString();
    }

    private static BigDecimal nonNegativeDecimal(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value) || value <= 0.0d) {
            return BigDecimal.ZERO;
        }
        return BigDecimal.valueOf(value);
    }

    private static BigDecimal normalize(BigDecimal value) {
        // For example, 0.0012345 times 1000 is 1.2345000, which rounds to 1.234500 and strips to
        // 1.2345. Any zero result is returned as BigDecimal.ZERO.
        BigDecimal normalized = value.setScale(MAX_SCALE, RoundingMode.HALF_UP).stripTrailingZeros();
        return normalized.signum() == 0 ? BigDecimal.ZERO : normalized;
    }
}
