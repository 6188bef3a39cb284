/*
 * Declares the Retrofit endpoints the login SDK calls for account work: guest creation, token and
 * password login, SMS and email verification codes, password changes, binding and unbinding of
 * mobiles, emails and third-party ids, account-existence checks and user reports. Each method
 * describes one HTTP request. A Retrofit instance turns the interface into a client, and each call
 * returns a cold RxJava 1 Observable that sends the request only when subscribed and emits the
 * response body as a Gson JsonObject. Most methods start with appId, and many end with a HashMap
 * whose entries Retrofit appends as extra query parameters, so callers can add shared fields
 * without changing a signature.
 */
package com.alritra.gamesdk.login.network;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Paths without a leading slash resolve relative to the base URL of the Retrofit instance. Paths
 * starting with "/" (getVerifyCode, v6AccountInfoCheck, exchangeMobile, reportUser) replace the
 * base URL's path and resolve from the host root.
 */
public interface UserService {

    @FormUrlEncoded
    @POST("open/v4/user/checkPassword")
    Observable<JsonObject> checkPassword(@Query("appId") String appId,
                                         @Query("clientId") String clientId,
                                         @Query("mobile") String mobile,
                                         @Field("password") String password,
                                         @Query("userId") String userId,
                                         @QueryMap HashMap<String, String> hashMap);

    /**
     * Fetches the login types for this app and device. It sends exactly twelve query values, from
     * appId through the clientSdk and package strings. There is no extra map, so nothing beyond
     * these twelve values can be added.
     */
    @GET("open/v4/user/getLoginType")
    Observable<JsonObject> configLoginWay(@Query("appId") String appId,
                                          @Query("deviceId") String deviceId,
                                          @Query("clientId") String clientId,
                                          @Query("phoneType") String phoneType,
                                          @Query("deviceName") String deviceName,
                                          @Query("mac") String mac,
                                          @Query("imei") String imei,
                                          @Query("imsi") String imsi,
                                          @Query("androidId") String androidId,
                                          @Query("iccid") String iccid,
                                          @Query("clientSdk") String clientSdk,
                                          @Query("package") String pakcage);

    @GET("open/v4/user/createGuest")
    Observable<JsonObject> guestLogin(@Query("appId") String appId,
                                      @Query("deviceId") String deviceId,
                                      @Query("clientId") String clientId,
                                      @Query("phoneType") String phoneType,
                                      @Query("deviceName") String deviceName,
                                      @Query("mac") String mac,
                                      @Query("imei") String imei,
                                      @Query("imsi") String imsi,
                                      @Query("androidId") String androidId,
                                      @Query("iccid") String iccid,
                                      @Query("imei1") String imei1,
                                      @Query("imei2") String imei2,
                                      @Query("userInfo") String userInfo,
                                      @Query("create_false") String createFalse,
                                      @QueryMap HashMap<String, String> hashMap);

    /**
     * Asks whether the user identified by uuid, userId and token has an email bound.
     */
    @GET("open/v6/user/emailBindCheck")
    Observable<JsonObject> checkUserIsBindEmail(@Query("appId") String appId,
                                                @Query("clientId") String clientId,
                                                @Query("uuid") String uuid,
                                                @Query("userId") String userId,
                                                @Query("token") String token,
                                                @QueryMap HashMap<String, String> hashMap);

    /**
     * Sends the mobile number and the entered vcode together as query parameters to the v4 SMS
     * code check.
     */
    @GET("open/v4/user/checkSmsVerifyCode")
    Observable<JsonObject> checkSmsVerifyCode(@Query("appId") String appId,
                                              @Query("clientId") String clientId,
                                              @Query("mobile") String mobile,
                                              @Query("vcode") String vCode,
                                              @QueryMap HashMap<String, String> hashMap);

    /**
     * Requests an SMS code from the v4 endpoint. whatfor and type are passed through as plain
     * strings, so their allowed values are set by the caller and the server, not here.
     */
    @GET("open/v4/user/sendSmsVerifyCode")
    Observable<JsonObject> getSmsLoginVerifyCode(@Query("appId") String appId,
                                                 @Query("clientId") String clientId,
                                                 @Query("mobile") String mobile,
                                                 @Query("whatfor") String for_,
                                                 @Query("type") String type,
                                                 @Query("userId") String userId,
                                                 @QueryMap HashMap<String, String> hashMap);

