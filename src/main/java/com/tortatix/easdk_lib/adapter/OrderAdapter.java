/*
 * Lists payment orders and ends the list with one footer row that shows a loading, retry or
 * no-more state for paged loading. getItemViewType gives the last position type 0 (the footer) and
 * every other position type 1, and createHolder inflates a different layout for each type while
 * both use OrderViewHolder. The adapter keeps the footer holder it bound last, and showNoMore,
 * setRetryListener and isNoMoreShown act on that holder directly. showNoMore also sets a flag, so
 * a footer bound later still shows the no-more state.
 */
package com.tortatix.easdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.bean.OrderBean;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<OrderBean> orders;
    private SimpleDateFormat dateFormat;
    // holder of the trailing "load more" footer item
    private OrderViewHolder footerHolder;
    /**
     * Only ever set to true in this class; bindHolder reads it to put a newly bound footer
     * straight into the no-more state.
     */
    private boolean noMore;
    /**
     * Prefix for every debug log line written by this adapter and its holders.
     */
    private final String tag = "LoadMoreAdapter---";


    public OrderAdapter(Context context, List<OrderBean> orders) {
        this.context = context;
        this.orders = orders;
        // Formats create times as year-month-day hour:minute:second in the device's default time
        // zone; one instance is reused for every bind.
        dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    }

    public OrderViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType 0 only ever comes from the last position, see getItemViewType.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(Prefs.getLayoutId(context,"ea_load_more_view"), parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(Prefs.getLayoutId(context,"ea_order_item_layout"), parent, false);
        }
        return new OrderViewHolder(view);
    }

    public void showNoMore(){
        // Remembered, so a footer bound later shows it too.
        noMore = true;
        if (footerHolder != null){
            footerHolder.showNoMoreView();
        }

    }

    public void bindHolder(OrderViewHolder holder, int position) {

        // Footer position: the holder is kept for later state changes, and the order fields are
        // not bound.
        if (getItemViewType(position) == 0) {
            footerHolder = holder;
            if (noMore) {
                holder.showNoMoreView();
            }
            return;
        }

        // Stays 0 when create_time cannot be parsed as a long, so that order shows the epoch start
        // instead of failing the bind. Date reads the parsed value as milliseconds.
        long createTime = 0;
        try {
            createTime = Long.valueOf(orders.get(position).getCreate_time());

        } catch (Exception e) {
            Logger.logDebug(tag+e.getMessage());
        }

        holder.orderNumberView.setText(orders.get(position).getOrder_id());
        holder.orderTimeView.setText(dateFormat.format(new Date(createTime)));
        holder.priceView.setText(orders.get(position).getProduct_money());

        // The literal is tested first, so a status of "done" gets the done text, drawable and time
        // label, and any other status goes through the two switches below.
        if ("done".equals(orders.get(position).getStatus())) {
            holder.stateView.setText(Prefs.getString(context,"ea_lib_order_state_done_text"));
            holder.stateImage.setImageResource(Prefs.getDrawableId(context,"ea_order_state_done"));
            holder.orderTimeLabel.setText(Prefs.getString(context,"ea_lib_order_time_done_text"));
        } else {
            int index;
            // Maps the status to an index (doing 0, unpay 1, undone 2, error 3, anything else -1).
            // The second switch turns the index into the label text, so -1 gives the unknown-state
            // text.
            switch (orders.get(position).getStatus()) {
                case "doing":
                    index = 0;
                    break;
                case "unpay":
                    index = 1;
                    break;
                case "undone":
                    index = 2;
                    break;
                case "error":
                    index = 3;
                    break;
                default:
                    index = -1;
                    break;
            }

            String stateText;
            switch (index) {
                case 0:
                    stateText = Prefs.getString(context,"ea_lib_order_state_doing_text");
                    break;
                case 1:
                    stateText = Prefs.getString(context,"ea_lib_order_state_un_pay_text");
                    break;
                case 2:
                    stateText = Prefs.getString(context,"ea_lib_order_state_un_done_text");
                    break;
                case 3:
                    stateText = Prefs.getString(context,"ea_lib_order_state_error_text");
                    break;
                default:
                    stateText = Prefs.getString(context,"ea_lib_order_state_unknown_text");
                    break;
            }

            holder.stateView.setText(stateText);
            // Every state other than done, including unknown ones, uses the error drawable and the
            // plain time label; only the text differs.
            holder.stateImage.setImageResource(Prefs.getDrawableId(context,"ea_order_state_error"));
            holder.orderTimeLabel.setText(Prefs.getString(context,"ea_lib_order_time_text"));
        }
    }

    /**
     * Has no effect until a footer has been bound. Once one is bound, it switches that footer to
     * the retry view and wires it so a tap first returns to the loading view and then calls
     * listener, which may be null.
     */
    public void setRetryListener(final RetryClickListener listener){
        if (footerHolder != null){
            footerHolder.showErrorView();

            footerHolder.errorView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    footerHolder.showLoadingView();
                    if (listener != null){
                        listener.onRetryClick(v);
                    }
                }
            });
        }

    }

    /**
     * False before any footer has been bound; otherwise true only while that footer's no-more view
     * is visible.
     */
    public boolean isNoMoreShown(){
        return footerHolder!=null && footerHolder.noMoreView.getVisibility() == View.VISIBLE;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer: with 3 orders the count is 4, positions 0 to 2 are orders
        // and position 3 is the footer. With no orders, only the footer is shown.
        return orders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount() - 1 equals orders.size(), so the footer stays after the last order as the
        // list grows.
        return position == getItemCount() - 1? 0:1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((OrderViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }


    public interface RetryClickListener{
        void onRetryClick(View view);
    }


    /**
     * Serves both layouts: order rows use the text and image fields, and the footer uses the three
     * state views. Each show method makes exactly one of those three visible and hides the other
     * two.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView orderNumberView;
        TextView orderTimeLabel;
        TextView orderTimeView;
        TextView priceView;
        TextView stateView;
        ImageView stateImage;
        View loadingView;
        View errorView;
        View noMoreView;

        OrderViewHolder(View view) {
            super(view);
            orderNumberView = view.findViewById(Prefs.getId(context,"ea_order_number_value"));
            orderTimeLabel = view.findViewById(Prefs.getId(context,"ea_order_time"));
            orderTimeView = view.findViewById(Prefs.getId(context,"ea_order_time_value"));
            priceView = view.findViewById(Prefs.getId(context,"ea_order_price_value"));
            stateView = view.findViewById(Prefs.getId(context,"ea_order_state"));
            stateImage = view.findViewById(Prefs.getId(context,"ea_order_state_image"));
            loadingView = view.findViewById(Prefs.getId(context,"ea_loading_layout"));
            errorView = view.findViewById(Prefs.getId(context,"ea_load_error_layout"));
            noMoreView = view.findViewById(Prefs.getId(context,"ea_load_no_more_layout"));
        }

        void showErrorView() {
            Logger.logDebug(tag+" showErrorView");
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            noMoreView.setVisibility(View.GONE);
        }

        void showLoadingView() {
            Logger.logDebug(tag+"showLoadingView");

            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            noMoreView.setVisibility(View.GONE);
        }

        void showNoMoreView() {
            Logger.logDebug(tag+"showNoMoreView");

            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            noMoreView.setVisibility(View.VISIBLE);
        }

    }
}
