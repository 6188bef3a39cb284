/*
 * Keeps an ordered list of alternative server hosts and supplies an OkHttp interceptor that
 * retries a failed request against them. preDnsHostNames fills that list from a set of URLs,
 * dropping duplicates. It resolves each host on a thread pool, marks which ones resolved, and
 * reports the outcome through GASDK tracking on the main thread. The interceptor uses the shared
 * list through findNextHostName and can only fall back after preDnsHostNames has stored at least
 * two entries.
 */
package com.alritra.gamesdk.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.TySdkThreadPool;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ServerFallbackManager {
    private static final ServerFallbackManager sIns = new ServerFallbackManager();

    /**
     * host stays null when the URL cannot be parsed. resolved is set by the background lookup.
     */
    private static class URLData {
        String originalUrl;
        String host;
        boolean resolved;
    }

    public static ServerFallbackManager getInstance() {
        return sIns;
    }

    private ServerFallbackManager() {
    }

    /**
     * Entries keep the order in which each URL was first seen, not the order in which lookups
     * finish.
     */
    private final LinkedList<URLData> mServerUrls = new LinkedList<>();

    public Interceptor getFallbackInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                try {
                    // Only an IOException triggers fallback. A response with an HTTP error status
                    // is returned unchanged.
                    Response response = chain.proceed(request);
                    return response;
                } catch (IOException e) {
                    HttpUrl url = request.url();
                    // The first retry prefers a host whose lookup succeeded.
                    String nextHostName = findNextHostName(url.host(), true);
                    SDKLog.d("getFallbackInterceptor, nextHost:" + nextHostName);
                    while(nextHostName != null){
                        // Only the host is replaced. Scheme, port, path and query stay the same.
                        HttpUrl newUrl = url.newBuilder().host(nextHostName).build();
                        Request newRequest = request.newBuilder().url(newUrl).build();
                        try {
                            Response response = chain.proceed(newRequest);
                            return response;
                        } catch (IOException ex) {
                            // Later retries walk the list in order from the host that just failed.
                            nextHostName = findNextHostName(nextHostName, false);
                            SDKLog.d("getFallbackInterceptor, nextHost:" + nextHostName);
                        }
                    }
                    // When every fallback fails, the first exception is rethrown rather than the
                    // last one.
                    throw e;
                }
            }
        };
    }

    public void preDnsHostNames(List<String> serverUrls) {
        mServerUrls.clear();
        // With fewer than two URLs, the list stays empty. findNextHostName then returns null, so
        // the interceptor simply rethrows.
        if (serverUrls == null || serverUrls.size() <= 1) {
            return;
        }
        GASDKMnanger.getGASDK().track("sdk_c_req_dns_resolve_start", SDKParamsBuilder.newInstance().append("sdk_event_type", "normal"));
        Handler myHandler = new Handler(Looper.getMainLooper()) {
            // After the first success, all later messages are ignored, so at most one success is
            // reported. The failure report fires when count reaches zero. For example, three
            // distinct URLs that all fail take count from 3 to 0. With input [a, a, b], only two
            // lookups run, so count stops at 1.
            boolean receiveMsg = true;
            int count = serverUrls.size();
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(receiveMsg){
                    if(msg.what == 1){
                        receiveMsg = false;
                        reportSucc((String)msg.obj);
                    }else if(msg.what == 2){
                        count -= 1;
                        if(count == 0){
                            reportFail((String)msg.obj);
                        }
                    }
                }
            }
        };
        //清理过重复的地址
        List<String> temp = new LinkedList<>();
        for (int i = 0; i < serverUrls.size(); i++) {
            if(!temp.contains(serverUrls.get(i))){
                temp.add(serverUrls.get(i));
                URLData urlData = new URLData();
                urlData.originalUrl = serverUrls.get(i);
                try{
                    URL url = new URL(urlData.originalUrl);
                    urlData.host = url.getHost();
                } catch (Exception e){
                    e.printStackTrace();
                }
                // The entry is added before its lookup finishes, so list order does not depend on
                // lookup timing.
                mServerUrls.add(urlData);
                TySdkThreadPool.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String realHost = urlData.host;
                            // This is a blocking DNS lookup, which is why it runs on the pool
                            // rather than the caller's thread.
                            InetAddress address = InetAddress.getByName(realHost);
                            if(address != null){
                                urlData.resolved = true;
                                myHandler.sendMessage(Message.obtain(myHandler,1, realHost));
                            }else{
                                myHandler.sendMessage(Message.obtain(myHandler,2, "null address"));   
                            }
                            SDKLog.d("URL:" + urlData.originalUrl + ",IP Address: " + address);
                            SDKLog.d("RealHost:" + realHost + ",IP Address: " + address);
                        } catch (Exception e) {
                            urlData.resolved = false;
                            myHandler.sendMessage(Message.obtain(myHandler,2, String.valueOf(e)));
                            SDKLog.e("Host:" + urlData.originalUrl + ", e:" + e);
                        }
                    }
                });
            }
        }

    }

    private void reportFail(String errorMsg) {
        // Tracks the failure with the message of the last lookup that failed.
        GASDKMnanger.getGASDK().track("sdk_c_req_dns_resolve_fail", 
                SDKParamsBuilder.newInstance().append("sdk_error_msg", errorMsg).append("sdk_error_code", "defualt_params").append("sdk_event_type", "abnormal"));
    }

    private void reportSucc(String host) {
        GASDKMnanger.getGASDK().track("sdk_c_req_dns_resolve_succ", 
                SDKParamsBuilder.newInstance().append("sdk_url", host).append("sdk_event_type", "normal"));
    }

    private String findNextHostName(String host, boolean onlyResolved) {
        if(mServerUrls.size() < 2){
            return null;
        }
        int index = -1;
        for (int i = 0; i < mServerUrls.size(); i++) {
            // A host not found in the list, such as a request to an unlisted server, yields null
            // and no retry.
            if(host.equals(mServerUrls.get(i).host)){
                index = i;
                break;
            }
        }
        if(index < 0){
            return null;
        }
        //首选已验证的
        if(onlyResolved){
            // The scan starts at index 1 and ignores where the failed host sits. With hosts [A, B,
            // C] and B resolved, a failure on A, B or C returns B.
            for (int i = 1; i < mServerUrls.size(); i++) {
                if(mServerUrls.get(i).resolved){
                    return mServerUrls.get(i).host;
                }
            }
        }
        // If there is no resolved match, or on later retries, the next entry by index is used.
        // With [A, B, C], B leads to C, and C leads to null, which ends the interceptor loop.
        int next = index + 1;
        if(next < mServerUrls.size()){
            return mServerUrls.get(next).host;
        }
        return null;
    }

}
