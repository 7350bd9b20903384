/*
 * Lists phone number prefixes next to their locations, taken from two arrays supplied by the
 * caller, with one row per prefix. A tap anywhere on a row goes to the optional listener along
 * with the row's position, and the caller uses that position to index back into its arrays.
 */
package com.tortatix.easdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.res.Prefs;

/***
 * 功能概述：手机归属地adapter
 */

public class PhonePrefixAdapter extends RecyclerView.Adapter{

    /**
     * prefixes and locations are parallel arrays matched by index. The count comes from prefixes,
     * so locations needs at least as many entries or binding throws ArrayIndexOutOfBoundsException.
     */
    private String[] prefixes;
    private String[] locations;
    private Context context;
    private final String tag = "PhonePrefixAdapter---";
    private PrefixClickListener listener;


    public PhonePrefixAdapter(Context context, String[] prefixes,String[] locations) {
        this.context = context;
        this.prefixes = prefixes;
        this.locations = locations;
    }


    public PhonePrefixViewHolder createHolder( ViewGroup parent, int viewType){
        return new PhonePrefixViewHolder(LayoutInflater.from(context).inflate(Prefs.getLayoutId(context,"ea_lib_phone_prefix_item"),parent,false));
    }

    /**
     * Can be left unset; taps are then ignored because the click handler checks for null.
     */
    public void setOnItemClickListener(PrefixClickListener listener){
        this.listener = listener;
    }

    /**
     * position is fixed when the row is bound, so the index a click reports only matches the
     * arrays as they were at that bind.
     */
    public void bindHolder( PhonePrefixViewHolder holder, final int position){
        holder.prefixView.setText(prefixes[position]);
        holder.locationView.setText(locations[position]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener!= null){
                    listener.onItemClick(v,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return prefixes.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhonePrefixViewHolder)holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    class PhonePrefixViewHolder extends RecyclerView.ViewHolder{
        TextView locationView;
        TextView prefixView;
        /**
         * Holds the same root view that was passed to super and hides the itemView field of
         * RecyclerView.ViewHolder. bindHolder attaches the row's click handler to this view.
         */
        View itemView;
        PhonePrefixViewHolder( View itemView) {
            super(itemView);
            this.itemView = itemView;
            locationView = itemView.findViewById(Prefs.getId(context,"ea_phone_location_item"));
            prefixView = itemView.findViewById(Prefs.getId(context,"ea_phone_prefix_item"));
        }
    }

    /**
     * position is the adapter index into both prefixes and locations.
     */
    public interface PrefixClickListener{
        void onItemClick(View view,int position);
    }
}
