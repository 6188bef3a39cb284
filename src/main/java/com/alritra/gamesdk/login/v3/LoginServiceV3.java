/*
 * Retrofit interface for two v3 login calls. Each returns an rx Observable of the raw JSON answer;
 * the request is sent only when the Observable is subscribed. Retrofit leaves any null @Query
 * value out of the URL.
 */
package com.alritra.gamesdk.login.v3;

import com.google.gson.JsonObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The SDK server's older (v3) logins: an account of an older game version, and a guest.
 */
public interface LoginServiceV3 {
    @FormUrlEncoded
    @POST("open/v3/user/accountLogin")
    Observable<JsonObject> accountLogin(@Query("iccid") String iccid,
                                        @Query("imsi") String imsi,
                                        @Query("appId") String appId,
                                        @Query("clientId") String clientId,
                                        @Query("device") String device,
                                        @Query("phoneType") String phoneType,
                                        @Query("mac") String mac,
                                        @Query("androidId") String androidId,
                                        @Query("phone") String phone,
                                        @Query("userName") String userName,
                                        @Field("passwd") String passwd,
                                        @Query("tyUserId") String tyUserId,
                                        @Query("tyGameId") String tyGameId);

    /**
     * A plain GET: every value, device ids included, travels in the URL's query string.
     */
    @GET("open/v3/user/guestLogin")
    Observable<JsonObject> guestLogin(@Query("appId") String appId,
                                      @Query("device") String device,
                                      @Query("clientId") String clientId,
                                      @Query("phoneType") String phoneType,
                                      @Query("deviceName") String deviceName,
                                      @Query("mac") String mac,
                                      @Query("imei") String imei,
                                      @Query("androidId") String androidId,
                                      @Query("iccid") String iccid,
                                      @Query("imsi") String imsi);
}
