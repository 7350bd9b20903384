/*
 * Fetches the list of server locations in the background and hands it to a LocationsCallback.
 * requestLocations calls ApiRequests.fetchLocationList with only the context. onSuccess unwraps
 * the LocationListBean result and passes its location list on. A null response, onMessage and
 * onFailure all report onError.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.bean.LocationBean;
import com.tortatix.easdk_base.bean.LocationListBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;

import java.util.List;

/**
 * 获取区服异步类
 */
public class GetLocationsTask extends BaseResultAsyncTask {
    private Context context;
    /**
     * Called in every hook without a null check, so the constructor needs a non-null callback.
     */
    private LocationsCallback callback;

    public GetLocationsTask(Context context, LocationsCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    protected StandardBaseResult<LocationListBean> requestLocations(Object... params) {
        return ApiRequests.fetchLocationList(context);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("GetLocationsAsyncTask---onError");
        callback.onError();
    }

    @Override
    protected void onSuccess(StandardBaseResult response) {
        super.onSuccess(response);
        Logger.logDebug("GetLocationsAsyncTask---onSuccess" + response);
        if (null != response) {
            // The result is read as a LocationListBean, and its location list is passed to the
            // callback unchanged.
            callback.onSuccess(((LocationListBean) response.getResult()).getLocation_list());
        } else {
            callback.onError();
        }
    }

    @Override
    protected void onMessage(StandardBaseResult response) {
        super.onMessage(response);
        Logger.logDebug("GetLocationsAsyncTask---onFail" + response);
        callback.onError();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestLocations(params);
    }

    /**
     * 获取区服列表接口回调类
     */
    public interface LocationsCallback {
        /**
         * 成功获取时回调
         *
         * @param locations 区服列表
         */
        void onSuccess(List<LocationBean> locations);

        /**
         * 失败时回调
         */
        void onError();
    }
}
