/*
 * Exposes the SDK's public API as a singleton that forwards every EASdkApi method to one lazily
 * created EASdkImpl through a java.lang.reflect.Proxy. Each call runs getGameAppImpl and then
 * initProxy, which stores the implementation in mTarget and builds a fresh proxy with this class
 * as its handler. Calling the method on that proxy lands in invoke, which applies the same method
 * to mTarget by reflection. The proxy is a pass-through layer that adds error logging and
 * exception unwrapping around each call. All calls on the single instance share mTarget and
 * mGameAppImpl.
 */
package com.tortatix.easdk_lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_interface.Proguard;
import com.tortatix.easdk_lib.api.EASdkApi;
import com.tortatix.easdk_lib.api.EASdkImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both the API it forwards and the InvocationHandler that does the forwarding, so the
 * same object is both facade and handler.
 */
public final class EASdkPlatform implements Proguard, EASdkApi, InvocationHandler {

    private static final String TAG = "EASdkPlatform";
    /**
     * Built eagerly when the class loads; the private constructor leaves both fields null until
     * the first API call.
     */
    private static final EASdkPlatform INSTANCE = new EASdkPlatform();
    /**
     * Set on every initProxy call and read by invoke; every call site passes getGameAppImpl(), so
     * it holds that implementation.
     */
    private Object mTarget;
    private EASdkApi mGameAppImpl;

    private EASdkPlatform() {
    }

    /**
     * Creates the implementation on first use and returns the same instance afterwards, so state
     * kept inside EASdkImpl persists across API calls.
     */
    private EASdkApi getGameAppImpl() {
        if (mGameAppImpl == null) {
            mGameAppImpl = new EASdkImpl();
        }
        return mGameAppImpl;
    }

    public final static EASdkPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * The proxy implements only the interfaces the target's class declares directly, because
     * getInterfaces skips inherited ones. The cast to EASdkApi at each call site therefore
     * succeeds only if EASdkImpl itself declares EASdkApi; otherwise it throws ClassCastException.
     */
    private Object initProxy(Object target) {
        mTarget = target;
        return Proxy.newProxyInstance(
                target.getClass().getClassLoader(),
                mTarget.getClass().getInterfaces(),
                this);
    }

    /**
     * Every forwarding method below follows this pattern: build a new proxy, then call the same
     * method with the same arguments, so behaviour and callbacks come entirely from EASdkImpl.
     */
    @Override
    public void deleteAccount(final Context activity, IEASdkAPICallback.ISdkDeleteAccountCallback callback) {
        ((EASdkApi) initProxy(getGameAppImpl())).deleteAccount(activity, callback);
    }

    @Override
    public boolean getLoginStatus() {
        // The boolean comes back boxed from invoke, and the proxy unboxes it for the caller.
        return ((EASdkApi) initProxy(getGameAppImpl())).getLoginStatus();
    }

    @Override
    public void getPurchaseProducts(final Context activity, final String extras, final IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        ((EASdkApi) initProxy(getGameAppImpl())).getPurchaseProducts(activity, extras, callback);
    }

    @Override
    public void getPurchaseProducts(final Context activity, final List<String> products, final IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        ((EASdkApi) initProxy(getGameAppImpl())).getPurchaseProducts(activity, products, callback);
    }

    @Override
    public String getSdkVersion() {
        return ((EASdkApi) initProxy(getGameAppImpl())).getSdkVersion();
    }

    @Override
    public UserInfoBean getUserInfo() {
        return ((EASdkApi) initProxy(getGameAppImpl())).getUserInfo();
    }

    @Override
    public void initEASdk(Context activity, PayKind payKind, IEASdkAPICallback.ISdkInitCallback callback) {
        ((EASdkApi) initProxy(getGameAppImpl())).initEASdk(activity, payKind, callback);
    }