    /**
     * Takes the same parameters as getSmsLoginVerifyCode but goes to the v5 sendSmsCode path, so
     * the API version is chosen by which method is called, not by an argument.
     */
    @GET("open/v5/user/sendSmsCode")
    Observable<JsonObject> v5GetSmsLoginVerifyCode(@Query("appId") String appId,
                                                   @Query("clientId") String clientId,
                                                   @Query("mobile") String mobile,
                                                   @Query("whatfor") String for_,
                                                   @Query("type") String type,
                                                   @Query("userId") String userId,
                                                   @QueryMap HashMap<String, String> hashMap);

    /**
     * Binds an email to the account. Identity goes as uuid, userId and token, and the email and
     * its emailed vcode travel in the same request.
     */
    @GET("open/v6/user/bindByEmail")
    Observable<JsonObject> v6BindByEmailCode(@Query("appId") String appId,
                                             @Query("clientId") String clientId,
                                             @Query("uuid") String uuid,
                                             @Query("userId") String userId,
                                             @Query("token") String token,
                                             @Query("email") String email,
                                             @Query("vcode") String vCode,
                                             @QueryMap HashMap<String, String> hashMap);

    /**
     * Resets the password using an email code. Only passwd goes in the POST body; email and vcode
     * stay in the query string.
     */
    @FormUrlEncoded
    @POST("open/v6/user/emailChangePwd")
    Observable<JsonObject> emailChangePwd(@Query("appId") String appId,
                                          @Query("clientId") String clientId,
                                          @Query("uuid") String uuid,
                                          @Query("email") String email,
                                          @Query("vcode") String vCode,
                                          @Field("passwd") String password,
                                          @QueryMap HashMap<String, String> hashMap);

