/*
 * Fetches a player's order list in the background and passes it to an optional OrderCallback. The
 * constructor fixes the query: player, limit, server, role, order type and extra. It also passes
 * false as the base class's second argument, which GetUserInfoTask names isShowProgress.
 * requestOrder sends the query fields to ApiRequests.fetchOrders. onSuccess hands the
 * OrderBeanList result to the callback, while onMessage and onFailure both report onError.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.bean.OrderBeanList;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;

/**
 * 获取订单异步类
 */
public class GetOrderTask extends BaseResultAsyncTask {
    private Context context;
    private String playerId;
    /**
     * Kept as a string and sent unchanged; no numeric check is made here.
     */
    private String limit;
    private String serverId;
    private String roleId;
    private String orderType;
    private String extra;
    private OrderCallback callback;

    public GetOrderTask(Context context, String playerId, String limit, String serverId,
                        String roleId, String orderType, String extra, OrderCallback callback) {
        super(context, false);
        this.context = context;
        this.playerId = playerId;
        this.limit = limit;
        this.serverId = serverId;
        this.roleId = roleId;
        this.orderType = orderType;
        this.extra = extra;
        this.callback = callback;
    }

    protected StandardBaseResult<OrderBeanList> requestOrder(Object... params) {
        return ApiRequests.fetchOrders(context, playerId, limit, serverId,
                roleId, orderType, extra);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("GetOrderAsyncTask---onError : " );
        if(callback!=null){
            callback.onError();
        }

    }

    @Override
    protected void onSuccess(StandardBaseResult response) {
        super.onSuccess(response);
        Logger.logDebug("GetOrderAsyncTask---onSuccess : " + response);
        if(callback!=null){
            // The response's result is passed on as an OrderBeanList. With no callback, a
            // successful response is only logged.
            callback.onSuccess((OrderBeanList) response.getResult());
        }
    }

    @Override
    protected void onMessage(StandardBaseResult response) {
        super.onMessage(response);
        Logger.logDebug("GetOrderAsyncTask---onFail : " + response);
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The params given to execute are ignored; the query comes only from the constructor
        // fields.
        return requestOrder(params);
    }

    /**
     * 获取订单列表接口回调接口类
     */
    public interface OrderCallback {
        /**
         * 成功时回调
         *
         * @param orderBeanList 订单列表数据类
         */
        void onSuccess(OrderBeanList orderBeanList);

        /**
         * 失败时回调
         */
        void onError();
    }
}
