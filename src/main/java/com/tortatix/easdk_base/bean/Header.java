/*
 * Collects device, app and SDK identity values into one object and serializes it with Gson into
 * the JSON string logged as request header info. getHeaderJson fills every field from AppInfo,
 * DeviceInfo, Logger, Prefs and the Context, sets two fields to fixed strings, then converts the
 * object. Gson reads the private fields directly, so the field names are the JSON keys and the
 * setters mostly serve that builder.
 */
package com.tortatix.easdk_base.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.util.DeviceInfo;
import com.tortatix.easdk_base.util.Logger;

/**
 * Instances are plain data holders; within this code only getPlatform, toString and Gson's field
 * reflection read the values back.
 */
public class Header {
    private String ad_id; // 设备对应的广告id
    private String af_id; // 设备的appsflyer id
    private boolean debug; // 当前是否是调试场景
    private String device_id; // 设备的guid
    private String device_language; // 设备的语言
    private String device_string; // 设备的名字
    private String game_id; // 游戏对应的游戏id
    private String client_device_id; // 客户端的设备id
    private String app_version; // 游戏app的version_name
    private String ostype; // 系统平台
    private String package_name; // 游戏包名
    private String phone_system_version; // 设备系统版本
    private String sdk_version; // sdk 版本
    private String source; // 信息来源
    private String platform; // 渠道

    public String getPlatform() {
        return platform;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAf_id(String af_id) {
        this.af_id = af_id;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_language(String device_language) {
        this.device_language = device_language;
    }

    public void setDevice_string(String device_string) {
        this.device_string = device_string;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setPhone_system_version(String phone_system_version) {
        this.phone_system_version = phone_system_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setClient_device_id(String client_device_id) {
        this.client_device_id = client_device_id;
    }


    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Meant for logs; this text is built separately from the Gson output, so editing it never
     * changes the JSON that getHeaderJson returns.
     */
    @Override
    public String toString() {
        return "Header{" +
                "ad_id='" + ad_id + '\'' +
                ", af_id='" + af_id + '\'' +
                ", debug=" + debug +
                ", device_id='" + device_id + '\'' +
                ", device_lanuage='" + device_language + '\'' +
                ", device_string='" + device_string + '\'' +
                ", game_id='" + game_id + '\'' +
                ", client_device_id='" + client_device_id + '\'' +
                ", app_version='" + app_version + '\'' +
                ", ostype='" + ostype + '\'' +
                ", package_name='" + package_name + '\'' +
                ", phone_system_version='" + phone_system_version + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", source='" + source + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }

    /**
     * Builds a fresh Header on every call, so prefs and device values reflect the moment of the
     * call and nothing is cached between calls.
     */
    public static String getHeaderJson(Context context) {
        Header header = new Header();
        header.setAd_id(AppInfo.getAdId(context));
        header.setAf_id(AppInfo.getAfId(context));
        // debug follows whether Logger output is currently active, not a separate flag stored on
        // the header.
        header.setDebug(Logger.isActive());
        header.setDevice_id(DeviceInfo.getDeviceId(context));
        header.setDevice_language(DeviceInfo.getDeviceLanguage());
        header.setDevice_string(DeviceInfo.getDeviceString());
        // game_id is read from Prefs; if it is null, a default Gson leaves the key out of the JSON
        // instead of writing null.
        header.setGame_id(Prefs.getString(context, "game_id"));
        header.setClient_device_id(DeviceInfo.getClientDeviceId(context));
        header.setApp_version(DeviceInfo.getAppVersion(context));
        // Fixed platform tag, the same literal that fetchSdkConfig in ApiRequests sends as its
        // ostype parameter.
        header.setOstype("androidgoogle");
        header.setPackage_name(context.getPackageName());
        header.setPhone_system_version(DeviceInfo.getPhoneSystemVersion());
        // The SDK version is a literal here, so it only changes when this line is edited.
        header.setSdk_version("5.5.3");
        header.setSource(AppInfo.getSource(context));
        header.setPlatform(AppInfo.getPlatform(context));

        // A default Gson writes debug as a JSON boolean and omits every field that is still null.
        Gson gson = new Gson();
        String headerJson =  gson.toJson(header);
        // The whole header, including device and advertising identifiers, goes to the debug log
        // when Logger is active.
        Logger.logDebug("Request Header Info: " + headerJson);
        return headerJson;
    }

}
