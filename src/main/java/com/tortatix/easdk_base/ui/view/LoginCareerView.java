/*
 * Adapts CareerItem for the player choice: setData forwards to updateView, and the click adapter
 * drops the player and passes on only the position.
 */
package com.tortatix.easdk_base.ui.view;

import android.content.Context;

import com.tortatix.easdk_base.bean.PlayerBean;

/**
 * A player row of the player choice: a CareerItem that reports only its position.
 */
public class LoginCareerView extends CareerItem {

    public LoginCareerView(Context context) {
        super(context);
    }

    public void setData(PlayerBean playerBean, int position) {
        updateView(playerBean, position);
    }

    /**
     * Wraps the listener in CareerItem's single listener slot, replacing any set earlier through
     * setOnClickCareerItemListener.
     */
    public void setOnClickItemListener(final ClickItemListener listener) {
        setOnClickCareerItemListener(new OnClickCareerItemListener() {
            @Override
            public void onClickItem(PlayerBean playerBean, int position) {
                listener.onClickItem(position);
            }
        });
    }

    public interface ClickItemListener {
        void onClickItem(int position);
    }
}
