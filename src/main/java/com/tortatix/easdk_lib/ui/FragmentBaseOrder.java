/*
 * Shows a paged list of the current role's orders, with pull-to-refresh and loading more at the
 * end of the list, for an order type that each subclass supplies through getOrderType. loadOrders
 * fetches the first page with the extra value "{}", refills orderList and builds a new
 * OrderAdapter over it. loadMoreOrders sends the server's extra_for_next_request back to fetch the
 * next page and appends it to the same list. The refresh spinner state, the loadingMore flag and
 * the adapter's no-more footer together keep the two kinds of request from overlapping. loadOrders
 * needs initData to have filled the session player and role first; without them it only logs.
 */
package com.tortatix.easdk_lib.ui;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.bean.OrderBean;
import com.tortatix.easdk_base.bean.OrderBeanList;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.bean.RoleInfoBean;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.adapter.OrderAdapter;
import com.tortatix.easdk_lib.task.GetOrderTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表页面的公共逻辑，各页面的订单类型由子类传入
 */
public abstract class FragmentBaseOrder extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView orderRecyclerView;
    private OrderAdapter orderAdapter;
    private TextView errorView;
    private TextView noneView;
    /**
     * The adapter is built over this same list, so appendOrders changes what is shown by mutating
     * it and then notifying the adapter.
     */
    private List<OrderBean> orderList;
    private RoleInfoBean roleInfo;
    private PlayerBean currentPlayer;
    private String orderType;
    /**
     * Paging token sent with each request: "{}" for the first page, then replaced by the server's
     * value after each page that has orders.
     */
    private String nextRequestExtra;
    /**
     * True while a next-page request is in flight; the scroll listener can fire many times per
     * gesture, and this flag makes those calls no-ops.
     */
    private boolean loadingMore;
    private ConstraintLayout rootLayout;

    /**
     * A page shorter than the requested size of 10 is taken as the last one: for example, 7 new
     * orders show the no-more footer, which then makes loadMoreOrders return early.
     */
    private void appendOrders(List<OrderBean> beans) {
        orderList.addAll(beans);
        orderAdapter.notifyDataSetChanged();
        if (beans.size() < 10) {
            orderAdapter.showNoMore();
        }
    }

    /**
     * Views are looked up by resource name through Prefs, so rootLayout must already be inflated.
     * Tapping the error text hides it and retries the first page.
     */
    private void initViews() {
        refreshLayout = rootLayout.findViewById(Prefs.getId(context, "ea_order_swipe_refresh_layout"));
        orderRecyclerView = rootLayout.findViewById(Prefs.getId(context, "ea_order_recycler_view"));
        noneView = rootLayout.findViewById(Prefs.getId(context, "ea_order_done_none_view"));
        errorView = rootLayout.findViewById(Prefs.getId(context, "ea_order_done_error_view"));
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                loadOrders();
            }
        });
        initListeners();
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.logDebug("FragmentOrderDone---onRefresh is called");
                loadOrders();
            }
        });
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // When the last adapter item is on screen, a further page is requested: with 10 items,
        // lastVisibleItem 9 equals 10 - 1. visibleItemCount > 0 skips the case where nothing is
        // laid out.
        orderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                if (lastVisibleItem == (totalItemCount - 1) && visibleItemCount > 0) {
                    loadMoreOrders();
                }
            }
        });
    }

    private void loadOrders() {
        if (roleInfo != null && currentPlayer != null) {
            // A swipe gesture has already turned the spinner on; setting it here covers calls from
            // createView and from the error view.
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            //首页的请求参数是{}
            nextRequestExtra = "{}";
            // The page size is sent as the string "10", which matches the shorter-than-10 end
            // check.
            new GetOrderTask(context, currentPlayer.getPlayer_id(), String.valueOf(10), roleInfo.getGame_server_id(), roleInfo.getGame_role_id(), orderType, nextRequestExtra, new GetOrderTask.OrderCallback() {
                @Override
                public void onError() {
                    refreshLayout.setRefreshing(false);
                    //如果已经有订单，则直接显示
                    if (orderList != null && orderList.size() > 0) {
                        return;
                    }
                    errorView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(OrderBeanList orderBeanList) {
                    errorView.setVisibility(View.GONE);
                    if (orderBeanList != null && orderBeanList.getOrder_list() != null && orderBeanList.getOrder_list().size() > 0) {
                        noneView.setVisibility(View.GONE);
                        if (orderList == null) {
                            orderList = new ArrayList<>();
                        }
                        orderList.clear();
                        orderList.addAll(orderBeanList.getOrder_list());
                        // A new adapter over the refilled list is attached on every successful
                        // refresh. An empty or null result shows the none view instead.
                        orderAdapter = new OrderAdapter(context, orderList);
                        orderRecyclerView.setAdapter(orderAdapter);
                        if (orderBeanList.getOrder_list().size() < 10) {
                            orderAdapter.showNoMore();
                        }
                        nextRequestExtra = orderBeanList.getExtra_for_next_request();
                    } else {
                        noneView.setVisibility(View.VISIBLE);
                    }
                    refreshLayout.setRefreshing(false);
                }
            }).execute();
        } else {
            Logger.logDebug("FragmentOrderDone---RoleInfoBean = null or CurrentPlayer = null");
        }
    }

    /**
     * Returns without a request while a full refresh is running, while another page is loading, or
     * once the end footer is shown.
     */
    private void loadMoreOrders() {
        if (refreshLayout.isRefreshing()) {
            return;
        }
        if (loadingMore) {
            return;
        }
        if (orderAdapter.isNoMoreShown()) {
            return;
        }
        loadingMore = true;
        new GetOrderTask(context, currentPlayer.getPlayer_id(), String.valueOf(10), roleInfo.getGame_server_id(), roleInfo.getGame_role_id(), orderType, nextRequestExtra, new GetOrderTask.OrderCallback() {
            @Override
            public void onError() {
                // On failure, the adapter gets a retry action that calls this method again.
                // Clearing loadingMore also lets the next scroll retry.
                if (null != orderAdapter) {
                    orderAdapter.setRetryListener(new OrderAdapter.RetryClickListener() {
                        @Override
                        public void onRetryClick(View view) {
                            loadMoreOrders();
                        }
                    });
                }
                loadingMore = false;
            }

            @Override
            public void onSuccess(OrderBeanList orderBeanList) {
                if (orderBeanList != null && orderBeanList.getOrder_list() != null && orderBeanList.getOrder_list().size() > 0) {
                    appendOrders(orderBeanList.getOrder_list());
                    nextRequestExtra = orderBeanList.getExtra_for_next_request();
                } else {
                    // An empty or null page means there are no more orders, so the footer stops
                    // further paging.
                    orderAdapter.showNoMore();
                }
                loadingMore = false;
            }
        }).execute();
    }

    /**
     * The returned string is passed unchanged to GetOrderTask for both the first page and later
     * pages.
     */
    protected abstract String getOrderType();

    @Override
    protected View createView(View view) {
        // Views must be injected and found before loadOrders runs, because loadOrders drives
        // refreshLayout and the other views.
        rootLayout = (ConstraintLayout) context.getLayoutInflater().inflate(Prefs.getLayoutId(context, "ea_fragment_order"), null);
        ViewInjector.inject(this, rootLayout);
        initViews();
        loadOrders();
        return rootLayout;
    }

    @Override
    protected void initData() {
        Log.e("TAG", "FragmentOrderDone:onInitData");
        // Player and role are read once from the session here; later changes to the session are
        // not seen until initData runs again.
        orderType = getOrderType();
        orderList = new ArrayList<>();
        currentPlayer = SdkSession.getInstance().getPlayerBean();
        roleInfo = SdkSession.getInstance().getRoleInfoBean();
    }

}
