/*
 * Retrofit declarations of the two pay GET requests; their relative paths resolve against the base
 * URL of the Retrofit that created the service, and every argument goes out as a query string
 * value. The reply body is parsed as a Gson JsonObject. A null @Query value is left out of the
 * URL, so a missing field is simply not sent.
 */
package com.alritra.gamesdk.pay.network;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The pay server's charge and consume requests.
 */
public interface PayService {
    /**
     * Carries prodPrice; consume below takes the same arguments without it. The named parameters
     * come first in the URL, then the extra map's entries.
     */
    @GET("open/v4/pay/charge")
    Observable<JsonObject> charge(@Query("appId") String appId,
                                  @Query("clientId") String clientId,
                                  @Query("userId") String userId,
                                  @Query("token") String token,
                                  @Query("prodId") String prodId,
                                  @Query("prodName") String prodName,
                                  @Query("prodPrice") String prodPrice,
                                  @Query("prodCount") String prodCount,
                                  @Query("appInfo") String appInfo,
                                  @Query("gameId") String gameId,
                                  @QueryMap HashMap<String, String> extra);

    /**
     * Its reply is read as the product consumed rather than the product with its pay types.
     */
    @GET("open/v4/pay/consume")
    Observable<JsonObject> consume(@Query("appId") String appId,
                                   @Query("clientId") String clientId,
                                   @Query("userId") String userId,
                                   @Query("token") String token,
                                   @Query("prodId") String prodId,
                                   @Query("prodName") String prodName,
                                   @Query("prodCount") String prodCount,
                                   @Query("appInfo") String appInfo,
                                   @Query("gameId") String gameId,
                                   @QueryMap HashMap<String, String> extra);
}
