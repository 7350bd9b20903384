/*
 * Binds a list of player records into RecyclerView rows, with onCreateViewHolder and
 * onBindViewHolder delegating to createHolder and bindHolder. The layout, view ids, drawables and
 * colours are all looked up by resource name through Prefs at runtime, so each name used here has
 * to exist in the host resources. The highlight reads SdkSession's current player on every bind
 * instead of caching it, so rebinding after the current player changes moves the highlight.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.util.ResUtil;
import com.tortatix.easdk_lib.SdkSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per player, with avatar, id and name. The row whose id matches the session's
 * current player gets the big online icon and a black name colour; every other row gets no icon
 * and a gray name colour, as a reused row may have been the current player's.
 */
public class AccountCareerAdapter extends RecyclerView.Adapter{

    /**
     * The constructor replaces this with the caller's list, which getItemCount and bindHolder then
     * read directly, so the caller has to notify the adapter after changing that list.
     */
    private List<PlayerBean> players = new ArrayList<>();
    private Context context;

    public AccountCareerAdapter( Context context,List<PlayerBean> players) {
        this.context = context;
        this.players = players;
    }


    /**
     * Inflates against parent without attaching, so RecyclerView adds the row itself while the
     * parent's layout params still apply.
     */
    public AccountCareerViewHolder createHolder(ViewGroup parent, int viewType){
        int layoutId = Prefs.getLayoutId(context,"item_account_career");
        return new AccountCareerViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false));
    }

    public void bindHolder(AccountCareerViewHolder holder, int position){

        // Loads the avatar into a circular image, using the same career drawable as the
        // placeholder during loading and as the fallback when loading fails.
        Glide.with(context)
                .load(players.get(position).getAvatar())
                .apply(RequestOptions.errorOf(Prefs.getDrawableId(context,"ea_account_career")))
                .apply(RequestOptions.placeholderOf(Prefs.getDrawableId(context,"ea_account_career")))
                .apply(RequestOptions.circleCropTransform())
                .into(holder.avatarView);

        // Both texts are set on every bind, so a recycled holder does not keep the previous
        // player's id or name.
        holder.playerIdView.setText(players.get(position).getPlayer_id());
        holder.playerNameView.setText(players.get(position).getUsername());

        // highlight the player that is currently logged in
        if (SdkSession.getInstance().getPlayerBean().getPlayer_id().equals(players.get(position).getPlayer_id())){
            holder.onlineIconView.setImageResource(Prefs.getDrawableId(context,"ea_account_big_online"));
            holder.playerNameView.setTextColor(ResUtil.getColor(context,Prefs.getColorId(context,"ea_lib_sdk_text_color_black")));
        } else {
            holder.onlineIconView.setImageDrawable(null);
            holder.playerNameView.setTextColor(ResUtil.getColor(context,Prefs.getColorId(context,"ea_lib_sdk_text_color_gray")));
        }


    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((AccountCareerViewHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }


    /**
     * Non-static so that the constructor can use the adapter's context for the Prefs id lookups;
     * the four views are found once per inflated row, not on every bind.
     */
    class AccountCareerViewHolder extends RecyclerView.ViewHolder{
        ImageView avatarView;
        ImageView onlineIconView;
        TextView playerIdView;
        TextView playerNameView;

        AccountCareerViewHolder( View view) {
            super(view);
            avatarView = view.findViewById(Prefs.getId(context,"ea_third_avatar"));
            onlineIconView = view.findViewById(Prefs.getId(context,"ea_third_line"));
            playerIdView = view.findViewById(Prefs.getId(context,"ea_third_player_id"));
            playerNameView = view.findViewById(Prefs.getId(context,"ea_third_player_name"));

        }
    }
}
