/*
 * Shows function entries, each an icon button with a title, built from two parallel lists supplied
 * by the caller. A tap on an icon goes to the listener set through setClickListener and passes the
 * icon's drawable resource id rather than the row position, so callers tell functions apart by
 * their icon.
 */
package com.tortatix.easdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.res.Prefs;

import java.util.ArrayList;
import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter{

    private List<String> titles = new ArrayList<>();
    private List<Integer> icons = new ArrayList<>();
    private Context context;
    private FunctionClickListener listener;


    public FunctionAdapter( Context context, List<String> titles,List<Integer> icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    public FunctionViewHolder createHolder(ViewGroup parent, int viewType){
        int layoutId = Prefs.getLayoutId(context,"item_function");
        return new FunctionViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false));
    }

    public void setClickListener(FunctionClickListener listener){
        this.listener = listener;
    }

    /**
     * position is captured as final when the row is bound, and the click handler reads icons at
     * that index when the icon is tapped.
     */
    public void bindHolder(FunctionViewHolder holder, final int position){
        holder.iconButton.setImageResource(icons.get(position));
        holder.titleView.setText(titles.get(position));

        // The handler calls listener without a null check, so setClickListener has to be called
        // before any icon can be tapped.
        holder.iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If two entries share one icon id, the listener cannot tell them apart.
                listener.onFunctionClick(icons.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from icons, so titles needs at least as many entries or bindHolder
        // throws IndexOutOfBoundsException.
        return icons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((FunctionViewHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }



    class FunctionViewHolder extends RecyclerView.ViewHolder{
        ImageButton iconButton;
        TextView titleView;

        FunctionViewHolder( View view) {
            super(view);
            iconButton = view.findViewById(Prefs.getId(context,"imgbtn_function"));
            titleView = view.findViewById(Prefs.getId(context,"tv_function"));
        }
    }

    /**
     * imgId is the drawable resource id from the icons list for the tapped row.
     */
    public interface FunctionClickListener{
        void onFunctionClick(int imgId);
    }
}
