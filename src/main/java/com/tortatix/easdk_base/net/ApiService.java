/*
 * Retrofit declaration of the SDK's HTTP API. Every call is a POST, and each response is wrapped
 * in StandardBaseResult with a typed payload, or Object where no payload type is declared. All
 * calls except uploadAvatar are form-url-encoded, with fixed paths under /v5 and fields taken from
 * a caller-built map. uploadAvatar instead sends a multipart body to a URL given by the caller.
 * Each method returns an unexecuted Call, which the caller must execute or enqueue.
 */
package com.tortatix.easdk_base.net;

import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.ConfirmOrderBean;
import com.tortatix.easdk_base.bean.CreateOrderBean;
import com.tortatix.easdk_base.bean.LocationListBean;
import com.tortatix.easdk_base.bean.OrderBeanList;
import com.tortatix.easdk_base.bean.PlayerLoginResultBean;
import com.tortatix.easdk_base.bean.ResetRecoverBean;
import com.tortatix.easdk_base.bean.SMSBean;
import com.tortatix.easdk_base.bean.SdkConfigBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.bean.UpLoadAvatarBean;
import com.tortatix.easdk_base.bean.VerificationCodeBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface ApiService {

    @Multipart
    @POST
    Call<StandardBaseResult<UpLoadAvatarBean>> uploadAvatar(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("/v5/users/delete")
    Call<StandardBaseResult<Object>> deleteAccount(@FieldMap HashMap<String, String> map);

    /**
     * Fetches SDK configuration, decoded into SdkConfigBean.
     */
    @FormUrlEncoded
    @POST("/v5/get_config")
    Call<StandardBaseResult<SdkConfigBean>> getConfig(@FieldMap Map<String, String> map);

    /**
     * Returns a CommonLoginBean, the same payload type as the login, recover, bind and user-info
     * calls.
     */
    @FormUrlEncoded
    @POST("/v5/device/get_device_state")
    Call<StandardBaseResult<CommonLoginBean>> getDeviceState(@FieldMap Map<String, String> map);

    /**
     * Guest login, the first of the login endpoints that share the CommonLoginBean result.
     */
    @FormUrlEncoded
    @POST("/v5/users/login/guest")
    Call<StandardBaseResult<CommonLoginBean>> guestLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/users/login/third")
    Call<StandardBaseResult<CommonLoginBean>> thirdPartyLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/locations_list")
    Call<StandardBaseResult<LocationListBean>> getLocationList(@FieldMap Map<String, String> map);

    /**
     * Posts to get_tmp and decodes the payload as SMSBean.
     */
    @FormUrlEncoded
    @POST("/v5/users/get_tmp")
    Call<StandardBaseResult<SMSBean>> getSmsCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/users/login/phone")
    Call<StandardBaseResult<CommonLoginBean>> phoneLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/users/update_pswd")
    Call<StandardBaseResult<Object>> updatePassword(@FieldMap Map<String, String> map);

    /**
     * Unlike the other login calls, returns PlayerLoginResultBean.
     */
    @FormUrlEncoded
    @POST("/v5/users/player_login")
    Call<StandardBaseResult<PlayerLoginResultBean>> playerLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/players/recover")
    Call<StandardBaseResult<CommonLoginBean>> recoverPlayer(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/users/get_info")
    Call<StandardBaseResult<CommonLoginBean>> getUserInfo(@FieldMap Map<String, String> map);

    /**
     * Paths for set_info and update_info differ, one without the users prefix; both return no
     * typed payload.
     */
    @FormUrlEncoded
    @POST("/v5/set_info")
    Call<StandardBaseResult<Object>> setInfo(@FieldMap Map<String, String> map);

    /**
     * Two order-creation endpoints, one for sdk/android and one for apw, both return
     * CreateOrderBean.
     */
    @FormUrlEncoded
    @POST("/v5/order/pwrd/sdk/android/init")
    Call<StandardBaseResult<CreateOrderBean>> createSdkOrder(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/order/pwrd/apw/init")
    Call<StandardBaseResult<CreateOrderBean>> createApwOrder(@FieldMap Map<String, String> map);

    /**
     * Confirm endpoints mirror the two creation paths; all three return ConfirmOrderBean.
     */
    @FormUrlEncoded
    @POST("/v5/order/pwrd/sdk/android/confirm")
    Call<StandardBaseResult<ConfirmOrderBean>> confirmSdkOrder(@FieldMap Map<String, String> map);

    /**
     * Variant of the sdk/android confirmation posted to confirm_no_order_id.
     */
    @FormUrlEncoded
    @POST("/v5/order/pwrd/sdk/android/confirm_no_order_id")
    Call<StandardBaseResult<ConfirmOrderBean>> confirmSdkOrderNoId(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/order/pwrd/apw/confirm")
    Call<StandardBaseResult<ConfirmOrderBean>> confirmApwOrder(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/users/bind")
    Call<StandardBaseResult<CommonLoginBean>> bindAccount(@FieldMap Map<String, String> map);

    /**
     * Uses a camel-case path, unlike the snake-case paths elsewhere.
     */
    @FormUrlEncoded
    @POST("/v5/updateRecoverCode")
    Call<StandardBaseResult<ResetRecoverBean>> updateRecoverCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/users/update_info")
    Call<StandardBaseResult<Object>> updateUserInfo(@FieldMap Map<String, String> map);

    /**
     * Returns all orders wrapped in OrderBeanList.
     */
    @FormUrlEncoded
    @POST("/v5/order/get_all_orders")
    Call<StandardBaseResult<OrderBeanList>> getAllOrders(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/getVerificationCode")
    Call<StandardBaseResult<VerificationCodeBean>> getVerificationCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/v5/users/update_mobile")
    Call<StandardBaseResult<Object>> updateMobile(@FieldMap Map<String, String> map);
}
