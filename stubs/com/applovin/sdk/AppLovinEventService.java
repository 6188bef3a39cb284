// Stand-in for AppLovin MAX's event service (an ad service, not served here): each event tracked
// is kept in `tracked` and printed as one line.
package com.applovin.sdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLovinEventService {
    /** Each event tracked, as "<name> <parameters>". */
    public static final List<String> tracked = new CopyOnWriteArrayList<>();

    public void trackEvent(String eventName, Map<String, String> parameters) {
        String line = eventName + " " + parameters;
        tracked.add(line);
        System.out.println("[applovin stand-in] trackEvent " + line);
    }
}
