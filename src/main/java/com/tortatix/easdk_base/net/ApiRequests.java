/*
 * Builds the parameter map for each SDK server call, adds shared fields and a signature, and runs
 * the matching Retrofit call synchronously. Each public method fills a HashMap, passing most
 * caller values through nonNull so a null becomes an empty string, then calls addCommonParams,
 * which adds game_id, optionally the time value t, and optionally encrypt, computed by
 * buildSignedParams over every entry present at that moment. The map goes to the matching
 * ApiService method of the ApiClient singleton, and executeRequest blocks until the response
 * arrives, so every public method here must run off the main thread. fetchSdkConfig skips t and
 * encrypt; uploadAvatar skips the shared fields entirely and sends a multipart body.
 */
package com.tortatix.easdk_base.net;

import android.content.Context;

import com.tortatix.easdk_base.res.Prefs;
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
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.util.DeviceInfo;
import com.tortatix.easdk_base.util.Encryptor;
import com.tortatix.easdk_base.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ApiRequests {


    // 获取SDK参数
    public static StandardBaseResult<SdkConfigBean> fetchSdkConfig(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ostype", "androidgoogle");
        // Both flags are false, so the config request carries only ostype and game_id and does not
        // depend on the server time offset or the sign key.
        addCommonParams(context, params, false, false);
        return executeRequest(ApiClient.getInstance(context).getApiService().getConfig(params));
    }

    // 通过玩家ID获取丢失账号信息
    public static StandardBaseResult<ResetRecoverBean> requestResetRecover(Context context, String playerId) {
        HashMap<String, String> params = new HashMap<>();
        // nonNull keeps the key present with an empty value, so it is still sent and still takes
        // part in the signature.
        params.put("player_id", nonNull(playerId));
        // The device id is read from DeviceInfo here rather than taken from the caller.
        params.put("device_id", DeviceInfo.getDeviceId(context));
        // addCommonParams has to be the last step: the signature covers only entries already in
        // the map, so a put after it would be sent but not signed.
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().updateRecoverCode(params));
    }

    // 获取验证码
    public static StandardBaseResult<SMSBean> requestSms(Context context, String mobile, String locale) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("locale", nonNull(locale));
        params.put("mobile", nonNull(mobile));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().getSmsCode(params));
    }

    // 修改密码
    public static StandardBaseResult<Object> changePassword(Context context, String loginId, String newPassword, String oldPassword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("login_id", nonNull(loginId));
        params.put("device_id", DeviceInfo.getDeviceId(context));
        // Both passwords are encrypted before they enter the map; nonNull still guards the map if
        // Encryptor hands back null.
        params.put("password", nonNull(Encryptor.encrypt(newPassword)));
        params.put("old_pswd", nonNull(Encryptor.encrypt(oldPassword)));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().updatePassword(params));
    }
    // 手机登录
    public static StandardBaseResult<CommonLoginBean> loginWithMobile(Context context, String mobile, String locale, String clientAction, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("mobile", nonNull(mobile));
        params.put("locale", nonNull(locale));
        params.put("client_action", nonNull(clientAction));
        // Only the encrypted form of the password is sent and signed.
        params.put("password", nonNull(Encryptor.encrypt(password)));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().phoneLogin(params));
    }

    // 订单充值后修改订单状态
    public static StandardBaseResult<ConfirmOrderBean> confirmOrder(
            Context context,
            String gameRoleId,
            String gameServerId,
            String orderId,
            String payType,
            String playerId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("game_role_id", nonNull(gameRoleId));
        params.put("game_server_id", nonNull(gameServerId));
        params.put("order_id", nonNull(orderId));
        params.put("pay_type", nonNull(payType));
        params.put("player_id", nonNull(playerId));

        addCommonParams(context, params, true, true);

        // Same field set as the payment confirmations below but without purchase token or receipt
        // data, sent to the confirmApwOrder endpoint.
        return executeRequest(ApiClient.getInstance(context).getApiService().confirmApwOrder(params));
    }

    // server端的谷歌订单状态确认（不带订单号）
    public static StandardBaseResult<ConfirmOrderBean> confirmGooglePlayOrder(
            Context context,
            String playerId,
            String gameRoleId,
            String gameServerId,
            String anPurchaseToken,
            String anReceiptData,
            String anReceiptSignature) {

        HashMap<String, String> params = new HashMap<>();
        params.put("player_id", nonNull(playerId));
        // pay_type is fixed; this call differs from finishGooglePlayOrder only by having no
        // order_id and using the confirmSdkOrderNoId endpoint.
        params.put("pay_type", nonNull("googleplay"));
        params.put("game_role_id", nonNull(gameRoleId));
        params.put("game_server_id", nonNull(gameServerId));
        params.put("an_purchase_token", nonNull(anPurchaseToken));
        params.put("an_receipt_data", nonNull(anReceiptData));
        params.put("an_receipt_signature", nonNull(anReceiptSignature));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().confirmSdkOrderNoId(params));
    }
    // server端的谷歌订单状态确认
    public static StandardBaseResult<ConfirmOrderBean> finishGooglePlayOrder(
            Context context,
            String playerId,
            String orderId,
            String gameRoleId,
            String gameServerId,
            String anPurchaseToken,
            String anReceiptData,
            String anReceiptSignature) {

        HashMap<String, String> params = new HashMap<>();
        params.put("player_id", nonNull(playerId));
        params.put("order_id", nonNull(orderId));
        // The fixed pay_type needs no nonNull because the literal can never be null.
        params.put("pay_type", "googleplay");
        params.put("game_role_id", nonNull(gameRoleId));
        params.put("game_server_id", nonNull(gameServerId));
        params.put("an_purchase_token", nonNull(anPurchaseToken));
        params.put("an_receipt_data", nonNull(anReceiptData));
        params.put("an_receipt_signature", nonNull(anReceiptSignature));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().confirmSdkOrder(params));
    }

    // 第三方登录
    public static StandardBaseResult<CommonLoginBean> thirdPartyLogin(
            Context context,
            String user_id,
            String platform,
            String birthday,
            String tokenStr,
            String sex,
            String email,
            String user_icon,
            String userName
    )
    {

        // Caller arguments map onto third_* keys, for example user_id goes to third_id and
        // platform to third_type.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("third_id", nonNull(user_id));
        params.put("third_type", nonNull(platform));
        params.put("third_token", nonNull(tokenStr));
        params.put("third_birthday", nonNull(birthday));
        params.put("third_sex", nonNull(sex));
        params.put("third_email", nonNull(email));
        params.put("third_avatar", nonNull(user_icon));
        params.put("third_username", nonNull(userName));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().thirdPartyLogin(params));
    }

    // 上传登录信息
    public static StandardBaseResult<Object> reportRole(
            Context context,
            String loginType,
            String deviceId,
            String playerId,
            String push_token,
            String serverId,
            String serverName,
            String roleId,
            String role_name,
            String begin,
            String finish,
            String level,
            String vip) {
        HashMap<String, String> params = new HashMap<>();
        params.put("login_type", nonNull(loginType));
        // Unlike the other calls, the device id here comes from the caller, not from DeviceInfo.
        params.put("device_id", nonNull(deviceId));
        params.put("player_id", nonNull(playerId));
        params.put("push_token", nonNull(push_token));

        params.put("game_server_id", nonNull(serverId));
        params.put("game_server_name", nonNull(serverName));
        params.put("game_role_id", nonNull(roleId));
        params.put("game_role_name", nonNull(role_name));
        params.put("begin", nonNull(begin));
        params.put("finish", nonNull(finish));
        params.put("level", nonNull(level));
        params.put("vip", nonNull(vip));

        // All role and server fields are sent as strings, with null turned into an empty value
        // before signing.
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().setInfo(params));
    }

    // 上传头像
    public static StandardBaseResult<UpLoadAvatarBean> uploadAvatar(Context context, String url, String loginId, String loginType, HashMap<String, File> file) {

        // Each text part is built with a null media type, so only the raw value is sent for au_id,
        // type and use_v5.
        HashMap<String, RequestBody> params = new HashMap<>();
        RequestBody au_id = RequestBody.create(null, loginId);
        RequestBody type = RequestBody.create(null, loginType);
        RequestBody use_v5 = RequestBody.create(null, "1");

        params.put("au_id", au_id);
        params.put("type", type);
        params.put("use_v5", use_v5);

        // The map must hold an entry under the key avatar; if it does not, imgFile is null and
        // building the part below throws.
        File imgFile = file.get("avatar");
        RequestBody requestFile = RequestBody
                .create(MediaType.parse("multipart/form-data"), imgFile);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("avatar", imgFile.getName(), requestFile);

        // url is passed to the service method separately, not inside the part map.
        return executeRequest(ApiClient.getInstance(context).getApiService().uploadAvatar(url, params, body));
    }

    /**
     * 同步请求并返回一个 {@link StandardBaseResult}
     * 请注意,该方法请运行在非UI线程
     *  @param call 继承自{@link retrofit2.Call}的类,从{@link ApiService}中获取,作为retrofit请求执行器
     * */

    private static <T> StandardBaseResult<T> executeRequest(Call<StandardBaseResult<T>> call) {

        // This empty object is what callers get after a non-2xx response or an IOException; null
        // comes back only when a 2xx response has no body.
        StandardBaseResult<T> result = new StandardBaseResult<>();

        try {
            // execute blocks the calling thread; on Android a call made on the main thread throws
            // NetworkOnMainThreadException, a runtime exception this catch does not handle.
            Response<StandardBaseResult<T>> response = call.execute();
            if (response.isSuccessful()) {
                result = response.body();
            }
            // Only reached when execute returned, so failed connections are not logged here.
            Logger.logDebug("Downloader" + "response : " + response);
        } catch (IOException e) {
            // Only IOException is caught; any other exception from the call reaches the caller.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 该方法通过参数自然排序从而得到参数字符. 该字符只用于签名{@link #addCommonParams(Context, Map, boolean, boolean)}中增加参数"encrypt"
     * */
    private static String buildSignedParams(Context context, Map<String, String> params) {
        // Entries are copied into a list because a HashMap has no stable order and the signature
        // needs one.
        List<Map.Entry<String, String>> paramsList = new ArrayList<>(params.entrySet());

        Collections.sort(paramsList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // Keys are compared with String.compareTo, by UTF-16 code unit, so uppercase
                // letters sort before lowercase and device_id comes before game_id, which comes
                // before t.
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        StringBuilder sb = new StringBuilder("");
        for (Map.Entry<String, String> entry : paramsList) {

            Logger.logDebug("Downloader" + "--- value = " + entry.getValue() + "   key = "  + entry.getKey());
            // A null value or the text null in any case adds nothing, while its key still counts
            // toward the order; for example a game_id of null from Prefs drops out of the signed
            // text.
            if (null != entry.getValue() && !"null".equalsIgnoreCase(entry.getValue())) {

                sb.append(entry.getValue());
                continue;
            }
            sb.append("");
        }

        // 签名密钥不写入日志
        Logger.logDebug("Downloader" + "---Params before encrypted: " + sb.toString());

        // The sign key is appended after all values and is never logged.
        String appKey = AppInfo.getSignKey(context);

        sb.append(appKey);
        // Example: device_id d1, game_id 7 and t 1700 give d171700 plus the sign key, and that
        // whole string is encrypted to form the encrypt value.
        String encryptParams = Encryptor.encrypt(sb.toString());
        return encryptParams;
    }

    private static String nonNull(String string) {
        // Turns null into an empty string so a missing argument still produces a key in the map.
        return null == string ? "" : string;
    }

    /**
     * 所有请求公用参数 如game_id等 时间戳 及加密内容
     * @param context 上下文
     * @param params 请求参数
     * @param hasTimeParam 是否需要添加服务器时间戳参数 t
     * @param hasEncryptParam 是否需要添加encrypt参数
     * */
    private static void addCommonParams(Context context, Map<String, String> params, boolean hasTimeParam, boolean hasEncryptParam) {

        // String concatenation turns a null from Prefs into the text null, which is sent as
        // game_id but left out of the signature.
        params.put("game_id", Prefs.getString(context, "game_id") + "");

        if (hasTimeParam) {
            // t is the local clock in milliseconds shifted by the stored server time offset.
            params.put("t", System.currentTimeMillis() + AppInfo.getServerTimeOffset(context) + "");
            // These logs call currentTimeMillis again, so the logged times can differ slightly
            // from the t that was sent.
            Logger.logDebug("DownloadercurrentTime = " + System.currentTimeMillis());
            Logger.logDebug("DownloaderserverTime = " + (System.currentTimeMillis() + AppInfo.getServerTimeOffset(context)));
        }
        if (hasEncryptParam) {
            // encrypt is added after game_id and t, so both are signed, and encrypt is never part
            // of its own input.
            params.put("encrypt", buildSignedParams(context, params));
        }
    }

    // 装置状态
    public static StandardBaseResult<CommonLoginBean> getDeviceState(Context context) {
        HashMap<String, String> params = new HashMap<>();
        // Device state needs only the device id plus the shared signed fields.
        params.put("device_id", DeviceInfo.getDeviceId(context));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().getDeviceState(params));
    }

    // 删除账号
    public static StandardBaseResult<Object> deleteAccount(Context context, String playerId) {
        HashMap<String, String> params = new HashMap<>();
        // No device id is sent with an account deletion, only the player id and the shared fields.
        params.put("player_id", nonNull(playerId));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().deleteAccount(params));
    }

    // 恢复账号申请
    public static StandardBaseResult<CommonLoginBean> recoverPlayer(Context context, String playerId, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("player_id", nonNull(playerId));
        params.put("code", nonNull(code));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().recoverPlayer(params));
    }

    // 角色登录
    public static StandardBaseResult<PlayerLoginResultBean> loginWithPlayer(Context context, String loginId, String loginType, String playerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("login_id", nonNull(loginId));
        params.put("login_type", nonNull(loginType));
        params.put("player_id", nonNull(playerId));
        params.put("device_id", DeviceInfo.getDeviceId(context));
        // All four login fields are signed together with game_id and t.
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().playerLogin(params));
    }

    // 查询订单列表
    public static StandardBaseResult<OrderBeanList> fetchOrders(
            Context context,
            String playerId,
            String limit,
            String serverId,
            String roleId,
            String orderType,
            String extra) {

        HashMap<String, String> params = new HashMap<>();
        params.put("player_id", nonNull(playerId));
        // limit is sent as a string; an empty value means the caller passed null.
        params.put("limit", nonNull(limit));

        params.put("game_server_id", nonNull(serverId));
        params.put("game_role_id", nonNull(roleId));
        params.put("type", nonNull(orderType));
        params.put("extra", nonNull(extra));

        addCommonParams(context, params, true, true);

        return executeRequest(ApiClient.getInstance(context).getApiService().getAllOrders(params));
    }

    // 谷歌支付创建订单
    public static StandardBaseResult<CreateOrderBean> createSdkOrder(
            Context context,
            String playerId,
            String serverId,
            String roleId,
            String orderId,
            String productId,
            String productPriceJsonStr,
            String priceMicros,
            String currencyCode) {

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("player_id", nonNull(playerId));

        params.put("game_server_id", nonNull(serverId));
        params.put("game_role_id", nonNull(roleId));
        params.put("game_order_id", nonNull(orderId));

        // pay_type is fixed for this order type, while product_price_micros and
        // product_price_currency come from the caller.
        params.put("pay_type", "googleplay");
        params.put("product_id", nonNull(productId));
        // product_price carries a JSON string from the caller, which is sent and signed as raw
        // text.
        params.put("product_price", nonNull(productPriceJsonStr));
        params.put("product_price_micros", nonNull(priceMicros));
        params.put("product_price_currency", nonNull(currencyCode));

        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().createSdkOrder(params));
    }

    // 装置登录（游客登录功能）
    public static StandardBaseResult<CommonLoginBean> bindDevice(Context context) {
        HashMap<String, String> params = new HashMap<>();
        // Guest login identifies the player only by device id.
        params.put("device_id", DeviceInfo.getDeviceId(context));
        addCommonParams(context, params, true, true);

        return executeRequest(ApiClient.getInstance(context).getApiService().guestLogin(params));
    }

    // 更新手机号 获取验证码
    public static StandardBaseResult<VerificationCodeBean> requestVerificationCode(Context context, String locale, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("locale", nonNull(locale));
        params.put("mobile", nonNull(mobile));
        // No device id here, unlike changePhone, which also sends one.
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().getVerificationCode(params));
    }

    // 登录账号用户信息
    public static StandardBaseResult<CommonLoginBean> fetchUserInfo(Context context, String loginId, String type, String playerIdStr) {
        HashMap<String, String> params = new HashMap<>();
        params.put("login_id", nonNull(loginId));
        params.put("login_type", nonNull(type));
        params.put("player_id", nonNull(playerIdStr));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().getUserInfo(params));
    }

    // 更新手机号
    public static StandardBaseResult<Object> changePhone(
            Context context,
            String oldPhoneNumber,
            String oldLocale,
            String oldCode,
            String newPhoneNumber,
            String newLocale,
            String newCode) {
        HashMap<String, String> params = new HashMap<>();
        // Both phone numbers travel with their locale and SMS code, so the server can check the
        // old and new numbers in one request.
        params.put("device_id", DeviceInfo.getDeviceId(context));

        params.put("old_phone", nonNull(oldPhoneNumber));
        params.put("old_phone_locale", nonNull(oldLocale));
        params.put("old_phone_smsCode", nonNull(oldCode));
        params.put("new_phone", nonNull(newPhoneNumber));

        params.put("new_phone_locale", nonNull(newLocale));
        params.put("new_phone_smsCode", nonNull(newCode));

        addCommonParams(context, params, true, true);

        return executeRequest(ApiClient.getInstance(context).getApiService().updateMobile(params));
    }

    // 与服务器交互创建APW信息
    public static StandardBaseResult<CreateOrderBean> createApwOrder(Context context,
                                                                     String player_id,
                                                                     String game_order_id,
                                                                     String game_id,
                                                                     String game_server_id,
                                                                     String pay_type,
                                                                     String amount,
                                                                     String order_title,
                                                                     String product_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_order_id", nonNull(game_order_id));
        params.put("game_role_id", nonNull(game_id));
        params.put("game_server_id", nonNull(game_server_id));
        params.put("pay_type", nonNull(pay_type));
        params.put("player_id", nonNull(player_id));
        params.put("product_price_amount", nonNull(amount));
        params.put("product_price_title", nonNull(order_title));
        params.put("product_id", nonNull(product_id));

        // All eight order fields are signed along with game_id and t.
        addCommonParams(context, params, true, true);

        return executeRequest(ApiClient.getInstance(context).getApiService().createApwOrder(params));

    }

    // 更新地区列表
    public static StandardBaseResult<LocationListBean> fetchLocationList(Context context) {
        HashMap<String, String> params = new HashMap<>();
        // An empty map still gets game_id, t and encrypt, so the signature covers only those two
        // values.
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().getLocationList(params));
    }

    // 更新用户信息
    public static StandardBaseResult<Object> updateProfile(
            Context context,
            String loginId,
            String avatar,
            String username
    ) {

        HashMap<String, String> params = new HashMap<>();
        params.put("login_id", nonNull(loginId));
        // avatar and username are left out entirely when null, rather than sent empty as nonNull
        // does elsewhere, so an absent field is neither sent nor signed.
        if (null != avatar) {
            params.put("avatar", avatar);
        }
        if (null != username) {
            params.put("username", username);
        }
        addCommonParams(context, params, true, true);

        return executeRequest(ApiClient.getInstance(context).getApiService().updateUserInfo(params));
    }

    // 绑定账号
    public static StandardBaseResult<CommonLoginBean> bindAccount(Context context, String levelaId, String levelaType, String levelbId,
                                                                  String levelbType, String levelbName, String levelbEmail,
                                                                  String levelbBirthday, String levelbAvatar) {
        HashMap<String, String> params = new HashMap<>();
        // The levela fields and levelb fields are two separate identity sets, each passed straight
        // from the caller with nulls turned into empty strings.
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("levela_id", nonNull(levelaId));
        params.put("levela_type", nonNull(levelaType));
        params.put("levelb_id", nonNull(levelbId));
        params.put("levelb_type", nonNull(levelbType));
        //名字
        params.put("levelb_name", nonNull(levelbName));
        //邮箱
        params.put("levelb_email", nonNull(levelbEmail));
        //生日
        params.put("levelb_birthday", nonNull(levelbBirthday));
        //头像
        params.put("levelb_avatar", nonNull(levelbAvatar));
        addCommonParams(context, params, true, true);
        return executeRequest(ApiClient.getInstance(context).getApiService().bindAccount(params));
    }

}