    /**
     * Runs for each forwarded call. method is the EASdkApi method invoked on the proxy, and it is
     * applied to mTarget with the original args; for void methods this returns null, which the
     * proxy discards.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(mTarget, args);
        } catch (InvocationTargetException e) {
            // 解包反射异常，抛出实现类的原始异常
            Logger.logError(e.getMessage() + "   " + e.getLocalizedMessage());
            // Rethrowing the cause lets callers see the implementation's own exception type rather
            // than the reflection wrapper. A checked cause that the interface method does not
            // declare reaches the caller wrapped in UndeclaredThrowableException by the proxy.
            throw e.getCause();
        }
    }

    @Override
    public void onActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
        ((EASdkApi) initProxy(getGameAppImpl())).onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Context activity) {
        ((EASdkApi) initProxy(getGameAppImpl())).onDestroy(activity);
    }

    @Override
    public void onRequestPermissionResult(Context activity, int requestCode, String[] permissions, int[] grantResults) {
        ((EASdkApi) initProxy(getGameAppImpl())).onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The four record*Event methods differ only in which implementation method they reach; this
     * layer hands the same map reference on.
     */
    @Override
    public void recordAppsflyerEvent(String eventName, HashMap<String, Object> parameters) {
        ((EASdkApi) initProxy(getGameAppImpl())).recordAppsflyerEvent(eventName, parameters);
    }

    @Override
    public void recordEvent(String eventName, HashMap<String, Object> parameters) {
        ((EASdkApi) initProxy(getGameAppImpl())).recordEvent(eventName, parameters);
    }

    @Override
    public void recordFacebookEvent(String eventName, HashMap<String, Object> parameters) {
        ((EASdkApi) initProxy(getGameAppImpl())).recordFacebookEvent(eventName, parameters);
    }

    @Override
    public void recordFirebaseEvent(String eventName, HashMap<String, Object> parameters) {
        ((EASdkApi) initProxy(getGameAppImpl())).recordFirebaseEvent(eventName, parameters);
    }

    @Override
    public void sdkLogin(Context activity, IEASdkAPICallback.ISdkLoginCallback loginCallback, IEASdkAPICallback.ISdkLogoutCallback logoutCallback) {
        ((EASdkApi) initProxy(getGameAppImpl())).sdkLogin(activity, loginCallback, logoutCallback);
    }

    @Override
    public void sdkLogout(Context activity) {
        ((EASdkApi) initProxy(getGameAppImpl())).sdkLogout(activity);
    }

    @Override
    public void sdkPay(Context activity, PayKind.Third_Intl third_intl, String productId, String productName, double price, String cpOrderId, String serverId, String roleId, String extras, IEASdkAPICallback.ISdkPayCallback payCallback) {
        ((EASdkApi) initProxy(getGameAppImpl())).sdkPay(activity, third_intl, productId, productName, price, cpOrderId, serverId, roleId, extras, payCallback);
    }

    @Override
    public void setCustomerServiceVisibility(boolean visibility) {
        ((EASdkApi) initProxy(getGameAppImpl())).setCustomerServiceVisibility(visibility);
    }

    @Override
    public void shareFbImage(Context activity, Bitmap bitmap, IEASdkAPICallback.ISdkFbShareCallback shareCallback) {
        ((EASdkApi) initProxy(getGameAppImpl())).shareFbImage(activity, bitmap, shareCallback);
    }

    @Override
    public void shareFbLink(Context activity, String url, IEASdkAPICallback.ISdkFbShareCallback shareCallback) {
        ((EASdkApi) initProxy(getGameAppImpl())).shareFbLink(activity, url, shareCallback);
    }

    @Override
    public void shareLineImage(Context activity, Bitmap bitmap) {
        ((EASdkApi) initProxy(getGameAppImpl())).shareLineImage(activity, bitmap);
    }

    @Override
    public void shareLineMessage(Context activity, String content) {
        ((EASdkApi) initProxy(getGameAppImpl())).shareLineMessage(activity, content);
    }

    @Override
    public void shareWeChatImage(Context activity, Bitmap bitmap, int scene, IEASdkAPICallback.ISdkWeChatShareCallback shareCallback) {
        ((EASdkApi) initProxy(getGameAppImpl())).shareWeChatImage(activity, bitmap, scene, shareCallback);
    }

    @Override
    public void shareWeChatMessage(Context activity, String content, int scene, IEASdkAPICallback.ISdkWeChatShareCallback shareCallback) {
        ((EASdkApi) initProxy(getGameAppImpl())).shareWeChatMessage(activity, content, scene, shareCallback);
    }

    @Override
    public void startPersonHome(final Context activity) {
        ((EASdkApi) initProxy(getGameAppImpl())).startPersonHome(activity);
    }

    @Override
    public void submitGameInfo(Context activity, String serverId, String serverName, String roleId, String roleName, String roleLevel, String vip) {
        ((EASdkApi) initProxy(getGameAppImpl())).submitGameInfo(activity, serverId, serverName, roleId, roleName, roleLevel, vip);
    }

}
