/*
 * Builds and caches OkHttp clients tuned by NetworkClientSettings. Each client is derived from one
 * lazily created base client, so clients can share its setup. The timeouts, redirect policy, TLS
 * socket factory and cache are overridden only where the settings give a value. An interceptor
 * named by a debug system property is optionally added. Callers should use b, which returns a
 * cached client or builds one through a and stores it.
 */
package io.appmetrica.analytics.networkokhttp.impl;

import android.util.LruCache;

import io.appmetrica.analytics.coreutils.internal.reflection.ReflectionUtils;
import io.appmetrica.analytics.coreutils.internal.system.SystemPropertiesHelper;
import io.appmetrica.analytics.networkapi.NetworkClientSettings;
import io.appmetrica.analytics.networkokhttp.internal.InterceptorSupplier;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public final class f {

    /**
     * Lazily holds the base OkHttpClient that every built client copies through newBuilder.
     */
    public static final Lazy a = LazyKt.lazy(e.a);
    /**
     * Keeps at most 10 clients keyed by settings, so equal settings objects share one client and
     * the least recently used is evicted.
     */
    public static final LruCache<NetworkClientSettings, OkHttpClient> b = new LruCache(10);

    /**
     * The first lookup takes no lock. On a miss it locks the cache and looks again, so two threads
     * missing at once build only one client.
     */
    public static OkHttpClient b(NetworkClientSettings networkClientSettings) {
        OkHttpClient client = (OkHttpClient) b.get(networkClientSettings);
        if (client != null) {
            return client;
        }
        synchronized (b) {
            OkHttpClient okHttpClient = (OkHttpClient) b.get(networkClientSettings);
            if (okHttpClient != null) {
                return okHttpClient;
            }
            OkHttpClient buildClient = a(networkClientSettings);
            b.put(networkClientSettings, buildClient);
            return buildClient;
        }
    }

    /**
     * Builds a fresh client on every call without touching the cache; null settings fields keep
     * the base client's values.
     */
    public static OkHttpClient a(NetworkClientSettings networkClientSettings) {
        OkHttpClient.Builder newBuilder = ((OkHttpClient) a.getValue()).newBuilder();
        newBuilder.protocols(CollectionsKt.listOf(Protocol.HTTP_2, Protocol.HTTP_1_1));
        Number readTimeout = networkClientSettings.getReadTimeout();
        if (readTimeout != null) {
            // Read and connect timeouts go through intValue, so 2500.9 becomes 2500 ms. The call
            // timeout uses longValue.
            newBuilder.readTimeout((long) readTimeout.intValue(), TimeUnit.MILLISECONDS);
        }
        Number connectTimeout = networkClientSettings.getConnectTimeout();
        if (connectTimeout != null) {
            newBuilder.connectTimeout((long) connectTimeout.intValue(), TimeUnit.MILLISECONDS);
        }
        Number callTimeout = networkClientSettings.getCallTimeout();
        if (callTimeout != null) {
            newBuilder.callTimeout(callTimeout.longValue(), TimeUnit.MILLISECONDS);
        }
        Boolean instanceFollowRedirects = networkClientSettings.getInstanceFollowRedirects();
        if (instanceFollowRedirects != null) {
            newBuilder.followRedirects(instanceFollowRedirects.booleanValue());
        }
        // An optional interceptor class may be named by a debug system property
        try {
            // A blank or unset property means no interceptor.
            String supplierClassName = SystemPropertiesHelper.readSystemProperty("debug.yndx.iaa.okhttp.mock");
            InterceptorSupplier interceptorSupplier;
            if (StringsKt.isBlank(supplierClassName)) {
                interceptorSupplier = null;
            } else {
                interceptorSupplier = ReflectionUtils.loadAndInstantiateClassWithDefaultConstructor(supplierClassName, InterceptorSupplier.class);
            }
            Interceptor interceptor = interceptorSupplier != null ? interceptorSupplier.get() : null;
            if (interceptor != null) {
                newBuilder.addInterceptor(interceptor);
            }
        } catch (Throwable unused) {
        }
        SSLSocketFactory sslSocketFactory = networkClientSettings.getSslSocketFactory();
        if (sslSocketFactory != null) {
            try {
                // Passing a null KeyStore makes the factory use the platform's default trusted
                // certificates.
                TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                instance.init((KeyStore) null);
                ArrayList arrayList = new ArrayList();
                for (TrustManager trustManager : instance.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        arrayList.add(trustManager);
                    }
                }
                // If the platform offers no X509TrustManager, the custom socket factory is not
                // applied at all. The same happens when any step throws.
                X509TrustManager x509TrustManager = (X509TrustManager) CollectionsKt.firstOrNull(arrayList);
                if (x509TrustManager != null) {
                    newBuilder.sslSocketFactory(sslSocketFactory, x509TrustManager);
                }
            } catch (Throwable unused2) {
            }
        }
        Boolean useCaches = networkClientSettings.getUseCaches();
        // Only an explicit false removes the cache; null or true keeps whatever cache the base
        // client has.
        if (useCaches != null && !useCaches) {
            newBuilder.cache(null);
        }
        return newBuilder.build();
    }
}
