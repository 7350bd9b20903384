/*
 * A vertical, horizontally centred card showing a player's avatar above the name and player id.
 * updateView fills the views and stores the player and position that the click handler passes to
 * the listener, so until it has run a tap reports a null player and position 0.
 */
package com.tortatix.easdk_base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.res.Prefs;

/**
 * One player of the account: avatar, name and player id. A tap reports the player and the
 * position given to updateView.
 */
public class CareerItem extends LinearLayout {

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView idView;
    private PlayerBean playerBean;
    private int position;
    private OnClickCareerItemListener listener;

    public CareerItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        avatarView = new ImageView(context);
        // 48 dp in pixels, truncated by the int cast: at density 2.625 this is 126 px.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(avatarView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        addView(nameView);
        idView = new TextView(context);
        idView.setTextColor(Color.DKGRAY);
        addView(idView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    listener.onClickItem(playerBean, position);
                }
            }
        });
    }

    /**
     * Must run before taps are useful; playerBean must be non-null because its getters are called
     * directly.
     */
    public void updateView(PlayerBean playerBean, int position) {
        this.playerBean = playerBean;
        this.position = position;
        nameView.setText(playerBean.getUsername());
        idView.setText(playerBean.getPlayer_id());
        // The same drawable serves as the placeholder while the avatar loads and as the fallback
        // when it fails, and the loaded image is cropped to a circle.
        int avatar = Prefs.getDrawableId(getContext(), "ea_account_career");
        Glide.with(getContext()).load(playerBean.getAvatar())
                .apply(RequestOptions.placeholderOf(avatar))
                .apply(RequestOptions.errorOf(avatar))
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView);
    }

    /**
     * Holds one listener only, so a later call replaces the earlier one.
     */
    public void setOnClickCareerItemListener(OnClickCareerItemListener listener) {
        this.listener = listener;
    }

    public interface OnClickCareerItemListener {
        void onClickItem(PlayerBean playerBean, int position);
    }
}
