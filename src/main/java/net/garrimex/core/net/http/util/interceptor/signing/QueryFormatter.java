package net.garrimex.core.net.http.util.interceptor.signing;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * The query as it is signed: its "name=value" pairs sorted and joined with "&"; "" for none.
 */
final class QueryFormatter {
    private QueryFormatter() {
    }

    static String format(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        String[] pairs = query.split("&");
        Arrays.sort(pairs);
        return TextUtils.join("&", pairs);
    }
}