    /**
     * Unbinds the third-party id snsId from userId with a GET on the v4 oversea path.
     */
    @GET("open/v4/user/oversea/sns/unbind")
    Observable<JsonObject> v4UnbindBySnsId(@Query("appId") String appId,
                                           @Query("clientId") String clientId,
                                           @Query("userId") String userId,
                                           @Query("snsId") String snsId,
                                           @QueryMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST("open/v6/user/bindBySnsId")
    Observable<JsonObject> v6BindBySnsId(@Query("appId") String appId,
                                         @Query("deviceId") String deviceId,
                                         @Query("clientId") String clientId,
                                         @Query("phoneType") String phoneType,
                                         @Query("deviceName") String deviceName,
                                         @Query("mac") String mac,
                                         @Query("imei") String imei,
                                         @Query("imsi") String imsi,
                                         @Query("androidId") String androidId,
                                         @Query("iccid") String iccid,
                                         @Query("snsId") String snsId,
                                         @Query("snsToken") String snsTtoken,
                                         @Query("userId") String userId,
                                         @Field("passwd") String password,
                                         @QueryMap HashMap<String, String> hashMap);

    /**
     * Sends an email code. send_type is an int, which Retrofit writes into the query as its
     * decimal string, so 1 becomes send_type=1.
     */
    @GET("open/v6/user/sendEmailVerifyCode")
    Observable<JsonObject> v6SendEmailVerifyCode(@Query("appId") String appId,
                                                 @Query("clientId") String clientId,
                                                 @Query("uuid") String uuid,
                                                 @Query("email") String email,
                                                 @Query("send_type") int sendType,
                                                 @QueryMap HashMap<String, String> hashMap);

    /**
     * Shares the LoginBySnsIdNoVerify path with v6LoginByEmailCode. This one POSTs the password as
     * form field passwd, while the other is a GET carrying a vcode query, so the two requests
     * differ only by HTTP method and parameters.
     */
    @FormUrlEncoded
    @POST("open/v6/user/LoginBySnsIdNoVerify")
    Observable<JsonObject> v6LoginByEmailPwd(@Query("appId") String appId,
                                             @Query("clientId") String clientId,
                                             @Query("uuid") String uuid,
                                             @Query("snsId") String snsId,
                                             @Field("passwd") String password,
                                             @QueryMap HashMap<String, String> hashMap);

    /**
     * Email-code login on the same path as v6LoginByEmailPwd, sent as a GET with no body.
     */
    @GET("open/v6/user/LoginBySnsIdNoVerify")
    Observable<JsonObject> v6LoginByEmailCode(@Query("appId") String appId,
                                             @Query("clientId") String clientId,
                                             @Query("uuid") String uuid,
                                             @Query("snsId") String snsId,
                                             @Query("vcode") String vCode,
                                             @QueryMap HashMap<String, String> hashMap);

    /**
     * Logs in with a stored token and sends the full device profile with it: package, channel,
     * build number, the int versionCode, and the uuid_v4, imei1 and imei2 values, plus the extra
     * map.
     */
    @GET("open/v4/user/loginByToken")
    Observable<JsonObject> loginByToken(@Query("appId") String appId,
                                        @Query("clientId") String clientId,
                                        @Query("token") String token,
                                        @Query("phoneType") String phoneType,
                                        @Query("deviceName") String deviceName,
                                        @Query("mac") String mac,
                                        @Query("imei") String imei,
                                        @Query("imsi") String imsi,
                                        @Query("androidId") String androidId,
                                        @Query("iccid") String iccid,
                                        @Query("packageName") String packageName,
                                        @Query("channelName") String channelName,
                                        @Query("buildNumber") String buildNumber,
                                        @Query("versionCode") int versionCode,
                                        @Query("uuid_v4") String uuid_v4,
                                        @Query("imei1") String imei1,
                                        @Query("imei2") String imei2,
                                        @QueryMap HashMap<String, String> hashMap);

    /**
     * Changes the password using an SMS code. Only passwd is sent in the form body; mobile and
     * vcode are query values.
     */
    @FormUrlEncoded
    @POST("open/v4/user/changePassword")
    Observable<JsonObject> changePassword(@Query("appId") String appId,
                                          @Query("clientId") String clientId,
                                          @Query("mobile") String mobile,
                                          @Field("passwd") String password,
                                          @Query("vcode") String vCode,
                                          @QueryMap HashMap<String, String> hashMap);

    /**
     * Parameters and encoding match changePassword exactly; only the v5 path differs.
     */
    @FormUrlEncoded
    @POST("open/v5/user/changePassword")
    Observable<JsonObject> v5ChangePassword(@Query("appId") String appId,
                                            @Query("clientId") String clientId,
                                            @Query("mobile") String mobile,
                                            @Field("passwd") String password,
                                            @Query("vcode") String vCode,
                                            @QueryMap HashMap<String, String> hashMap);

    /**
     * Despite its name, this posts to getTokenByPassword with the same arguments as checkPassword.
     * The form field here is named password, not the passwd used by the change, bind and email
     * calls.
     */
    @FormUrlEncoded
    @POST("open/v5/user/getTokenByPassword")
    Observable<JsonObject> v5CheckPassword(@Query("appId") String appId,
                                           @Query("clientId") String clientId,
                                           @Query("mobile") String mobile,
                                           @Field("password") String password,
                                           @Query("userId") String userId,
                                           @QueryMap HashMap<String, String> hashMap);

    /**
     * Sends only an access_token query value, with none of the app or device fields the other
     * calls carry.
     */
    @GET("open/v4/360user/info")
    Observable<JsonObject> get360UserInfo(@Query("access_token") String accessToken);

    /**
     * Looks up the bind state for a mobile number given alone, without appId or clientId.
     */
    @GET("open/v4/user/checkBindStateByMobile")
    Observable<JsonObject> checkUserIsBindMobile(@Query("mobile") String mobile);

    /**
     * Same signature as getSmsLoginVerifyCode, sent to the send_sms_in_vietnam path.
     */
    @GET("open/v4/user/send_sms_in_vietnam")
    Observable<JsonObject> getSmsLoginVerifyCodeVietnam(@Query("appId") String appId,
                                                 @Query("clientId") String clientId,
                                                 @Query("mobile") String mobile,
                                                 @Query("whatfor") String for_,
                                                 @Query("type") String type,
                                                 @Query("userId") String userId,
                                                 @QueryMap HashMap<String, String> hashMap);

    /**
     * Lists users for the token. There is no extra map, so only appId, clientId and token are
     * sent.
     */
    @GET("open/v4/user/listUser")
    Observable<JsonObject> listSamePhoneUser(@Query("appId") String appId,
                                             @Query("clientId") String clientId,
                                             @Query("token") String token);

    /**
     * Logs in with the password sent as form field password. mobile and userId are both query
     * values, and a null one is left out of the URL.
     */
    @FormUrlEncoded
    @POST("open/v4/user/loginByUserPwd")
    Observable<JsonObject> loginByUserPwd(@Query("appId") String appId,
                                                 @Query("clientId") String clientId,
                                                 @Query("mobile") String mobile,
                                                 @Field("password") String password,
                                                 @Query("userId") String userId,
                                                 @QueryMap HashMap<String, String> hashMap);

    /**
     * Binds a mobile to the account given by alritraId, with the password posted as passwd.
     */
    @FormUrlEncoded
    @POST("open/v4/user/bindByTyID")
    Observable<JsonObject> bindByTyId(@Query("appId") String appId,
                                      @Query("clientId") String clientId,
                                      @Query("mobile") String mobile,
                                      @Query("alritraId") String alritraId,
                                      @Field("passwd") String password,
                                      @QueryMap HashMap<String, String> hashMap);

    /**
     * The leading slash makes this resolve from the host root instead of under the base URL's
     * path. Besides mobile and type, it sends the device identifiers imei, androidId, mac and
     * uuid.
     */
    @GET("/open/v6/user/sendSmsCode")
    Observable<JsonObject> getVerifyCode(@Query("appId") String appId,
                                         @Query("clientId") String clientId,
                                         @Query("imei") String imei,
                                         @Query("androidId") String androidId,
                                         @Query("mac") String mac,
                                         @Query("uuid") String uuid,
                                         @Query("mobile") String mobile,
                                         @Query("type") String type,
                                         @QueryMap HashMap<String, String> hashMap);

    /**
     * Also rooted at the host by its leading slash. It has no extra map, so the eight listed
     * values make up the whole query.
     */
    @GET("/open/v6/user/accountInfoCheck")
    Observable<JsonObject> v6AccountInfoCheck(@Query("appId") String appId,
                                              @Query("clientId") String clientId,
                                              @Query("imei") String imei,
                                              @Query("androidId") String androidId,
                                              @Query("mac") String mac,
                                              @Query("uuid") String uuid,
                                              @Query("mobile") String mobile,
                                              @Query("userId") String userId);

    /**
     * Posts to unbindMobile at the host root. passwd is the only body field, while vcode, the
     * mobile and the free-form extra string go on the query; there is no extra map.
     */
    @FormUrlEncoded
    @POST("/open/v6/user/unbindMobile")
    Observable<JsonObject> exchangeMobile(@Query("appId") String appId,
                                          @Query("clientId") String clientId,
                                          @Query("imei") String imei,
                                          @Query("androidId") String androidId,
                                          @Query("mac") String mac,
                                          @Query("uuid") String uuid,
                                          @Query("userId") String userId,
                                          @Field("passwd") String password,
                                          @Query("vcode") String vCode,
                                          @Query("mobile") String mobile,
                                          @Query("extra") String extra);

    /**
     * Checks whether an account exists, from the device profile, and accepts the extra map.
     */
    @GET("open/v6/user/accountExistCheck")
    Observable<JsonObject> v6accountExistCheck(@Query("appId") String appId,
                                               @Query("deviceId") String deviceId,
                                               @Query("clientId") String clientId,
                                               @Query("phoneType") String phoneType,
                                               @Query("deviceName") String deviceName,
                                               @Query("mac") String mac,
                                               @Query("imei") String imei,
                                               @Query("imsi") String imsi,
                                               @Query("androidId") String androidId,
                                               @Query("iccid") String iccid,
                                               @QueryMap HashMap<String, String> hashMap);

    /**
     * Same device fields as v6accountExistCheck, but sent to deviceAccountExistCheck and with no
     * extra map.
     */
    @GET("open/v6/user/deviceAccountExistCheck")
    Observable<JsonObject> v6deviceAccountExistCheck(@Query("appId") String appId,
                                                     @Query("deviceId") String deviceId,
                                                     @Query("clientId") String clientId,
                                                     @Query("phoneType") String phoneType,
                                                     @Query("deviceName") String deviceName,
                                                     @Query("mac") String mac,
                                                     @Query("imei") String imei,
                                                     @Query("imsi") String imsi,
                                                     @Query("androidId") String androidId,
                                                     @Query("iccid") String iccid);

    /**
     * GET on the host root itself, with the action chosen by act. The keys userid, clientid and
     * gameid are lowercase, unlike the camelCase keys elsewhere. sign is sent exactly as passed;
     * Retrofit does not compute it.
     */
    @GET("/")
    Observable<JsonObject> reportUser(@Query("act") String act,
                                           @Query("userid") String userId,
                                           @Query("clientid") String clientId,
                                           @Query("gameid") String gameId,
                                           @Query("accused_userid") String accused_userid,
                                           @Query("type") String type,
                                           @Query("sign") String sign
                                           );

}
